/*
 * Lets the user frame a photo in a crop view under a row of stripe outlines, then cuts the picture
 * under each outline out of a snapshot of the screen, saves it and runs it through the classifier.
 * Tapping done stores the photo in the shared imageArray, shows a blocking cover and takes the
 * snapshot. On a worker thread, runSaveStripeImage, saveStripe and the Int saveImage then call
 * one another once per stripe, with indexSaved as the shared cursor. Each result adds text to
 * message, and after the last stripe the handler hides the cover and shows that text in a dialog
 * that closes the activity.
 */
package com.ralrelio.tconfirm

import android.content.DialogInterface
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.util.DisplayMetrics
import android.util.Log
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.ralrelio.tconfirm.tflite.Classifier
import com.yalantis.ucrop.view.UCropView
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

private val TabbedDividerActivity.coverlayout: View get() = findViewById(R.id.coverlayout)
private val TabbedDividerActivity.btnDone: View get() = findViewById(R.id.btnDone)
private val TabbedDividerActivity.imgPickImage: UCropView get() = findViewById(R.id.imgPickImage)
private val TabbedDividerActivity.linearSevenStripsTv: LinearLayout get() = findViewById(R.id.linearSevenStripsTv)
private val TabbedDividerActivity.linearSevenStrips: LinearLayout get() = findViewById(R.id.linearSevenStrips)
private val TabbedDividerActivity.llcrop: View get() = findViewById(R.id.llcrop)

class TabbedDividerActivity : AppCompatActivity() {
    lateinit var imagefile: File
    var sideno = 0
    var storageDir: File? = null
    lateinit var PATH: String
    private var displayWidth = 0
    private var displayHeight = 0
    private var dividedWidth = 0
    private var dividedHeight = 0
    lateinit var uCropView: UCropView
    private var IS_SHOW_IMAGE = true
    private var imagesList = ArrayList<ImageView>()
    private var stripeUriData = ArrayList<StripeData>()
    /**
     * Index of the stripe being processed; -1 means idle. runSaveStripeImage advances it and
     * resets it to -1 when every stripe is done, so a later tap starts again from stripe 0.
     */
    var indexSaved = -1
    lateinit var adb: AlertDialog
    var mlPositive = ""
    var mlNegative = ""
    var mlInvalid = ""
    lateinit var classifier: Classifier

    lateinit var mainBgBitmap: Bitmap

    var mStripes: MutableList<String> = ArrayList()
    private var TAG = TabbedDividerActivity::class.java.simpleName
    /**
     * runSaveStripeImage calls handleMessage directly from the worker thread instead of sending a
     * message, so the UI work is wrapped in runOnUiThread.
     */
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            runOnUiThread {
                coverlayout.visibility = View.GONE
                coverlayout.isClickable = false
                showAlertDialog()
            }
        }
    }
    /**
     * Multiplies by the system display density, which works here before onCreate because it does
     * not need the activity's resources; at density 2.0 this gives 22 px.
     */
    var widthStripeMargin: Int = dpToPx(11)
    /**
     * Width-to-height ratio of the frame that the stripes are laid out in; 0.5625 is 1080/1920.
     */
    private val STANDARD_DIMENSION = 0.5625f
    /**
     * Collects the text for every classified stripe and is never cleared, so the dialog shows
     * everything added during this activity's life.
     */
    var message= StringBuffer()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tabbed_divider)
        coverlayout.visibility = View.GONE
        // The cast needs the "path" extra to be a File; a missing extra or one of another type
        // throws here and stops onCreate.
        imagefile = intent.extras?.get("path") as File
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        displayWidth = displayMetrics.widthPixels
        displayHeight = displayMetrics.heightPixels
        try {
            uCropView = findViewById(R.id.imgPickImage)
            uCropView.cropImageView.setImageUri(Uri.fromFile(imagefile), null)
            uCropView.overlayView.setShowCropFrame(true)
            uCropView.overlayView.setCropFrameStrokeWidth(5)
            uCropView.overlayView.setShowCropGrid(false)
            uCropView.overlayView.setDimmedColor(resources.getColor(R.color.opacityBackground))
        } catch (e: Exception) {
            Log.e(TAG, "setImageUri" + e)
        }
        // One label, "S-1", is created; the size of mStripes sets how many outlines are drawn and
        // how many crops are classified.
        for (i in 1..1) {
            mStripes.add("S-$i")
        }
        addingStripeonUI()
        btnDone.setOnClickListener(View.OnClickListener {
            // Stored before any processing, so the photo is kept under sideno even if the crops
            // later fail.
            imageArray.put(sideno, imagefile)
            try {
                coverlayout.visibility = View.VISIBLE
                // A clickable cover takes touches, so the user cannot change the crop while the
                // snapshot and crops are being made.
                coverlayout.isClickable = true
                stripeUriData.clear()
                if (IS_SHOW_IMAGE) {
                    createStorageDir()
                }
                // The snapshot is taken on the UI thread, which also draws the view, and must exist
                // before runSaveStripeImage, because saveStripe crops from mainBgBitmap.
                mainBgBitmap = getBitmapFromMainView(findViewById(R.id.imgPickImage))
                Thread {
                    runSaveStripeImage()
                }.start()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })

        try {
            val device = Classifier.Device.CPU
            val model = Classifier.Model.FLOAT
            classifier = Classifier.create(this, model, device, 1)
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }


    fun createStorageDir() {
        PATH = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            .toString() + "/" + ".strips"
        storageDir = File(PATH)
        storageDir?.mkdirs()
    }

    private fun saveImage(image: Bitmap, stripeLabel: String) {
        val cachePath = File(storageDir, "$stripeLabel.png")
        try {
            val fileOutputStream = FileOutputStream(cachePath)
            image.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
            fileOutputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun runSaveStripeImage() {
        // With one stripe, indexSaved goes from -1 to 0 and stripe 0 is processed; on the next
        // call 0 >= 0 holds, so the dialog is shown and the cursor goes back to -1.
        if (indexSaved >= mStripes.size - 1) {
            mHandler.handleMessage(Message.obtain())
            Log.e("TAG", "Strip crop File saved")
            indexSaved = -1
        } else {
            indexSaved++
            val stripeImg = imagesList[indexSaved]
            cropStrips(stripeImg, indexSaved)
        }
    }

    /**
     * Uses the activity title and the text collected in message; pressing Ok also finishes the
     * activity.
     */
    fun showAlertDialog(){
        adb = AlertDialog.Builder(this, R.style.AlertDialog)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("Ok", object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, i: Int) {
                    di.dismiss()
                    finish()
                }
            }).show()
        val textView = adb.findViewById<TextView>(android.R.id.message)
        if (textView != null) {
            textView.textSize = 20F
        }
    }


    fun addingStripeonUI() {
        // Explicit pixel sizes are needed because getBitmapFromMainView makes its bitmap from
        // layoutParams.width and height, which must be positive.
        val params = FrameLayout.LayoutParams(
            displayWidth,
            displayHeight
        )
        imgPickImage.layoutParams = params


        // Fits a 9:16 frame in the screen. At 1080x2160, heightMeasure is 1920, which fits, so
        // each stripe is 90 wide and 384 high. At 1080x1800 the width is limited to 1012, which
        // gives 84 by 360.
        val heightMeasure = (displayWidth / STANDARD_DIMENSION).toInt()
        if (heightMeasure <= displayHeight) {
            dividedWidth = displayWidth / 12
            dividedHeight = heightMeasure / 5
        } else {
            val widthMeasure = (displayHeight * STANDARD_DIMENSION).toInt()
            dividedWidth = widthMeasure / 12
            dividedHeight = displayHeight / 5
        }
        uCropView.overlayView.setTargetAspectRatio(displayHeight.toFloat() / displayWidth)

        for (i in 0 until mStripes.size) {
            val textView = TextView(this)
            textView.textSize = 13f
            textView.text = mStripes[i]
            textView.setTextColor(resources.getColor(R.color.colorWhite))
            // Rotated labels read vertically above their outlines; each is 110 px tall, and the
            // caller counts that height through linearSevenStripsTv.height.
            textView.rotation = 270f
            textView.maxLines = 1
            textView.gravity = Gravity.CENTER
            val textLayoutParams = LinearLayout.LayoutParams(dividedWidth, 110)
            if (i == 0) {
                textLayoutParams.setMargins(0, 0, 0, 0)
            } else {
                textLayoutParams.setMargins(widthStripeMargin, 0, 0, 0)
            }
            textView.layoutParams = textLayoutParams
            textView.id = i
            linearSevenStripsTv.addView(textView)
        }

        for (i in 0 until mStripes.size) {
            val cropImg = ImageView(this)
            val imgLayoutParams = LinearLayout.LayoutParams(dividedWidth, dividedHeight)
            if (i == 0) {
                imgLayoutParams.setMargins(0, 0, 0, 0)
            } else {
                imgLayoutParams.setMargins(widthStripeMargin, 0, 0, 0)
            }
            cropImg.layoutParams = imgLayoutParams
            cropImg.setImageResource(R.drawable.border_for_image)
            cropImg.id = i
            linearSevenStrips.addView(cropImg)
            // imagesList order matches mStripes, so the index in runSaveStripeImage chooses both
            // the outline and its label.
            imagesList.add(cropImg)
        }
    }

    fun dpToPx(dp: Int): Int {
        return (dp * Resources.getSystem().displayMetrics.density).toInt()
    }

    private fun cropStrips(stripeImg: ImageView, position: Int) {
        saveStripe(stripeImg, position)
    }

    /**
     * Draws the view into a new ARGB bitmap the size of its layout params, after laying it out
     * again at its current bounds.
     */
    fun getBitmapFromView(view: ImageView): Bitmap {
        val bitmap = Bitmap.createBitmap(
            view.layoutParams.width,
            view.layoutParams.height, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        view.layout(view.left, view.top, view.right, view.bottom)
        view.draw(canvas)
        return bitmap
    }

    fun getBitmapFromMainView(view: UCropView): Bitmap {
        val bitmap = Bitmap.createBitmap(
            view.layoutParams.width,
            view.layoutParams.height, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        view.layout(view.left, view.top, view.right, view.bottom)
        view.draw(canvas)
        return bitmap
    }

    fun saveStripe(stripeImg: ImageView, position: Int) {
        try {
            // Copies the part of the screen snapshot under this outline: x is the outline's left
            // edge, and y is the crop area's top plus the label row's height. An area that reaches
            // outside the snapshot throws; the exception is printed and the chain moves on.
            val stripeBitmap = Bitmap.createBitmap(
                mainBgBitmap,
                stripeImg.left,
                llcrop.top + linearSevenStripsTv.height,
                dividedWidth,
                dividedHeight,
                null,
                true
            )
            // The size is the same as the crop, so this gives a separate bitmap with filtering and
            // does not resize.
            val scaledBitmap = Bitmap.createScaledBitmap(stripeBitmap, dividedWidth, dividedHeight, true)
            // The String overload writes the file named after the stripe label; the Int overload
            // classifies the crop and moves on to the next stripe.
            saveImage(scaledBitmap, mStripes[position])
            saveImage(scaledBitmap, position)


        } catch (e: Exception) {
            e.printStackTrace()
            runSaveStripeImage()
        }
    }

    private fun saveImage(image: Bitmap, position: Int) {
        // The runnable runs at once on the calling thread, which is the worker thread started by
        // the done button, so classification blocks that thread and does not touch the UI.
        val runnable = Runnable {
            if (classifier != null) {
                try {
                    val mlResultTxt = classifier.recognizeImage(image, 0)
                    val resultText = mlResultTxt.toString()
                    // Only the text before the first comma in the result's string form is checked,
                    // tested in order for the invalid, Positive and Negative markers; anything
                    // else gives a generic message.
                    val splited = resultText.split(",")
                    println("String befor comma = " + splited[0])
                    if (splited[0].contains("Invaild")) {
                        message.append("Invalid Test Result \n\nSomething Went Wrong")
                    } else if (splited[0].contains("Positive")) {
                        message.append("Congratulations! You Are Pregnant")
                    } else if (splited[0].contains("Negative")) {
                        message.append("Oops! You Are NOT Pregnant")
                    } else {
                        message.append("Something Went Wrong")
                    }
                    Log.e("Detect: %s", mlResultTxt.toString())
                    Log.e("TAG", "${mlResultTxt.size} ------")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Called after the try block, so the chain moves to the next stripe even when
                // classification throws.
                runSaveStripeImage()
            }
        }

        runnable.run()
    }

    companion object {
        /**
         * Lives on the class rather than an instance, so entries keyed by side number stay after
         * this activity finishes.
         */
        var imageArray = SparseArray<File>()
    }
}

/*
 * Lets the user pick a photo source from a dialog, gets one image through RxPaparazzo from the
 * camera or the gallery, and opens TabbedDividerActivity with the resulting file. imgUtils is
 * lateinit, so setUpImagePicker must run before the button can call showDialog. Each capture runs
 * the RxPaparazzo stream on the io scheduler and delivers the response on the main thread. The
 * response then calls back into this activity, through loadImage or showUserCanceled.
 */
package com.ralrelio.tconfirm

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.imagepickerview.ImagePickerUtils
import com.miguelbcr.ui.rx_paparazzo2.RxPaparazzo
import com.miguelbcr.ui.rx_paparazzo2.entities.FileData
import com.miguelbcr.ui.rx_paparazzo2.entities.Options
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MainActivity : AppCompatActivity() {
    /**
     * Assigned in setUpImagePicker; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var imgUtils: ImagePickerUtils
    private var options = Options()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Runs inside onCreate, so imgUtils is already assigned when a click reaches showDialog.
        setUpImagePicker()
        findViewById<Button>(R.id.txtCall).setOnClickListener {
            imgUtils.showDialog(object : ImagePickerUtils.ActionCallBack {
                override fun onCameraClick() {
                    captureFromCamera()
                }

                override fun onGallaryClick() {
                    pickFromGallary()
                }
            }
            )
        }
    }

    private fun setUpImagePicker() {
        // Builds a dialog titled "Select image" with its remove choice hidden; the camera and
        // gallery choices report back through ActionCallBack.
        imgUtils = ImagePickerUtils.Builder(context = this@MainActivity)
            .titleText(title = "Select image").showRemove(status = false).build()
        options = Options()
        options.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        options.toolbarWidgetColor = ContextCompat.getColor(this, R.color.colorWhite)
        options.toolbarColor = ContextCompat.getColor(this, R.color.colorPrimary)
        options.activeWidgetColor = ContextCompat.getColor(this, R.color.colorWhite)
        options.setAspectRatio(1f, 1f)
    }

    internal fun captureFromCamera() {
        // single() asks for one image and targets this activity; each response carries a result
        // code, optional FileData and this activity as targetUI().
        RxPaparazzo.single(this@MainActivity)
            .usingCamera()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { response ->
                if (response.resultCode() != RESULT_OK) {
                    response.targetUI().showUserCanceled()
                }
                // See response.data() and response.error()
                if (response.data() != null) {
                    // targetUI() is the activity passed to single(), so this call lands in
                    // loadImage below.
                    response.targetUI().loadImage(response.data())
                }
            }
    }

    internal fun pickFromGallary() {
        // Same flow as captureFromCamera, except that the image comes from the gallery.
        RxPaparazzo.single(this@MainActivity)
            .usingGallery()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { response ->
                if (response.resultCode() != RESULT_OK) {
                    response.targetUI().showUserCanceled()
                }
                // See response.data() and response.error()
                if (response.data() != null) {
                    response.targetUI().loadImage(response.data())
                }
            }
    }

    internal fun loadImage(data: FileData) {
        // Sends the file under the key "path", which the receiving activity must read back with
        // that same key.
        startActivity(
            Intent(this@MainActivity, TabbedDividerActivity::class.java)
                .putExtra("path", data.file)
        )
    }

    internal fun showUserCanceled() {
        Log.e("", "Image selection or capture canceled by user")
    }

}

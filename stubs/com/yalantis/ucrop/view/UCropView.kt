// Stand-in for uCrop's UCropView (com.yalantis.ucrop), which no registry serves, written from
// TabbedDividerActivity's calls: a photo that a finger drags, under a centred crop frame.
package com.yalantis.ucrop.view

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

class UCropView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val cropImageView = GestureCropImageView(context)
    val overlayView = OverlayView(context)

    init {
        addView(cropImageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(overlayView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }
}

class GestureCropImageView(context: Context) : ImageView(context) {
    private var lastX = 0f
    private var lastY = 0f

    init {
        scaleType = ScaleType.CENTER_CROP
    }

    /**
     * Here the image is decoded at once on the calling thread and output is ignored. uCrop loads
     * the bitmap in a background task and keeps output for saving the cropped image.
     */
    fun setImageUri(input: Uri, output: Uri?) {
        context.contentResolver.openInputStream(input)!!.use { setImageBitmap(BitmapFactory.decodeStream(it)) }
    }

    /**
     * Only a drag is handled, by moving the whole view. uCrop's view also zooms and rotates the
     * image through its matrix.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_MOVE) {
            translationX += event.rawX - lastX
            translationY += event.rawY - lastY
        }
        lastX = event.rawX
        lastY = event.rawY
        return true
    }
}

class OverlayView(context: Context) : View(context) {
    private var targetAspectRatio = 1f
    private var showCropFrame = true
    private var showCropGrid = true
    private var dimmedColor = 0x8C000000.toInt()
    private val framePaint = Paint().apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
    }

    fun setTargetAspectRatio(ratio: Float) {
        targetAspectRatio = ratio
        invalidate()
    }

    fun setShowCropFrame(show: Boolean) {
        showCropFrame = show
        invalidate()
    }

    fun setCropFrameStrokeWidth(width: Int) {
        framePaint.strokeWidth = width.toFloat()
        invalidate()
    }

    fun setShowCropGrid(show: Boolean) {
        showCropGrid = show
        invalidate()
    }

    fun setDimmedColor(color: Int) {
        dimmedColor = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val frameWidth = minOf(width.toFloat(), height * targetAspectRatio)
        val frameHeight = frameWidth / targetAspectRatio
        val frame = RectF((width - frameWidth) / 2, (height - frameHeight) / 2, (width + frameWidth) / 2, (height + frameHeight) / 2)
        canvas.save()
        canvas.clipOutRect(frame)
        canvas.drawColor(dimmedColor)
        canvas.restore()
        if (showCropFrame) canvas.drawRect(frame, framePaint)
        if (showCropGrid) {
            for (i in 1..2) {
                val x = frame.left + frame.width() * i / 3
                val y = frame.top + frame.height() * i / 3
                canvas.drawLine(x, frame.top, x, frame.bottom, framePaint)
                canvas.drawLine(frame.left, y, frame.right, y, framePaint)
            }
        }
    }
}

/*
 * Reads the labels and the model from the assets once, at construction. recognizeImage then
 * rotates a bitmap by the sensor angle and scales it to a square of IMAGE_SIZE. It packs each
 * pixel as three floats and has the interpreter fill one score per label. create is the only way
 * to build one, and it passes on only the thread count.
 */
package com.ralrelio.tconfirm.tflite

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import org.tensorflow.lite.Interpreter
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Runs the stripe model from the assets on a bitmap and returns every label of labels.txt with
 * its score, best first.
 */
class Classifier private constructor(activity: Activity, numThreads: Int) {
    enum class Model { FLOAT }

    enum class Device { CPU }

    class Recognition(val title: String, val confidence: Float) {
        override fun toString() = "$title $confidence"
    }

    /**
     * Blank lines are dropped, so label i is the i-th non-blank line, and the output row gets
     * exactly that many scores.
     */
    private val labels = activity.assets.open(LABELS).bufferedReader().readLines().filter { it.isNotBlank() }
    private val interpreter = activity.assets.open(MODEL).use { it.readBytes() }.let { model ->
        val buffer = ByteBuffer.allocateDirect(model.size).order(ByteOrder.nativeOrder()).put(model)
        Interpreter(buffer, Interpreter.Options().setNumThreads(numThreads))
    }

    fun recognizeImage(bitmap: Bitmap, sensorOrientation: Int): List<Recognition> {
        // The expand flag on createBitmap lets width and height swap for 90 or 270, so 320 x 470
        // turned by 90 becomes 470 x 320.
        val rotation = Matrix().apply { postRotate(sensorOrientation.toFloat()) }
        val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, rotation, true)
        // Both sides become 224 whatever the ratio, so a 22 x 94 stripe is stretched, not cropped.
        val scaled = Bitmap.createScaledBitmap(rotated, IMAGE_SIZE, IMAGE_SIZE, true)
        val pixels = IntArray(IMAGE_SIZE * IMAGE_SIZE)
        scaled.getPixels(pixels, 0, IMAGE_SIZE, 0, 0, IMAGE_SIZE, IMAGE_SIZE)
        // One 4-byte float per channel: 224 x 224 x 3 x 4 = 602,112 bytes.
        val input = ByteBuffer.allocateDirect(pixels.size * 3 * 4).order(ByteOrder.nativeOrder())
        for (pixel in pixels) {
            input.putFloat(Color.red(pixel) / 255f)
            input.putFloat(Color.green(pixel) / 255f)
            input.putFloat(Color.blue(pixel) / 255f)
        }
        // The puts leave the position at the end, and rewinding lets the interpreter read from the
        // first float.
        input.rewind()
        val output = arrayOf(FloatArray(labels.size))
        interpreter.run(input, output)
        return labels.indices.map { Recognition(labels[it], output[0][it]) }.sortedByDescending { it.confidence }
    }

    companion object {
        private const val MODEL = "model.tflite"
        private const val LABELS = "labels.txt"
        private const val IMAGE_SIZE = 224

        @Throws(IOException::class)
        fun create(activity: Activity, model: Model, device: Device, numThreads: Int) = Classifier(activity, numThreads)
    }
}

/*
 * Builds a Classifier in a plain Robolectric activity and runs it on a green and a blue stripe,
 * each of one colour. It checks which label comes first for each.
 */
package com.ralrelio.tconfirm.tflite

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClassifierTest {
    @Test
    fun bestLabelFollowsTheColour() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val classifier = Classifier.create(activity, Classifier.Model.FLOAT, Classifier.Device.CPU, 1)
        val best = listOf(Color.GREEN, Color.BLUE).map { color ->
            val stripe = Bitmap.createBitmap(22, 94, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            // The list's text reads "[title confidence, ...", so the part before the first comma
            // is the best label with a leading bracket.
            classifier.recognizeImage(stripe, 0).toString().split(",")[0]
        }
        assertEquals(listOf("[Negative 1.0", "[Positive 1.0"), best)
    }
}

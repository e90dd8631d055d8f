/*
 * Drives MainActivity through its picker under Robolectric. A test taps txtCall, picks a choice in
 * the dialog and fakes the camera or gallery app's answer. It then checks that the frame screen
 * starts with a "path" File holding the same bytes. photo and await are top-level, so the
 * frame-screen tests in this package use them too. choose, answer and openedFile run in that
 * order, each reading what the step before left on the activity's shadow.
 */
package com.ralrelio.tconfirm

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.File

/** A PNG photo of one colour, 320 x 470 like Robolectric's screen, or of two: left and right half. */
fun photo(left: Int, right: Int = left): ByteArray {
    val bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)
    bitmap.eraseColor(left)
    // eraseColor has already filled every pixel with left, so only x 160 to 319 is overwritten,
    // and with one colour nothing changes.
    for (x in 160 until 320) for (y in 0 until 470) bitmap.setPixel(x, y, right)
    // PNG at quality 100 is lossless, so decoding gives back the exact colours that tests read by
    // pixel.
    return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
}

/** Runs the main looper until [get] gives a value, while worker threads go on. */
fun <T> await(get: () -> T?): T {
    // 500 rounds with a 10 ms sleep give up after about five seconds plus the time spent idling.
    repeat(500) {
        // This runs whatever worker threads or handlers posted to the main looper, which would
        // otherwise never run in a Robolectric test.
        shadowOf(Looper.getMainLooper()).idle()
        get()?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts on a fresh, resumed
     * MainActivity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun appStartsOnItsButton() {
        assertTrue(activity.application is MyBaseApp)
        assertTrue(activity.findViewById<Button>(R.id.txtCall).isShown)
    }

    /** Taps txtCall and the dialog's choice, and gives the intent that starts the other app. */
    private fun choose(choice: Int): Intent {
        activity.findViewById<Button>(R.id.txtCall).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Select image", dialog.findViewById<TextView>(R.id.alertTitle)!!.text)
        // Position 0 is the camera and 1 the gallery, as the action checks in the tests below
        // show.
        dialog.listView.performItemClick(null, choice, 0)
        // The other app may be started only after the click returns, so this polls until one
        // activity has been started for a result.
        val intent = await { shadowOf(activity).nextStartedActivityForResult }.intent
        // Clearing here means answer sees only what the result itself starts.
        shadowOf(activity).clearNextStartedActivities()
        return intent
    }

    private fun answer(intent: Intent, resultCode: Int, data: Intent?): Intent? {
        shadowOf(activity).receiveResult(intent, resultCode, data)
        shadowOf(Looper.getMainLooper()).idle()
        // This is null when the result starts nothing, which cancelOpensNothing relies on.
        return shadowOf(activity).nextStartedActivity
    }

    private fun openedFile(started: Intent?): ByteArray {
        assertEquals(TabbedDividerActivity::class.java.name, started!!.component!!.className)
        return (started.extras!!.get("path") as File).readBytes()
    }

    @Test
    fun cameraPhotoOpensTheFrameScreen() {
        val intent = choose(0)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, intent.action)
        val output = intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        val taken = photo(Color.GREEN)
        // The photo is written where the camera app would write it, through the output Uri, and
        // the answer carries no data, as a camera result does.
        activity.contentResolver.openOutputStream(output)!!.use { it.write(taken) }
        assertArrayEquals(taken, openedFile(answer(intent, Activity.RESULT_OK, null)))
    }

    @Test
    fun galleryPhotoOpensTheFrameScreen() {
        val intent = choose(1)
        assertEquals(Intent.ACTION_GET_CONTENT, intent.action)
        // The answer's data is a file Uri to this copy, and the opened file must match it byte for
        // byte.
        val picked = File(activity.cacheDir, "picked.png").apply { writeBytes(photo(Color.BLUE)) }
        val opened = openedFile(answer(intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked))))
        assertArrayEquals(picked.readBytes(), opened)
    }

    @Test
    fun cancelOpensNothing() {
        assertNull(answer(choose(1), Activity.RESULT_CANCELED, null))
    }
}

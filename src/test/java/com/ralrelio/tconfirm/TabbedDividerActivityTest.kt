/*
 * Opens the frame screen under Robolectric on a temporary PNG, passed as the "path" extra as
 * MainActivity does. The tests check the single outline and its S-1 label and the photo drawn
 * under the dimmed crop frame. They also check that a drag shifts the photo and that done saves
 * the stripe and shows a verdict that depends on the photo's colour. The tests use photo and await
 * from MainActivityTest.kt.
 */
package com.ralrelio.tconfirm

import android.content.DialogInterface
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.TextView
import com.yalantis.ucrop.view.UCropView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TabbedDividerActivityTest {
    /** Opens the frame screen on a photo file as MainActivity.loadImage does. */
    private fun open(left: Int, right: Int = left): TabbedDividerActivity {
        // The file is left in the temp directory. Two colours split the photo at x 160, as photo
        // draws it.
        val file = File.createTempFile("photo", ".png").apply { writeBytes(photo(left, right)) }
        val intent = Intent(RuntimeEnvironment.getApplication(), TabbedDividerActivity::class.java)
        // setup runs create, start and resume, so the layout and the photo are in place before any
        // check.
        return Robolectric.buildActivity(TabbedDividerActivity::class.java, intent.putExtra("path", file)).setup().get()
    }

    private fun TabbedDividerActivity.snapshotAt(x: Int, y: Int) =
        getBitmapFromMainView(findViewById<UCropView>(R.id.imgPickImage)).getPixel(x, y)

    @Test
    fun framesThePhotoUnderOneOutlineThatADragMoves() {
        val activity = open(Color.RED, Color.BLUE)
        assertEquals(1, activity.findViewById<LinearLayout>(R.id.linearSevenStrips).childCount)
        val labels = activity.findViewById<LinearLayout>(R.id.linearSevenStripsTv)
        assertEquals(listOf("S-1"), (0 until labels.childCount).map { (labels.getChildAt(it) as TextView).text.toString() })
        // x 200 lies in the photo's right half, from x 160 on, so blue shows there before any
        // drag.
        assertEquals(Color.BLUE, activity.snapshotAt(200, 235))
        // The crop frame takes the screen's 470:320 ratio, so the area above it, at y 100, is dimmed.
        assertNotEquals(Color.BLUE, activity.snapshotAt(200, 100))

        val photo = activity.findViewById<UCropView>(R.id.imgPickImage)
        // All three events share one time, so the down, move and up form one gesture.
        val time = SystemClock.uptimeMillis()
        // The finger goes down at x 100 and moves to 200 at a fixed y, a 100 px drag to the right.
        // The point at x 200 then shows what sat at x 100, the red half.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 100f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_UP to 200f)) {
            photo.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 235f, 0))
        }
        assertEquals(Color.RED, activity.snapshotAt(200, 235))
    }

    /** Taps done and gives the verdict's dialog once the worker thread has shown it. */
    private fun TabbedDividerActivity.done(): String {
        findViewById<TextView>(R.id.btnDone).performClick()
        // If reading adb throws before the dialog exists, runCatching gives null and await keeps
        // polling.
        await { runCatching { adb }.getOrNull() }
        return adb.findViewById<TextView>(android.R.id.message)!!.text.toString()
    }

    @Test
    fun doneSavesTheStripeAndShowsItsVerdict() {
        val activity = open(Color.BLUE)
        assertEquals("Congratulations! You Are Pregnant", activity.done())
        assertEquals(activity.title, activity.adb.findViewById<TextView>(R.id.alertTitle)!!.text)
        // After done, the slot for this side in the shared imageArray holds the activity's
        // imagefile.
        assertEquals(activity.imagefile, TabbedDividerActivity.imageArray[activity.sideno])
        val outline = activity.findViewById<LinearLayout>(R.id.linearSevenStrips).getChildAt(0)
        // The stripe is saved in a hidden .strips folder of the app's external pictures directory,
        // named after its label.
        val saved = File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), ".strips/S-1.png")
        val stripe = BitmapFactory.decodeFile(saved.path)
        // The saved bitmap has the outline's size in pixels, so the stripe is cut to the outline.
        assertEquals(listOf(outline.width, outline.height), listOf(stripe.width, stripe.height))

        activity.adb.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The button's click may post its work, so the looper is idled before checking that the
        // activity is finishing.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun verdictFollowsTheStripesColour() {
        // Each call opens a fresh frame screen, so one verdict dialog cannot hide the other.
        assertEquals("Invalid Test Result \n\nSomething Went Wrong", open(Color.RED).done())
        assertEquals("Oops! You Are NOT Pregnant", open(Color.GREEN).done())
    }
}

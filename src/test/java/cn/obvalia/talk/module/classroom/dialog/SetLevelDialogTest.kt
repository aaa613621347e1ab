/*
 * Drives the set-level overlay through its static helpers, which are keyed by activity. show
 * returns the dialog already open for that activity instead of making a second one, updateLevel
 * changes the level the open dialog holds, and dismissIfShowing closes it. The confirm button
 * hands the listener whatever level is held at the moment of the click, so a confirm before any
 * updateLevel passes null.
 */
package cn.obvalia.talk.module.classroom.dialog

import android.app.Activity
import android.widget.TextView
import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baseservice.course.ClassCourseLevel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The classroom's set-level overlay: one per window, the chosen level goes to the confirm button. */
@RunWith(RobolectricTestRunner::class)
class SetLevelDialogTest {

    @Test
    fun oneOverlayPerWindowAndTheChosenLevelIsConfirmed() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val confirmed = mutableListOf<ClassCourseLevel?>()
        val listener = object : SetLevelDialog.SetLevelButtonListener {
            override fun onLevelClick(level: ClassCourseLevel?) {}
            override fun onConfirmClick(level: ClassCourseLevel?) { confirmed.add(level) }
        }
        val dialog = SetLevelDialog.show(activity, "Amy", 1, listener)
        // The second show for the same activity returns the same dialog, yet its age reads 7, so a
        // repeat call still updates the age on the overlay that is already open.
        assertSame(dialog, SetLevelDialog.show(activity, "Amy", 7, listener))
        assertEquals("Age: 7 years old", dialog.findViewById<TextView>(R.id.tvAge).text.toString())

        // No level has been set yet, so this first confirm records null.
        dialog.findViewById<TextView>(R.id.btnConfirm).performClick()
        val level = ClassCourseLevel().parse(JSONObject().put("level", 3).put("name", "Level 3"))
        SetLevelDialog.updateLevel(activity, level)
        assertEquals("Level 3", dialog.findViewById<TextView>(R.id.tvLevel).text.toString())
        dialog.findViewById<TextView>(R.id.btnConfirm).performClick()
        assertNull(confirmed[0])
        assertSame(level, confirmed[1])

        // The first call finds the overlay open, closes it and returns true; the second finds none
        // and returns false.
        assertTrue(SetLevelDialog.dismissIfShowing(activity))
        assertFalse(SetLevelDialog.dismissIfShowing(activity))
    }
}

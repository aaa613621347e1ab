/*
 * Starts the level-select screen with intent extras and checks what it returns. level builds a
 * ClassCourseLevel from JSON. The first test lays out the list, taps the second row, and reads the
 * result intent. The second test gives no extras and expects the screen to finish during setup.
 */
package com.rendavel.classroom.level

import android.app.Activity
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.obvalia.talk.baseservice.course.ClassCourseLevel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The course level list returns the tapped level; without levels the screen closes. */
@RunWith(RobolectricTestRunner::class)
class ClassCourseLevelSelectActivityTest {
    /**
     * Each level's name is "Level n", so rows differ by both number and name.
     */
    private fun level(n: Int) = ClassCourseLevel().parse(JSONObject().put("level", n).put("name", "Level $n"))

    @Test
    fun theTappedLevelComesBack() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ClassCourseLevelSelectActivity::class.java)
            .putExtra("level", level(1)).putExtra("levels", arrayListOf(level(1), level(2)))
        val activity = Robolectric.buildActivity(ClassCourseLevelSelectActivity::class.java, intent).setup().get()
        val list = activity.mBindingView.recyclerView
        list.measure(0, 0)
        // Layout at 600×800 creates the view holders that findViewHolderForAdapterPosition needs.
        list.layout(0, 0, 600, 800)
        // Position 1 holds level(2), so the returned level must be 2.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The chosen level comes back as the serializable extra "selected_course_level" with
        // RESULT_OK.
        val chosen = shadowOf(activity).resultIntent.getSerializableExtra("selected_course_level") as ClassCourseLevel
        assertEquals(2, chosen.level())
    }

    @Test
    fun noLevelsClosesTheScreen() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ClassCourseLevelSelectActivity::class.java)
        val activity = Robolectric.buildActivity(ClassCourseLevelSelectActivity::class.java, intent).setup().get()
        // With no "levels" extra the screen finishes during setup, before any interaction.
        assertTrue(activity.isFinishing)
    }
}

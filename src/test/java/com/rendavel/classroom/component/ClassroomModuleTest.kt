package com.rendavel.classroom.component

import android.app.Activity
import com.obvalia.router.Route
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The lesson link a classroom shares is taken by the route table once the module has started. */
@RunWith(RobolectricTestRunner::class)
class ClassroomModuleTest {
    @Test
    fun sharedLessonLinkIsRoutedAndALinkWithoutLessonIsNot() {
        ClassroomModule().preInitialize(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        assertTrue(Route.instance().canRoute("/onlineclass/enter/12"))
        assertFalse(Route.instance().openUrl(activity, "/onlineclass/enter/0"))
    }
}

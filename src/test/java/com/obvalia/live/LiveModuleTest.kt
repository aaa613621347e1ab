package com.obvalia.live

import android.app.Activity
import com.obvalia.note.component.NoteModule
import com.obvalia.router.Route
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Links whose ":id" is no id are left to the other routes, e.g. "/live/home" to the live hall mapping. */
@RunWith(RobolectricTestRunner::class)
class LiveModuleTest {

    @Test
    fun linksWithoutAnIdAreNotTaken() {
        LiveModule().preInitialize(RuntimeEnvironment.getApplication())
        NoteModule().preInitialize(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertFalse(Route.instance().openUrl(activity, "/live/home"))
        assertFalse(Route.instance().openUrl(activity, "/note/0"))
    }
}

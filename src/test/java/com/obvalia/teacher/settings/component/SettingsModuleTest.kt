package com.obvalia.teacher.settings.component

import android.app.Activity
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.teacher.settings.ModifyGenderActivity
import com.obvalia.teacher.settings.ModifyReceiveModeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The account-settings deep links open their settings screens the way the app opens links. */
@RunWith(RobolectricTestRunner::class)
class SettingsModuleTest {
    @Test
    fun genderAndFreeTalkVideoLinksOpenTheirScreens() {
        // The app's start registers the route tables, ARouter and the settings module's links. ARouter keeps
        // the context of its first start, which in a full run is an earlier test's Application; the links
        // navigate without a context, so point it at this test's Application.
        val context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
        context.isAccessible = true
        context.set(null, org.robolectric.RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        assertTrue(RouterConstants.openUrl(activity, RouterConstants.EDIT_GENDER, Param()).result)
        val gender = start.StartCommand.AppUnderTest.nextStartedActivity()!!
        assertEquals(ModifyGenderActivity::class.java.name, gender.component!!.className)
        assertEquals(0, gender.getIntExtra("keyGender", -1))

        assertTrue(RouterConstants.openUrl(activity, "/settings/freetalkvideo/true", Param()).result)
        val mode = start.StartCommand.AppUnderTest.nextStartedActivity()!!
        assertEquals(ModifyReceiveModeActivity::class.java.name, mode.component!!.className)
        assertTrue(mode.getBooleanExtra("open_video", false))
    }
}

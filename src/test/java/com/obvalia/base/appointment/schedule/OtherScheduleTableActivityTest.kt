/*
 * Opens the other-teacher schedule activity through its ARouter route and checks that it hosts
 * OtherScheduleTableFragment when the intent carries an option with a teacher. A launch with no
 * option must finish at once. Both launches run inside one use block on the test app server, so it
 * is closed afterwards.
 */
package com.obvalia.base.appointment.schedule

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.image.MemberInfo
import com.obvalia.base.appointment.R
import com.obvalia.baselogic.appointment.OtherScheduleTableOption
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import start.StartCommand

/** The other-teacher schedule opened by its route: it hosts the schedule fragment for that teacher. */
@RunWith(RobolectricTestRunner::class)
class OtherScheduleTableActivityTest {

    @Test
    fun routeWithATeacherShowsTheScheduleFragmentAndWithoutOneCloses() {
        StartCommand.AppUnderTest.server().use {
            val card = ARouter.getInstance().build("/base_appointment/schedule/activity/otherscheduletable")
            // completion fills in the card's destination class, which the intents below target.
            LogisticsCenter.completion(card)
            val app = RuntimeEnvironment.getApplication()
            val option = OtherScheduleTableOption(MemberInfo(7L, "Ms Lee", "", "", 1))
            // The OtherScheduleTableOption extra, built with teacher uid 7, is what the activity
            // reads under the key "option".
            val activity = StartCommand.AppUnderTest.launch(
                Intent(app, card.destination).putExtra("option", option)) as FragmentActivity
            ShadowLooper.idleMainLooper()
            assertFalse(activity.isFinishing)
            // The fragment sits in the R.id.s container once the looper has run.
            assertTrue(activity.supportFragmentManager.findFragmentById(R.id.s) is OtherScheduleTableFragment)

            // With no option extra, the activity finishes itself instead of showing a schedule.
            val bare = StartCommand.AppUnderTest.launch(Intent(app, card.destination))
            assertTrue(bare.isFinishing)
        }
    }
}

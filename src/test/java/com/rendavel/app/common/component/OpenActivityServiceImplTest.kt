/*
 * Resolves the open-activity service by route and passes handleIntent intents aimed at a
 * FragmentActivity that plays the main screen. Each case then reads which activity was started. An
 * intent for the host's own class starts nothing, and one for CustomerSplashActivity starts it.
 * One for the host's class carrying the call ActivityType extra starts CallNewActivity.
 */
package com.rendavel.app.common.component

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.constants.ActivityType
import com.obvalia.utils.storage.AppKeyValueStore
import com.rendavel.freetalk.CallNewActivity
import com.obvalia.talk.baseservice.service.OpenActivityService
import com.rendavel.main.customer.CustomerSplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The open-activity service, reached by its route: it opens the intent's screen unless that is the main screen itself. */
@RunWith(RobolectricTestRunner::class)
class OpenActivityServiceImplTest {
    @Test
    fun opensOtherScreensButNotTheMainScreenAgain() {
        val service = ARouter.getInstance().build("/app_common/service/open/activity").navigation() as OpenActivityService
        val main = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        // The target class equals the host's class, so no activity is started and
        // nextStartedActivity is null.
        service.handleIntent(main, Intent(main, FragmentActivity::class.java))
        assertNull(shadowOf(main).nextStartedActivity)

        service.handleIntent(main, Intent(main, CustomerSplashActivity::class.java))
        assertEquals(CustomerSplashActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // The main screen's own intent for a call that came in (CallManagerImpl) opens the call screen.
        AppKeyValueStore.putBoolean("audio_authority_dialog", true, true)
        // RECORD_AUDIO and CAMERA are granted, and the stored flag is set, before the call intent
        // is handled; the call screen is checked under that setup.
        shadowOf(main.application).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA)
        service.handleIntent(main, Intent(main, FragmentActivity::class.java).putExtra("ActivityType", ActivityType.kCallActivity.value()))
        // Read through AppUnderTest.nextStartedActivity, not through the host's shadow as in the
        // two cases above.
        assertEquals(CallNewActivity::class.java.name, start.StartCommand.AppUnderTest.nextStartedActivity()!!.component!!.className)
    }
}

package com.obvalia.thirdpush

import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.talk.baseservice.service.ThirdPushService
import com.rendavel.main.customer.CustomerMainActivity
import com.weldalor.push.ThirdPushIniter
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLooper
import start.StartCommand.AppUnderTest

/** The third-party push service, reached by its route as the main screen reaches it. */
@RunWith(RobolectricTestRunner::class)
class ThirdPushServiceTest {
    private val api = AppUnderTest.server()
    init {
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
    }
    private val service = ARouter.getInstance().build("/baseui/third/push/service").navigation() as ThirdPushService

    @After
    fun tearDown() = api.close()

    /**
     * Polls up to 100 rounds of 20 ms for report requests and returns their parsed bodies, or an
     * empty list if none arrive. The signed-in test relies on that empty result.
     */
    private fun reports(): List<JSONObject> {
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper()
            val sent = api.requests().filter { it.path == "/klian/push/callback/report" }
            if (sent.isNotEmpty()) return sent.map { JSONObject(it.body) }
            Thread.sleep(20)
        }
        return emptyList()
    }

    @Test
    fun aSignedOutUsersNotificationIsReportedUnderThePhoneMakersChannel() {
        // Signed out with uid 0 and empty strings, so the push is expected to be reported.
        AccountImpl.getImpl().updateLoginState(true, 0, "", "")
        ShadowBuild.setManufacturer("Xiaomi")
        service.handleThirdPushIntent(Intent().putExtra("call_back_param", "cb-1"))
        val sent = reports().single()
        assertEquals("cb-1", sent.getString("param"))
        assertEquals("xiaomi", sent.getString("channel"))
    }

    @Test
    fun aSignedInUserIsNotReportedAndThePushedRouteOpens() {
        AccountImpl.getImpl().updateLoginState(false, 7, "", "token")
        service.handleThirdPushIntent(Intent().putExtra("call_back_param", "cb-2").putExtra("route", "/main/main"))
        // The route extra /main/main is expected to start CustomerMainActivity.
        assertEquals(CustomerMainActivity::class.java.name, AppUnderTest.nextStartedActivity().component!!.className)
        assertTrue(reports().isEmpty())
    }

    @Test
    fun withoutItsMakersSwitchAPhoneKeepsTheBuiltInPush() {
        ShadowBuild.setManufacturer("HUAWEI")
        // The flag is set true first, so a false read below shows that initThirdPush cleared it.
        com.obvalia.utils.storage.AppKeyValueStore.putBoolean("key_forbid_rendavel_push", true, true)
        service.initThirdPush(RuntimeEnvironment.getApplication())
        // the store writes in the background
        for (i in 0 until 100) if (PushChooseHelper.getInstance().isRendavelPushForbidden) Thread.sleep(20)
        // The loop above waits only while the flag still reads true, up to about 2 s.
        assertFalse(PushChooseHelper.getInstance().isRendavelPushForbidden)
        assertFalse(ThirdPushIniter.isStarted())
    }
}

/*
 * Marks privacy consent, logs in, and launches CustomerSplashActivity with a VIEW intent for an
 * app link. It expects CustomerMainActivity to start with that link in its "uri" extra and the
 * splash to finish. tearDown closes the server and removes the consent key so later tests see a
 * first start.
 */
package com.rendavel.main

import android.content.Intent
import android.net.Uri
import com.obvalia.account.AccountImpl
import com.obvalia.utils.storage.AppKeyValueStore
import com.rendavel.main.customer.CustomerMainActivity
import com.rendavel.main.customer.CustomerSplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import start.StartCommand.AppUnderTest
import java.time.Duration

/** SplashBaseActivity (as CustomerSplashActivity): the splash of a signed-in user who has already agreed to the privacy policy. */
@RunWith(RobolectricTestRunner::class)
class SplashBaseActivityTest {
    private val api = AppUnderTest.server()

    @After
    fun tearDown() {
        api.close()
        // the key-value store outlives the test: later tests start before the privacy consent again
        com.obvalia.utils.SPUtil.remove("junior_code_privacy_policy", true)
    }

    @Test
    fun aSignedInUserGoesOnToTheMainScreenWithTheAppLinkItWasOpenedBy() {
        // A stored 1 marks consent as already given.
        AppKeyValueStore.putInt("junior_code_privacy_policy", 1)
        AccountImpl.getImpl().updateLoginState(false, 11, "", "token")
        val link = "rendavel-talk://app-links.example/applinks/course?id=3"
        val splash = AppUnderTest.launch(Intent(Intent.ACTION_VIEW, Uri.parse(link))
            .setClass(RuntimeEnvironment.getApplication(), CustomerSplashActivity::class.java))
        // The main screen is expected only after 6 s of idle looper time.
        AppUnderTest.idleFor(Duration.ofSeconds(6))
        val next = AppUnderTest.nextStartedActivity()
        assertEquals(CustomerMainActivity::class.java.name, next.component!!.className)
        assertEquals(link, next.getStringExtra("uri"))
        // A further 300 ms of idling is needed before the splash reports finishing.
        AppUnderTest.idleFor(Duration.ofMillis(300))
        assertTrue(splash.isFinishing)
    }
}

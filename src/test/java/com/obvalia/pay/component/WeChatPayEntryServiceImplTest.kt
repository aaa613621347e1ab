/*
 * Looks up the WeChat pay entry service through ARouter and checks, under the English locale, how
 * it turns WeChat error codes into text. The test registers the route tables and initializes
 * ARouter itself, then passes an empty Intent to handleWXIntent before reading any messages. Codes
 * -2 and -4 must give fixed English messages, and code 0 must give an empty string.
 */
package com.obvalia.pay.component

import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.service.WeChatPayEntryService
import com.rendavel.main.customer.RouteTables
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The WeChat pay entry service (WeChatPayEntryServiceImpl), reached by its route the way the WeChat callback screen uses it. */
@RunWith(RobolectricTestRunner::class)
class WeChatPayEntryServiceImplTest {

    @Test
    @Config(qualifiers = "en")
    fun weChatErrorCodesBecomeMessages() {
        RouteTables.register()
        ARouter.init(RuntimeEnvironment.getApplication())
        val service = ARouter.getInstance().build(RouterConstants.SERVICE_PAY_WE_CHAT)
            .navigation() as WeChatPayEntryService

        // An empty Intent, with no WeChat extras, has to be handled without throwing.
        service.handleWXIntent(Intent())
        assertEquals("User canceled", service.getErrorMessage(-2))
        assertEquals("Authentication failed", service.getErrorMessage(-4))
        assertEquals("", service.getErrorMessage(0))
    }
}

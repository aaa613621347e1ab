/*
 * Drives the web page route under Robolectric. RouterConstants.openUrl on "/web" records a started
 * intent, AppUnderTest launches it, and find walks the decor view to the RendaVelWebView whose
 * delegate holds the platform WebView. The tests read the shadow's last loaded URL, or invoke the
 * page's JavaScript interface by reflection as page script would. They idle the main looper so
 * posted work has run before asserting. Each test runs inside AppUnderTest.server(), which use
 * closes when the block ends.
 */
package com.obvalia.web.ui

import android.app.Activity
import android.os.Looper
import android.webkit.WebView
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.coupon.CouponEventType
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.utils.Event
import com.obvalia.web.RendaVelWebView
import de.greenrobot.event.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.StartCommand

/**
 * The web page route (/web -> WebPageService -> /webview/web/webview -> the web page fragment, RendaVelWebViewFragment):
 * the page loads, and its bridge call navigator.close closes the screen.
 */
@RunWith(RobolectricTestRunner::class)
class RendaVelWebViewActivityTest {

    /**
     * Depth-first search that checks a view before its children, and children in index order,
     * returning the first RendaVelWebView. It returns null when the tree has none, which callers
     * turn into a failure through !!.
     */
    private fun find(view: android.view.View): RendaVelWebView? = when (view) {
        is RendaVelWebView -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun theWebRouteOpensThePageAndThePageClosesItThroughTheBridge() {
        StartCommand.AppUnderTest.server().use {
            val from = Robolectric.buildActivity(Activity::class.java).setup().get()
            assertTrue(RouterConstants.openUrl(from, "/web", Param().put("url", "https://m.host01.example/a?x=1")).result)
            val opened = start.StartCommand.AppUnderTest.nextStartedActivity()
            val activity = StartCommand.AppUnderTest.launch(opened)
            // Runs the work posted to the main looper during launch, so it has finished before the
            // view tree is searched.
            shadowOf(Looper.getMainLooper()).idle()

            val page = find(activity.window.decorView)!!
            val platform = page.delegate.view as WebView
            // startsWith lets the loaded URL carry more after the routed one; only the routed
            // prefix is checked.
            assertTrue(shadowOf(platform).lastLoadedUrl.startsWith("https://m.host01.example/a?x=1"))

            // The bridge object is looked up on the WebView by the name RendavelBridgeAndroid. The
            // test holds it only as an untyped object, so call is reached by reflection. Its one
            // JSON string names callId, module, method and param.
            val bridge = shadowOf(platform).getJavascriptInterface("RendavelBridgeAndroid")
            bridge.javaClass.getMethod("call", String::class.java).apply { isAccessible = true }.invoke(bridge,
                """{"callId":"1","module":"navigator","method":"close","param":{}}""")
            // The close request takes effect through the main looper, so it is idled before
            // isFinishing is read.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(true, activity.isFinishing)
        }
    }

    /**
     * Routes a URL whose bg_color value FFFFFF has no leading '#'. The test passes if the page
     * still loads that URL.
     */
    @Test
    fun aPageWhoseBackgroundColourLacksItsHashStillLoads() {
        StartCommand.AppUnderTest.server().use {
            val from = Robolectric.buildActivity(Activity::class.java).setup().get()
            assertTrue(RouterConstants.openUrl(from, "/web", Param().put("url", "https://m.host01.example/a?bg_color=FFFFFF")).result)
            val activity = StartCommand.AppUnderTest.launch(start.StartCommand.AppUnderTest.nextStartedActivity())
            shadowOf(Looper.getMainLooper()).idle()

            val platform = find(activity.window.decorView)!!.delegate.view as WebView
            assertTrue(shadowOf(platform).lastLoadedUrl.startsWith("https://m.host01.example/a?bg_color=FFFFFF"))
        }
    }

    /**
     * Shared setup for bridge tests: routes "/web" to a fixed URL, launches the started intent and
     * returns the platform WebView. Callers run it inside an open server block.
     */
    private fun openPage(): WebView {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertTrue(RouterConstants.openUrl(from, "/web", Param().put("url", "https://m.host01.example/a")).result)
        val activity = StartCommand.AppUnderTest.launch(start.StartCommand.AppUnderTest.nextStartedActivity())
        shadowOf(Looper.getMainLooper()).idle()
        return find(activity.window.decorView)!!.delegate.view as WebView
    }

    /**
     * Sends one bridge request as page script would, then idles the main looper so any reply is
     * evaluated before the caller asserts.
     */
    private fun call(platform: WebView, json: String) {
        val bridge = shadowOf(platform).getJavascriptInterface("RendavelBridgeAndroid")
        bridge.javaClass.getMethod("call", String::class.java).apply { isAccessible = true }.invoke(bridge, json)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun anUnrelatedEventDoesNotAnswerAPendingCouponSelect() {
        StartCommand.AppUnderTest.server().use {
            val platform = openPage()
            // Leaves a coupon select open under callId 8. The event posted next has an unrelated
            // type, so no script that mentions callId 8 should be evaluated.
            call(platform, """{"callId":"8","module":"coupon","method":"select","param":{"coupon":[],"tradeType":1,"availableType":1,"courseOwnerId":5}}""")
            EventBus.getDefault().post(Event(CouponEventType.kCouponExchangeSuccess))
            shadowOf(Looper.getMainLooper()).idle()
            // orEmpty turns a null, when no script has been evaluated at all, into an empty string
            // so the check still passes.
            assertFalse(shadowOf(platform).lastEvaluatedJavascript.orEmpty().contains("\"callId\":\"8\""))
        }
    }
}

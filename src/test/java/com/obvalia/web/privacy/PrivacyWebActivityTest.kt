/*
 * Builds the privacy page's ARouter postcard with a title and URL, resolves it, and launches the
 * resulting intent. One call passes when an https page on the allowed host is what the WebView
 * last loaded. The other passes when a URL on another host leaves the new activity finishing.
 */
package com.obvalia.web.privacy

import android.content.Intent
import android.webkit.WebView
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.web.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.StartCommand

/** The privacy page (/webview/web/privacy): loads the routed web page; a forbidden one closes it. */
@RunWith(RobolectricTestRunner::class)
class PrivacyWebActivityTest {

    /**
     * LogisticsCenter.completion fills the postcard's destination class and extras from the route
     * table, so the intent can be built by hand and started through AppUnderTest.launch instead of
     * by ARouter.
     */
    private fun open(url: String) = ARouter.getInstance().build("/webview/web/privacy")
        .withString("title", "Privacy").withString("url", url).let { card ->
            LogisticsCenter.completion(card)
            StartCommand.AppUnderTest.launch(
                Intent(RuntimeEnvironment.getApplication(), card.destination).putExtras(card.extras))
        }

    @Test
    fun loadsTheRoutedPageAndClosesOnAForbiddenOne() {
        val page = open("https://m.host01.example/privacy")
        val webView = page.findViewById<WebView>(R.id.webView)
        assertEquals("https://m.host01.example/privacy", shadowOf(webView).lastLoadedUrl)

        assertTrue(open("https://www.bilibili.com/x").isFinishing)
    }
}

/*
 * Exercises HighLightService.popUpHighLight. It shows a dialog, requests the preface picture, and
 * then requests the video using that picture's URL. Replies for both paths are registered before
 * the call. The test waits for the video request, then reads both request bodies to see where each
 * of the four ids went.
 */
package cn.obvalia.junior.afterclass.provider

import android.app.Activity
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.talk.baseservice.service.HighLightService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.api.ApiStandIn

/** The class highlight: its dialog asks for the preface picture, then for the video made from it. */
@RunWith(RobolectricTestRunner::class)
class HighLightServiceImplTest {

    /**
     * Idles the main looper and polls done up to 200 times with 20 ms sleeps; on timeout it
     * returns silently, leaving the asserts after it to report the failure.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun theHighlightAsksForThePrefaceThenTheVideo() {
        val api = ApiStandIn()
        // Points the network layer at the local server's host, so the service's requests land
        // there and are recorded.
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        val preface = "/klian/market/marketapi/marketposter/studenthighlightimage/get"
        val video = "/klian/rtc/rtcmpack/highlight/get"
        // The preface reply carries imgurl, and the video request must send it back as ppturl.
        api.reply(preface, "{\"ret\":0,\"ent\":{\"imgurl\":\"https://img.test/p.png\",\"copynotes\":[\"Great class\"]}}")
        api.reply(video, "{\"ret\":0,\"ent\":{\"url\":\"https://video.test/h.mp4\"}}")
        val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        val service = ARouter.getInstance().build("/junior_afterclass/service/hightlight").navigation() as HighLightService
        // The asserts trace the four ids: 8 goes out as roomid, 9 as lessonid, 10 as orderid and
        // 11 as uid.
        service.popUpHighLight(activity, 8L, 9L, 10L, 11L)
        // The video request needs the preface reply first, so waiting for it covers both calls.
        waitFor { api.requests().any { it.path == video } }

        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        val asked = JSONObject(api.requests().last { it.path == preface }.body)
        assertEquals(10L, asked.getLong("orderid"))
        assertEquals(11L, asked.getLong("uid"))
        assertEquals(9L, asked.getLong("lessonid"))
        val made = JSONObject(api.requests().last { it.path == video }.body)
        assertEquals(8L, made.getLong("roomid"))
        // The picture URL passes from the preface reply into the video request unchanged.
        assertEquals("https://img.test/p.png", made.getString("ppturl"))
        api.close()
    }
}

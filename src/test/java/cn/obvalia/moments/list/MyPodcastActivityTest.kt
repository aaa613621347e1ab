/*
 * Starts the own-moments screen through ARouter from a plain activity, then launches the intent
 * that navigation produced, so the screen runs with the route's extras. Each polling round
 * rebuilds every adapter row and collects its texts until the first post appears. The test then
 * checks the author name and a view in the last row. It also checks that the video row's play
 * control starts an activity carrying the video's URL.
 */
package cn.obvalia.moments.list

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.cydevex.ui.widget.queryview.QueryListView
import cn.obvalia.moments.R
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import start.StartCommand.AppUnderTest

/**
 * The signed-in user's own moments, opened by its route: the server's list shows below the titled bar, each moment with
 * its author (the reply's "ext" users) and no Follow on the user's own moments.
 */
@RunWith(RobolectricTestRunner::class)
class MyPodcastActivityTest {

    /**
     * Gathers the texts of all TextViews under a view, depth first; views of other kinds
     * contribute nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun myMomentsLoadAndShow() {
        val api = AppUnderTest.server()
        com.obvalia.network.hostswitcher.DispatchCenter.init(org.robolectric.RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        com.obvalia.baselogic.base.AccountHelper.getAccount()
        // Signs in as user 7, the uid of both moments in the reply, so both are the user's own.
        AccountImpl.getImpl().updateLoginState(false, 7, "", "token")
        val reply = """{"ret":0,"ent":{"items":[{"lid":1,"uid":7,"type":3,"text":"My first post"},
            {"lid":2,"uid":7,"type":2,"text":"My video","video":"https://media.example/v.mp4"}],"more":false},
            "ext":{"users":[{"uid":7,"name":"Amy"}]}}"""
        // The same reply is served on both list paths, and the check below accepts a request to
        // either.
        api.reply("/klian/ugc/live/list", reply)
        api.reply("/klian/kidapi/ugc/live/list", reply)

        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        ARouter.getInstance().build("/moments/teacher/pod/activity").withInt("count", 1).navigation(from)
        val screen = AppUnderTest.launch(AppUnderTest.nextStartedActivity())
        assertTrue(screen is MyPodcastActivity)
        val list = screen.findViewById<QueryListView>(R.id.podcast_list_view).refreshableView
        val shown = ArrayList<String>()
        // Holds the row built for the last adapter position in the final round, which the
        // visibility check below reads.
        var row: View? = null
        // Each round clears shown and rebuilds every row, so shown reflects only the latest
        // adapter contents; up to 200 rounds.
        for (i in 0 until 200) {
            ShadowLooper.idleMainLooper()
            shown.clear()
            for (p in 0 until list.adapter.count) {
                row = list.adapter.getView(p, null, list)
                shown.addAll(texts(row))
            }
            if (shown.contains("My first post")) break
            Thread.sleep(20)
        }
        // The failure message also lists the request paths, which tells a missing request apart
        // from a missing row.
        assertTrue(shown.toString() + api.requests().map { it.path }, shown.contains("My first post"))
        assertTrue(api.requests().any { it.path.endsWith("/ugc/live/list") })
        assertTrue(shown.toString(), shown.contains("Amy"))
        assertEquals(View.GONE, row!!.findViewById<View>(R.id.q0).visibility)
        // The video moment's play button says so and plays the video.
        val play = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
            .first { it.findViewById<View>(R.id.n)?.visibility == View.VISIBLE }.findViewById<View>(R.id.z)
        assertEquals("Play video", play.contentDescription)
        play.performClick()
        // The started activity must carry the moment's video URL under video_path.
        assertEquals("https://media.example/v.mp4", AppUnderTest.nextStartedActivity().getStringExtra("video_path"))
        api.close()
    }
}

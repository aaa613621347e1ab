/*
 * Opens MomentsActivity through its ARouter route and checks that a moment published from the
 * editor switches the pager from the first tab to the second. The editor is started for result
 * from the activity. Robolectric then feeds that same intent back with RESULT_OK and the published
 * podcast under the live extra.
 */
package cn.obvalia.moments.main

import android.app.Activity
import android.content.Intent
import androidx.viewpager.widget.ViewPager
import cn.obvalia.moments.R
import cn.obvalia.moments.create.PodcastEditActivity
import cn.obvalia.moments.model.Podcast
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.network.hostswitcher.DispatchCenter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.api.ApiStandIn

@RunWith(RobolectricTestRunner::class)
class MomentsActivityTest {

    @Test
    fun aPublishedMomentComesBackThroughTheScreenAndTurnsToTheFollowedTab() {
        val app = RuntimeEnvironment.getApplication()
        val api = ApiStandIn()
        DispatchCenter.init(app, arrayOf(api.host()), arrayOf(), false)

        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        ARouter.getInstance().build("/moments/main").navigation(from)
        // Builds the activity from the intent that navigation started, so it sees the route's
        // extras.
        val controller = Robolectric.buildActivity(MomentsActivity::class.java, start.StartCommand.AppUnderTest.nextStartedActivity()).setup()
        ShadowLooper.idleMainLooper()
        val pager = controller.get().findViewById<ViewPager>(R.id.view_pager)
        assertEquals(0, pager.currentItem)

        // The tab starts the editor from this screen, so the editor's result reaches the tab
        // through it.
        PodcastEditActivity.start(controller.get(), Podcast.Type.kVideo, 1000)
        // receiveResult matches the result to its pending request by this intent, so it must be
        // the one the editor was started with.
        val editor = shadowOf(controller.get()).nextStartedActivityForResult.intent
        // The result holds the parsed podcast, lid 5 and uid 7, under the live extra.
        val published = Intent().putExtra("live", Podcast().parse(JSONObject("{\"lid\":5,\"uid\":7}")))
        shadowOf(controller.get()).receiveResult(editor, Activity.RESULT_OK, published)
        ShadowLooper.idleMainLooper()
        // Index 1 is the second tab; the pager started at 0.
        assertEquals(1, pager.currentItem)
        api.close()
    }
}

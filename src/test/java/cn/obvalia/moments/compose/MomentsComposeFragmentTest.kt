package cn.obvalia.moments.compose

import androidx.fragment.app.FragmentActivity
import cn.obvalia.moments.compose.view.VoicePlayViewFactory
import cn.obvalia.moments.compose.view.VoicePlayerListener
import cn.obvalia.moments.model.Podcast
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.talk.baseui.utils.voice.VoicePlayer
import com.obvalia.talk.baseui.utils.voice.VoicePlayerAction
import com.obvalia.utils.Event
import de.greenrobot.event.EventBus
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.api.ApiStandIn

@RunWith(RobolectricTestRunner::class)
class MomentsComposeFragmentTest {

    /**
     * Set by onEvent from the EventBus; it stays null if no start-play event was posted during the
     * test.
     */
    private var started: Any? = null

    /**
     * Public so EventBus can call it once the test registers itself; events of other types are
     * ignored.
     */
    fun onEvent(event: Event) {
        if (event.type == VoicePlayer.EventType.kStartPlay) started = event.data
    }

    @Test
    fun aVoiceMomentThatStartsTellsWhatPlays() {
        val app = RuntimeEnvironment.getApplication()
        val api = ApiStandIn()
        DispatchCenter.init(app, arrayOf(api.host()), arrayOf(), false)
        val moment = Podcast().parse(JSONObject("""{"lid":4,"type":3,"title":"Night song",
            "audio":"https://a.example/s.mp3","pictures":[{"url":"https://a.example/c.jpg"}]}"""))
        // The factory's result is itself called with the context to get the view, whose uriTag is
        // later expected as the message path.
        val view = VoicePlayViewFactory(app, moment)(app)
        // Registered only around the start call and unregistered in finally, so a failing start
        // does not leave this test object on the shared default bus.
        EventBus.getDefault().register(this)
        try {
            VoicePlayerListener(view, moment, app).onAction(null, VoicePlayerAction.kStart)
        } finally {
            EventBus.getDefault().unregister(this)
        }
        // The cast fails the test if no start event was caught, since started would still be null.
        val message = started as VoicePlayer.VoiceMessage
        assertEquals("https://a.example/c.jpg", message.coverUrl)
        assertEquals(view.uriTag, message.path)
        api.close()
    }

    @Test
    fun bothTabsLoadOnFirstShowAndShieldedAuthorsStayOutOfTheRecommendedList() {
        val app = RuntimeEnvironment.getApplication()
        val api = ApiStandIn()
        DispatchCenter.init(app, arrayOf(api.host()), arrayOf(), false)
        // Two replies stand for the list endpoints; uid 9's moment, lid 2, is the one expected to
        // be filtered out.
        api.reply("/klian/kidapi/ugc/live/recomm/poollist", """{"ret":0,
            "ent":{"items":[{"lid":1,"uid":7,"type":3,"text":"Hello"},{"lid":2,"uid":9,"type":3,"text":"Hidden"}],
                   "more":false},"ext":{"users":[{"uid":7,"name":"Amy"},{"uid":9,"name":"Zed"}]}}""")
        api.reply("/klian/kidapi/ugc/live/getfans", """{"ret":0,"ent":{"items":[{"lid":3,"uid":8,"type":3,"text":"Followed"}],
            "more":false},"ext":{"users":[{"uid":8,"name":"Ben"}]}}""")
        // A user shielded earlier from a moment's report menu.
        cn.obvalia.moments.compose.utls.RecommendShieldUserManager.addShieldUser(9)

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The fragment comes from its route path and is added with commitNow, so its views exist
        // before the polling starts.
        val fragment = ARouter.getInstance().build("/moments/main/fragmentnew").navigation() as MomentsComposeFragment
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Up to 250 rounds of idling the main looper and sleeping 20 ms, about 5 s, because the
        // loads answer off the main thread; the loop stops once both lists hold items.
        for (i in 0 until 250) {
            ShadowLooper.idleMainLooper()
            if (fragment.recommendListViewModel.items.value.items.isNotEmpty()
                && fragment.followedListViewModel.items.value.items.isNotEmpty()) break
            Thread.sleep(20)
        }

        // Only lid 1 remains, and its author's name is matched by uid 7 from the ext users array.
        assertEquals(listOf(1L), fragment.recommendListViewModel.items.value.items.map { it.podcastId() })
        assertEquals("Amy", fragment.recommendListViewModel.items.value.items[0].memberInfo().showName())
        assertEquals(listOf(3L), fragment.followedListViewModel.items.value.items.map { it.podcastId() })
        api.close()
    }
}

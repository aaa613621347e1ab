/*
 * Gets the moment service from its ARouter route and checks the adapter it builds over one
 * member's moment list, against a local reply server. The host activity implements
 * FragmentTransactorOwner, so a tap on a moment is captured instead of started: its transactor
 * records each activity route with its params. The test refreshes the list, waits for the adapter
 * to count a row, inflates that row by hand and checks the recorded detail route.
 */
package cn.obvalia.moments.component

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import android.widget.FrameLayout
import cn.obvalia.moments.R
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.fragment.FragmentTransactor
import com.obvalia.baselogic.fragment.FragmentTransactorOwner
import com.obvalia.log.Param
import com.obvalia.network.data.list.BaseList
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.talk.baseservice.service.MomentService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import start.StartCommand.AppUnderTest
import java.time.Duration

/**
 * The moment service, reached by its route: one member's moments, shown by its adapter; a tap on a
 * moment opens its detail through the host's transactor.
 */
@RunWith(RobolectricTestRunner::class)
class MomentServiceImplTest {

    /**
     * Only activity routes are recorded; fragment and back transactions do nothing.
     */
    class HostActivity : FragmentActivity(), FragmentTransactorOwner {
        val opened = mutableListOf<Pair<String, Param>>()
        override fun getFragmentTransactor(): FragmentTransactor = object : FragmentTransactor() {
            override fun transactFragment(fragment: Fragment, params: Param) {}
            override fun transactActivity(route: String, params: Param): Boolean {
                opened.add(route to params)
                return true
            }
            override fun transactBack(transactCode: Int, params: Param?) {}
        }
    }

    @Test
    fun aMembersMomentsShowAndATapOpensTheDetail() {
        val api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        // One moment, lid 4 by uid 8; the user list in ext carries that member's name.
        api.reply("/klian/ugc/live/list", """{"ret":0,"ent":{"items":[{"lid":4,"uid":8,"type":3,"text":"Hello"}],"more":false},
            "ext":{"users":[{"uid":8,"name":"Ben"}]}}""")
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val service = ARouter.getInstance().build("/moments/service/moment").navigation() as MomentService

        // uid 8 must appear in the list request's body, as checked below.
        val list = service.getMomentList(8)
        val adapter = service.createMomentAdapter(host, false, list as BaseList<*>, false, false, true)
        // refresh is called after the adapter is created, so the adapter already exists when the
        // items load.
        list.refresh()
        for (i in 0 until 200) {
            AppUnderTest.idleFor(Duration.ofMillis(20))
            if (adapter.count > 0) break
            Thread.sleep(20)
        }

        assertEquals(8, JSONObject(api.requests().first { it.path == "/klian/ugc/live/list" }.body).getLong("uid"))
        assertEquals(1, adapter.count)
        // A null convertView and a fresh parent make getView inflate the row without placing the
        // adapter in a list view.
        val row = adapter.getView(0, null, FrameLayout(host))
        row.findViewById<android.view.View>(R.id.f0).performClick()
        assertEquals("/moments/podcast/detail", host.opened.single().first)
        // podcastId 4 is the moment's lid from the reply, passed as a Long.
        assertEquals(4L, host.opened.single().second.get("podcastId"))
        api.close()
    }
}

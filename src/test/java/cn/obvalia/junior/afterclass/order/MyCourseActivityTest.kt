package cn.obvalia.junior.afterclass.order

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import cn.cydevex.ui.widget.queryview.QueryListView2
import cn.obvalia.junior.afterclass.R
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.obvalia.network.hostswitcher.DispatchCenter
import java.time.Duration
import start.StartCommand.AppUnderTest
import stubs.api.ApiStandIn

/** The after-class screen, opened by its route: the order list it hosts, filled from the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class MyCourseActivityTest {
    private lateinit var api: ApiStandIn

    @Before
    fun setUp() {
        api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        AccountImpl.getImpl().updateLoginState(false, 5L, "", "token")
    }

    @After
    fun tearDown() = api.close()

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun rows(list: RecyclerView): List<View> = (0 until list.childCount).map { list.getChildAt(it) }

    @Test
    fun ordersShowAsLessonAndAbsenceRows() {
        api.reply("/klian/order/student/list/all", """{"ret":0,"ent":{"items":[
            {"orderid":1,"lessonid":11,"kid":3,"coursewareid":21,"teaid":7,"ordertype":1,"lessontitle":"Unit 1 Animals","coursetitle":"Level 2"},
            {"orderid":2,"lessonid":12,"kid":3,"coursewareid":0,"teaid":7,"ordertype":1,"levelname":"Level 2 missed"}],"more":false},
            "ext":{"userinfos":[{"uid":7,"name":"Ms Lee"}]}}""")
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ARouter.getInstance().build("/junior_afterclass/activity/mycourse").navigation(host)
        val screen = AppUnderTest.launch(AppUnderTest.nextStartedActivity()) as MyCourseActivity

        val listView = screen.findViewById<QueryListView2>(R.id.orderListView)
        listView.onRefresh(listView.refreshView) // the pull-down; the screen's own auto refresh waits on an animation
        val list = listView.refreshableView
        val adapter = list.adapter as JuniorOrderAdapter
        for (i in 0 until 300) {
            AppUnderTest.idleFor(Duration.ofMillis(50))
            if (adapter.mList.itemCount() == 2) break
            Thread.sleep(20)
        }
        // Each order's row, built and bound as the list does: a lesson with its courseware, then a missed one.
        fun row(index: Int): List<String> {
            val position = (0 until adapter.itemCount).filter { adapter.getItemViewType(it) < JuniorOrderItemType.getTypeCount() }[index]
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
            adapter.bindViewHolder(holder, position)
            return texts(holder.itemView)
        }
        assertTrue(row(0).toString(), row(0).containsAll(listOf("Unit 1 Animals", "Level 2")))
        assertTrue(row(1).toString(), row(1).any { it.startsWith("Level 2 missed") })
        val request = api.requests().first { it.path.endsWith("/order/student/list/all") }
        assertEquals(5L, JSONObject(request.body).optLong("uid"))
    }
}

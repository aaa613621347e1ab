package cn.obvalia.customer.afterclass.order

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.HeaderViewListAdapter
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import cn.cydevex.ui.widget.queryview.QueryListView
import cn.obvalia.junior.afterclass.R
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.talk.baseui.widgets.ViewPagerIndicator
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import start.StartCommand.AppUnderTest
import java.time.Duration

/** The customer's order screen, opened the way its companion opens it: the official tab first, the all-orders tab's class records from the server, tab taps switching pages. */
@RunWith(RobolectricTestRunner::class)
class CustomerOrderActivtiyTest {
    /**
     * Unlike the other helpers, this one skips every view whose own flag is not VISIBLE and never
     * descends into such a group, so only text the user could see is asserted.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.visibility == View.VISIBLE) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> if (view.visibility == View.VISIBLE) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else emptyList()
        else -> emptyList()
    }

    /**
     * open starts the screen from a plain host; the started intent is then taken and launched as
     * the FragmentActivity under test.
     */
    private fun openScreen(): FragmentActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        CustomerOrderActivtiy.open(host, 7L)
        return AppUnderTest.launch(AppUnderTest.nextStartedActivity()) as FragmentActivity
    }

    private fun allOrdersList(screen: FragmentActivity): ListView {
        // single() requires exactly one CustomerAllOrderFragment among the screen's fragments.
        val all = screen.supportFragmentManager.fragments.filterIsInstance<CustomerAllOrderFragment>().single()
        return all.requireView().findViewById<QueryListView>(R.id.qvOrders).refreshableView
    }

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are added, so
     * the count is read from the wrapped adapter. The loop stops only on an exact match, and up to
     * 200 rounds are tried.
     */
    private fun waitForRows(list: ListView, count: Int): ListAdapter {
        for (i in 0 until 200) {
            AppUnderTest.idleFor(Duration.ofMillis(50))
            if ((list.adapter as? HeaderViewListAdapter)?.wrappedAdapter?.count == count) break
            Thread.sleep(20)
        }
        // After a timeout the cast still runs; the callers' count assertions report a mismatch.
        return (list.adapter as HeaderViewListAdapter).wrappedAdapter
    }

    @Test
    fun theAllOrdersTabListsTheOwnersClassRecordsAndTheTabsSwitchPages() {
        AppUnderTest.server().use { api ->
            DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
            // The first two records last 1500 and the third 30; only the second carries a comment
            // and a reply, which sets up the three comment-area cases asserted below.
            api.reply("/klian/order/student/list", """{"ret":0,"ent":{"more":false,"items":[
                {"orderid":1,"lessonid":11,"lessontitle":"Unit 1 Animals","coursename":"Kids English","kid":3,"coursetype":1,
                 "duration":1500,"userinfo":{"uid":7,"name":"Ms Lee"}},
                {"orderid":2,"lessonid":12,"lessontitle":"Unit 2 Food","duration":1500,"comment":"Great class","reply":"Thanks",
                 "userinfo":{"uid":7,"name":"Ms Lee"}},
                {"orderid":3,"lessonid":13,"lessontitle":"Unit 3 Colours","duration":30,"userinfo":{"uid":8,"name":"Mr Hu"}}]}}""")
            // The official tab's path gets an empty answer so its page loads nothing.
            api.reply("/klian/order/student/list/all", """{"ret":0,"ent":{"items":[],"more":false}}""")
            val screen = openScreen()
            val pager = screen.findViewById<ViewPager>(R.id.viewPager)
            // The screen opens on page 1, the official tab, before any tap.
            assertEquals(1, pager.currentItem)

            (screen.findViewById<ViewPagerIndicator>(R.id.tabIndicator).getChildAt(0)).performClick()
            // Half a second of idling lets the page switch settle before currentItem is read.
            AppUnderTest.idleFor(Duration.ofMillis(500))
            assertEquals(0, pager.currentItem)

            val list = allOrdersList(screen)
            val adapter = waitForRows(list, 3)
            // waitForRows returns even on a timeout, so this check is what reports a short list.
            assertEquals(3, adapter.count)
            val first = adapter.getView(0, null, list)
            val firstTexts = texts(first)
            assertTrue(firstTexts.toString(), firstTexts.containsAll(listOf("Unit 1 Animals", "Ms Lee", "Kids English")))
            // A class of a minute or more without a comment asks for one; one with a comment shows it and the reply.
            assertEquals(View.VISIBLE, first.findViewById<View>(R.id.n).visibility)
            assertEquals("Rate this class", first.findViewById<TextView>(R.id.n).text.toString())
            val second = texts(adapter.getView(1, null, list))
            assertTrue(second.toString(), second.contains("Great class") && second.any { it.contains("Thanks") })
            // A class under a minute shows no comment area at all.
            assertEquals(View.GONE, adapter.getView(2, null, list).findViewById<View>(R.id.N0).visibility)

            // Exact path equality keeps the list-all requests out of the match.
            val sent = JSONObject(api.requests().last { it.path == "/klian/order/student/list" }.body)
            // Owner 7 is the id openScreen passed to open.
            assertEquals(7L, sent.getLong("owner"))
        }
    }

    @Test
    fun deletingARowsRecordingFromItsMenuTakesTheRowOffTheList() {
        AppUnderTest.server().use { api ->
            DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
            api.reply("/klian/order/student/list", """{"ret":0,"ent":{"more":false,"items":[
                {"orderid":1,"lessontitle":"Unit 1 Animals","duration":1500,"userinfo":{"uid":7,"name":"Ms Lee"}},
                {"orderid":2,"lessontitle":"Unit 2 Food","duration":1500,"userinfo":{"uid":7,"name":"Ms Lee"}}]}}""")
            api.reply("/klian/order/student/list/all", """{"ret":0,"ent":{"items":[],"more":false}}""")
            // The delete path answers ret 0, so the screen goes on to drop the row.
            api.reply("/klian/order/audio/del", """{"ret":0}""")
            val screen = openScreen()
            val list = allOrdersList(screen)
            // The row is taken only once both records are shown, so its position 0 is order 1.
            val row = waitForRows(list, 2).getView(0, null, list)

            // The test reads the latest dialog right after this click.
            row.findViewById<View>(R.id.S).performClick()
            // Collects only leaf views, depth-first; ViewGroups themselves are never returned.
            fun views(v: View): List<View> = if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOf(v)
            // single() fails unless exactly one leaf TextView in the dialog reads the e string.
            views(ShadowDialog.getLatestDialog().window!!.decorView)
                .single { it is TextView && it.text.toString() == screen.getString(R.string.e) }.performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(com.obvalia.utils.R.id.sd_alert_confirm).performClick()

            // Waits until the list has shrunk from two rows to exactly one.
            val adapter = waitForRows(list, 1)
            assertEquals(1, adapter.count)
            // The id sent is order 1, the record in the row that was deleted.
            assertEquals(1L, JSONObject(api.requests().last { it.path == "/klian/order/audio/del" }.body).getLong("order_id"))
        }
    }
}

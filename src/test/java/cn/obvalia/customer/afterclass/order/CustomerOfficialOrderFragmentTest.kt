package cn.obvalia.customer.afterclass.order

import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cn.obvalia.junior.afterclass.R
import cn.cydevex.ui.widget.queryview.QueryListView
import com.obvalia.account.AccountImpl
import com.obvalia.network.hostswitcher.DispatchCenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import start.StartCommand.AppUnderTest
import java.time.Duration

/** The parent's official-class tab: the child's orders from the server, a lesson row and a missed-class row. */
@RunWith(RobolectricTestRunner::class)
class CustomerOfficialOrderFragmentTest {
    /**
     * Walks depth-first, in child order, collecting the text of every TextView whether visible or
     * not. Buttons count because Button extends TextView; any other leaf adds nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theChildsOrdersShowAsLessonAndAbsenceRows() {
        AppUnderTest.server().use { api ->
            DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
            // The 5 given here is the uid the last assertion expects in the request body.
            AccountImpl.getImpl().updateLoginState(false, 5L, "", "token")
            // The teacher id 7 has no name in the order itself; the name comes only from
            // ext.userinfos, so finding "Ms Lee" in the lesson row shows that the two were joined.
            api.reply("/klian/order/student/list/all", """{"ret":0,"ent":{"items":[
                {"orderid":1,"lessonid":11,"coursewareid":21,"teaid":7,"lessontitle":"Unit 1 Animals","coursetitle":"Level 2","textbook":{}},
                {"orderid":2,"lessonid":12,"coursewareid":0,"teaid":7,"coursetitle":"Level 3","levelname":"L3"}],"more":false},
                "ext":{"userinfos":[{"uid":7,"name":"Ms Lee"}]}}""")
            val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            val fragment = CustomerOfficialOrderFragment.newInstance()
            // commitNow attaches the fragment at once, so requireView on the next line has a view
            // to return.
            activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

            // single() fails unless exactly one direct child of the fragment's root is a
            // QueryListView.
            val list: ListView = (fragment.requireView() as ViewGroup).let { root ->
                (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<QueryListView>().single().refreshableView
            }
            // Up to 200 rounds of 50 ms idling plus 20 ms sleep; after a timeout the assertions
            // below fail instead.
            for (i in 0 until 200) {
                AppUnderTest.idleFor(Duration.ofMillis(50))
                if (list.adapter != null && list.adapter.count >= 2) break
                Thread.sleep(20)
            }
            val adapter = list.adapter
            // The orders are read from the end of the adapter, so any rows placed ahead of them do
            // not shift the indexes.
            val lesson = texts(adapter.getView(adapter.count - 2, null, list))
            val missed = texts(adapter.getView(adapter.count - 1, null, list))
            assertTrue(lesson.toString(), lesson.containsAll(listOf("Level 2", "Unit 1 Animals", "Ms Lee")))
            // The missed row must hold a text that starts with the level name followed by a space,
            // plus the course title.
            assertTrue(missed.toString(), missed.any { it.startsWith("L3 ") } && missed.contains("Level 3"))
            // Each action holds its word; the exercise entry opens the review menu with the materials.
            val row = adapter.getView(adapter.count - 2, null, list)
            fun words(id: Int) = texts(row.findViewById(id))
            assertEquals(listOf("Rate the teacher"), words(R.id.tvRateTeacher))
            assertTrue(words(R.id.vgReplay).single().isNotEmpty() && words(R.id.vgReport).single().isNotEmpty())
            row.findViewById<View>(R.id.tvExercise).performClick()
            assertEquals(View.VISIBLE, row.findViewById<View>(R.id.vgReviewPopup).visibility)
            assertTrue(words(R.id.vgHomework).containsAll(listOf("Exercises", "Materials")))
            // Picks the latest request to the list-all path and reads uid from its JSON body.
            assertEquals(5L, org.json.JSONObject(api.requests().last { it.path.endsWith("/order/student/list/all") }.body).optLong("uid"))
        }
    }
}

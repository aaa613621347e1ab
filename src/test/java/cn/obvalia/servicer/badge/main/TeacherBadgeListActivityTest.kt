/*
 * Opens the teacher badge list through its ARouter route against the test server, with teacher 42
 * signed in, and checks the groups shown and the request sent. The shared open helper sets the
 * host, the login state and the scripted badge-types reply. It then resolves the route's
 * destination with LogisticsCenter, launches it, and waits until the list shows the expected
 * number of rows. One test reads a group's title, its got/total count and its badge grid; the
 * other taps a gained badge and checks the dialog's header and description.
 */
package cn.obvalia.servicer.badge.main

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.GridView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.obvalia.servicer.badge.R
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import com.obvalia.network.hostswitcher.DispatchCenter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import start.StartCommand.AppUnderTest

/** The teacher's badge list, opened by its route, with the API stand-in as the server. */
@RunWith(RobolectricTestRunner::class)
class TeacherBadgeListActivityTest {

    /**
     * JUnit creates a fresh instance for each test, so each test gets its own server here.
     */
    private val api = AppUnderTest.server()

    /** The list screen for the signed-in teacher 42, once its groups show. */
    private fun open(groups: String, count: Int): Activity {
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        // Signs in as user 42, the id the request body is expected to carry as owner.
        AccountImpl.getImpl().updateLoginState(false, 42, "", "token")
        api.reply("/klian/honour/badgetypeinfos", """{"ret":0,"ent":{"badgetypeinfos":$groups}}""")
        val postcard = ARouter.getInstance().build("/teacher_badge/badge/list")
        // completion fills in the postcard's destination class from the route table, and the plain
        // Intent below needs that class.
        LogisticsCenter.completion(postcard)
        val a = AppUnderTest.launch(Intent(RuntimeEnvironment.getApplication(), postcard.destination))
        val list = a.findViewById<RecyclerView>(R.id.rvBadge)
        // Up to 300 rounds of idling the main looper and sleeping 10 ms, until the RecyclerView
        // holds the given number of child rows.
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (list.childCount == count) break
            Thread.sleep(10)
        }
        return a
    }

    @Test
    fun listsTheBadgeGroupsWithTheirCountsForTheSignedInTeacher() {
        val list = open("""[
            {"badgeinfotype":100,"badgetypeinfotitle":"Milestones","badgetypeinfototalcn":3,"badgetypeinfogetcn":1,
             "badgeinfos":[{"title":"First class","cn":1},{"title":"Ten classes","cn":0}]},
            {"badgeinfotype":2,"badgetypeinfotitle":"Certificates","badgetypeinfototalcn":1,"badgetypeinfogetcn":1,"badgeinfos":[{"title":"TEFL","cn":1}]}]""", 2)
            .findViewById<RecyclerView>(R.id.rvBadge)
        val first = list.getChildAt(0)
        assertEquals("Milestones", first.findViewById<TextView>(R.id.tvTitle).text.toString())
        // The count shows badgetypeinfogetcn over badgetypeinfototalcn, so 1 got of 3 in all reads
        // "(1/3)".
        assertEquals("(1/3)", first.findViewById<TextView>(R.id.tvCount).text.toString())
        // The group's grid holds one cell per entry in badgeinfos, here 2, counting both the badge
        // with cn 1 and the one with cn 0.
        assertEquals(2, first.findViewById<GridView>(R.id.gvBadge).adapter.count)
        assertEquals(42L, JSONObject(api.requests().last { it.path == "/klian/honour/badgetypeinfos" }.body).getLong("owner"))
    }

    @Test
    fun aGainedBadgeOpensAsGainedWithItsDescription() {
        val a = open("""[{"badgeinfotype":100,"badgetypeinfotitle":"Milestones","badgetypeinfototalcn":1,"badgetypeinfogetcn":1,
            "badgeinfos":[{"title":"First class","desc":"Taught a first class","avatar":"https://example.invalid/1.png","cn":1}]}]""", 1)
        // Taps the item whose text is "First class". Its cn of 1 makes it a gained badge, so the
        // dialog is expected to use the achieved header.
        AppUnderTest.step(a, "tap:First class")
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(a.getString(cn.obvalia.badge.R.string.badge_header_achieved), dialog.findViewById<TextView>(cn.obvalia.badge.R.id.tv_header).text.toString())
        assertEquals("Taught a first class", dialog.findViewById<TextView>(cn.obvalia.badge.R.id.tv_description).text.toString())
    }
}

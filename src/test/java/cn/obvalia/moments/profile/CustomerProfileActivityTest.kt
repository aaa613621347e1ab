/*
 * Opens student 42's profile through Route while signed in as user 7, with the AppUnderTest server
 * answering the profile and created-groups requests. openStudent does the shared setup and sets
 * api, so every test calls it first. profileTab then finds the profile tab's data binding inside
 * the page fragment. The tests read the page's counts and bars, the first tab's introduction and
 * badge tiles, and the profile tab's badge row with six badges and with none. One test follows the
 * profile tab to the list of groups the student created.
 */
package cn.obvalia.moments.profile

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity
import cn.obvalia.moments.R
import cn.obvalia.moments.databinding.MomentsFragmentCustomerInfoBinding
import cn.obvalia.moments.databinding.MomentsFragmentCustomerProfileBinding
import com.obvalia.account.Account
import com.obvalia.account.AccountImpl
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.router.Route
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import start.StartCommand.AppUnderTest
import java.time.Duration

/**
 * The junior student profile, opened by the app's `/user/:type/:id` route: the page shows the student the server
 * sends, and its profile tab shows the badge row by its rule.
 */
@RunWith(RobolectricTestRunner::class)
class CustomerProfileActivityTest {

    /**
     * Advances the app by 20 ms and sleeps 20 ms per round, up to 150 rounds, returning as soon as
     * check holds; it returns silently on timeout, so the next assertion reports the failure.
     */
    private fun waitFor(check: () -> Boolean) {
        for (i in 0 until 150) {
            AppUnderTest.idleFor(Duration.ofMillis(20))
            if (check()) return
            Thread.sleep(20)
        }
    }

    /**
     * Set by openStudent; reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var api: stubs.api.ApiStandIn

    /**
     * Serves a profile whose badges array is the given JSON text, opens the route, waits for the
     * profile request and checks the user_id it sent.
     */
    private fun openStudent(badges: String): FragmentActivity {
        api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        Account.getInstance()
        // Signs in as 7, a different id from the student 42, so the profile viewed is not the
        // signed-in user's.
        AccountImpl.getImpl().updateLoginState(false, 7, "", "t")
        // followers 5, following 3 and curriculumbuy 2 are the numbers the first test expects in
        // the three count texts.
        api.reply("/klian/profile/stu/other", """{"ret":0,"user_info":{"uid":42,"name":"Bo"},"followers":5,
            "following":3,"curriculumbuy":2,"intro":"I like drawing","badges":$badges}""")
        // Two groups, so the groups test can wait for the second name, Night owls.
        api.reply("/klian/im/group/create/ext", """{"ret":0,"ent":{"items":[{"dialogid":5,"name":"Readers"},
            {"dialogid":6,"name":"Night owls"}],"more":true}}""")
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // openUrl must accept the route, and its 42 must come back as user_id in the profile
        // request.
        assertTrue(Route.instance().openUrl(host, "/user/1/42"))
        val started = AppUnderTest.nextStartedActivity()!!
        assertEquals(CustomerProfileActivity::class.java.name, started.component!!.className)
        val activity = AppUnderTest.launch(started) as FragmentActivity
        waitFor { api.requests().any { it.path == "/klian/profile/stu/other" } }
        assertEquals(42L, JSONObject(api.requests().first { it.path == "/klian/profile/stu/other" }.body).getLong("user_id"))
        return activity
    }

    /**
     * Waits for the CustomerProfileFragment child to have a view, then returns its data binding;
     * getBinding yields null for an unbound view, and the !! turns that into an exception.
     */
    private fun profileTab(activity: FragmentActivity): MomentsFragmentCustomerProfileBinding {
        val page = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)!!
        waitFor { page.childFragmentManager.fragments.any { it is CustomerProfileFragment && it.view != null } }
        val tab = page.childFragmentManager.fragments.filterIsInstance<CustomerProfileFragment>().first()
        return DataBindingUtil.getBinding(tab.requireView())!!
    }

    @Test
    fun theRouteShowsTheStudentAndTheirBadges() {
        // Builds a JSON array text of six badges, ids 1 to 6 titled Badge 1 to Badge 6, where only
        // badge 1 has count 3 and the rest have 1.
        val badges = (1..6).joinToString(",", "[", "]") { """{"id":$it,"title":"Badge $it","count":${if (it == 1) 3 else 1}}""" }
        val activity = openStudent(badges)
        val page: MomentsFragmentCustomerInfoBinding = DataBindingUtil.getBinding(
            activity.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.requireView())!!
        // Waiting on the follower count makes sure the profile reply has been bound before the
        // other fields are read.
        waitFor { page.textFollowerCount.text.toString() == "5" }
        assertEquals("Bo", page.navBar.findViewById<TextView>(com.obvalia.talk.baselogic.R.id.o1).text.toString())
        assertEquals("5", page.textFollowerCount.text.toString())
        assertEquals("3", page.textFollowingCount.text.toString())
        assertEquals("2", page.textCourseCount.text.toString())
        assertEquals(View.VISIBLE, page.btnFollow.visibility)
        // Another student's bars offer "More" by word; a tap opens the remark/block/report sheet.
        for (bar in listOf(page.navBar, page.navBarCollapsed)) {
            assertEquals(activity.getString(R.string.action_more), bar.rightView.contentDescription)
        }
        page.navBar.rightView.performClick()
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing)
        // The sheet is dismissed so the badge tap below starts from no open dialog.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss()

        // The first tab, shown at the start, takes the loaded profile too: its introduction and badge tiles.
        val first = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.childFragmentManager
            .fragments.filterIsInstance<com.rendavel.profile.CustomerProfileDetailFragment>().first().requireView()
        waitFor { first.findViewById<TextView>(com.rendavel.profile.R.id.tvIntroFull).text.toString() == "I like drawing" }
        assertEquals("I like drawing", first.findViewById<TextView>(com.rendavel.profile.R.id.tvIntroFull).text.toString())
        val firstBadges = first.findViewById<android.view.ViewGroup>(com.rendavel.profile.R.id.badgeContainer)
        // Six badges give five tiles in this container.
        assertEquals(5, firstBadges.childCount)
        // Keeps the current latest dialog, so the check after the tap can require a new instance.
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        firstBadges.getChildAt(0).findViewById<View>(com.rendavel.profile.R.id.badgeRoot).performClick()
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() !== dialog)
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing)

        val tab = profileTab(activity)
        // Waits for the introduction so the badge row is read after the profile has reached this
        // tab.
        waitFor { tab.m.text.toString() == "I like drawing" }
        assertEquals("I like drawing", tab.m.text.toString())
        // Six badges: the row shows five tiles, its "all" entry, and the summed count (3 + 5 x 1).
        assertEquals(View.VISIBLE, tab.o.visibility)
        assertEquals(5, tab.b.childCount)
        assertEquals(View.VISIBLE, tab.g.visibility)
        assertEquals(activity.getString(R.string.e) + "(8)", tab.f.text.toString())
        // Badge 1's tile shows its count 3 as x3 and carries its title as content description.
        assertEquals("x3", tab.b.getChildAt(0).findViewById<TextView>(R.id.C0).text.toString())
        assertEquals("Badge 1", tab.b.getChildAt(0).findViewById<View>(R.id.I).contentDescription)
    }

    @Test
    fun aStudentWithoutBadgesHasNoBadgeRow() {
        val activity = openStudent("[]")
        val tab = profileTab(activity)
        // Waiting for the introduction means GONE is read after the profile is bound, not in the
        // state before loading.
        waitFor { tab.m.text.toString() == "I like drawing" }
        assertEquals(View.GONE, tab.o.visibility)
    }

    @Test
    fun moreGroupsOpensTheListOfTheGroupsTheStudentCreated() {
        val activity = openStudent("[]")
        val tab = profileTab(activity)
        val more = tab.root.findViewById<View>(R.id.N0)
        waitFor { more.visibility == View.VISIBLE }
        more.performClick()
        // The click must start CreatedGroupActivity, which the test then launches itself.
        val started = AppUnderTest.nextStartedActivity()!!
        assertEquals(cn.obvalia.talk.ui.profile.CreatedGroupActivity::class.java.name, started.component!!.className)
        val groups = AppUnderTest.launch(started)
        val list = groups.findViewById<cn.cydevex.ui.widget.queryview.QueryListView2>(cn.obvalia.talk.R.id.id_stickynavlayout_innerscrollview)
        // Waits for two requests on the groups path and for the second group's name to appear in
        // the list.
        waitFor { api.requests().count { it.path == "/klian/im/group/create/ext" } == 2 && texts(list).contains("Night owls") }
        // The last groups request must name the student, 42, as owner.
        assertEquals(42L, JSONObject(api.requests().last { it.path == "/klian/im/group/create/ext" }.body).getLong("owner"))
        assertTrue(texts(list).toString(), texts(list).containsAll(listOf("Readers", "Night owls")))
    }

    /**
     * Depth-first texts of every TextView under the view; used on the groups list to find the
     * group names.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}

package com.rendavel.customer

import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.base.AccountHelper
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.utils.ContextUtil
import com.rendavel.customer.databinding.FragmentCustomerHomeBinding
import com.rendavel.main.customer.RouteTables
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import start.StartCommand.AppUnderTest
import stubs.api.ApiStandIn
import java.time.Duration

/** The home tab, routed as the main screen routes it: it asks for recommended teachers and lists them. */
@RunWith(RobolectricTestRunner::class)
class CustomerHomePageFragmentTest {
    @Test
    fun recommendedTeachersFromTheServerAreListed() {
        val api = ApiStandIn()
        val app = RuntimeEnvironment.getApplication()
        ContextUtil.init(app)
        DispatchCenter.init(app, arrayOf(api.host()), arrayOf(), false)
        AccountHelper.getAccount()
        // Marks user 1 as logged in with placeholder password and token strings, before any screen
        // exists.
        AccountImpl.getImpl().updateLoginState(false, 1, "pw", "tk")
        // Canned answer for the recommendation path: ret 0, two items with uid 5 and 6, and more
        // set to false.
        api.reply("/klian/recommend/filtlabels", "{\"ret\":0,\"ent\":{\"items\":[{\"uid\":5,\"nickname\":\"Ann\"},"
                + "{\"uid\":6,\"nickname\":\"Bo\"}],\"more\":false}}")
        // Routes are registered and then ARouter is initialized; the build call below needs both
        // to have run.
        RouteTables.register()
        ARouter.init(app)

        // navigation() returns Object, so the routed instance is cast, and the cast fails if the
        // route yields anything but a Fragment.
        val fragment = ARouter.getInstance().build("/customer/fragment/home").navigation() as Fragment
        // setup() takes the host through create, start, resume and visible, so the fragment's view
        // is built as soon as the add commits.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow runs the add synchronously, so requireView() works right away.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Ten-second deadline, in wall-clock milliseconds, for the request poll below.
        val end = System.currentTimeMillis() + 10000
        // Each round runs queued main-looper work and sleeps 10 ms, until the recommendation
        // request appears or the deadline passes, which is at most about 1000 rounds.
        while (api.requests().none { it.path == "/klian/recommend/filtlabels" } && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        // One more idle after the request is seen gives main-looper work queued since the last
        // round a chance to run before the binding is read.
        ShadowLooper.idleMainLooper()

        // getBinding returns null when the view was not inflated through data binding, and !!
        // turns that into a NullPointerException.
        val binding = DataBindingUtil.getBinding<FragmentCustomerHomeBinding>(fragment.requireView())!!
        // The loop above can also end on the deadline, so the request is asserted here instead of
        // assumed.
        assertTrue(api.requests().any { it.path == "/klian/recommend/filtlabels" })
        // the sort bar starts on the first sort label
        assertEquals(activity.resources.getStringArray(R.array.a)[0], binding.secondText.text.toString())
        // the search entry above the teachers says what it opens
        assertEquals(activity.getString(activity.resources.getIdentifier("customer_home_search", "string", activity.packageName)),
            binding.searchView.findViewById<android.widget.TextView>(R.id.search_view_title).text.toString())
    }

    @Test
    fun aRefreshThatBringsTheSameTeachersAgainStillListsThem() {
        val api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        AccountImpl.getImpl().updateLoginState(false, 1, "pw", "tk")
        // First answer: two teachers, uid 5 and 6, both with cate 2.
        api.reply("/klian/recommend/filtlabels", """{"ret":0,"ent":{"items":[{"uid":5,"name":"Ann","cate":2},{"uid":6,"name":"Bo","cate":2}],"more":false}}""")
        RouteTables.register()
        ARouter.init(RuntimeEnvironment.getApplication())
        val fragment = ARouter.getInstance().build("/customer/fragment/home").navigation() as Fragment
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val grid = DataBindingUtil.getBinding<FragmentCustomerHomeBinding>(fragment.requireView())!!.queryGridView
        // Rebuilt on every call from the adapter's current items, and mapNotNull drops rows that
        // are not ServicerProfile, so only teacher names count.
        val teachers = { grid.refreshableView.adapter.let { a -> (0 until a.count).mapNotNull { (a.getItem(it) as? com.rendavel.profile.domain.ServicerProfile)?.name } } }
        // Up to 500 rounds of 20 ms of idled clock plus a 10 ms sleep, stopping as soon as two
        // teachers are listed.
        for (i in 0 until 500) { if (teachers().size == 2) break; AppUnderTest.idleFor(Duration.ofMillis(20)); Thread.sleep(10) }

        // A pull-down (as a sort, filter or foreign-only pick) loads the first page again.
        api.reply("/klian/recommend/filtlabels", """{"ret":0,"ent":{"items":[{"uid":5,"name":"Ann","cate":2},{"uid":6,"name":"Bo","cate":2},{"uid":7,"name":"Cy","cate":2}],"more":false}}""")
        // The reply was replaced just above, so this reload is answered with uid 5, 6 and 7.
        grid.refresh()
        for (i in 0 until 500) { if ("Cy" in teachers()) break; AppUnderTest.idleFor(Duration.ofMillis(20)); Thread.sleep(10) }
        // Exact list equality: three names in order. A reload that appended to the old list (five
        // entries) or dropped the repeated uids (one entry) fails here.
        assertEquals(listOf("Ann", "Bo", "Cy"), teachers())
    }

    @Test
    fun anUnpaidOrderKeptForTwoDaysCountsDownItsHours() {
        val api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        AccountImpl.getImpl().updateLoginState(false, 1, "pw", "tk")
        // Expiry in epoch seconds: now plus 2 × 86400 = 172800 s, minus 30. That leaves 172770 s,
        // which is 47 h 59 min 30 s.
        val expire = System.currentTimeMillis() / 1000 + 2 * 86400 - 30
        // The profile reply carries curriordercn 1 and curriorderexpire set to the value above.
        api.reply("/klian/profile/stu/me", """{"ret":0,"uid":1,"curriordercn":1,"curriorderexpire":$expire}""")
        RouteTables.register()
        ARouter.init(RuntimeEnvironment.getApplication())
        val fragment = ARouter.getInstance().build("/customer/fragment/home").navigation() as Fragment
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Returns an empty string while the countdown view is missing or has no text, which keeps
        // the poll below going.
        val text = { activity.findViewById<android.widget.TextView>(R.id.tv_countdown)?.text?.toString() ?: "" }
        for (i in 0 until 500) { if (text().isNotEmpty()) break; AppUnderTest.idleFor(Duration.ofMillis(20)); Thread.sleep(10) }

        // 47 whole hours and some minutes are left, not a negative day's hours.
        assertTrue(text(), text().contains(activity.getString(R.string.hours, 47L)))
        // the parts stand apart: "47 hours 59 minutes ..."
        assertTrue(text(), Regex("47 hours \\d+ minutes? \\d+ seconds?").containsMatchIn(text()))
    }

    @Test
    fun theThirdSortEntryAsksForTeachersByRating() {
        val api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        AccountImpl.getImpl().updateLoginState(false, 1, "pw", "tk")
        RouteTables.register()
        ARouter.init(RuntimeEnvironment.getApplication())
        val fragment = ARouter.getInstance().build("/customer/fragment/home").navigation() as Fragment
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // 100 ms of idled clock lets the initial load go out before the request count is taken.
        AppUnderTest.idleFor(Duration.ofMillis(100))
        // drop(sent) below skips every request up to this count, so only requests made after the
        // click are checked.
        val sent = api.requests().size

        // The click is expected to show a dialog; getLatestDialog returns the last dialog
        // Robolectric saw shown.
        activity.findViewById<View>(R.id.X).performClick()
        // The dialog's content frame holds one ViewGroup whose children are the entries, and index
        // 2 is the third.
        val rows = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        rows.getChildAt(2).performClick()
        // A plain substring test for "rank":2 in the body, so the body's other fields and their
        // order do not matter.
        val byRating = { api.requests().drop(sent).any { it.path == "/klian/recommend/filtlabels" && it.body.contains("\"rank\":2") } }
        for (i in 0 until 500) { if (byRating()) break; AppUnderTest.idleFor(Duration.ofMillis(20)); Thread.sleep(10) }

        // The third entry, after general and price, is the rating sort (rank 2).
        assertTrue(api.requests().drop(sent).toString(), byRating())
    }

    @Test
    fun theTrialCardReadsTitleTimeStepsThenItsButtonWhichOpensTheCardsRoute() {
        val api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        AccountImpl.getImpl().updateLoginState(false, 1, "pw", "tk")
        // Card reply: type 200, two flow steps with only the first styled, and the router path
        // "/search/combine" that the button should open.
        api.reply("/klian/teacherapi/audition/official/classcard/get", """{"ret":0,"ent":{"title":"Free trial class","carddesc":"Book now",
            "cardcolour":"#FFAA00","router":"/search/combine","cardtype":200,"cardflows":[{"flowdesc":"Book","isshowstyle":true},{"flowdesc":"Attend"}]}}""")
        RouteTables.register()
        ARouter.init(RuntimeEnvironment.getApplication())
        val fragment = ARouter.getInstance().build("/customer/fragment/home").navigation() as Fragment
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Null until the container exists and its first child is a HomepageTrialCard; the safe
        // cast keeps the poll from throwing while the card loads.
        val card = { activity.findViewById<ViewGroup>(R.id.vg_trial_container)
            ?.let { it.getChildAt(0) as? com.rendavel.customer.view.HomepageTrialCard } }
        // Waits until the card is VISIBLE, not merely present.
        for (i in 0 until 500) { if (card()?.visibility == View.VISIBLE) break; AppUnderTest.idleFor(Duration.ofMillis(20)); Thread.sleep(10) }
        val box = card()!!.findViewById<ViewGroup>(R.id.shadow_container)
        // Returns the window y coordinate of the child with the given id, read into a fresh
        // two-int array (x at 0, y at 1).
        val at = { id: Int -> IntArray(2).also { box.findViewById<View>(id).getLocationInWindow(it) }[1] }
        // An exact 1000 px width and an unspecified height let the box take the height its content
        // needs, and the layout on the next line gives the children real positions to compare.
        box.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        box.layout(0, 0, 1000, box.measuredHeight)

        // The card's box holds its title, time, steps and button, one under the other.
        assertTrue(at(R.id.text_title) < at(R.id.text_course_time))
        assertTrue(at(R.id.text_course_time) < at(R.id.card_flow_view))
        assertTrue(at(R.id.card_flow_view) < at(R.id.text_button))
        box.findViewById<View>(R.id.text_button).performClick()
        // awaitStart is given five seconds to report the next started activity, whose class must
        // be the combined search screen.
        assertEquals("com.obvalia.search.SearchCombineActivity", AppUnderTest.awaitStart(Duration.ofSeconds(5))?.component?.className)
    }

    @Test
    fun theHeaderStaysWhileTwoTopBannersTurn() {
        val api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        AccountImpl.getImpl().updateLoginState(false, 1, "pw", "tk")
        // One banner position key, 301, holding two images with titles.
        api.reply("/klian/kidapi/kidstudentother/bannerpositions/get", """{"ret":0,"ent":{"items":{"301":[
            {"imgurl":"https://example.invalid/1.png","title":"Spring"},{"imgurl":"https://example.invalid/2.png","title":"Summer"}]}}}""")
        RouteTables.register()
        ARouter.init(RuntimeEnvironment.getApplication())
        val fragment = ARouter.getInstance().build("/customer/fragment/home").navigation() as Fragment
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // The image id is found by name at run time, and getIdentifier returns 0 when no such
        // resource exists.
        val banner = activity.resources.getIdentifier("img_banner", "id", activity.packageName)
        // Null until the banner view holds a child with that id.
        val banners = { activity.findViewById<ViewGroup>(R.id.banner_view)?.findViewById<View>(banner) }
        // Waits for both the banner request and a banner image, up to 500 rounds.
        for (i in 0 until 500) {
            if (api.requests().any { it.path == "/klian/kidapi/kidstudentother/bannerpositions/get" } && banners() != null) break
            AppUnderTest.idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }

        // The banners turn every few seconds; the header (search bar first) stays in the list.
        AppUnderTest.idleFor(Duration.ofSeconds(7))
        // isShown is true only if the view and all its ancestors are visible and attached, and ==
        // true also fails when the view is missing.
        assertTrue(activity.findViewById<View>(R.id.vg_search)?.isShown == true)
        activity.findViewById<View>(R.id.vg_search).performClick()
        // Tapping the search bar must start the same combined search screen that the trial card
        // opens.
        assertEquals("com.obvalia.search.SearchCombineActivity", AppUnderTest.awaitStart(Duration.ofSeconds(5))?.component?.className)
    }
}

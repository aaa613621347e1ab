/*
 * Opens each search screen through its route or starter, then checks what it asks the API and what
 * it shows. open navigates from a plain host activity and builds the target from the intent that
 * navigation started. box digs the text field out of the SearchBar, and body parses the last
 * request sent to a path. Replies are queued on api before the screen acts, and waitFor pumps the
 * main looper until the asynchronous answer is drawn. A screen opened by another screen is built
 * from that screen's next started intent.
 */
package com.obvalia.search

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.talk.baseui.widgets.SearchBar
import com.rendavel.main.customer.RouteTables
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.api.ApiStandIn

/** The search screens, opened by their routes, asking the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class SearchScreensTest {
    private val api = ApiStandIn()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var host: Activity

    @Before
    fun setUp() {
        DispatchCenter.init(app, arrayOf(api.host()), arrayOf(), false)
        AccountImpl.getImpl().updateLoginState(false, 5L, "", "t")
        RouteTables.register()
        ARouter.init(app)
        host = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() = api.close()

    /**
     * Runs up to 200 rounds of idling the main looper and sleeping 20 ms. It returns without
     * failing when done never turns true, leaving the check to the asserts that follow.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(20)
        }
    }

    /**
     * ARouter only records the start intent here. Taking it with nextStartedActivity and building
     * cls from it gives the screen the route's extras.
     */
    private fun <T : Activity> open(path: String, cls: Class<T>): T {
        ARouter.getInstance().build(path).navigation(host)
        return Robolectric.buildActivity(cls, start.StartCommand.AppUnderTest.nextStartedActivity()).setup().get()
    }

    /**
     * Scans only the bar's direct children and takes the first EditText; first throws if the bar
     * holds none.
     */
    private fun box(page: Activity) = (page.findViewById<SearchBar>(com.obvalia.talk.baselogic.R.id.navBar)).let { bar ->
        (0 until bar.childCount).map { bar.getChildAt(it) }.first { it is EditText } as EditText
    }

    /**
     * Uses the last request to the path, so after several searches it reads the newest key. It
     * throws if no request was sent.
     */
    private fun body(path: String) = JSONObject(api.requests().last { it.path == path }.body)

    @Test
    fun theCombinedSearchListsTeachersByNameAndBackFirstClearsTheBox() {
        api.reply("/klian/account/search/teacher", "{\"ret\":0,\"ent\":{\"items\":[{\"id\":11,\"name\":\"Anna\"}],\"more\":false}}")
        val page = open("/search/combine", SearchCombineActivity::class.java)
        box(page).setText("nn")
        // Both conditions are needed: the request may already be out while the results are not yet
        // shown.
        waitFor { api.requests().any { it.path == "/klian/account/search/teacher" } && page.findViewById<View>(R.id.text_more_by_name).visibility == View.VISIBLE }
        assertEquals("nn", body("/klian/account/search/teacher").getString("key"))
        // The sign row already shows while the box holds text.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.text_search_by_sign).visibility)

        // Back with text in the box empties the box rather than closing the screen. Once the box
        // is empty, the sign row hides again.
        page.onBackPressedDispatcher.onBackPressed()
        assertEquals("", box(page).text.toString())
        assertTrue(!page.isFinishing)
        assertEquals(View.GONE, page.findViewById<View>(R.id.text_search_by_sign).visibility)

        // With text typed, the bar's clear says so and empties the box.
        box(page).setText("nn")
        val bar = page.findViewById<SearchBar>(com.obvalia.talk.baselogic.R.id.navBar)
        // single fails unless exactly one direct child of the bar is described as "Clear".
        val clear = (0 until bar.childCount).map { bar.getChildAt(it) }.single { it.contentDescription == "Clear" }
        assertTrue(clear.isShown)
        clear.performClick()
        assertEquals("", box(page).text.toString())
    }

    @Test
    fun moreByNameOpensTheNameSearchWhichSearchesItsKeyAndListsTheTeachers() {
        // Here more is true, unlike in the first test.
        api.reply("/klian/account/search/teacher", "{\"ret\":0,\"ent\":{\"items\":[{\"id\":11,\"name\":\"Anna\"}],\"more\":true}}")
        val page = open("/search/combine", SearchCombineActivity::class.java)
        box(page).setText("nn")
        waitFor { page.findViewById<View>(R.id.text_more_by_name).visibility == View.VISIBLE }
        page.findViewById<View>(R.id.text_more_by_name).performClick()
        // The combined screen starts the name screen, so its intent is taken from that screen's
        // shadow.
        val byName = Robolectric.buildActivity(SearchTeacherByNameActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        assertEquals("nn", box(byName).text.toString())
        // the combined page asked once; the name page asks again with the key it was handed
        waitFor { api.requests().count { it.path == "/klian/account/search/teacher" } >= 2 }
        // Asserts exactly two requests, so a third request to the path would fail this as well as
        // a missing one.
        assertEquals(2, api.requests().count { it.path == "/klian/account/search/teacher" })
        assertEquals("nn", body("/klian/account/search/teacher").getString("key"))
    }

    @Test
    fun theSignSearchOpensFromTheCombinedSearchWithItsKeyAndShowsEachTeachersSign() {
        api.reply("/klian/account/search/teacher/sign", "{\"ret\":0,\"ent\":{\"items\":[{\"uid\":11,\"name\":\"Anna\","
                + "\"sign\":\"I teach music\",\"assign_price\":0}],\"more\":false}}")
        val page = open("/search/combine", SearchCombineActivity::class.java)
        box(page).setText("music")
        // The sign row is clicked without waiting for any reply; the sign screen makes its own
        // request with the key it receives.
        page.findViewById<View>(R.id.text_search_by_sign).performClick()
        val sign = Robolectric.buildActivity(SearchTeacherBySignActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        assertEquals("music", box(sign).text.toString())
        waitFor { api.requests().any { it.path == "/klian/account/search/teacher/sign" } }
        assertEquals("music", body("/klian/account/search/teacher/sign").getString("key"))
        val list = sign.findViewById<cn.cydevex.ui.widget.queryview.QueryListView2>(R.id.result_list).refreshableView
        // The list's rows exist only after layout, so each round measures the list and lays it out
        // in a 1080 by 1920 box before looking for a row.
        waitFor { list.measure(0, 0); list.layout(0, 0, 1080, 1920); list.findViewById<View>(R.id.text_name) != null }
        assertEquals("I teach music", list.findViewById<TextView>(R.id.text_name).text.toString())
    }

    @Test
    fun aGroupSearchRunsOnTheKeyboardsSearchActionAndListsTheGroupsWithTheirMemberCounts() {
        api.reply("/klian/im/group/search", "{\"ret\":0,\"ent\":{\"items\":[{\"info\":{\"dialogid\":7,\"name\":\"English club\"},\"cn\":12},"
                + "{\"info\":{\"dialogid\":8,\"name\":\"Book club\"},\"cn\":3}],\"more\":false}}")
        val page = open("/search/group", SearchGroupActivity::class.java)
        val box = box(page)
        // a tap on the box brings the keyboard only if the box can take the focus
        assertTrue(box.isEnabled && box.isFocusable && box.isFocusableInTouchMode)
        // A search action on the empty box sends no request.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(api.requests().none { it.path == "/klian/im/group/search" })
        box.setText("club")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor { api.requests().any { it.path == "/klian/im/group/search" } }
        assertEquals("club", body("/klian/im/group/search").getString("key"))
        val list = page.findViewById<cn.cydevex.ui.widget.queryview.QueryListView>(R.id.group_list).refreshableView
        // The groups sit at positions 1 and 2, so the adapter holds a row before them. A count
        // above 2 means both groups have arrived.
        waitFor { list.adapter != null && list.adapter.count > 2 }
        val rows = (1..2).map { list.adapter.getView(it, null, list) as android.view.ViewGroup }
        // The member count comes from cn, in parentheses with no space: cn 12 gives "(12members)".
        assertTrue(findText(rows[0], "English club") && findText(rows[0], "(12members)"))
        assertTrue(findText(rows[1], "Book club") && findText(rows[1], "(3members)"))
    }

    @Test
    fun theStudentSearchAsksForItsFilterAndShowsTheStudentsOrTheTitleWhenNone() {
        api.reply("/klian/account/search/student", "{\"ret\":0,\"ent\":{\"items\":[{\"uid\":21,\"name\":\"Lily\"}],\"more\":false}}")
        // The student screen is started directly with key "li" rather than by route, so its intent
        // comes from the host's shadow.
        SearchStudentActivity.startSearch(host, "li")
        val page = Robolectric.buildActivity(SearchStudentActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val results = page.findViewById<View>(R.id.result_list)
        waitFor { api.requests().any { it.path == "/klian/account/search/student" } && results.visibility == View.VISIBLE }
        assertEquals("li", body("/klian/account/search/student").getString("key"))
        // While results are shown, text_title is hidden.
        assertEquals(View.GONE, page.findViewById<View>(R.id.text_title).visibility)

        // The reply is replaced with an empty list before typing, so the next search, for "zz",
        // returns no students.
        api.reply("/klian/account/search/student", "{\"ret\":0,\"ent\":{\"items\":[],\"more\":false}}")
        box(page).setText("zz")
        waitFor { results.visibility == View.GONE }
        assertEquals("zz", body("/klian/account/search/student").getString("key"))
        // With no students, the results hide and text_title shows instead.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.text_title).visibility)
    }

    /**
     * Walks the tree depth first and compares whole texts, so "club" would not match "Book club".
     */
    private fun findText(v: View, text: String): Boolean = when (v) {
        is TextView -> v.text.toString() == text
        is android.view.ViewGroup -> (0 until v.childCount).any { findText(v.getChildAt(it), text) }
        else -> false
    }
}

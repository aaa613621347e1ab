/*
 * Drives the country picker end to end under Robolectric. keptCountries writes the manager's
 * private countries list by reflection, so a test decides whether the manager starts empty or with
 * given entries. root finds the Compose host in a view tree, all flattens its semantics tree, and
 * names inflates each adapter row to read its shown name. The first test starts empty with a
 * scripted area-code reply, clicks "+86" on the login screen and waits for the fetched rows in the
 * started picker. The second test sets entries directly and checks exclusion and the returned
 * result.
 */
package com.obvalia.talk.baseui.country

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.talk.baselogic.R
import com.obvalia.baselogic.country.model.Country
import com.obvalia.baselogic.country.model.CountryDataManager
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.StartCommand.AppUnderTest
import java.time.Duration

/**
 * The country picker ("/base/activity/select/country"): opened from the login's country code with no
 * list kept yet, it fetches one and shows it when it arrives; with "exclude" it leaves out the
 * excluded entries, and a tapped row comes back as "country" and "CountryCode".
 */
@RunWith(RobolectricTestRunner::class)
class CountryActivityTest {
    private fun keptCountries(list: List<Country>) {
        // The list is held in a private field; setting it replaces whatever an earlier test or the
        // stored data left in the shared instance.
        val countries = CountryDataManager::class.java.getDeclaredField("countries")
        countries.isAccessible = true
        countries.set(CountryDataManager.getInstance(), list)
    }

    /**
     * Depth-first, first match wins: children are searched in order until a view that implements
     * RootForTest is found, or null if none is.
     */
    private fun root(view: View): RootForTest? = when (view) {
        is RootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { root(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Pre-order list of a node and all its descendants, so a search sees every unmerged node,
     * including text inside clickable parents.
     */
    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    /**
     * getView gets no recycled view, so each row is inflated fresh; the range uses the adapter's
     * filtered count.
     */
    private fun names(list: ListView): List<String> = (0 until list.adapter.count).map {
        list.adapter.getView(it, null, list).findViewById<TextView>(R.id.tv_country_name).text.toString()
    }

    @Test
    fun theLoginsCountryCodeOpensThePickerWhichShowsTheFetchedCountriesAndFilters() {
        AppUnderTest.server().use { api ->
            DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
            // An empty kept list leaves the picker with nothing to show, so it must fetch, and the
            // reply below answers that fetch.
            keptCountries(emptyList())
            // The three entries come in the order China, Chile, Japan, and the picker is expected
            // to keep that order.
            api.reply("/klian/account/areacodes", "{\"ret\":0,\"ent\":{\"list\":[{\"abbr\":\"CN\",\"code\":\"86\",\"name\":\"China\"},"
                + "{\"abbr\":\"CL\",\"code\":\"56\",\"name\":\"Chile\"},{\"abbr\":\"JP\",\"code\":\"81\",\"name\":\"Japan\"}]}}")
            val card = ARouter.getInstance().build("/login/junior/enter")
            // completion resolves the route's destination class so that an Intent can be built for
            // it.
            LogisticsCenter.completion(card)
            val login = AppUnderTest.launch(Intent(RuntimeEnvironment.getApplication(), card.destination))
            AppUnderTest.idleFor(Duration.ofMillis(100))
            // The login screen is Compose, so the country code is found by its "+86" text in the
            // semantics tree rather than by a view id.
            val code = all(root(login.window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode).first { n ->
                n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == "+86" }
            }
            // The text node may not carry the click itself. Walking up the parents to the first
            // node with OnClick reaches the element that opens the picker.
            generateSequence(code) { it.parent }.first { it.config.getOrNull(SemanticsActions.OnClick) != null }
                .config[SemanticsActions.OnClick].action!!.invoke()
            // The click only records a started activity, so its Intent is taken, checked and then
            // launched by hand.
            val started = AppUnderTest.nextStartedActivity()!!
            assertEquals(CountryActivity::class.java.name, started.component!!.className)
            val picker = AppUnderTest.launch(started)
            val list = picker.findViewById<ListView>(R.id.list_country)
            // The fetch is asynchronous. The loop waits up to 200 rounds of 50 ms looper idle plus
            // 10 ms sleep for the three rows.
            for (i in 0 until 200) {
                if (list.adapter.count == 3) break
                AppUnderTest.idleFor(Duration.ofMillis(50))
                Thread.sleep(10)
            }
            assertEquals(listOf("China", "Chile", "Japan"), names(list))

            picker.findViewById<EditText>(R.id.edit_filter_text).setText("Ch")
            // "Ch" keeps China and Chile and drops Japan.
            assertEquals(listOf("China", "Chile"), names(picker.findViewById(R.id.list_country)))
        }
    }

    @Test
    fun excludedCountriesAreLeftOutAndTheTappedOneIsReturned() {
        // The list the manager keeps from its last update (set in place: the manager reads the
        // stored list only once, and an earlier test may have made it already).
        val stored = "[{\"abbr\":\"CN\",\"code\":\"86\",\"name\":\"China\"}," +
            "{\"abbr\":\"JP\",\"code\":\"81\",\"name\":\"Japan\",\"exclude\":true}]"
        val countries = CountryDataManager::class.java.getDeclaredField("countries")
        countries.isAccessible = true
        // Each stored object goes through Country.parse, and mapNotNull drops any entry it returns
        // null for.
        countries.set(CountryDataManager.getInstance(),
            (0 until 2).mapNotNull { Country.parse(JSONArray(stored).getJSONObject(it)) })
        // With "exclude" set, Japan is left out because it is marked exclude, so only China
        // remains.
        val intent = Intent().putExtra("exclude", true)
        val page = Robolectric.buildActivity(CountryActivity::class.java, intent).setup().get()
        val list = page.findViewById<ListView>(R.id.list_country)
        assertEquals(1, list.adapter.count)

        // Lower-case "chi" still matches China, so position 0 is China when the row is clicked.
        page.findViewById<EditText>(R.id.edit_filter_text).setText("chi")
        shadowOf(list).performItemClick(0)
        val result = shadowOf(page).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertEquals("CN", result.getStringExtra("country"))
        assertEquals("86", result.getStringExtra("CountryCode"))
    }
}

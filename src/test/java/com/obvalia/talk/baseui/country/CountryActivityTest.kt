package com.obvalia.talk.baseui.country

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.ListView
import com.obvalia.talk.baselogic.R
import com.obvalia.baselogic.country.model.Country
import com.obvalia.baselogic.country.model.CountryDataManager
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The country picker ("/base/activity/select/country"): with "exclude" it leaves out the excluded
 * entries, and a tapped row comes back as "country" and "CountryCode".
 */
@RunWith(RobolectricTestRunner::class)
class CountryActivityTest {
    @Test
    fun excludedCountriesAreLeftOutAndTheTappedOneIsReturned() {
        // The list the manager keeps from its last update (set in place: the manager reads the
        // stored list only once, and an earlier test may have made it already).
        val stored = "[{\"abbr\":\"CN\",\"code\":\"86\",\"name\":\"China\"}," +
            "{\"abbr\":\"JP\",\"code\":\"81\",\"name\":\"Japan\",\"exclude\":true}]"
        val countries = CountryDataManager::class.java.getDeclaredField("countries")
        countries.isAccessible = true
        countries.set(CountryDataManager.getInstance(),
            (0 until 2).mapNotNull { Country.parse(JSONArray(stored).getJSONObject(it)) })
        val intent = Intent().putExtra("exclude", true)
        val page = Robolectric.buildActivity(CountryActivity::class.java, intent).setup().get()
        val list = page.findViewById<ListView>(R.id.list_country)
        assertEquals(1, list.adapter.count)

        page.findViewById<EditText>(R.id.edit_filter_text).setText("chi")
        shadowOf(list).performItemClick(0)
        val result = shadowOf(page).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertEquals("CN", result.getStringExtra("country"))
        assertEquals("86", result.getStringExtra("CountryCode"))
    }
}

/*
 * Checks CountryAdapter's filter and row binding on two parsed countries, one of them marked
 * excluded. The adapter is given both, so the excluded entry is still listed here. filter narrows
 * the rows by the typed text, and getView binds a row's name and code.
 */
package com.obvalia.talk.baseui.country

import android.widget.FrameLayout
import android.widget.TextView
import com.obvalia.baselogic.country.model.Country
import com.obvalia.talk.baselogic.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The country picker's list: what a typed text keeps, and the rows it shows. */
@RunWith(RobolectricTestRunner::class)
class CountryAdapterTest {
    private fun country(json: String) = Country.parse(JSONObject(json))!!

    @Test
    fun filterMatchesNamesAndCodesAndEmptyShowsAll() {
        val cn = country("{\"abbr\":\"CN\",\"code\":\"+86\",\"name\":\"中国\",\"enname\":\"China\"}")
        val jp = country("{\"abbr\":\"JP\",\"code\":\"81\",\"name\":\"日本\",\"enname\":\"Japan\",\"exclude\":true}")
        assertTrue(jp.isExcluded())
        val adapter = CountryAdapter(RuntimeEnvironment.getApplication(), listOf(cn, jp))

        // " chi " matches China through its English name despite the spaces and the case, so the
        // filter trims and ignores case. "81" then matches Japan by its code.
        adapter.filter(" chi ")
        assertEquals(listOf(cn), (0 until adapter.count).map { adapter.getItem(it) })
        adapter.filter("81")
        assertEquals(listOf(jp), (0 until adapter.count).map { adapter.getItem(it) })
        adapter.filter("")
        assertEquals(2, adapter.count)

        val row = adapter.getView(0, null, FrameLayout(RuntimeEnvironment.getApplication()))
        // The row shows the name field rather than enname, and the code as given, "+" included.
        assertEquals("中国", row.findViewById<TextView>(R.id.tv_country_name).text.toString())
        assertEquals("+86", row.findViewById<TextView>(R.id.tv_country_code).text.toString())
    }
}

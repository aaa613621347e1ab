/*
 * Opens the teacher filter through ServicerFilterActivity.launch from a host activity, builds the
 * started intent as a real activity, and confirms with nothing picked. The result carries a JSON
 * array string under "array" and longs under "starttime" and "endtime".
 */
package com.rendavel.customer

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The teacher filter, opened for a result as the home tab opens it: confirming hands back the picks. */
@RunWith(RobolectricTestRunner::class)
class ServicerFilterActivityTest {
    @Test
    fun confirmingWithoutPicksReturnsAnEmptyFilter() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ServicerFilterActivity.launch(host, 100)
        // The shadow records the intent and request code that launch passed on for a result.
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(100, started.requestCode)
        // Built from the started intent, so the filter sees exactly the extras that launch set.
        val filter = Robolectric.buildActivity(ServicerFilterActivity::class.java, started.intent).setup().get()

        // The confirm button and the time rows show their words.
        assertEquals("Confirm", filter.findViewById<android.widget.TextView>(R.id.a).text.toString())
        assertEquals("Start time", filter.findViewById<android.widget.TextView>(R.id.Z).hint.toString())
        filter.findViewById<android.view.View>(R.id.a).performClick()

        assertTrue(filter.isFinishing)
        val result = shadowOf(filter)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals(0, JSONArray(result.resultIntent.getStringExtra("array")).length())
        // A default of -1 tells a missing extra apart from a real 0.
        assertEquals(0L, result.resultIntent.getLongExtra("starttime", -1))
        assertEquals(0L, result.resultIntent.getLongExtra("endtime", -1))
    }
}

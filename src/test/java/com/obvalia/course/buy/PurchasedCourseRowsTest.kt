/*
 * Builds purchased-course rows directly from parsed JSON, without opening their screen. The order
 * test parses two order records with OrderDealine.parse, shows them through OrderDeadlineAdapter
 * in a hand-laid RecyclerView and reads each child. The minor-course test binds three course
 * states into one hand-made ViewHolder with minorCourseView and records each callback it fires in
 * a list.
 */
package com.obvalia.course.buy

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvalia.course.R
import com.obvalia.course.buy.adapter.OrderDeadlineAdapter
import com.obvalia.course.buy.model.MinorCourseInfo
import com.obvalia.course.buy.model.OrderDealine
import com.obvalia.course.buy.views.ViewHolder
import com.obvalia.course.buy.views.minorCourseView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The rows of a bought course (its order records) and of a minor course, which the purchased
 * lessons tab shows.
 */
@RunWith(RobolectricTestRunner::class)
class PurchasedCourseRowsTest {
    /**
     * A set-up activity serves as the context for every view built here; JUnit makes a fresh
     * instance, and so a fresh activity, for each test.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun anOrderRecordShowsItsPauseOnlyWhilePausedAndTheDividerOnlyWithTwoOrders() {
        // Order 7 has status 0 with start and end times; order 8 has status 1 and neither.
        val orders = OrderDealine.parse(JSONObject("{\"ent\":[{\"orderid\":7,\"status\":0,\"days\":3,\"starttime\":1,\"endtime\":2},"
                + "{\"orderid\":8,\"status\":1,\"days\":3}]}"))
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        list.adapter = OrderDeadlineAdapter(activity, orders)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 3000)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(listOf("7", "8"), rows.map { it.findViewById<TextView>(R.id.d).text.toString() })
        assertEquals(activity.getString(R.string.P0, 3), rows[0].findViewById<TextView>(R.id.e).text.toString())
        // Only the first row, status 0, shows e, with P0 formatted with its 3 days; the second row
        // hides it.
        assertEquals(listOf(View.VISIBLE, View.GONE), rows.map { it.findViewById<View>(R.id.e).visibility })
        assertEquals(activity.getString(R.string.w), rows[1].findViewById<TextView>(R.id.f).text.toString())
        // With two orders, both rows show l.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), rows.map { it.findViewById<View>(R.id.l).visibility })
    }

    @Test
    fun aMinorCourseBooksByItsKindAndRefusesWithNoLessonLeft() {
        // The holder's views are made by hand and set before any bind. The same holder is rebound
        // three times, so each bind overwrites the state left by the previous one.
        val holder = ViewHolder().apply {
            tvCourseName = TextView(activity); tvRemains = TextView(activity); tvAction = TextView(activity)
            vgAction = LinearLayout(activity); pvAvatar = ImageView(activity); imvAction = ImageView(activity)
        }
        val booked = ArrayList<String>()
        // bind parses a minor course of the given kind with kid 9 and the given lessons left, then
        // binds it. The first callback records "vice", the second "reading", each followed by kid
        // and count.
        fun bind(kind: Int, left: Int) = minorCourseView(activity,
            MinorCourseInfo.parse(JSONObject("{\"coursekind\":$kind,\"kid\":9,\"curriculumtitle\":\"Reading\",\"canuselessonnum\":$left}"))!!,
            { kid, n -> booked.add("vice $kid $n") }, { kid, n -> booked.add("reading $kid $n") }, holder)

        // Kind 1 with 2 left, clicked through vgAction, records "vice 9 2".
        bind(1, 2)
        holder.vgAction!!.performClick()
        // Kind 2 with 4 left, clicked through pvAvatar, records "reading 9 4".
        bind(2, 4)
        holder.pvAvatar!!.performClick()
        // Kind 2 with 0 left must add nothing when clicked, so the list stays at two entries and
        // tvRemains shows F1 formatted with 0.
        bind(2, 0)
        holder.vgAction!!.performClick()
        assertEquals(listOf("vice 9 2", "reading 9 4"), booked)
        assertEquals(activity.getString(R.string.F1, 0), holder.tvRemains!!.text.toString())
    }
}

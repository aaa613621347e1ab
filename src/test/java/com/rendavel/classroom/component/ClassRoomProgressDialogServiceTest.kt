/*
 * Opens the class-progress dialog service through ARouter and checks how the dialog maps JSON
 * fields to views and button taps to a reported index. service() registers the route tables before
 * ARouter.init, which must happen before the path can be resolved. Each test shows the dialog,
 * idles the main looper so it appears, reads views from the latest dialog's decor view, and
 * captures the Param passed to the close callback.
 */
package com.rendavel.classroom.component

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.service.ClassRoomProgressDialogService
import com.rendavel.classroom.R
import com.rendavel.main.customer.RouteTables
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The class-progress dialog, reached by its route the way the after-class pages show it. */
@RunWith(RobolectricTestRunner::class)
class ClassRoomProgressDialogServiceTest {

    private fun service(): ClassRoomProgressDialogService {
        RouteTables.register()
        ARouter.init(RuntimeEnvironment.getApplication())
        // The path resolves to a provider instance, and the cast fails if the route maps to
        // another type.
        return ARouter.getInstance().build("/classroom/class/progress/dialog")
            .navigation() as ClassRoomProgressDialogService
    }

    @Test
    fun showsTheTextsAndReportsTheTappedButtonsPosition() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var closed: Param? = null
        // There are two buttons, "Later" and "Go", and countDownTime is 0.
        val data = JSONObject().put("title", "Well done").put("content", "3 of 10 lessons")
            .put("btns", JSONArray().put("Later").put("Go")).put("countDownTime", 0)
        service().showDialog(activity, data) { closed = it }
        // Idling runs work posted by showDialog so the dialog exists before it is inspected.
        ShadowLooper.idleMainLooper()

        val window = ShadowDialog.getLatestDialog().window!!.decorView
        assertEquals("Well done", window.findViewById<TextView>(R.id.h2).text.toString())
        assertEquals("3 of 10 lessons", window.findViewById<TextView>(R.id.H1).text.toString())
        assertEquals(View.GONE, window.findViewById<View>(R.id.H).visibility)
        val right = window.findViewById<TextView>(R.id.j)
        assertEquals("Go", right.text.toString())
        right.performClick()
        assertNotNull(closed)
        // Button positions count from 1, so "Go", second in btns, reports idx 2.
        assertEquals(2, closed!!.getInt("idx"))
    }

    @Test
    fun aSingleButtonIsTheRightOneAndCountsAsTheFirst() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var closed: Param? = null
        // There is no title or content, only the single button "OK".
        val data = JSONObject().put("btns", JSONArray().put("OK")).put("countDownTime", 0)
        service().showDialog(activity, data) { closed = it }
        ShadowLooper.idleMainLooper()

        val window = ShadowDialog.getLatestDialog().window!!.decorView
        // With one button, R.id.i is hidden and the lone button is shown in R.id.j.
        assertEquals(View.GONE, window.findViewById<View>(R.id.i).visibility)
        assertEquals(View.GONE, window.findViewById<View>(R.id.h2).visibility)
        window.findViewById<TextView>(R.id.j).performClick()
        // The lone button reports idx 1, the same index a first button would report.
        assertEquals(1, closed!!.getInt("idx"))
    }
}

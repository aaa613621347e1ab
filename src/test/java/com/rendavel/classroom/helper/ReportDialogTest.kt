/*
 * Exercises the in-class report dialog against canned replies for the report-type list and for the
 * report itself. report() opens the dialog through ClassRoomDialogHelper, optionally picks a type
 * row from the RecyclerView, and confirms. sent() counts the requests that reached the report
 * path. The single test sends four reports in order, and later steps depend on the state left by
 * earlier ones.
 */
package com.rendavel.classroom.helper

import android.app.Activity
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvalia.network.TestApi
import com.obvalia.network.hostswitcher.DispatchCenter
import com.rendavel.classroom.R
import com.rendavel.classroom.presenter.ClassroomPresenter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The in-class report (NewReportDialog, opened by the dialog helper): a type must be picked, the report goes to the server, and reports keep a minute apart. */
@RunWith(RobolectricTestRunner::class)
class ReportDialogTest {
    private val api = TestApi.get()
    private val path = "/klian/teacherapi/feedback/report/issue"

    @Before
    fun setUp() {
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        // These are the two report types. Row 0 has key "audio" and row 1 has key "words/grammar
        // mistakes".
        api.reply("/klian/teacherapi/feedback/report/issue/rtype", "{\"ret\":0,\"ent\":{\"items\":[" +
            "{\"key\":\"audio\",\"value\":\"No sound\"},{\"key\":\"words/grammar mistakes\",\"value\":\"Mistakes\"}]}}")
        api.reply(path, "{\"ret\":0}")
        ClassRoomDialogHelper.updateLastReportTime()
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            SystemClock.sleep(10)
        }
    }

    /**
     * Only exact matches of the report path count, so requests to the rtype list path are
     * excluded.
     */
    private fun sent() = api.requests().filter { it.path == path }

    /** Opens the dialog, picks the row at [row] (none when null) and confirms. */
    private fun report(activity: Activity, presenter: ClassroomPresenter, row: Int?): View {
        // The first number passed, 11, is the one the server receives as lessonid.
        ClassRoomDialogHelper.openReportDialog(activity, presenter, 11, 22, 0, 0, "", 33)
        ShadowLooper.idleMainLooper()
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        if (row != null) {
            root.findViewById<View>(R.id.G0).performClick()
            val list = root.findViewById<RecyclerView>(R.id.c1)
            // Measuring and laying out the list creates its view holders, which
            // findViewHolderForAdapterPosition needs to return non-null.
            list.measure(0, 0)
            list.layout(0, 0, 600, 600)
            list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.tvHelp).performClick()
        }
        root.findViewById<View>(R.id.g).performClick()
        return root
    }

    @Test
    fun reportNeedsATypeAndWaitsAMinuteExceptForMistakes() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val presenter = ClassroomPresenter()
        // The type rows only exist after the presenter has loaded both types from the rtype reply.
        waitFor { presenter.problemTypes.size == 2 }
        val before = sent().size

        val root = report(activity, presenter, null)
        // Confirming without a type sets "!" as the error on R.id.d2 and sends nothing.
        assertEquals("!", root.findViewById<TextView>(R.id.d2).error.toString())
        assertEquals(before, sent().size)

        report(activity, presenter, 0)
        // The wait covers both the request and the helper recording a report time.
        waitFor { sent().size > before && ClassRoomDialogHelper.sLastReportTime > 0 }
        val body = JSONObject(sent().last().body)
        assertEquals("audio", body.getString("rtype"))
        assertEquals(11, body.getLong("lessonid"))

        report(activity, presenter, 0)
        // Waiting 200 ms and idling gives a blocked report time to go out, so the count staying at
        // before + 1 shows the repeat was held back.
        SystemClock.sleep(200)
        ShadowLooper.idleMainLooper()
        assertEquals(before + 1, sent().size)

        // The "words/grammar mistakes" type is still sent right after the previous report.
        report(activity, presenter, 1)
        waitFor { sent().size == before + 2 }
        assertEquals("words/grammar mistakes", JSONObject(sent().last().body).getString("rtype"))
    }
}

/*
 * Covers the after-class popups reached by route: the daily study-diary check, the class-report
 * share, the message dialog and the rating dialog. setUp points the network at a fresh server,
 * resets the stored last check time, logs in as uid 77 and initialises PopupManager with a new
 * activity. tearDown clears the popup queue and closes the server. Each test drives the code
 * through ARouter or RouterConstants.openUrl, idles the loopers, and then reads dialogs, toasts or
 * recorded requests.
 */
package cn.obvalia.junior.afterclass.provider

import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cn.obvalia.junior.afterclass.R
import cn.obvalia.junior.afterclass.dialog.StudyDiaryShareMessageDlg
import cn.obvalia.junior.afterclass.model.OrderDialogBean
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.popup.popuplist.PopupManager
import com.obvalia.log.Param
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.service.CheckStudyDiaryShareService
import com.obvalia.talk.baseservice.service.StudyDiaryShareService
import com.obvalia.talk.baseui.utils.BackgroundObserver
import com.obvalia.utils.storage.AppKeyValueStore
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import start.StartCommand.AppUnderTest
import stubs.api.ApiStandIn

/** The after-class popups the app asks for by route: the study-diary share, the class-report share, the satisfaction rating. */
@RunWith(RobolectricTestRunner::class)
class StudyDiaryShareServicesTest {

    /**
     * Replaced in every setUp and closed in tearDown, so recorded requests belong to one test
     * only.
     */
    private lateinit var api: ApiStandIn
    private lateinit var activity: FragmentActivity

    /**
     * Each round idles AppUnderTest for 50 ms and then sleeps 20 ms, for up to 200 rounds; it
     * returns on timeout without failing.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            AppUnderTest.idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(20)
        }
    }

    // the app's toasts show their text in a view of their own
    private fun toastText(): String? {
        // A depth-first search that returns the text of the first TextView it meets under the
        // toast view, in child order, or null if there is none.
        fun find(v: View?): String? = when (v) {
            is TextView -> v.text.toString()
            is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        // The shadow's recorded text is used first; only when it is null or empty is the toast's
        // own view searched.
        return ShadowToast.getTextOfLatestToast()?.takeIf { it.isNotEmpty() } ?: find(ShadowToast.getLatestToast()?.view)
    }

    @Before
    fun setUp() {
        api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        // A stored time of 0 keeps the once-a-day check from being skipped by a time saved
        // earlier.
        AppKeyValueStore.putLong("study_diary_latest_check_time", 0L)
        AccountImpl.getImpl().updateLoginState(false, 77L, "", "token")
        BackgroundObserver.getInstance().register(RuntimeEnvironment.getApplication())
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Initialised with this test's activity; tearDown clears it again.
        PopupManager.instance().init(activity, activity)
    }

    @After
    fun tearDown() {
        // Clearing the queue stops a popup left over from one test from showing in the next.
        PopupManager.instance().clear()
        api.close()
    }

    @Test
    fun aRecentLessonBringsTheDiaryShareOnceADay() {
        // The only order starts now, which makes it a recent lesson.
        api.reply("/klian/order/student/list",
            "{\"ret\":0,\"ent\":{\"items\":[{\"orderid\":5,\"starttime\":${System.currentTimeMillis()}}],\"more\":false}}")
        api.reply("/klian/cottage/growthdiary/share/tips/get", "{\"ret\":0,\"ent\":{}}")
        // The weekly-share reply says to share and gives a button text and a coin count.
        api.reply("/klian/cottage/hasshareweekly", "{\"ret\":0,\"ent\":{\"shouleshare\":true,\"buttontext\":\"Share\",\"coin\":3}}")
        val service = ARouter.getInstance().build("/junior_afterclass/service/CheckStudyDiaryShare")
            .navigation() as CheckStudyDiaryShareService

        service.checkStudyDiaryShare()
        // The chain of requests runs in the background, so the test idles until a dialog is
        // showing.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }

        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The order list request must carry the uid 77 set up in setUp.
        assertEquals(77L, JSONObject(api.requests().first { it.path == "/klian/order/student/list" }.body).getLong("uid"))
        // The same day asks nothing more.
        service.checkStudyDiaryShare()
        // There is still one order list request, because the second call on the same day sends
        // nothing.
        assertEquals(1, api.requests().count { it.path == "/klian/order/student/list" })
    }

    @Test
    fun withoutWeChatTheReportShareOnlyTellsTheUser() {
        val service = ARouter.getInstance().build("/junior_afterclass/service/class/report/share")
            .navigation() as StudyDiaryShareService
        var closed = false

        // Gets an image URL and order id; the callback only records whether it ran.
        service.show(JSONObject().put("imgUrl", "https://img.test/r.png").put("orderId", 5), activity) { closed = true }
        ShadowLooper.idleMainLooper()

        // Robolectric's package manager has no WeChat installed, so the expected result is the
        // not-installed toast.
        assertEquals(activity.getString(R.string.weixin_not_installed), toastText())
        // (An earlier test's Compose screen may still show its dialog here.)
        assertTrue(ShadowDialog.getShownDialogs().none { it.ownerActivity === activity })
        // The close callback must not run when no dialog was shown.
        assertFalse(closed)
    }

    @Test
    fun aLaterMessageDialogStartsAtTheFirstOfItsOwnMessages() {
        // A 10x10 bitmap fills the image argument of both dialogs.
        val bmp = android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888)
        // Builds OrderDialogBean entries numbered from 1, in the order given.
        fun messages(vararg texts: String) = ArrayList(texts.mapIndexed { i, t -> OrderDialogBean(i + 1, t) })
        val first = StudyDiaryShareMessageDlg.show(activity, 0, messages("a", "b", "c"), bmp, 0) { _, _ -> }
        ShadowLooper.idleMainLooper()
        // cycled on to the third message, then closed
        repeat(2) { first.findViewById<View>(R.id.N)!!.performClick() }
        first.dismiss(true)

        // The new dialog has two messages. It must start at "x", not at the third position the
        // first dialog reached, which does not exist in a two-item list.
        val second = StudyDiaryShareMessageDlg.show(activity, 0, messages("x", "y"), bmp, 0) { _, _ -> }
        ShadowLooper.idleMainLooper()
        assertEquals("x", second.findViewById<TextView>(R.id.V1)!!.text.toString())
    }

    @Test
    fun theRatingComesBackThroughTheRouteResult() {
        // openUrl returns a result object, and the dialog only appears once the main looper is
        // idled.
        val result = RouterConstants.openUrl(activity, "/junior_afterclass/service/show_enjoy_sets",
            Param().apply { put("lessonId", 3L); put("roomId", 4L) })
        var answer: JSONObject? = null
        // onResult is set before the looper runs, so the dialog's later answer reaches it; only a
        // confirmed answer is kept.
        result.onResult = { confirmed, data -> if (confirmed) answer = data }
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog()

        // Without both ratings the answer isn't sent.
        dialog.findViewById<TextView>(R.id.enjoy_set_confirm).performClick()
        assertNull(answer)
        // Both ratings are set before the second confirm.
        dialog.findViewById<RatingBar>(R.id.enjoy_set_teacher_rating).rating = 5f
        dialog.findViewById<RatingBar>(R.id.enjoy_set_courseware_rating).rating = 4f
        dialog.findViewById<TextView>(R.id.enjoy_set_confirm).performClick()

        // The result is expected to be flagged delayReturn, with the answer delivered later
        // through onResult.
        assertTrue(result.delayReturn)
        // The float ratings 5f and 4f come back as the ints 5 and 4.
        assertEquals(5, answer!!.getInt("teacherRating"))
        assertEquals(4, answer!!.getInt("courseWareRating"))
    }
}

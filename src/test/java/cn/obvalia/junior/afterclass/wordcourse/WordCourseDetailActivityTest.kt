/*
 * Opens WordCourseDetailActivity through its ARouter route against a local server. It then
 * inspects both the view model and the Compose semantics tree. open resolves the route's
 * destination and extras, builds the activity, and polls WordCourseDetailViewModel until items
 * arrive. roots and all collect every Compose root and semantics node in the window, and tap
 * invokes the click action of a node found by its text. The first test checks the request, the
 * parsed fields, the shown texts and the word record navigation. The second checks that the
 * no-replay button causes no toast.
 */
package cn.obvalia.junior.afterclass.wordcourse

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import cn.obvalia.junior.afterclass.wordcourse.viewmodel.WordCourseDetailViewModel
import cn.obvalia.junior.appointment.studyplan.ui.StudyPlanListActivity
import cn.obvalia.junior.afterclass.wordcourse.viewmodel.formatWordStats
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.network.hostswitcher.DispatchCenter
import com.rendavel.rating.model.VideoStatus
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import start.StartCommand.AppUnderTest

/**
 * The word course detail page, opened on its route: its WordCourseDetailFragment (/junior_afterclass/fragment/wordcourse/detail)
 * loads the lesson's word records and shows them below the bar.
 */
@RunWith(RobolectricTestRunner::class)
class WordCourseDetailActivityTest {

    /**
     * Walks the view tree depth first and collects every view that is a Compose RootForTest, so a
     * window with several Compose hosts is fully searched.
     */
    private fun roots(view: View): List<View> = (if (view is RootForTest) listOf(view) else emptyList()) +
        (if (view is ViewGroup) (0 until view.childCount).flatMap { roots(view.getChildAt(it)) } else emptyList())

    /**
     * Flattens a semantics subtree in pre-order, each node before its children.
     */
    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    /** Opens the route for [lessonId] and waits until the lesson's records are in. */
    private fun open(lessonId: Long): Pair<WordCourseDetailActivity, WordCourseDetailViewModel> {
        val app = RuntimeEnvironment.getApplication()
        val postcard = ARouter.getInstance().build("/junior_afterclass/activity/wordcourse/detail")
            .withLong("lessonId", lessonId)
        // completion resolves the postcard's destination class and extras from ARouter's route
        // table; the Intent below needs both.
        LogisticsCenter.completion(postcard)
        val intent = Intent(app, postcard.destination).putExtras(postcard.extras)
        val activity = Robolectric.buildActivity(WordCourseDetailActivity::class.java, intent).setup().get()
        // The activity-scoped view model whose items the loop below watches.
        val model = ViewModelProvider(activity)[WordCourseDetailViewModel::class.java]
        // Up to 1500 rounds of idling plus a 20 ms sleep, which is at least 30 s; on timeout it
        // gives up silently.
        for (i in 0 until 1500) {
            ShadowLooper.idleMainLooper()
            if (model.items.value.items.isNotEmpty()) break
            Thread.sleep(20)
        }
        return activity to model
    }

    /** Taps the clickable node that shows [text] (itself or a child). */
    private fun tap(activity: WordCourseDetailActivity, text: String) {
        // Searches every unmerged semantics node across all roots. The first clickable node whose
        // own text, or a direct child's text, equals text has its click action invoked; if nothing
        // matches, first throws.
        roots(activity.window.decorView).flatMap { all((it as RootForTest).semanticsOwner.unmergedRootSemanticsNode) }
            .first { n -> n.config.getOrNull(SemanticsActions.OnClick) != null &&
                (listOf(n) + n.children).any { c -> c.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } } }
            .config[SemanticsActions.OnClick].action!!.invoke()
    }

    @Test
    fun theRouteOpensTheLessonsWordRecords() {
        val api = AppUnderTest.server()
        val app = RuntimeEnvironment.getApplication()
        DispatchCenter.init(app, arrayOf(api.host()), arrayOf(), false)
        // One lesson with teaid 3, plus a teacherinfo entry for uid 3; the asserts read
        // videostatus 2, the anti-forget flag and its counts back.
        api.reply("/klian/order/student/wordlessoninfo/get", "{\"ret\":0,\"ent\":{\"items\":[" +
                "{\"lessonid\":5,\"teaid\":3,\"coursetitle\":\"Animals\",\"videostatus\":2,\"isantiforget\":true," +
                "\"wordrefurl\":\"/junior_appointment/parent/studyplan\"," +
                "\"anti_forget_count\":{\"unreviewed_count\":4,\"familiar_count\":6,\"wrong_count\":1}}]}," +
                "\"ext\":{\"teacherinfo\":[{\"uid\":3,\"name\":\"Ms Lee\"}]}}")

        val (activity, model) = open(5L)

        // The request must carry the lessonId passed to open, as lessonid.
        val sent = JSONObject(api.requests().last { it.path == "/klian/order/student/wordlessoninfo/get" }.body)
        assertEquals(5L, sent.getLong("lessonid"))
        // Its counts 4, 6 and 1 come from unreviewed_count, familiar_count and wrong_count.
        val lesson = model.items.value.items.single()
        assertEquals("Animals", lesson.coursetitle)
        // The asserts expect videostatus 2 from the reply to parse as VideoStatus.kSuccess.
        assertEquals(VideoStatus.kSuccess, lesson.videostatus)
        // The teacher info is taken from ext.teacherinfo, and its uid equals the lesson's teaid of
        // 3.
        assertEquals(3L, model.teacherInfo.value?.uid())
        // the anti-forget flag picks the review counts
        assertEquals("待复习:4    熟词:6    错词:1", formatWordStats(lesson))
        // A phone's next frame measures the fragment's content as it draws; these runs draw nothing, so the Compose
        // views are asked for a layout, as that measure.
        roots(activity.window.decorView).forEach { it.requestLayout() }
        // Idles 100 ms, so the requested layout runs and the semantics tree holds the loaded
        // texts.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        // Gathers every Text value from all nodes; the assert prints them as its message on
        // failure.
        val shown = roots(activity.window.decorView).flatMap { all((it as RootForTest).semanticsOwner.unmergedRootSemanticsNode) }
            .flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
        assertTrue(shown.toString(), shown.containsAll(listOf("Ms Lee", "Animals")))
        // the word record button opens the lesson's word record page
        tap(activity, "单词记录")
        // The reply's wordrefurl holds the study plan route, and the started activity must be
        // StudyPlanListActivity.
        assertEquals(StudyPlanListActivity::class.java.name, AppUnderTest.nextStartedActivity()!!.component!!.className)
        api.close()
    }

    @Test
    fun aLessonWithoutReplayOpensNoPlayback() {
        val api = AppUnderTest.server()
        val app = RuntimeEnvironment.getApplication()
        DispatchCenter.init(app, arrayOf(api.host()), arrayOf(), false)
        // videostatus 0, with roomid and orderid present, gives a lesson that has classroom ids
        // but no replay.
        api.reply("/klian/order/student/wordlessoninfo/get", "{\"ret\":0,\"ent\":{\"items\":[" +
                "{\"lessonid\":6,\"roomid\":8,\"orderid\":9,\"teaid\":3,\"coursetitle\":\"Colours\",\"videostatus\":0}]}}")
        val activity = open(6L).first
        // The same forced layout as in the first test, so the button's node exists for tap.
        roots(activity.window.decorView).forEach { it.requestLayout() }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        // The button says the lesson has no replay: a tap opens no classroom (one opened here, without its
        // offline package, toasts a load failure).
        ShadowToast.reset()
        tap(activity, "暂无回放")
        // 500 ms of idling gives a started classroom time to fail and toast.
        AppUnderTest.idleFor(java.time.Duration.ofMillis(500))
        assertEquals(0, ShadowToast.shownToastCount())
        api.close()
    }
}

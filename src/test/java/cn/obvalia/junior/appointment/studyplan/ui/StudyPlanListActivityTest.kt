/*
 * Checks the study-plan list screen against canned replies from a local server, opening it through
 * its ARouter route in both tests. The first test waits for the adapter to hold a row, lays the
 * list out and reads that row's views. The second taps the add button and reads the dialog that
 * opens. That dialog is built with Compose, so its texts are taken from the semantics tree found
 * under the dialog's window. Two private helpers serve this: root finds the Compose root in a view
 * tree, and texts flattens every text of a semantics node and its children.
 */
package cn.obvalia.junior.appointment.studyplan.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.recyclerview.widget.RecyclerView
import cn.obvalia.junior.appointment.R
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.Account
import com.obvalia.account.AccountImpl
import com.obvalia.network.hostswitcher.DispatchCenter
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import start.StartCommand.AppUnderTest
import java.time.Duration

/**
 * The study-plan screen (StudyPlanListActivity hosting StudyPlanListFragment), opened by its route, lists the fixed classes of the schedule table with
 * their teacher's name; a plan that is not weekly shows its mark, one with closed dates lists them.
 */
@RunWith(RobolectricTestRunner::class)
class StudyPlanListActivityTest {

    @Test
    fun routedScreenListsThePlansWithTheirTeachersName() {
        val api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        Account.getInstance()
        AccountImpl.getImpl().updateLoginState(false, 41, "", "t")
        // The plan carries only teaid 7, and the name for 7 comes only from ext.users, so "Ms Lee"
        // shows only if the screen joins the two by teaid. weekly false and two closed stamps
        // exercise both optional parts of the row.
        api.reply("/klian/kidapi/appointment/stu/schedule/lesson/table",
            "{\"ret\":0,\"ent\":[{\"schedule_id\":3,\"schedulestamp\":1700000000,\"teaid\":7,\"title\":\"Phonics\",\"weekly\":false,\"closed_stamp\":[1700049600,1700654400]}]," +
                "\"ext\":{\"users\":[{\"teaid\":7,\"name\":\"Ms Lee\",\"avatar\":\"\"}]}}")

        ARouter.getInstance().build("/junior_appointment/parent/studyplan").navigation()
        val activity = AppUnderTest.launch(AppUnderTest.nextStartedActivity())
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        for (i in 0 until 200) {
            AppUnderTest.idleFor(Duration.ofMillis(20))
            if ((list.adapter?.itemCount ?: 0) > 0) break
            Thread.sleep(20)
        }
        // Layout is needed before getChildAt returns a row.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val row = list.getChildAt(0)
        assertEquals("Ms Lee", row.findViewById<TextView>(R.id.p).text.toString())
        assertEquals("Phonics", row.findViewById<TextView>(R.id.s).text.toString())
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.b).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.emptyView).visibility)
        // The closed dates show, joined by ", ".
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.q).visibility)
        // 1700049600 and 1700654400 are 12:00 UTC on 2023-11-15 and 2023-11-22, one week (604800
        // s) apart, so the dates read the same in any zone within 11 hours of UTC. endsWith allows
        // other text before them.
        assertTrue(row.findViewById<TextView>(R.id.m).text.endsWith("2023.11.15, 2023.11.22"))
        api.close()
    }

    /**
     * Depth-first, with children taken in order: returns the view itself if it is a Compose root,
     * otherwise the first root found in any child, or null when none exists.
     */
    private fun root(view: View): RootForTest? = when (view) {
        is RootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { root(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Pre-order: the node's own Text values come first, then those of each child in turn. The
     * unmerged tree keeps texts from being combined into parent nodes, and orEmpty turns a node
     * with no Text into no entries.
     */
    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }

    @Test
    fun addingAFixedClassWithTwoCourseTypesShowsTheCourseTypeChoice() {
        val api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        Account.getInstance()
        AccountImpl.getImpl().updateLoginState(false, 41, "", "t")
        // The table is empty, so only the course-type reply matters; its two courses are the two
        // course types the choice must list.
        api.reply("/klian/kidapi/appointment/stu/schedule/lesson/table", "{\"ret\":0,\"ent\":[],\"ext\":{}}")
        api.reply("/klian/kidapi/appointment/bind/coursetype/list", "{\"ret\":0,\"ent\":{\"majorcurriculuminfo\":[" +
            "{\"kid\":5,\"sid\":1,\"curriculumtitle\":\"Phonics\",\"totallessonnum\":20,\"leftlessonnum\":8}," +
            "{\"kid\":6,\"sid\":2,\"curriculumtitle\":\"Reading\",\"totallessonnum\":10,\"leftlessonnum\":4}]}}")

        ARouter.getInstance().build("/junior_appointment/parent/studyplan").navigation()
        val activity = AppUnderTest.launch(AppUnderTest.nextStartedActivity())
        activity.findViewById<View>(R.id.tvAddStudyPlan).performClick()
        var shown: List<String> = emptyList()
        // The dialog can show before its content is filled, so the texts are read again each round
        // until "Reading" appears.
        for (i in 0 until 200) {
            AppUnderTest.idleFor(Duration.ofMillis(20))
            val dialog = ShadowDialog.getLatestDialog()
            if (dialog != null && dialog.isShowing) {
                // A dialog with no Compose root yields an empty list here rather than a failure.
                shown = root(dialog.window!!.decorView)?.let { texts(it.semanticsOwner.unmergedRootSemanticsNode) }.orEmpty()
                if (shown.contains("Reading")) break
            }
            Thread.sleep(20)
        }
        // shown keeps the last read texts, so the failure message prints what the dialog held if a
        // text is missing.
        assertTrue(shown.toString(), shown.containsAll(listOf(activity.getString(R.string.V0), "Phonics", "Reading")))
        api.close()
    }
}

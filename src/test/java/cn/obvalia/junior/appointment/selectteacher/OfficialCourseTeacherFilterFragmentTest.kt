/*
 * Hosts the filter panel over a plain FragmentActivity and seeds the shared SelectTeacherViewModel
 * with a non-empty filter and an open dialog flag. It then clicks two Compose buttons, found by
 * their label text, and checks that the saved filter is zeroed and the dialog flag is false. The
 * buttons are reached through Compose semantics from the view that implements RootForTest.
 */
package cn.obvalia.junior.appointment.selectteacher

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.FragmentActivity
import cn.obvalia.junior.appointment.selectteacher.model.TeacherFilterData
import cn.obvalia.junior.appointment.selectteacher.viewmodel.SelectTeacherViewModel
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import start.StartCommand.AppUnderTest
import java.time.Duration

/** The teacher filter panel: reset, then save, clears the saved filter and closes the panel. */
@RunWith(RobolectricTestRunner::class)
class OfficialCourseTeacherFilterFragmentTest {

    /**
     * Finds the first view, depth-first, that implements RootForTest, which gives access to its
     * semantics tree.
     */
    private fun root(view: View): RootForTest? = when (view) {
        is RootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { root(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Flattens the unmerged semantics tree into a list, parents before children.
     */
    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    /**
     * Clicks the first clickable node whose own text or a direct child's text equals the label.
     * Children are checked because unmerged nodes can keep the text on a child. Idling before
     * makes the composition current, and idling after applies the click's effects.
     */
    private fun FragmentActivity.click(text: String) {
        AppUnderTest.idleFor(Duration.ofMillis(50))
        val nodes = all(root(window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode)
        val node = nodes.first { n ->
            n.config.getOrNull(SemanticsActions.OnClick) != null &&
                (listOf(n) + n.children).any { c -> c.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        AppUnderTest.idleFor(Duration.ofMillis(50))
    }

    @Test
    fun resetThenSaveClearsTheSavedFilterAndClosesThePanel() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The teacher list page holds the filter in the activity's view model, which the panel shares.
        val viewModel = RendaVelViewModel.instance(activity.application, activity, SelectTeacherViewModel::class.java, activity)
        // Seeds non-zero values and one country so the reset has something to clear.
        viewModel.setTeacherFilterData(TeacherFilterData(2, 1, arrayListOf("US"), arrayListOf()))
        viewModel.setTeacherFilterDialog(true)
        val fragment = OfficialCourseTeacherFilterFragment(12)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        ShadowLooper.idleMainLooper()

        activity.click("重置筛选")
        activity.click("保存")

        val saved = viewModel.teacherFilterData.value!!
        assertEquals(0, saved.gender)
        assertEquals(0, saved.voice)
        assertEquals(emptyList<String>(), saved.countries)
        assertEquals(false, viewModel.filterDialogShown.value)
    }
}

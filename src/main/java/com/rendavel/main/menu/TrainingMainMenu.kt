/*
 * Builds a four-tab bottom navigation bar and keeps each menu item id tied to one tab index from 0
 * to 3. A selection stores the matching index, runs any per-tab side effect, then passes the index
 * to setCurrentTabPosition and onItemSelectListener. Reselecting the home or course tab posts a
 * refresh event on EventBus instead. The fragments come from ARouter paths and are returned in the
 * same order as the tab constants.
 */
package com.rendavel.main.menu

import android.content.Context
import android.view.MenuItem
import androidx.fragment.app.Fragment
import cn.cydevex.ResourcesUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.rendavel.main.R
import com.rendavel.main.viewmodel.JuniorMainViewModel
import com.obvalia.baselogic.constants.HomePageEventType
import com.obvalia.utils.Event
import de.greenrobot.event.EventBus

class TrainingMainMenu(context: Context, container: BottomNavigationView, viewModel: JuniorMainViewModel) :
    AbsMainMenuView(context, container, viewModel) {
    private var mSelectedIndex = MAIN_TAB_POSITION_HOME

    init {
        // The listener registrations below route both first taps and repeat taps on an item to
        // this class.
        container.inflateMenu(R.menu.e)
        container.setOnItemSelectedListener(this)
        container.setOnItemReselectedListener(this)
        container.setItemIconSizeRes(R.dimen.b)
        // The first two colors are both R.color.b, so only the third entry of the state list shows
        // R.color.e.
        container.setItemTextColor(
            createColorStateList(
                ResourcesUtils.getColor(context, R.color.b), ResourcesUtils.getColor(context, R.color.b),
                ResourcesUtils.getColor(context, R.color.e)
            )
        )
    }

    override fun getFragmentList(): List<Fragment> {
        // Each lazy is read through value in the returned list, so all four fragments are built
        // every time this method runs.
        val homePageFragment = lazy { getFragmentList(MAIN_TAB_POSITION_HOME) }
        val myCourseFragment = lazy { getFragmentList(MAIN_TAB_POSITION_AFTER_CLASS) }
        val scheduleFragment = lazy { getFragmentList(MAIN_TAB_POSITION_APPOINTMENT) }
        val myFragment = lazy { getFragmentList(MAIN_TAB_POSITION_MY) }
        // The list order matches the constants 0 to 3, so list index i is the fragment for tab i.
        return listOf(homePageFragment.value, myCourseFragment.value, scheduleFragment.value, myFragment.value)
    }

    /**
     * Any index other than 1, 2 or 3 falls through to the training home fragment. A null result
     * from navigation() makes the cast throw.
     */
    private fun getFragmentList(index: Int): Fragment {
        return when (index) {
            MAIN_TAB_POSITION_AFTER_CLASS -> ARouter.getInstance().build("/junior_afterclass/fragment/mycourse").navigation() as Fragment
            // The appointment fragment opens with its back arrow hidden and with all lessons
            // listed.
            MAIN_TAB_POSITION_APPOINTMENT -> ARouter.getInstance().build("/junior_appointment/junior/fragment")
                .withBoolean("fragmentShowNavBack", false)
                .withBoolean("showAllLessons", true).navigation() as Fragment
            MAIN_TAB_POSITION_MY -> ARouter.getInstance().build("/my/fragment/training_my").navigation() as Fragment
            else -> ARouter.getInstance().build("/junior/fragment/traininghome").navigation() as Fragment
        }
    }

    override fun getClassReportTipBaseIndex(): Int {
        // The appointment tab's selection fetches class report tips.
        return MAIN_TAB_POSITION_APPOINTMENT
    }

    override fun getImmersionControlIndex(): Int {
        // The literal 3 is the same value as MAIN_TAB_POSITION_MY.
        return 3
    }

    override fun getMessageCoinViewIndex(): Int {
        // -1 matches none of the tab indices 0 to 3.
        return -1
    }

    override fun getMyTabBadgeViewIndex(): Int {
        return MAIN_TAB_POSITION_MY
    }

    /**
     * R.id.y is the home item and R.id.w is the course item, the same mapping that
     * onNavigationItemSelected uses. A repeat tap on any other item does nothing.
     */
    override fun onNavigationItemReselected(item: MenuItem) {
        when (item.itemId) {
            R.id.y -> {
                EventBus.getDefault().post(Event(HomePageEventType.RefreshHomePage))
            }

            R.id.w -> {
                EventBus.getDefault().post(Event(HomePageEventType.RefreshHomeCourse))
            }

            else -> {
            }
        }
    }

    /**
     * An unknown item id leaves mSelectedIndex at its previous value, and that value is still
     * reapplied below. Returning true lets BottomNavigationView show the item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.w -> {
                mSelectedIndex = MAIN_TAB_POSITION_AFTER_CLASS
            }
            R.id.x -> {
                mSelectedIndex = MAIN_TAB_POSITION_APPOINTMENT
                viewModel.getClassReportTips(true)
            }
            R.id.y -> {
                mSelectedIndex = MAIN_TAB_POSITION_HOME
            }
            R.id.z -> {
                mSelectedIndex = MAIN_TAB_POSITION_MY
                // The badge is cleared through getMyTabBadgeViewIndex(), so it always targets tab
                // 3.
                hideMenuItemCornerView(getMyTabBadgeViewIndex())
                showAddOfficeWeChatDialog(0)
            }
        }
        // For example, tapping R.id.x sets index 2, which shows the schedule fragment and reports
        // 2 to the listener.
        setCurrentTabPosition(mSelectedIndex)
        onItemSelectListener?.invoke(mSelectedIndex)
        return true
    }

    companion object {
        private const val MAIN_TAB_POSITION_HOME = 0
        private const val MAIN_TAB_POSITION_AFTER_CLASS = 1
        private const val MAIN_TAB_POSITION_APPOINTMENT = 2
        private const val MAIN_TAB_POSITION_MY = 3
    }
}

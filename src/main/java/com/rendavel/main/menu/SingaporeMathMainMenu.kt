/*
 * Sets up a four-tab bottom navigation bar for the main screen with no referral tab, so My sits at
 * position 3. The init block inflates the menu, registers this object for select and reselect
 * callbacks, and sets the text colors. Selecting a tab maps its id to a position, records
 * analytics, and forwards the position to the optional listener and then to setCurrentTabPosition.
 * Reselecting the home or after-class item posts a refresh event on EventBus.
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
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.utils.Event
import com.obvalia.utils.Util
import de.greenrobot.event.EventBus

class SingaporeMathMainMenu(
    context: Context,
    container: BottomNavigationView,
    viewModel: JuniorMainViewModel
) : AbsMainMenuView(
    context, container,viewModel
) {

    /**
     * The positions must match the order getFragmentList() returns, since the same index selects
     * both the fragment and the tab.
     */
    companion object {

        private const val MAIN_TAB_POSITION_HOME = 0

        private const val MAIN_TAB_POSITION_APPOINTMENT = 1

        private const val MAIN_TAB_POSITION_AFTER_CLASS = 2

        private const val MAIN_TAB_POSITION_MY = 3

    }

    init {
        container.inflateMenu(R.menu.b)

        container.setOnItemSelectedListener(this)
        container.setOnItemReselectedListener(this)
        // The first two colors passed are the same resource, so only the third differs.
        container.itemTextColor = createColorStateList(
            ResourcesUtils.getColor(context, R.color.f),
            ResourcesUtils.getColor(context, R.color.f),
            ResourcesUtils.getColor(context, R.color.d)
        )

    }

    /**
     * It starts at 0, the home position, and is assigned only after init has already registered
     * the listeners.
     */
    private var mSelectedIndex = 0


    /**
     * There are four entries, one per position constant, and each call creates new fragments.
     */
    override fun getFragmentList(): List<Fragment> {
        return listOf(
            getFragmentList(0),
            getFragmentList(1),
            getFragmentList(2),
            getFragmentList(3),

        )
    }

    /**
     * Index 0 reaches else and yields the home route. A null or non-Fragment navigation() result
     * makes the cast throw.
     */
    private fun getFragmentList(index: Int): Fragment {
        return when(index) {
            MAIN_TAB_POSITION_APPOINTMENT -> {
                ARouter.getInstance().build("/main/singapore/course").navigation() as Fragment
            }
            MAIN_TAB_POSITION_AFTER_CLASS -> {
                ARouter.getInstance().build("/junior_afterclass/fragment/mycourse").navigation() as Fragment
            }
            MAIN_TAB_POSITION_MY -> {
                ARouter.getInstance().build("/my/fragment/junior_my").navigation() as Fragment
            }
            else -> {
                ARouter.getInstance().build("/junior/fragment/singaporehome").navigation() as Fragment
            }
        }
    }


    override fun getMyTabBadgeViewIndex(): Int {
        return MAIN_TAB_POSITION_MY
    }

    override fun getClassReportTipBaseIndex(): Int {
        return MAIN_TAB_POSITION_AFTER_CLASS
    }

    override fun getImmersionControlIndex(): Int {
        return MAIN_TAB_POSITION_MY
    }

    /**
     * No tab in this menu takes the message coin view, so it returns -1.
     */
    override fun getMessageCoinViewIndex(): Int {
        return -1
    }

    /**
     * Reselecting m refreshes the home page, and reselecting k posts RefreshHomeCourse. Other
     * items are ignored.
     */
    override fun onNavigationItemReselected(item: MenuItem) {
        when(item.itemId) {
            R.id.m -> {
                //首页tab
                EventBus.getDefault()
                    .post(Event(HomePageEventType.RefreshHomePage))
            }
            R.id.k -> {

                EventBus.getDefault().post(Event(HomePageEventType.RefreshHomeCourse))
            }
        }
    }

    /**
     * Unknown ids keep the last index, which is still forwarded and applied. Returning true marks
     * the item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.m -> {
                mSelectedIndex = MAIN_TAB_POSITION_HOME
                UMAnalyticsHelper.onEvent(
                    "Touch_Users", "首页-Tab点击"
                )
                UMAnalyticsHelper.reportEvent(
                    context, false,
                    2,
                    Util.buildJson("refer_url", "unknown"),
                    "1.2_Homepage_page.2_Default_area.2_A608454_ele"
                )
            }
            R.id.l -> {
                mSelectedIndex = MAIN_TAB_POSITION_APPOINTMENT
                UMAnalyticsHelper.onEvent(
                    "Touch_Users", "我的课表-Tab点击"
                )
            }
            R.id.k -> {
                mSelectedIndex = MAIN_TAB_POSITION_AFTER_CLASS



                // In this menu, the class report tips request goes out before the analytics calls.
                viewModel.getClassReportTips(true)
                UMAnalyticsHelper.onEvent(
                    "Touch_Users", "上课记录-Tab点击"
                )
                UMAnalyticsHelper.reportEvent(
                    context, false,
                    2,
                    Util.buildJson("refer_url", "unknown"),
                    "1.2_A514329_page.2_Default_area.2_A514330_ele"
                )


            }
            R.id.n -> {
                mSelectedIndex = MAIN_TAB_POSITION_MY
                // The My tab badge is cleared through getMyTabBadgeViewIndex(), so the index is
                // defined in one place.
                hideMenuItemCornerView(getMyTabBadgeViewIndex())
                UMAnalyticsHelper.onEvent(
                    "Touch_Users", "我的-Tab点击"
                )
            }
        }

        onItemSelectListener?.invoke(mSelectedIndex)

        setCurrentTabPosition(mSelectedIndex)

        return true
    }

}

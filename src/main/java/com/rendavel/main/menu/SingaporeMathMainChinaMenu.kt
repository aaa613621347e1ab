/*
 * Builds a five-tab bottom navigation bar for the main screen on top of AbsMainMenuView. The init
 * block inflates the menu, registers this object as the select and reselect listener, and sets the
 * text colors. getFragmentList() creates one routed fragment per tab, in the same order as the
 * position constants. A tab tap maps the menu item id to a position, logs analytics, stores the
 * position in mSelectedIndex, and passes it to the optional listener and then to
 * setCurrentTabPosition. Reselecting some tabs posts a refresh event on EventBus instead.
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
import com.obvalia.baselogic.constants.RendaVelShareUrlSuffix
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.talk.baseservice.query.ServerUrlUtil
import com.obvalia.utils.Event
import com.obvalia.utils.Util
import de.greenrobot.event.EventBus

class SingaporeMathMainChinaMenu(
    context: Context,
    container: BottomNavigationView,
    viewModel: JuniorMainViewModel
) : AbsMainMenuView(
    context, container,viewModel
) {

    /**
     * These positions index both the list from getFragmentList() and setCurrentTabPosition, so
     * each value must match the slot its fragment occupies. The referral tab at 3 puts My at 4.
     */
    companion object {

        private const val MAIN_TAB_POSITION_HOME = 0

        private const val MAIN_TAB_POSITION_APPOINTMENT = 1

        private const val MAIN_TAB_POSITION_AFTER_CLASS = 2

        private const val MAIN_TAB_POSITION_REFERRAL = 3

        private const val MAIN_TAB_POSITION_MY = 4

    }

    init {
        container.inflateMenu(R.menu.c)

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
     * It is declared after the init block, so its initializer runs after the listeners are
     * registered, and it starts at 0, the home position.
     */
    private var mSelectedIndex = 0


    /**
     * Each call creates new fragments. The list order is the tab order; for example, element 1 is
     * the course schedule route.
     */
    override fun getFragmentList(): List<Fragment> {
        return listOf(
            getFragmentList(0),
            getFragmentList(1),
            getFragmentList(2),
            getFragmentList(3),
            getFragmentList(4),
        )
    }

    /**
     * Index 0 has no branch of its own and falls to else, which is the home route; any
     * out-of-range index also gives home. Each branch casts navigation() directly, so a null or
     * non-Fragment result throws.
     */
    private fun getFragmentList(index: Int): Fragment {
        return when(index) {
            MAIN_TAB_POSITION_APPOINTMENT -> {
                ARouter.getInstance().build("/main/singapore/course").navigation() as Fragment
            }
            MAIN_TAB_POSITION_AFTER_CLASS -> {
                ARouter.getInstance().build("/junior_afterclass/fragment/mycourse").navigation() as Fragment
            }
            MAIN_TAB_POSITION_REFERRAL -> {
                // The referral tab is a web fragment with a nav bar but no back button. It loads
                // referralUrl and has lazyinit set.
                ARouter
                    .getInstance()
                    .build("/webview/web/fragment/palfishwebview")
                    .withBoolean("fragmentShowNavBar", true)
                    .withBoolean("fragmentShowNavBack", false)
                    .withString("url", referralUrl)
                    .withBoolean("lazyinit", true)
                    .navigation() as Fragment
            }
            MAIN_TAB_POSITION_MY -> {
                ARouter.getInstance().build("/my/fragment/junior_my").navigation() as Fragment
            }
            else -> {
                ARouter.getInstance().build("/junior/fragment/singaporehome").navigation() as Fragment
            }
        }
    }

    /**
     * This is recomputed on each read: the base share URL plus the poster path, with gname chosen
     * by whether ServerUrlUtil reports a test environment.
     */
    private val referralUrl: String
        get() {
            return RendaVelShareUrlSuffix.getBaseUrl(true) +
                    "/main/activity/referral/poster?isMath=true&entrance=mathtab&gname=" +
                    if (ServerUrlUtil.isTestEvn()) "palfishmath" else "palfishmath-app"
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
     * -1 matches no tab position in this menu.
     */
    override fun getMessageCoinViewIndex(): Int {
        return -1
    }

    /**
     * Only the m and k items react to reselection, and each posts a different refresh event on the
     * default EventBus. Other items do nothing.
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
     * An id not matched below leaves mSelectedIndex at its previous value, yet the listener and
     * setCurrentTabPosition still run with it. Returning true lets the bar show the item as
     * selected.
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
                UMAnalyticsHelper.onEvent(
                    "Touch_Users", "上课记录-Tab点击"
                )
                UMAnalyticsHelper.reportEvent(
                    context, false,
                    2,
                    Util.buildJson("refer_url", "unknown"),
                    "1.2_A514329_page.2_Default_area.2_A514330_ele"
                )

                // This is called with true after both analytics reports, each time the after-class
                // tab is selected.
                viewModel.getClassReportTips(true)
            }
            R.id.o -> {
                mSelectedIndex = MAIN_TAB_POSITION_REFERRAL
                UMAnalyticsHelper.onEvent(
                    "Touch_Users", "推荐有礼-Tab点击"
                )
            }
            R.id.n -> {
                mSelectedIndex = MAIN_TAB_POSITION_MY
                // Opening My clears the badge on its own tab index.
                hideMenuItemCornerView(getMyTabBadgeViewIndex())
                UMAnalyticsHelper.onEvent(
                    "Touch_Users", "我的-Tab点击"
                )
            }
        }

        // The optional outer listener is called with the new position before setCurrentTabPosition
        // applies it.
        onItemSelectListener?.invoke(mSelectedIndex)

        setCurrentTabPosition(mSelectedIndex)

        return true
    }

}

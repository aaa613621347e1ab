/*
 * Sets up the five-tab junior main menu on the given bar and ties each tab to its fragment,
 * analytics events and the shared base-class helpers. Construction inflates the menu, registers
 * this object for selection and reselection, relabels the position-3 tab by VIP status and may
 * show a once-a-day badge on it. On selection the handler records the tab position and applies
 * icon styling and tracking, then reports the position to the listener and updates immersion;
 * reselecting Home or Lessons posts a refresh event instead. Tab positions, fragment order and the
 * index getters must agree, because one number identifies the tab, its item view and its fragment.
 */
package com.rendavel.main.menu

import android.content.Context
import android.text.TextUtils
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.rendavel.main.R
import com.rendavel.main.viewmodel.JuniorMainViewModel
import com.obvalia.baselogic.constants.HomePageEventType
import com.obvalia.baselogic.constants.RendaVelShareUrlSuffix
import com.obvalia.baselogic.serverconfig.OnlineConfig
import com.obvalia.baselogic.skin.ChangeIconHelper
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.utils.Event
import com.obvalia.utils.TimeUtil
import com.obvalia.utils.Util
import com.obvalia.utils.storage.AppKeyValueStore
import de.greenrobot.event.EventBus

class JuniorMainMenu(
    context: Context,
    container: BottomNavigationView,
    viewModel:
    JuniorMainViewModel,isVip:Boolean
) : AbsMainMenuView(context, container, viewModel) {
    companion object {
        /**
         * Positions of the tabs in the inflated menu; the variable tab sits at 3, before My at 4,
         * and getFragmentList returns fragments in this same order.
         */
        private const val MAIN_TAB_POSITION_HOME = 0
        private const val MAIN_TAB_POSITION_LESSONS = 1
        private const val MAIN_TAB_POSITION_MESSAGES= 2
        private const val MAIN_TAB_POSITION_MY = 4
        private const val MAIN_TAB_POSITION_VARIABLE = 3

        /**
         * Storage key for the time the award badge was last shown.
         */
        private const val K_SHOW_AWARD_TAB_BADGE_TIME = "showAwardTabBadgeTime"

        /**
         * Default referral page, built once from the shared URL prefix and used when online config
         * gives no path.
         */
        private val URL_REFERRAL =
            "${RendaVelShareUrlSuffix.getUrlPrefix(false)}/main/activity/referral/poster?gname=secondmaker&position=apptab&showhead=true&rendavel_fullscreen=1&disable_back_icon=1&hide_close_button=true"
    }

    /**
     * Position of the last selected tab, starting at Home; an item id matched by no branch below
     * leaves it unchanged before it is reported.
     */
    private var mSelectedIndex = 0
    val isVip:Boolean
    /**
     * isVip is assigned first because both the tab relabelling and showAwardTabBadge below read
     * it.
     */
    init {
        this.isVip = isVip
        container.inflateMenu(R.menu.junior_main_menu)
        container.setOnItemSelectedListener(this)
        container.setOnItemReselectedListener(this)
        container.setItemIconSizeRes(R.dimen.main_tab_icon_size)
        container.setItemTextAppearanceActive(R.style.MainTabTextActive)
        container.setItemTextAppearanceInactive(R.style.MainTabTextInactive)
        // Needs the menu inflated above; position 3 is the tab whose icon, title and fragment
        // depend on isVip.
        val item = container.menu.getItem(MAIN_TAB_POSITION_VARIABLE)
        if (isVip){
            item.setIcon(R.drawable.ic_tab_referral)
            item.setTitle(R.string.tab_referral)

        }else{

            item.setIcon(R.drawable.ic_tab_recommend)
            item.setTitle(R.string.tab_recommend)

        }
        // Runs last so the bar already has item views for the badge to attach to.
        showAwardTabBadge()
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Tab styling is applied on every selection, before the per-tab icon set in the branches
        // below.
        ChangeIconHelper.getInstance().applyTabStyle(container)
        when (item.itemId) {
            R.id.tab_home -> {
                mSelectedIndex = MAIN_TAB_POSITION_HOME
                UMAnalyticsHelper.onEvent("Touch_Users", "首页-Tab点击")
                UMAnalyticsHelper.reportEvent(
                    context,
                    false,
                    2,
                    Util.keyValueMap("refer_url", "unknown"),
                    "1.2_Homepage_page.2_Default_area.2_A608454_ele"
                )
                ChangeIconHelper.getInstance()
                    .applyTabIcon(MAIN_TAB_POSITION_HOME, "home_tab_icon_choose", container)
            }

            R.id.tab_lessons -> {
                mSelectedIndex = MAIN_TAB_POSITION_LESSONS
                UMAnalyticsHelper.onEvent("Touch_Users", "帮助中心-Tab点击")
            }
            R.id.tab_messages -> {
                mSelectedIndex = MAIN_TAB_POSITION_MESSAGES
                UMAnalyticsHelper.reportEvent(
                    context,
                    false,
                    2,
                    Util.keyValueMap("refer_url", "unknown"),
                    "1.2_A514329_page.2_Default_area.2_A514330_ele"
                )
                ChangeIconHelper.getInstance()
                    .applyTabIcon(MAIN_TAB_POSITION_MESSAGES, "class_log_tab_icon_choose", container)
                // Each choice of this tab asks the view model again for class report tips.
                viewModel.getClassReportTips(true)
                UMAnalyticsHelper.onEvent("Touch_Users", "预约上课-Tab点击")
            }
            R.id.tab_variable ->{
                mSelectedIndex = MAIN_TAB_POSITION_VARIABLE
                ChangeIconHelper.getInstance()
                    .applyTabIcon(MAIN_TAB_POSITION_VARIABLE, "star_shop_tab_icon_choose", container)
                // mSelectedIndex is already 3 here, so this removes the award dot that
                // showAwardTabBadge may have added.
                hideMenuItemCornerView(mSelectedIndex)
                UMAnalyticsHelper.onEvent("Touch_Users", "推荐有礼-Tab点击")
            }

            R.id.tab_my -> {
                mSelectedIndex = MAIN_TAB_POSITION_MY
                // Clears the My-tab dot that updateMyTabBadgeView can show; it comes back on the
                // next call that finds a new badge.
                hideMenuItemCornerView(MAIN_TAB_POSITION_MY)
                showAddOfficeWeChatDialog(0)
                UMAnalyticsHelper.onEvent("Touch_Users", "我的-Tab点击")
                ChangeIconHelper.getInstance()
                    .applyTabIcon(MAIN_TAB_POSITION_MY, "my_tab_icon_choose", container)
            }
        }
        // The listener and the immersion update run after every selection with the index just set;
        // returning true lets the bar show the item as selected.
        onItemSelectListener?.invoke(mSelectedIndex)
        setCurrentTabPosition(mSelectedIndex)
        return true
    }

    /**
     * Only Home and Lessons react to a repeated tap, by posting a refresh event on the default
     * EventBus; other tabs ignore it.
     */
    override fun onNavigationItemReselected(item: MenuItem) {
        when (item.itemId) {
            R.id.tab_home -> {
                EventBus.getDefault().post(
                    Event(HomePageEventType.RefreshHomePage)
                )
            }
            R.id.tab_lessons -> {
                EventBus.getDefault().post(
                    Event(HomePageEventType.RefreshHomeCourse)
                )
            }
        }
    }

    override fun getFragmentList(): List<Fragment> {
        // Builds all five fragments at once; list order equals tab position, so item i of the list
        // belongs to the tab reported with index i.
        val framgents = listOf<Fragment>(
            lazy { getFragmentList(0) }.value,
            lazy { getFragmentList(1) }.value,
            lazy { getFragmentList(2) }.value,
            lazy { getFragmentList(3) }.value,
            lazy { getFragmentList(4) }.value
        )
        return framgents
    }

    private fun getFragmentList(index: Int): Fragment {
        var fragment: Fragment? = null
        when (index) {
            0 -> fragment =
                (ARouter.getInstance().build("/junior/fragment/home/compose")
                    .navigation() as Fragment)
            1 -> fragment = (ARouter.getInstance().build("/main/junior/course")
                .navigation() as Fragment)
            2 -> fragment = (ARouter.getInstance().build("/message/fragment/list")
                .withBoolean("fragmentShowNavBack", false)
                .navigation() as Fragment)
            3 -> {
                // VIP users get a web fragment showing the referral page, with no nav bar and with
                // lazy init; others get the recommend page, matching the label set in init.
                if (isVip){
                    fragment = (ARouter.getInstance().build("/webview/web/fragment/palfishwebview")
                        .withBoolean("fragmentShowNavBar", false)
                        .withString("url", getReferralUrl())
                        .withBoolean("lazyinit", true)
                        .navigation() as Fragment)
                }else{
                    fragment = (ARouter.getInstance().build("/main/junior/rec/advertise/compose")
                        .navigation() as Fragment)
                }

            }
            4 -> fragment = (ARouter.getInstance().build("/my/fragment/junior_my")
                .navigation() as Fragment)
            else -> fragment = (ARouter.getInstance().build("/junior/fragment/home/compose")
                .navigation() as Fragment)
        }
        return fragment
    }

    override fun getMainActivityMessageTabIndex(): Int {
        return MAIN_TAB_POSITION_MESSAGES
    }

    /**
     * Class report tips and the message coin are both placed on the Lessons tab at 1, not on
     * Messages.
     */
    override fun getClassReportTipBaseIndex(): Int {
        return MAIN_TAB_POSITION_LESSONS
    }

    override fun getMessageCoinViewIndex(): Int {
        return MAIN_TAB_POSITION_LESSONS
    }

    /**
     * The My tab is where setCurrentTabPosition passes false for immersion and where
     * updateMyTabBadgeView puts its dot.
     */
    override fun getImmersionControlIndex(): Int {
        return MAIN_TAB_POSITION_MY
    }

    override fun getMyTabBadgeViewIndex(): Int {
        return MAIN_TAB_POSITION_MY
    }

    private fun getReferralUrl(): String {
        // A non-empty config path is appended to the prefix, so a path "/a" becomes prefix + "/a";
        // null or empty, both caught by TextUtils.isEmpty, falls back to URL_REFERRAL.
        val url =
            OnlineConfig.getInstance().getConfig("junior_home_referral_tab")
        return if (TextUtils.isEmpty(url)) {
            URL_REFERRAL
        } else {
            "${RendaVelShareUrlSuffix.getUrlPrefix(false)}$url"
        }
    }

    // Shows the badge on the variable tab at most once per day for VIP users
    private fun showAwardTabBadge() {
        val lastShowTime =
            AppKeyValueStore.getLong(K_SHOW_AWARD_TAB_BADGE_TIME)

        // The time is stored only when the dot is shown, so a VIP user who saw it today gets no
        // new dot until TimeUtil.isSameDay says the day has changed, even if the tab was never
        // tapped.
        if (isVip&& !TimeUtil.isSameDay(lastShowTime, System.currentTimeMillis())) {
            showRedPointBadgeView(MAIN_TAB_POSITION_VARIABLE)
            AppKeyValueStore.putLong(K_SHOW_AWARD_TAB_BADGE_TIME, System.currentTimeMillis())
        }
    }


}

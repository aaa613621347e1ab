/*
 * Hosts the main screen: three router-built fragments in a ViewPager, switched by a bottom
 * navigation bar whose item views get badge and unread-count views attached on demand. The
 * companion constants and fields tie this to a one-time web guide per user. The guide's path is
 * kept across recreation, and a per-user key-value flag is cleared once a closed web page's URL
 * contains that path. EventBus events reaching onEventMainThread update tab badges, the call
 * status bar and a voice playback cache file. They also queue badge and coupon popups and can
 * finish the activity. onCreate fixes the guide flag before super.onCreate, and initViews must
 * fill mFragmentList before any tab selection indexes into it.
 */
package com.rendavel.main.customer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import cn.cydevex.gray.FunctionGray
import cn.weldalor.im.chat.ChatManager
import cn.weldalor.im.chat.data.ChatEventType
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.rendavel.main.customer.databinding.ActivityCustomerMainBinding
import com.rendavel.main.helper.CheckAppUpdateHelper
import com.rendavel.main.helper.MainInit
import com.obvalia.account.AccountEventType
import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.FragmentSelector
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.baselogic.arse.PackageHelper
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.checkupdate.CheckUpdateManagerWrapper
import com.obvalia.baselogic.constants.BaseEventType
import com.obvalia.baselogic.constants.CallEventType
import com.obvalia.baselogic.constants.FunctionNotifyType
import com.obvalia.baselogic.constants.HomePageEventType
import com.obvalia.baselogic.constants.RendaVelShareUrlSuffix
import com.obvalia.baselogic.fragment.BaseExportMethodFragment
import com.obvalia.baselogic.popup.popuplist.PopupManager
import com.obvalia.baselogic.serverconfig.OnlineConfig
import com.obvalia.baselogic.utils.DeviceUtils
import com.obvalia.baselogic.voice.VoiceNotifyViewController
import com.obvalia.log.Param
import com.obvalia.log.monitor.MonitorManager
import com.obvalia.talk.baseservice.badge.BadgeMessageManager
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.service.CallManagerService
import com.obvalia.talk.baseservice.service.CheckStudyDiaryShareService
import com.obvalia.talk.baseservice.service.CouponGainService
import com.obvalia.talk.baseservice.service.CouponMessageEventType
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.talk.baseui.utils.voice.VoicePlayer
import com.obvalia.talk.baseui.widgets.RedPointNumberView
import com.obvalia.utils.Event
import com.obvalia.utils.file.JsonFiles
import com.obvalia.utils.storage.AppKeyValueStore
import de.greenrobot.event.EventBus
import java.io.File
import me.jessyan.autosize.AutoSizeConfig

/**
 * Registered under a router path, so other modules open this screen through ARouter by that path.
 */
@Route(path = "/main/main", name = "主界面MainActivity")
class CustomerMainActivity : BaseBindingActivity<RendaVelViewModel, ActivityCustomerMainBinding>() {

    @LayoutRes
    override fun getLayoutResId() = R.layout.a

    /**
     * Resolved in getBaseViews and stays null if the route yields nothing or another type; every
     * use goes through a safe call.
     */
    private var callManagerService: CallManagerService? = null
    /**
     * Filled once in initViews in the order home, moments, my; these indexes must match the pages
     * chosen in onBottomNavigationSelectChanged.
     */
    private var mFragmentList: List<Fragment> = ArrayList()
    /**
     * Previously selected tab, compared before it is overwritten to detect a re-tap of the same
     * tab.
     */
    private var mSelecedIndex = 0
    /**
     * Time in ms of the last back press that showed the exit toast; 0 until then.
     */
    private var mLastBackPress: Long = 0
    /**
     * Guide path from online config, saved in onSaveInstanceState and restored in onCreate so the
     * DESTROY_WEB_ACTIVITY branch can still match it after recreation.
     */
    private var mCourseOrientGuideUrl: String? = null
    /**
     * Badge views by tab index, inflated lazily and reused on every later show.
     */
    private val badageMap = SparseArray<View>()
    /**
     * Read by updateMyTabBadgeVisibility together with the update manager's badge check; selecting
     * the my tab clears it.
     */
    private var isShowBadgeView = false
    /**
     * Single unread-count view, inflated once and detached and re-added on each update.
     */
    private var badgeCoin: View? = null
    /**
     * True only when onCreate gets no saved state, so a recreated activity does not open the guide
     * again.
     */
    private var shouldShowCourseOrientGuide = true

    /**
     * If the route yields no CheckStudyDiaryShareService, the check is skipped.
     */
    private fun checkStudyDiaryShare() {
        val checkStudyDiaryShareService =
            ARouter.getInstance().build("/junior_afterclass/service/CheckStudyDiaryShare")
                .navigation() as? CheckStudyDiaryShareService
        checkStudyDiaryShareService?.checkStudyDiaryShare()
    }

    /**
     * Any index outside 0..2 falls back to the home fragment; the hard cast throws if a route
     * returns null or a non-Fragment.
     */
    private fun getFragmentList(index: Int): Fragment {
        return when (index) {
            0 -> ARouter.getInstance().build("/customer/fragment/home").navigation() as Fragment
            1 -> {
                ARouter.getInstance().build("/moments/main/fragment")
                    .withBoolean("fragmentShowNavBar", false).navigation() as Fragment
            }
            2 -> ARouter.getInstance().build("/my/fragment/customer_my").navigation() as Fragment
            else -> ARouter.getInstance().build("/customer/fragment/home").navigation() as Fragment
        }
    }

    /**
     * Detaches the cached badge but keeps it in badageMap for reuse; assumes the navigation view's
     * first child is its menu view, and an index past the item count is ignored.
     */
    private fun hideBadgeView(viewIndex: Int) {
        val menuView = mBindingView.bottomNavigation.getChildAt(0) as BottomNavigationMenuView
        if (viewIndex < menuView.childCount) {
            val itemView = menuView.getChildAt(viewIndex) as BottomNavigationItemView
            if (badageMap[viewIndex] != null) {
                itemView.removeView(badageMap[viewIndex])
            }
        }
    }

    /**
     * Detaches the shared count view from the given tab's item view before it is re-added or
     * refreshed.
     */
    private fun hideMessageCoinView(viewIndex: Int) {
        val menuView = mBindingView.bottomNavigation.getChildAt(0) as BottomNavigationMenuView
        if (viewIndex < menuView.childCount) {
            val itemView = menuView.getChildAt(viewIndex) as BottomNavigationItemView
            badgeCoin?.run {
                itemView.removeView(badgeCoin)
            }
        }
    }

    /**
     * Re-tapping home posts a refresh event, and re-tapping moments calls the fragment's exported
     * method with an empty Param. The my tab triggers nothing extra but always clears its badge.
     * On home, tapping home refreshes; coming from moments, tapping home only switches, then sets
     * the index to 0.
     */
    private fun onBottomNavigationSelectChanged(menu: MenuItem) {
        when (menu.itemId) {
            R.id.navigation_home -> {
                // Passing false switches the page without scrolling through neighbours.
                mBindingView.viewPager.setCurrentItem(0, false)
                if (mSelecedIndex == 0) {
                    EventBus.getDefault().post(Event(HomePageEventType.RefreshHomePage))
                }
                mSelecedIndex = 0
            }
            R.id.navigation_moments -> {
                mBindingView.viewPager.setCurrentItem(1, false)
                if (mSelecedIndex == 1) {
                    (mFragmentList[1] as? BaseExportMethodFragment)?.runFragmentMethod(
                        Param()
                    )
                }
                mSelecedIndex = 1
            }
            R.id.navigation_my -> {
                mBindingView.viewPager.setCurrentItem(2, false)
                if (mSelecedIndex != 2) {
                    mSelecedIndex = 2
                }
                hideBadgeView(2)
                isShowBadgeView = false
            }
        }
    }

    /**
     * Removes any earlier copy first, because a view already attached to the item cannot be added
     * again. The badge is then centred through FrameLayout params when the inflated params have
     * that type.
     */
    private fun showBadgeView(viewIndex: Int) {
        val menuView = mBindingView.bottomNavigation.getChildAt(0) as BottomNavigationMenuView
        if (viewIndex < menuView.childCount) {
            hideBadgeView(viewIndex)
            val itemView = menuView.getChildAt(viewIndex) as BottomNavigationItemView
            if (badageMap[viewIndex] == null) {
                val badageView = LayoutInflater.from(this).inflate(
                    R.layout.view_tab_badge, itemView, false
                )
                badageMap.put(viewIndex, badageView)
            }
            val layoutParam = badageMap[viewIndex]?.layoutParams as? FrameLayout.LayoutParams
            layoutParam?.gravity = Gravity.CENTER
            itemView.addView(badageMap[viewIndex], layoutParam)
        }
    }

    /**
     * Opens only while the per-user flag (key prefix plus uid, default true) is still true and the
     * config gives a non-empty path. The path is stored so the DESTROY_WEB_ACTIVITY branch can
     * later recognise the page and clear the flag.
     */
    private fun showCourseOrientGuide() {
        if (AppKeyValueStore.getBoolean(SHOW_COURSE_ORIENT_GUIDE + AccountImpl.getImpl().getUid(), true)) {
            mCourseOrientGuideUrl = OnlineConfig.getInstance().getConfig(COURSE_ORIENT_GUIDE_CONFIG)
            if (!TextUtils.isEmpty(mCourseOrientGuideUrl)) {
                RouterConstants.openUrl(this, "${RendaVelShareUrlSuffix.getBaseUrl(false)}/$mCourseOrientGuideUrl")
            }
        }
    }

    /**
     * Same detach-then-add cycle as showBadgeView; the count is pushed into the red point view on
     * every call. Unlike the badge, the hard cast here throws if the params are not
     * FrameLayout.LayoutParams.
     */
    private fun showMessageCoinView(viewIndex: Int, count: Int) {
        val menuView = mBindingView.bottomNavigation.getChildAt(0) as BottomNavigationMenuView
        if (viewIndex < menuView.childCount) {
            hideMessageCoinView(viewIndex)
            val itemView = menuView.getChildAt(viewIndex) as BottomNavigationItemView
            if (badgeCoin == null) {
                badgeCoin = LayoutInflater.from(this).inflate(
                    R.layout.view_tab_message_count, itemView, false
                )
            }
            badgeCoin!!.run {
                this.findViewById<RedPointNumberView>(R.id.red_point_view).setData(count)
            }
            val layoutParam = badgeCoin?.layoutParams as FrameLayout.LayoutParams
            layoutParam.gravity = Gravity.CENTER
            itemView.addView(badgeCoin, layoutParam)
        }
    }

    /**
     * A missing service or no current session hides the bar; otherwise the text shows whether the
     * session is still calling or already talking.
     */
    private fun updateCallStatusView() {
        val currentSession = callManagerService?.getCurrentSession()
        if (currentSession == null) {
            mBindingView.titleView.visibility = View.GONE
        } else {
            mBindingView.titleView.visibility = View.VISIBLE
            if (callManagerService?.isCallSessionStatusCalling(currentSession) == true) {
                mBindingView.titleView.text = getString(R.string.call_status_calling)
            } else {
                mBindingView.titleView.text = getString(R.string.call_status_talking)
            }
        }
    }

    /**
     * Tab 2 gets its badge when either the local flag is set or the update manager reports any new
     * badge.
     */
    private fun updateMyTabBadgeVisibility() {
        if (isShowBadgeView ||
            CheckUpdateManagerWrapper.getInstance().hasAnyNewBadge()
        ) {
            showBadgeView(2)
        } else {
            hideBadgeView(2)
        }
    }

    /**
     * updateCallStatusView reads this service; while it is null the call bar just stays hidden.
     */
    override fun getBaseViews() {
        super.getBaseViews()

        callManagerService =
            ARouter.getInstance().build("/freetalk/service/call/manager").navigation() as? CallManagerService
    }

    /**
     * Sets the call bar from the current session; tapping it opens the call screen.
     */
    override fun initBaseViews() {
        super.initBaseViews()

        updateCallStatusView()

        mBindingView.titleView.setOnClickListener {
            callManagerService?.toNewCallActivity(activity)
        }
    }

    /**
     * Registers this activity as current before init and intent handling, then runs the update
     * check and popup setup. The guide opens only on fresh creation, and on the channel checked
     * here only when the gray switch (default false) is on.
     */
    override fun initData(): Boolean {
        BaseApp.currentActivity = this
        MainInit.init(this)

        val intent = intent
        MainInit.handleIntent(this, intent)

        CheckAppUpdateHelper.checkAppUpdate(this)

        PopupManager.instance().init(this, this)
        BaseApp.getInstance().initApp()
        val channel = PackageHelper.getAppHelper().getChannel()
        // 华为渠道由灰度开关决定是否弹出方向带学弹窗
        if (shouldShowCourseOrientGuide && (channel != "huawei" || FunctionGray.isEnabled("huawei_guide", false))) {
            showCourseOrientGuide()
        }
        checkStudyDiaryShare()
        return super.initData()
    }

    /**
     * All three fragments are built up front, and offscreenPageLimit equals the page count (3), so
     * no page is destroyed when switching. A null tint list keeps the icons' own colours. The
     * listener returns true so the tapped item is shown as selected. Tab 2 then gets the current
     * unread count.
     */
    override fun initViews() {
        mFragmentList = listOf(
            getFragmentList(0), getFragmentList(1), getFragmentList(2)
        )

        mBindingView.viewPager.adapter = getFragmentAdapter(object : FragmentSelector {
            override val count: Int
                get() = mFragmentList.size

            /**
             * Return the fragment at position
             */
            override fun getItem(position: Int): Fragment {
                return mFragmentList[position]
            }
        })
        mBindingView.viewPager.currentItem = 0
        mBindingView.viewPager.offscreenPageLimit = mFragmentList.size
        mBindingView.bottomNavigation.itemIconTintList = null
        mBindingView.bottomNavigation.setOnNavigationItemSelectedListener {
            onBottomNavigationSelectChanged(it)
            true
        }
        showMessageCoinView(2, ChatManager.instance().unreadMsgCount)
    }

    /**
     * Non-OK results with request code 1 (the value of SERVICER_LOGIN_REQUEST_CODE) finish the
     * activity, and other non-OK results go to super. OK results skip super and are forwarded to
     * every fragment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (Activity.RESULT_OK != resultCode) {
            if (1 == requestCode) {
                finish()
            } else {
                super.onActivityResult(requestCode, resultCode, data)
            }

            return
        }

        mFragmentList.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Back presses at t=10000 and then t=12500 differ by 2500 < 3000, so the activity finishes. A
     * second press at t=14000 (4000 apart) shows the toast again and resets the time. Returning
     * true consumes every request.
     */
    override fun onBackNavigationRequested(): Boolean {
        val currentTime = System.currentTimeMillis()
        if (currentTime - mLastBackPress < 3000) {
            finish()
        } else {
            RendavelToastUtils.showLENGTH_SHORT(getString(R.string.press_again_to_exit))
            mLastBackPress = currentTime
        }
        return true
    }

    /**
     * Runs before super.onCreate so the guide flag, the restored URL and the auto-size setting are
     * in place before base creation starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        shouldShowCourseOrientGuide = savedInstanceState == null
        mCourseOrientGuideUrl = savedInstanceState?.getString(STATE_COURSE_ORIENT_GUIDE_URL)
        if (DeviceUtils.disableAutoSize()) {
            AutoSizeConfig.getInstance().stop(this)
        }
        super.onCreate(savedInstanceState)
    }

    /**
     * Clears the current-activity reference after super, then tears down app state, voice
     * notifications and reports logs.
     */
    override fun onDestroy() {
        super.onDestroy()
        BaseApp.currentActivity = null
        BaseApp.getInstance().destroyApp()

        VoiceNotifyViewController.getInstance().clearNotification()
        MainInit.reportLogs()
    }

    /**
     * Voice start deletes any stale cache file and writes the new message as JSON in GBK, so the
     * file holds at most the playing message; voice stop deletes it. Logout looks the call service
     * up again to close its session before checking login status.
     */
    override fun onEventMainThread(event: Event) {
        if (ChatEventType.kTotalUnreadMsgCountUpdate == event.type) {
            showMessageCoinView(2, ChatManager.instance().unreadMsgCount)
        } else if (AccountEventType.kLoggedOut == event.type) {
            (ARouter.getInstance().build("/freetalk/service/call/manager").navigation() as? CallManagerService)?.closeSession()
            checkLoggingStatus()
        } else if (CheckUpdateManagerWrapper.EventType.kAppUpdateStatus == event.type || FunctionNotifyType.kUpdateNotifyStatus == event.type) {
            updateMyTabBadgeVisibility()
        } else if (VoicePlayer.EventType.kStartPlay == event.type) {
            val message: VoicePlayer.VoiceMessage? =
                event.data as VoicePlayer.VoiceMessage?
            val cacheFile = File(VoicePlayer.getPlayingMessageFilePath())
            if (cacheFile.exists()) {
                cacheFile.delete()
            }
            message?.run {
                JsonFiles.writeObject(this.toJson(), cacheFile, "GBK")
            }
        } else if (VoicePlayer.EventType.kStopPlay == event.type) {
            val cacheFile = File(VoicePlayer.getPlayingMessageFilePath())
            if (cacheFile.exists()) {
                cacheFile.delete()
            }
        } else if (BadgeMessageManager.EventType.kGainNewBadge == event.type) {
            // Queued through PopupManager; the popup only navigates, and its activity and dismiss
            // arguments are unused.
            PopupManager.instance().push(302) { activity, dismiss ->
                ARouter.getInstance().build("/common_badge/get_certification").navigation()
            }
        } else if (CouponMessageEventType.kGainNewCoupon == event.type) {
            // Choosing to use the coupon opens the coupon list; declining reports dismissal
            // through the dismiss callback.
            PopupManager.instance().push(302) { activity, dismiss ->
                val service = ARouter.getInstance().build("/pay/service/coupon/gain").navigation() as? CouponGainService
                service?.showCouponGainDialog(activity) { isUse ->
                    if (isUse) {
                        ARouter.getInstance().build("/pay/coupon/mycoupon").navigation()
                    } else {
                        dismiss.onDismiss()
                    }
                }
            }
        } else if (BaseEventType.DESTROY_ALL_ACTIVITIES == event.type) {
            finish()
        } else if (BaseEventType.DESTROY_WEB_ACTIVITY == event.type) {
            val url = event.data.toString()
            val realUrl = mCourseOrientGuideUrl ?: OnlineConfig.getInstance().getConfig(COURSE_ORIENT_GUIDE_CONFIG)
            if (!realUrl.isNullOrEmpty() && url.contains(realUrl)) {
                AppKeyValueStore.putBoolean(SHOW_COURSE_ORIENT_GUIDE + AccountImpl.getImpl().getUid(), false)
            }
        } else if (CallEventType.kSessionUpdate == event.type) {
            updateCallStatusView()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // A reused instance gets the new intent through the same handler as initData, then
        // re-checks login status.
        MainInit.handleIntent(this, intent)
        checkLoggingStatus()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result only when grantResults is non-empty.
        if (grantResults.isNotEmpty()) MonitorManager.onRequestPermissionsResult(
            requestCode,
            grantResults
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved only when set; onCreate reads it back as null otherwise.
        if (mCourseOrientGuideUrl != null) {
            outState.putString(STATE_COURSE_ORIENT_GUIDE_URL, mCourseOrientGuideUrl)
        }
    }

    /**
     * Request code, config key, saved-state key and key-value prefix; SHOW_COURSE_ORIENT_GUIDE is
     * joined with the user id to form a per-user key.
     */
    companion object {
        private const val SERVICER_LOGIN_REQUEST_CODE = 1
        private const val COURSE_ORIENT_GUIDE_CONFIG = "show_course_orient_guide"
        private const val STATE_COURSE_ORIENT_GUIDE_URL = "stateCourseOrientGuideUrl"
        private const val SHOW_COURSE_ORIENT_GUIDE = "showCourseOrientGuide"
    }
}

/*
 * Hosts the app's main screen as a TabActivity with four tabs: home, moments, message and my. Each
 * tab's content is a separate Activity, and the home and my Activities are chosen by whether the
 * user is a servicer or a customer. onCreate must first set up the TabHost in getViews, then add
 * the tabs in initViews, then attach click listeners in registerListeners. Dialogs for updates,
 * badges, coupons and notification permission are not shown directly; they are queued through
 * PopupListManager, which is attached in initData and detached in onDestroy. EventBus messages
 * drive the unread count, the update badge, the music indicator and the relogin check.
 */
package com.obvalia.main

import android.app.Activity
import android.app.TabActivity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TabHost
import android.widget.TextView
import cn.cydevex.ui.widget.AlertDlg
import cn.obvalia.moments.MomentsActivity
import cn.obvalia.talk.common.AppInstances
import cn.obvalia.talk.module.badge.BadgeActivity
import cn.obvalia.talk.module.classroom.classroom.ClassRoomActivity
import cn.obvalia.talk.module.classroom.dialog.ShareTeacherAfterClassDialog
import cn.obvalia.talk.module.homepage.filter.FilterManager
import cn.obvalia.talk.module.homepage.share.StudyDiaryShare
import cn.obvalia.talk.module.homepage.student.CustomerHomePageActivity
import cn.obvalia.talk.module.homepage.study.diary.StudyDiaryManager
import cn.obvalia.talk.module.homepage.teacher.ServicerHomePageActivity
import cn.obvalia.talk.module.message.MessageActivity
import cn.obvalia.talk.module.my.CustomerMyActivity
import cn.obvalia.talk.module.my.ServicerMyActivity
import cn.obvalia.talk.module.order.ShareStarEvent
import cn.obvalia.talk.utils.analytics.AnalyticsHelper
import cn.obvalia.talk.utils.app.IntentHandler
import cn.obvalia.talk.utils.app.SystemHandlerHook
import cn.obvalia.talk.utils.app.UpdateController
import cn.obvalia.talk.utils.app.UpdateManager
import cn.obvalia.talk.utils.app.UpdateNotifier
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.Account
import com.obvalia.account.AccountEvent
import com.obvalia.log.ClassRoomLogger
import com.obvalia.log.LogManager
import com.obvalia.module.badge.manager.BadgeManager
import com.obvalia.module.common.activity.ActivityContext
import com.obvalia.module.common.event.ActivityEvent
import com.obvalia.module.common.route.ShareActionParser
import com.obvalia.pay.coupon.dialog.NewCouponDialog
import com.obvalia.pay.coupon.manager.CouponManager
import com.obvalia.talk.baseui.base.BaseApp
import com.obvalia.talk.baseui.base.popuplist.PopupListManager
import com.obvalia.talk.baseui.utils.FeatureFlags
import com.obvalia.talk.baseui.utils.PreferenceUtils
import com.obvalia.talk.baseui.utils.RouteUtils
import com.obvalia.talk.baseui.utils.common.PermissionRequester
import com.obvalia.talk.baseui.utils.permission.NotificationPermissionHelper
import com.obvalia.talk.baseui.utils.voice.VoiceController
import com.obvalia.talk.baseui.utils.voice.VoicePlayer
import com.obvalia.talk.baseui.widgets.RedPointNumberView
import com.obvalia.talk.profile.account.AccountProfile
import com.obvalia.utils.AccountProvider
import com.obvalia.utils.EventMessage
import com.obvalia.utils.FileUtils
import com.obvalia.utils.Logger
import com.obvalia.utils.event.EventListener
import com.obvalia.utils.toast.ToastUtil
import de.greenrobot.event.EventBus
import lib.base.ResourceUtils
import lib.base.gray.GrayCallback
import lib.base.gray.GrayManager
import lib.base.launch.AppLaunchTracker
import lib.base.permission.PermissionManager
import lib.chat.im.core.ChatEventType
import java.io.File

@Route(name = "主界面MainActivity", path = "/main/main")
class MainActivity : TabActivity(), AccountProfile.ProfileUpdateListener, StudyDiaryShare.Listener, EventListener  {
    /**
     * Posted with a delay by checkoutToastPermission and removed in onDestroy. It queues the
     * notification permission request with PopupListManager, and the helper's boolean result is
     * inverted before it is passed to onPopupFinished.
     */
    private val notificationPermissionRunnable = Runnable {
        PopupListManager.getInstance().addPopup(2) { baseActivity, eventListener ->
            NotificationPermissionHelper.requestPermission(baseActivity) {
                eventListener.onPopupFinished(!it)
            }
        }
    }

    /**
     * Unread message counter on the message tab. It is looked up in initTabs and refreshed when
     * the total unread count changes.
     */
    private var vMessageCrumbNumber: RedPointNumberView? = null
    /**
     * Star counter whose drawable is set by the study diary callbacks and whose number is reset on
     * ShareStarEvent; every call on it is null-safe.
     */
    private var vAvailableStarCrumbNumber: RedPointNumberView? = null

    /**
     * Assigned in getViews. Later code dereferences it with !!, so getViews must run before
     * initTabs and registerListeners.
     */
    private var tabHosts: TabHost? = null

    /**
     * Indicator views returned by addTab. They take the click listeners and have their name colour
     * set by updateTabNameTextColor.
     */
    private var tabHomepage: View? = null

    private var tabMoments: View? = null

    private var tabMessage: View? = null

    private var tabMy: View? = null

    /**
     * Red dot on the my tab, shown only while UpdateController reports a new version.
     */
    private var mMyTabBadge: View? = null

    /**
     * Time of the last unconfirmed back press, in milliseconds, used for press-twice-to-exit. It
     * starts at 0, so the first press always shows the exit tip.
     */
    private var mLastBackPress: Long = 0
    /**
     * Preferences file named by kFirstOpenApp, which also serves as the key of the first-open flag
     * inside it.
     */
    private var mSharedPreference: SharedPreferences? = null

    /**
     * Music indicator in the my tab, shown between the voice start-play and stop-play events.
     */
    private var imvMusic: View? = null

    /**
     * Pins fontScale to 1.0 so the system font size never scales this screen's text. For example,
     * with a system scale of 1.3 the configuration is rewritten to 1.0 and pushed back through
     * updateConfiguration. Once it is 1.0, later calls skip the update.
     */
    override fun getResources(): Resources {
        val res = super.getResources()
        val config = res.configuration
        if (config.fontScale != 1.0f) {
            config.fontScale = 1.0f
            res.updateConfiguration(config, res.displayMetrics)
        }
        return res
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the servicer login request is handled: any result other than RESULT_OK closes the
        // main screen, and other request codes are ignored.
        if (kRequestCodeLoginForServicer == requestCode) {
            if (Activity.RESULT_OK != resultCode) {
                finish()
            }
        }
    }

    /**
     * 退出时调用退出逻辑
     */
    override fun onBackPressed() {
        // The after-class dialog gets the first chance to consume the back press. The exit logic
        // runs only if it declines.
        val processed = ShareTeacherAfterClassDialog.handleBackPress(
            this
        )
        if (processed) {
            return
        }
        // Worked example: a press at t=10000 shows the tip and stores 10000. A second press at
        // 12500 is 2500 ms later, under 3000, so filters are cleared and the activity finishes. A
        // press at 14000 instead is 4000 ms later, so it shows the tip again and restarts the
        // window.
        val now = System.currentTimeMillis()
        if (now - mLastBackPress < 3 * 1000) {
            FilterManager.clear()
            finish()
        } else {
            ToastUtil.show(getString(R.string.main_activity_exit_app_tips))
            mLastBackPress = now
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Reading resources runs getResources, which forces fontScale back to 1.0 before super
        // handles the new configuration.
        if (newConfig?.fontScale != 1f) {
            resources
        }
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // FeatureFlags is configured before super.onCreate, which is ahead of everything else in
        // startup.
        FeatureFlags.configure(
            this
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Registration lets onEventMainThread receive EventMessage posts; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this)
        // The static reference is read by checkLoggingStatus to tell whether a main screen exists,
        // and it is cleared in onDestroy.
        BaseApp.mainActivty = this

        UpdateController.getInstance().checkUpdate(UpdateManager.UpdateCheckFinishCallback { isSucc, isUpdating, newest, error ->
            var newest = newest
            // Nothing is shown unless the check succeeded and reports an update.
            if (!isSucc || !isUpdating) {
                return@UpdateCheckFinishCallback
            }
            // When the locally stored version info matches the newest in both version and type,
            // the dialog repeats only for "alert" or "force". For example, a stored "alertone" of
            // the same version sets newest to null, so no dialog is shown, while a stored "force"
            // keeps showing it.
            val appInfo = UpdateManager.VersionInfo.getLocal()
            if (null != appInfo && null != appInfo.version &&
                appInfo.version == newest!!.version && appInfo.type == newest!!.type
            ) {
                newest = if ("alert" == appInfo.type || "force" == appInfo.type) appInfo else null
            }
            // The dialog is queued only for a non-null newest whose type is "alert", "alertone" or
            // "force"; any other type is silent.
            if (!(null == newest ||
                        !("alert" == newest!!.type ||
                                "alertone" == newest!!.type || "force" == newest!!.type))
            ) {
                // When the popup's turn comes, OK starts a download of newest.url. Either button
                // then finishes the popup with true.
                PopupListManager.getInstance().addPopup(3) { baseActivity, eventListener ->
                    UpdateController.getInstance().showUpdateDialog(baseActivity,
                            newest,
                            object : AlertDlg.OnAlertDlgClickListener {
                                override fun onAlertDlgClicked(isOkClicked: Boolean) {
                                    if (isOkClicked) {
                                        UpdateController.getInstance().download(
                                            this@MainActivity,
                                            newest!!.url
                                        )
                                    }
                                    eventListener.onPopupFinished(true)
                                }
                            })
                }
            }
        })

        // Order matters: initData attaches PopupListManager and reads preferences, getViews sets
        // up tabHosts, initViews adds the tabs that registerListeners then wires up.
        initData()
        getViews()
        initViews()
        registerListeners()

        val intent = intent
        // Handles the launch intent once the tabs exist. Later intents arrive through onNewIntent.
        handleIntent(intent)

        checkLoggingStatus()

        // The new-coupon check runs only for non-servicer users. A found coupon comes back as a
        // kGainNewCoupon event.
        if (!BaseApp.isServicer()) {
            CouponManager.getInstance().checkNewCoupon()
        }

        checkoutToastPermission()
        PermissionManager.setup(this)

        val window = window
        // Launch is marked finished 100 ms after being posted to the decor view, which is after
        // the rest of onCreate has run.
        window.decorView.postDelayed({ AppLaunchTracker.setLaunchFinished(true) }, 100)

        hookSystemHandlerIfNecessary()
        StudyDiaryManager.getInstance().refresh()
        // The "optimize_log" gray result switches optimized logging on or off. A late result goes
        // through the same handler, and errors leave the logging setting unchanged.
        GrayManager.check("optimize_log", object : GrayCallback {
            override fun onLaterSuccess(grayKey: String, result: Boolean) {
                onSuccess(grayKey, result)
            }

            override fun onSuccess(grayKey: String, result: Boolean) {
                LogManager.instance().setOptimizeLogEnabled(result)
                ClassRoomLogger.info("optimizeLog", "optimize log result: $result")
            }

            override fun onError(grayKey: String) {

            }

            override fun onLaterError(grayKey: String) {

            }

        })
    }

    private fun getViews() {
        // TabActivity's host must be set up with the local activity manager before tabs whose
        // content is an Intent can be added.
        val tabHost = getTabHost()
        tabHosts = tabHost
        tabHost!!.setup(localActivityManager)
    }

    private fun homepageTabResId(): Int {
        return R.drawable.icon_tab_bar_homepage_selector
    }

    private fun momentsResId(): Int {
        return R.drawable.icon_tab_bar_moments_selector
    }

    private fun messageTabResId(): Int {
        return R.drawable.icon_tab_bar_message_selector
    }

    private fun myTabResId(): Int {
        return R.drawable.icon_tab_bar_my_selector
    }

    private fun setCurrentTabByTag(tag: String) {
        // Switches tabs by tag, then reconfigures FeatureFlags with the extra true argument.
        tabHosts?.setCurrentTabByTag(tag)
        FeatureFlags.configure(
            this,
            true
        )
    }

    /**
     * 增加一个tab，tabIconResId tab的图标资源id，tabName tab的名字，tabActivity tab对应的Activity
     *
     * @return 返回新增tab的控件
     */
    private fun addTab(
            tabIconResId: Int, tabName: String, tag: String,
            tabActivity: Class<*>
    ): View {
        // The inflated indicator shows the icon and name, and the tab's content launches
        // tabActivity inside the host. If tabHosts is null, no tab is added but the view is still
        // returned.
        val videoTab = View.inflate(this, R.layout.view_main_tab_item, null)
        val imvVideo: ImageView = videoTab.findViewById<View>(R.id.ivTabItem) as ImageView
        val tvName: TextView = videoTab.findViewById<View>(R.id.tvName) as TextView
        imvVideo.setImageResource(tabIconResId)
        tvName.text = tabName

        val intent = Intent(this, tabActivity)
        tabHosts?.addTab(tabHosts?.newTabSpec(tag)?.setIndicator(videoTab)?.setContent(
            intent
        ))
        return videoTab
    }

    /**
     * tab名字的颜色
     * tabId 选中的tab
     */
    private fun updateTabNameTextColor(tabId: String) {
        // Every tab name is first reset to the unselected colour, then only the matched tab is
        // recoloured. A tag outside the four constants leaves all names unselected.
        val notSelectedColor = ResourceUtils.getColor(
            this,
            R.color.text_color_bf
        )
        var tv: TextView? = tabHomepage?.findViewById(R.id.tvName)
        tv?.setTextColor(notSelectedColor)

        tv = tabMoments?.findViewById(R.id.tvName)
        tv?.setTextColor(notSelectedColor)

        tv = tabMessage?.findViewById(R.id.tvName)
        tv?.setTextColor(notSelectedColor)

        tv = tabMy?.findViewById(R.id.tvName)
        tv?.setTextColor(notSelectedColor)

        val selectedColor = ResourceUtils.getColor(
            this,
            R.color.main_tab_selected_text_color
        )
        when (tabId) {
            kTabMessage ->
                tv = tabMessage?.findViewById<View>(R.id.tvName) as TextView?
            kTabMoments ->
                tv = tabMoments?.findViewById<View>(R.id.tvName) as TextView?
            kTabMy ->
                tv = tabMy?.findViewById<View>(R.id.tvName) as TextView?
            kTabHomePage ->
                tv = tabHomepage?.findViewById<View>(R.id.tvName) as TextView?
            else ->
                tv = null
        }
        tv?.setTextColor(selectedColor)
    }

    private fun handleIntent(intent: Intent) {
        // IntentHandler sees the intent before the web URI extra is parsed.
        IntentHandler.handle(this, intent)
        handleUriFromWeb(intent)
    }

    private fun handleUriFromWeb(intent: Intent) {
        // The URI comes from a fixed string extra, and a null or empty value is skipped.
        val uri = intent.getStringExtra("NTeRQWvye18AkPd6G")
        if (!TextUtils.isEmpty(uri)) {
            ShareActionParser.handleUri(
                this, Uri.parse(uri)
            )
        }

        // Data is cleared on getIntent(), the activity's current intent. Without setIntent in
        // onNewIntent, that is not the intent passed in here.
        val newIntent = getIntent()
        newIntent?.data = null
    }

    private fun registerListeners() {
        StudyDiaryManager.getInstance().addListener(this)
        // Profile listeners are added by role, and onDestroy removes them under the same role
        // checks.
        if (BaseApp.isServicer()) {
            AppInstances.getServerAccountProfile()!!.addProfileUpdateListener(this)
        }
        if (BaseApp.isCustomer()) {
            AppInstances.getCustomerAccountProfile()!!.addProfileUpdateListener(this)
        }

        // Re-tapping the current home tab notifies the customer home page only; for servicers a
        // re-tap does nothing.
        tabHomepage?.setOnClickListener {
            if (kTabHomePage == tabHosts!!.currentTabTag) {
                if (BaseApp.isCustomer()) {
                    CustomerHomePageActivity.onTabReselected()
                }
            } else {
                setCurrentTabByTag(kTabHomePage)
            }
        }

        // The my tab always switches, even when already current, which reconfigures FeatureFlags
        // again.
        tabMy?.setOnClickListener {
            setCurrentTabByTag(kTabMy)
        }

        // Re-tapping moments notifies MomentsActivity; the message tab gets no click listener
        // here.
        tabMoments?.setOnClickListener {
            if (kTabMoments == tabHosts?.currentTabTag) {
                MomentsActivity.onTabReselected()
            } else {
                setCurrentTabByTag(kTabMoments)
            }
        }

        setOnTabChangedListener()
    }

    private fun setOnTabChangedListener() {
        // Each tab change reports analytics and recolours the tab names.
        tabHosts!!.setOnTabChangedListener { tabId ->
            reportEnterTab(tabId)
            updateTabNameTextColor(tabId)
        }
    }

    private fun initData() {
        // Must run before any addPopup call, since the popups queued in onCreate depend on this
        // attachment.
        PopupListManager.getInstance().attach(this)
        BaseApp.getInstance().initWhenEnterApp()
        mSharedPreference = getSharedPreferences(kFirstOpenApp, Context.MODE_PRIVATE)
        // Defaults to true when the key is absent, meaning a first launch.
        sIsFirstOpenApp = mSharedPreference!!.getBoolean(kFirstOpenApp, true)

        // Deletes any music file left from a previous session so the indicator state starts clean.
        val musicFile = File(VoicePlayer.getPlayingFilePath())
        if (musicFile.exists()) {
            musicFile.delete()
        }
    }

    private fun initTabs() {
        // The order of the addTab calls fixes the tab order: home, moments, message, my. Home is
        // the first and therefore current tab.
        tabHomepage = addTab(
            homepageTabResId(),
            getString(cn.obvalia.talk.R.string.home),
            kTabHomePage, (if (BaseApp.isServicer()) {
                ServicerHomePageActivity::class.java
            } else {
                CustomerHomePageActivity::class.java
            })
        )
        tabMoments = addTab(
            momentsResId(),
            getString(cn.obvalia.talk.R.string.moments_message_title),
            kTabMoments, MomentsActivity::class.java
        )
        tabMessage = addTab(
            messageTabResId(),
            getString(cn.obvalia.talk.R.string.message_activity_title),
            kTabMessage, MessageActivity::class.java
        )
        // The message badge is seeded with the current total unread count; later changes arrive as
        // events.
        vMessageCrumbNumber =
                tabMessage?.findViewById<View>(cn.obvalia.talk.R.id.vCrumbNumber) as RedPointNumberView?
        vMessageCrumbNumber?.setData(AppInstances.getChatManager().getTotalUnreadMsgCount())
        tabMy = addTab(
            myTabResId(),
            getString(R.string.my_activity_title),
            kTabMy, (if (BaseApp.isServicer()) {
                ServicerMyActivity::class.java
            } else {
                CustomerMyActivity::class.java
            })
        )
        // Badge and music views live inside the my tab's indicator layout.
        mMyTabBadge = tabMy?.findViewById(R.id.vCrumb)

        imvMusic = tabMy?.findViewById(R.id.imvMusic)

        (tabHomepage?.findViewById<View>(R.id.tvName) as TextView)
                .setTextColor(
                    ResourceUtils.getColor(
        this,
        R.color.main_tab_selected_text_color
        )
        )

        // The change listener is attached later, so the initial home tab is reported here, just as
        // its name is coloured directly above.
        reportEnterTab(kTabHomePage)
    }

    private fun initViews() {
        initTabs()
        updateMyTabBadgeVisibility()

        // The first-open flag is persisted as false only for non-servicers. sIsFirstOpenApp itself
        // stays true for the rest of this process.
        if (sIsFirstOpenApp && !BaseApp.isServicer()) {
            val editor = mSharedPreference?.edit()?.putBoolean(kFirstOpenApp, false)
            editor?.apply()
        }
    }

    private fun reportEnterTab(tabId: String) {
        Logger.d("tabId: $tabId")
        // The home tab's event name depends on role. An unknown tag is only logged, with no event
        // reported.
        if (kTabHomePage == tabId) {
            if (BaseApp.isServicer()) {
                AnalyticsHelper.reportEvent(this, "teacher_homepage", "页面进入")
            } else {
                AnalyticsHelper.reportEvent(this, "teacher_tab", "页面进入")
            }
        } else if (kTabMessage == tabId) {
            AnalyticsHelper.reportEvent(this, "message_tab", "页面进入")
        } else if (kTabMy == tabId) {
            AnalyticsHelper.reportEvent(this, "my_tab", "页面进入")
        } else if (kTabMoments == tabId) {
            AnalyticsHelper.reportEvent(this, "FriendCircle", "页面进入")
        }
    }

    private fun updateMyTabBadgeVisibility() {
        // Visibility follows hasNewVersion alone. It is called from initViews and on update status
        // events.
        val isBadgeVisible = UpdateController.getInstance().hasNewVersion()
        mMyTabBadge?.visibility = if (isBadgeVisible) View.VISIBLE else View.GONE
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // PermissionRequester always receives the results. PermissionManager is skipped when
        // grantResults is empty, which Android delivers when a request is interrupted.
        PermissionRequester.onRequestPermissionsResult(permissions, grantResults)
        if (grantResults.isNotEmpty()) {
            PermissionManager.onRequestPermissionsResult(requestCode, grantResults)
        }
    }

    override fun onDestroy() {
        super.onDestroy()


        // Cancels the pending notification permission popup if the activity dies within the delay.
        tabHomepage?.removeCallbacks(notificationPermissionRunnable)

        // Undoes the onCreate registrations: static reference, popup attachment, EventBus, app
        // state and voice playback.
        BaseApp.mainActivty = null
        PopupListManager.getInstance().detach()
        EventBus.getDefault().unregister(this)
        BaseApp.getInstance().clearWhenExitApp()
        StudyDiaryManager.getInstance().removeListener(this)
        VoiceController.getInstance().release()

        if (BaseApp.isServicer()) {
            AppInstances.getServerAccountProfile()!!.removeProfileUpdateListener(this)
        }

        if (BaseApp.isCustomer()) {
            AppInstances.getCustomerAccountProfile()!!.removeProfileUpdateListener(this)
        }
    }

    /**
     * The greenrobot EventBus naming convention delivers these on the main thread. Each branch
     * matches one event type, and unknown types are ignored.
     */
    fun onEventMainThread(event: EventMessage) {
        if (ChatEventType.kTotalUnreadMsgCountUpdate == event.eventType) {
            vMessageCrumbNumber?.setData(AppInstances.getChatManager().getTotalUnreadMsgCount())
        } else if (AccountEvent.kLoggedOut == event.eventType) {
            // An active call is ended before the relogin check runs.
            if (null != AppInstances.getCallManager().getCurrentCall()) {
                AppInstances.getCallManager().endCall(AppInstances.getCallManager().getCurrentCall())
            }

            checkLoggingStatus()
        } else if (UpdateController.UpdateEventType.kAppUpdateStatus == event.eventType ||
            UpdateNotifier.NotifyEventType.kUpdateNotifyStatus == event.eventType) {
            updateMyTabBadgeVisibility()
        } else if (VoicePlayer.VoicePlayEventType.kStartPlay == event.eventType) {
            // Replaces the playing file with the new content, written as GBK when info is present,
            // then shows the music indicator.
            val info = event.data as VoicePlayer.PlayInfo?

            val musicFile = File(VoicePlayer.getPlayingFilePath())
            if (musicFile.exists()) {
                musicFile.delete()
            }

            if (null != info) {
                FileUtils.writeString(info.getContent(), musicFile, "GBK")
            }

            imvMusic!!.visibility = View.VISIBLE
        } else if (VoicePlayer.VoicePlayEventType.kStopPlay == event.eventType) {
            // Stopping deletes the same file and hides the indicator.
            val musicFile = File(VoicePlayer.getPlayingFilePath())
            if (musicFile.exists()) {
                musicFile.delete()
            }

            imvMusic!!.visibility = View.GONE
        } else if (BadgeManager.BadgeEventType.kGainNewBadge == event.eventType) {
            // While a classroom is the current activity, new badges get no popup.
            if (null == ActivityContext.getCurrentActivity() || ActivityContext.getCurrentActivity() !is ClassRoomActivity) {
                PopupListManager.getInstance().addPopup(9) { baseActivity, eventListener ->
                    BadgeActivity.start(baseActivity)
                    eventListener.onPopupFinished(false)
                }
            }
        } else if (CouponManager.CouponEventType.kGainNewCoupon == event.eventType) {
            // Accepting the coupon dialog opens the coupon list and finishes the popup with false;
            // dismissing it finishes with true.
            PopupListManager.getInstance().addPopup(9) { baseActivity, eventListener ->
                NewCouponDialog.show(baseActivity) {
                    if (it) {
                        ARouter.getInstance().build("/pay/coupon/mycoupon").navigation()
                        eventListener.onPopupFinished(false)
                    } else {
                        eventListener.onPopupFinished(true)
                    }
                }
            }
        } else if (ShareStarEvent.kShareStar == event.eventType) {
            vAvailableStarCrumbNumber?.setData(0)
        } else if (ActivityEvent.DESTROY_ALL_ACTIVITIES == event.eventType) {
            // Posted by checkLoggingStatus on relogin, so this activity finishes itself too.
            finish()
        }
    }

    private fun checkoutToastPermission() {
        // Queued only when supportAndroid8 is true, 2 seconds after onCreate.
        if (BaseApp.getInstance().supportAndroid8()) {
            tabHomepage?.postDelayed(notificationPermissionRunnable, 2000)
        }
    }

    /**
     * 账号需要重新登录时，退出登录并跳转到登录界面
     */
    private fun checkLoggingStatus() {
        // The cast throws if the provider returns something other than Account. Nothing happens
        // unless needRelogin is true.
        val accountManager = AccountProvider.getAccount() as Account
        if (accountManager.needRelogin()) {
            accountManager.logout()
            // After logout, the screens are closed and login opened only if the main page was
            // marked visible or no main activity exists. Otherwise logout happens with no
            // redirect.
            if (PreferenceUtils.isMainPageVisible() || null == BaseApp.mainActivty) {
                EventBus.getDefault().post(
                    EventMessage(
                        ActivityEvent.DESTROY_ALL_ACTIVITIES
                    )
                )
                // The login route is opened with clear-top and new-task flags, and the relogin tip
                // is passed as "tips".
                ARouter.getInstance().build(RouteUtils.getLoginRoute()).withFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                ).withString("tips", accountManager.getReloginTips())
                    .navigation()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Intent handling and the relogin check repeat for each intent delivered to this running
        // instance.
        handleIntent(intent)

        checkLoggingStatus()
    }

    override fun onProfileUpdate() {
        // Profile updates matter only for customers, who may be sent to the tag page.
        if (BaseApp.isCustomer()) {
            showIndividualTagPage()
        }
    }

    private fun showIndividualTagPage() {
        val customer = AppInstances.getCustomerAccountProfile()
        // With no tags, the tag page opens once, guarded by "has_show_individual_tag". With tags,
        // the flag is set anyway, so the page never opens later even if all tags are removed.
        if (customer.getIndividualTags().size < 1) {
            if (!AppInstances.getPreferences().getBoolean(
                    "has_show_individual_tag", false
                )) {
                ARouter.getInstance().build("/teacher_setting/setting/custom/tags/show").navigation()
                AppInstances.getPreferences().edit().putBoolean(
                        "has_show_individual_tag", true
                    ).apply()
            }
        } else {
            AppInstances.getPreferences().edit().putBoolean(
                    "has_show_individual_tag", true
                ).apply()
        }
    }

    override fun onResume() {
        super.onResume()
        // PopupListManager is resumed before anything else is checked.
        PopupListManager.getInstance().onResume()

        // The bottom mask shows the eye-protection colour when that preference is on and is
        // transparent otherwise.
        if (AppInstances.getPreferences().getBoolean(
                "open_eye_protection", false
            )) {
            findViewById<View>(R.id.view_bottom_mask).setBackgroundResource(
                cn.obvalia.talk.R.color.eye_protection_color
            )
        } else {
            findViewById<View>(R.id.view_bottom_mask).setBackgroundResource(
                cn.obvalia.talk.R.color.transparent
            )
        }


        // Marking the page visible before checkLoggingStatus lets a relogin redirect proceed from
        // here.
        PreferenceUtils.setMainPageVisible(true)
        checkLoggingStatus()

        if (!BaseApp.isServicer()) {
            // Non-servicers get a pending new badge queued as a popup on each resume while
            // hasNewBadge is true.
            if (BadgeManager.getInstance().hasNewBadge()) {
                PopupListManager.getInstance().addPopup(9) { baseActivity, eventListener ->
                    BadgeActivity.start(baseActivity)
                    eventListener.onPopupFinished(false)
                }
            }
        }
    }

    /**
     * Android 9 及以下且配置开启时，hook 系统 Handler
     */
    private fun hookSystemHandlerIfNecessary() {
        // The flag is true when SDK_INT is at or below P.
        var deviceVersionMoreThanPie = false
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            deviceVersionMoreThanPie = true
        }
        // The hook is installed only when app config enables it and the flag is set, and hook
        // errors are logged. Otherwise only a log line is written.
        if (AppInstances.getAppConfig().isHookHandlerEnabled()
            && deviceVersionMoreThanPie
        ) {
            SystemHandlerHook.hook(object : SystemHandlerHook.ErrorCallback {
                override fun error(throwable: Throwable?) {
                    ClassRoomLogger.error(
                        "CatchedException",
                        if (throwable == null) "error occurred" else throwable.message
                    )
                }
            })
        } else {
            Log.i("handler", "cancel hook handler")
        }
    }


    companion object {
        /**
         * Used as both the preferences file name and the key inside it.
         */
        private const val kFirstOpenApp = "first_open_rendavel"

        /**
         * Tab tags are passed to TabHost and compared in the click and change listeners and in
         * reportEnterTab.
         */
        private const val kTabHomePage = "tab_home_page"
        private const val kTabMessage = "tab_message"
        private const val kTabMoments = "tab_moments"
        private const val kTabMy = "tab_my"

        var sIsFirstOpenApp = false

        /**
         * The request code checked in onActivityResult.
         */
        private const val kRequestCodeLoginForServicer = 1
    }


    override fun onStudyDiaryWeeklyShare(
        buttonText: String,
        needShare: Boolean,
        coinCount: Int,
        extra: String?,
        color: String?
    ) {
        // A weekly share that needs sharing shows the small star coin drawable on the star
        // counter; otherwise the drawable is cleared.
        if (needShare) {
            vAvailableStarCrumbNumber?.setDrawable(ResourceUtils.getDrawable(this,
                R.drawable.star_coin_small))
        } else {
            vAvailableStarCrumbNumber?.setDrawable(null)
        }
    }

    override fun onStudyDiaryWeeklyShareFailed(message: String?) {
        // A failed share lookup clears the star drawable just as needShare=false does.
        vAvailableStarCrumbNumber?.setDrawable(null)
    }
}

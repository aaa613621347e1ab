/*
 * Serves as the base for the app's screens. onCreate runs a fixed setup: status bar immersion, a
 * back callback, the layout, then initData, then the view hooks in a set order, and the screen
 * finishes early if initData fails. Every getResources call reapplies AutoSize density conversion
 * and forces font scale back to 1. Back presses go from the dispatcher callback into
 * onBackPressed, and a flag plus toggling the callback stop each path from handling the same press
 * twice. The companion keeps weak references to the front activity, set in onResume and cleared in
 * onPause.
 */
package com.obvalia.baselogic.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.CookieManager
import android.widget.AdapterView
import androidx.activity.OnBackPressedCallback
import androidx.annotation.CallSuper
import androidx.fragment.app.FragmentActivity
import cn.cydevex.ui.Clearable
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.Account
import com.obvalia.baselogic.FontHelper
import com.obvalia.baselogic.FontScaleController
import com.obvalia.baselogic.arse.InterStudentHelper
import com.obvalia.baselogic.base.AccountHelper
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.base.BaseAppHelper
import com.obvalia.baselogic.constants.BaseEventType
import com.obvalia.baselogic.constants.BaseSPConstants
import com.obvalia.baselogic.constants.DialogBackPressedHandler
import com.obvalia.baselogic.feedback.FloatingFeedbackManager
import com.obvalia.baselogic.feedback.FloatingFeedbackViewSupport
import com.obvalia.baselogic.fragment.DefaultFragmentTransactor
import com.obvalia.baselogic.fragment.FragmentTransactor
import com.obvalia.baselogic.fragment.FragmentTransactorOwner
import com.obvalia.baselogic.popup.popuplist.PopupManager
import com.obvalia.baselogic.screenshot.Observe
import com.obvalia.baselogic.screenshot.ScreenShotObserver
import com.obvalia.baselogic.share.SocialShareManager
import com.obvalia.baselogic.utils.BackNavigation
import com.obvalia.baselogic.utils.PrivacyHelper
import com.obvalia.baselogic.utils.permission.PermissionUtil
import com.obvalia.log.Param
import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.service.PushService
import com.obvalia.talk.baseui.dialog.EyeProtectionDlg
import com.obvalia.talk.baseui.utils.ImmersionUtil
import com.obvalia.talk.baseui.widgets.NavigationBar
import com.obvalia.talk.baseui.widgets.NavigationBarNew
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.Event
import com.obvalia.utils.LogEx
import com.obvalia.utils.autosize.RendaVelAdapt
import com.obvalia.utils.permission.PermissionHelper
import de.greenrobot.event.EventBus
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import java.lang.ref.WeakReference
import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.internal.CancelAdapt
import me.jessyan.autosize.internal.CustomAdapt

abstract class RendaVelBaseActivity : FragmentActivity(),
    FontScaleController, Observe, RendaVelAdapt, FragmentTransactorOwner,
    FloatingFeedbackViewSupport {

    companion object {
        var sLongSelectPictureTag: Long = 0
        /**
         * Weak references, so a finished activity is not kept alive by these static fields.
         */
        private var sFrontActivity: WeakReference<Activity?> = WeakReference(null)
        private var sLastFrontActivity: WeakReference<Activity?> = WeakReference(null)

        fun getFrontActivity(): Activity? {
            val activity = sFrontActivity.get()
            LogEx.log("get frontActivity : ${activity?.localClassName ?: "null"}")
            return activity
        }

        /**
         * The previous front reference moves to sLastFrontActivity before it is replaced.
         */
        private fun setFrontActivity(activity: Activity?) {
            LogEx.log("set frontActivity : ${activity?.localClassName ?: "null"}")
            sLastFrontActivity = sFrontActivity
            sFrontActivity = WeakReference(activity)
        }

        fun isDestroy(act: Activity?): Boolean {
            // Null counts as destroyed. RendaVelBaseActivity checks isDestroy, which covers
            // finishing or destroyed. Other activities are checked only with isFinishing.
            return act == null || (act as? com.obvalia.baselogic.activity.RendaVelBaseActivity)?.isDestroy ?: act.isFinishing
        }

        /**
         * Walks the tree depth first and removes drawable callbacks from backgrounds. It also
         * clears any adapter or view that implements Clearable. A null root returns at once;
         * onDestroy calls this with mRootView.
         */
        fun cleanView(rootView: View?) {
            if (rootView == null) {
                return
            }

            if (rootView.background != null) {
                rootView.background.callback = null
            }

            if (rootView is ViewGroup) {
                val childCount = rootView.childCount
                for (i in 0 until childCount) {
                    val child = rootView.getChildAt(i)
                    cleanView(child)
                }
            }

            // An AdapterView is also a ViewGroup, so its children have already been walked before
            // its adapter is cleared.
            if (rootView is AdapterView<*>) {
                val adapter = rootView.adapter
                if (adapter is Clearable) {
                    (adapter as? Clearable)?.clear()
                }
            }

            if (rootView is Clearable) {
                (rootView as? Clearable)?.clear()
            }
        }
    }

    /**
     * True only while the callback below is running onBackPressed, so onBackPressed skips a second
     * onBackNavigationRequested check.
     */
    private var dispatchingLegacyBack = false
    /**
     * Registered in onCreateActivity. If onBackNavigationRequested consumes the press it stops
     * there; otherwise it falls through to the legacy onBackPressed path.
     */
    private val legacyBackBridgeCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (onBackNavigationRequested()) {
                return
            }
            dispatchingLegacyBack = true
            try {
                onBackPressed()
            } finally {
                dispatchingLegacyBack = false
            }
        }
    }

    protected var usePad = false
    /**
     * Set true in onResume and false in onPause.
     */
    protected var bIsForeGround = true
        private set
    /**
     * Points to this only after initData succeeds; cleared in onDestroy.
     */
    protected var activity: com.obvalia.baselogic.activity.RendaVelBaseActivity? = null
        private set
    /**
     * Only the monitorKeyboard listener writes this, and only when the state changes.
     */
    protected var mIsKeyboardShowing = false
    protected var mFragmentTransactor: FragmentTransactor? = null

    protected var mNavBar: com.obvalia.talk.baseui.widgets.NavigationBar? = null
    protected var mNavBarNew: com.obvalia.talk.baseui.widgets.NavigationBarNew? = null

    protected var mRootView: ViewGroup? = null

    open fun supportCustomFont(): Boolean {
        return true
    }

    /**
     * AutoSize adapts on width in portrait and on height in landscape.
     */
    open fun checkIsBaseOnWidth(): Boolean {
        return !isScreenLandscape()
    }

    /**
     * The screen height is read once here and captured by the listener. The keyboard counts as
     * shown when the visible frame is more than 200 px shorter. For example, height 2340 and
     * visible 1500 gives 840 > 200, so it is shown.
     */
    private fun monitorKeyboard() {
        val decorView = window.decorView
        val screenHeight = if (isScreenLandscape()) {
            com.obvalia.utils.AndroidPlatformUtil.getLandscapeScreenHeight(this)
        } else {
            com.obvalia.utils.AndroidPlatformUtil.getPortraitScreenHeight(this)
        }
        decorView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // A height of 0 disables detection.
                if (screenHeight != 0) {
                    val r = Rect()
                    decorView.getWindowVisibleDisplayFrame(r)
                    val visibleHeight = r.height()
                    val isKeyboardShowing = screenHeight - visibleHeight > 200
                    if (mIsKeyboardShowing != isKeyboardShowing) {
                        mIsKeyboardShowing = isKeyboardShowing
                        onKeyboardStateChange(mIsKeyboardShowing)
                    }
                }
            }
        })
    }

    /**
     * Forces fontScale to 1 so the system font size setting does not change text size. Returns
     * early when it is already 1 to skip updateConfiguration.
     */
    private fun resetFontScale(res: Resources) {
        if (res.configuration.fontScale == 1f) {
            return
        }
        res.configuration.fontScale = 1f
        res.updateConfiguration(res.configuration, res.displayMetrics)
    }

    /**
     * Runs before onCreate, so a supportCustomFont override must not rely on state set in
     * onCreate. ViewPump wrapping needs font utils to be initialised.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(
            if (newBase != null && FontHelper.getFontUtilsInitialed() && supportCustomFont()) {
                ViewPumpContextWrapper.wrap(newBase)
            } else {
                newBase
            }
        )
    }

    /**
     * Runs on every resources access. CancelAdapt screens, or a stopped AutoSize config, get
     * density conversion cancelled. A CustomAdapt screen uses its own settings. Any other screen
     * converts against getBaseSizeInDP on the axis chosen by checkIsBaseOnWidth. Font scale is
     * reset in each case.
     */
    override fun getResources(): Resources {
        val res: Resources = super.getResources()
        if (this is CancelAdapt || AutoSizeConfig.getInstance().isStop) {
            AutoSizeCompat.cancelAdapt(res)
            resetFontScale(res)
            return res
        }

        if (this is CustomAdapt) {
            (this as? CustomAdapt)?.let { AutoSizeCompat.autoConvertDensityOfCustomAdapt(res, it) }
        } else {
            AutoSizeCompat.autoConvertDensity(res, getBaseSizeInDP(), checkIsBaseOnWidth())
        }
        resetFontScale(res)
        return res
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Reading resources reapplies the density conversion and the font scale reset before super
        // handles the new configuration.
        if (newConfig.fontScale != 1.0f) {
            resources
        }
        super.onConfigurationChanged(newConfig)
    }

    /**
     * super.onCreate is called inside onCreateActivity, so the lint warning is suppressed here.
     */
    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        onCreateActivity(savedInstanceState, false) {}
    }

    /**
     * 创建页面，supportDataBinding 为 true 时由 dataBinding 设置布局
     */
    protected open fun onCreateActivity(
        savedInstanceState: Bundle?,
        supportDataBinding: Boolean,
        dataBinding: () -> Unit
    ) {
        // Must run before setContentView and the view hooks.
        super.onCreate(savedInstanceState)
        //沉浸式
        ImmersionUtil.setImmersion(this, showBlackStatusBar(), hideStatusBar())

        // Tied to this lifecycle owner, so the dispatcher drops the callback on destroy.
        onBackPressedDispatcher.addCallback(this, legacyBackBridgeCallback)

        // With data binding the lambda must set the content view, and getLayoutResId is ignored. A
        // layout id of 0 sets no content view.
        if (supportDataBinding) {
            dataBinding()
        } else if (getLayoutResId() != 0) {
            setContentView(getLayoutResId())
        }

        // On failure none of the later steps run: no EventBus registration, no view hooks, and
        // activity stays null.
        if (!initData()) {
            finish()
            return
        }

        if (needMonitorKeyboard()) {
            monitorKeyboard()
        }
        // Order matters: base views are found and wired before subclass views are fetched, then
        // initialised, then given listeners.
        activity = this
        // Lets onEventMainThread receive bus events.
        EventBus.getDefault().register(this)
        getBaseViews()
        initBaseViews()
        getViews()
        initViews()
        registerListeners()
    }

    @CallSuper
    open fun supportScreenShot(): Boolean {
        return !InterStudentHelper.isInterStudent() && !PrivacyHelper.shouldShowPrivacyPolicy()
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        val param = Param()
        param.put("method", "onResume")
        // Opens this route with the lifecycle method name; onPause sends the same route with
        // "onPause".
        RouterConstants.openUrl(this, "/sdk_init/init/umeng", param)

        bIsForeGround = true
        setFrontActivity(this)

        // 在护眼模式中，创建护眼图层
        if (BaseSPConstants.getIsEyeProtectionOpen()) {
            EyeProtectionDlg.show(this)
        } else {
            EyeProtectionDlg.hide(this)
        }

        if (supportScreenShot()) {
            // Started on each qualifying resume; onPause always stops it.
            ScreenShotObserver.startObserve(this, this)
        }
        BaseSPConstants.setIsAppForeGround(true)
        PopupManager.instance().pop()
    }

    @CallSuper
    override fun onDestroy() {
        // mRootView is null unless the layout has a rootView ViewGroup, and then cleanView does
        // nothing.
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        cleanView(mRootView)
        activity = null
        System.gc()
    }

    @CallSuper
    override fun onPause() {
        super.onPause()
        bIsForeGround = false
        ScreenShotObserver.stopObserve()
        val param = Param()
        param.put("method", "onPause")
        RouterConstants.openUrl(this, "/sdk_init/init/umeng", param)
        BaseSPConstants.setIsAppForeGround(false)

        // Cleared only if this is still the front activity, so another activity that has already
        // set itself is not overwritten.
        if (getFrontActivity() === this) {
            setFrontActivity(null)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes results on to the share manager so share flows can finish.
        SocialShareManager.getInstance().onActivityResult(this, requestCode, resultCode, data)
    }

    /**
     * True when finishing or already destroyed; used by the companion isDestroy.
     */
    protected val isDestroy: Boolean
        @SuppressLint("ObsoleteSdkInt")
        get() {
            if (isFinishing) {
                return true
            }
            return isDestroyed
        }

    /**
     * 获取界面布局ID
     * @return
     */
    protected abstract fun getLayoutResId(): Int

    /**
     * 获取基础View，布局设置完成后调用
     */
    @CallSuper
    protected open fun getBaseViews() {
        // The navBar id may belong to either bar type, and only the matching field is set.
        findViewById<View>(R.id.navBar)?.let {
            if (it is com.obvalia.talk.baseui.widgets.NavigationBar) {
                mNavBar = it
            }
            if (it is com.obvalia.talk.baseui.widgets.NavigationBarNew) {
                mNavBarNew = it
            }
        }

        // The check `is ViewGroup?` also passes for null, so mRootView becomes null when the id is
        // missing.
        findViewById<View>(R.id.rootView).let {
            if (it is ViewGroup?) {
                mRootView = it
            }
        }
    }

    /**
     * 初始化基础View
     */
    @CallSuper
    protected open fun initBaseViews() {
        // The back view gets a handler only when back is enabled. It hides the keyboard, then
        // dispatches back navigation.
        mNavBar?.let {
            if (it.isBackEnabled()) {
                it.backView.setOnClickListener { v ->
                    AndroidPlatformUtil.hideSoftInput(this)
                    BackNavigation.dispatch(this)
                }
            }

            it.setOnRightViewClickListener { view ->
                onNavBarRightViewClick()
            }
        }

        // On the new bar, back is always wired, and both the right image and the right text call
        // onNavBarRightViewClick.
        mNavBarNew?.let {
            it.setBackViewClickListener {
                AndroidPlatformUtil.hideSoftInput(this)
                BackNavigation.dispatch(this)
            }
            it.setOnRightImageClick { onNavBarRightViewClick() }
            it.setOnRightTextClick { onNavBarRightViewClick() }
        }
    }

    /**
     * 获取页面的View
     */
    protected abstract fun getViews()

    /**
     * 初始化页面View
     */
    protected abstract fun initViews()

    /**
     * 注册监听，包括注册广播
     */
    protected abstract fun registerListeners()

    /**
     * 设置页面的数据，解析传进来的参数，如果解析出现异常返回false
     * @return
     */
    protected abstract fun initData(): Boolean

    protected open fun onNavBarRightViewClick() {

    }

    @CallSuper
    open fun onKeyboardStateChange(isShow: Boolean) {

    }

    /**
     * False by default, so no layout listener is installed.
     */
    protected open fun needMonitorKeyboard(): Boolean {
        return false
    }

    /**
     * Design size in dp: the width in portrait or the height in landscape, per checkIsBaseOnWidth.
     */
    open fun getBaseSizeInDP(): Float {
        return 375f
    }

    /**
     * Created lazily once and then reused.
     */
    override fun getFragmentTransactor(): FragmentTransactor? {
        if (mFragmentTransactor == null) {
            mFragmentTransactor = DefaultFragmentTransactor(this)
        }
        return mFragmentTransactor
    }

    open fun isScreenLandscape(): Boolean {
        // Uses super.getResources so the overridden getResources, which calls this through
        // checkIsBaseOnWidth, does not recurse or apply conversion.
        return super.getResources().configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    override fun onScreenShot(path: String?, generateSuffix: String, qrCodeUrl: String) {
        // Opens the screenshot page only for a non-empty path in standard release builds.
        if (!TextUtils.isEmpty(path) && BaseApp.isStandardRelease()) {
            val router = ARouter.getInstance()
                .build("/app_common/activity/screen/shot")
            router.withString("filepath", path)
            router.withString("generate_suffix", generateSuffix)
            router.withString("qrCodeUrl",qrCodeUrl)
            router.navigation()
        }
    }

    protected open fun showBlackStatusBar():Boolean {
        return true
    }

    protected open fun hideStatusBar():Boolean {
        return false
    }
    override fun supportFloatingFeedbackView(): Boolean {
        return true
    }

    /**
     * 设置本页面是否显示浮标
     */
    fun setFloatingFeedbackViewEnabled(enabled : Boolean) {
        FloatingFeedbackManager.onFloatingFeedbackViewEnabledChanged(this,enabled)
    }

    @SuppressLint("ObsoleteSdkInt")
    @CallSuper
    override fun onStop() {
        super.onStop()
        // Writes pending WebView cookies to storage once the screen is no longer visible.
        CookieManager.getInstance().flush()
    }

    open fun onEventMainThread(event: Event) {
        // checkLoggingStatus posts this event, and every registered instance then finishes.
        if (BaseEventType.DESTROY_ALL_ACTIVITIES == event.type) {
            finish()
        }
    }

    /**
     * Acts only when login is needed, the privacy policy is not pending, and the account is a
     * guest. It clears logout info first. If the app is in the foreground or has no current
     * activity, a parent build closes all screens and opens the guide page in a new cleared task
     * with the logout message. Other builds start login instead. Push token registration runs in
     * every case that passes the first check.
     */
    protected open fun checkLoggingStatus() {
        val account: Account = AccountHelper.getAccount()
        if (!needLogin() ||
            PrivacyHelper.shouldShowPrivacyPolicy() ||
            !account.isGuest()
        ) {
            return
        }

        account.clearLogoutInfo()
        if (BaseSPConstants.getIsAppForeGround() ||
            BaseApp.currentActivity == null
        ) {
            if (BaseApp.isParentBuild()) {
                EventBus.getDefault().post(Event(BaseEventType.DESTROY_ALL_ACTIVITIES))
                val router = ARouter.getInstance()
                    .build(BaseAppHelper.getGuideRoutePath()).withFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    )
                    .withString("tips", account.getLogoutMessage())
                router.navigation()
            } else {
                BaseAppHelper.startLogin(this, true);
            }
        }

        // The cast yields null when the route does not resolve to a PushService, and then
        // registration is skipped.
        val service = ARouter.getInstance()
            .build("/app_common/service/push").navigation() as? PushService
        service?.registerPushToken()
    }

    protected open fun needLogin(): Boolean {
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results go to both permission helpers.
        PermissionHelper.getInstance().onRequestPermissionsResult(permissions, grantResults)
        PermissionUtil.permissionRequestResult(permissions, grantResults, requestCode)
    }

    /**
     * Return true to consume a back press before the default handling runs.
     */
    protected open fun onBackNavigationRequested(): Boolean = false

    override fun onBackPressed() {
        // Reached from the callback with the flag set, so the hook is not asked again. A direct
        // call still asks the hook first.
        if (dispatchingLegacyBack || !onBackNavigationRequested()) {
            // When this activity's parent is the app's current activity, back is handed to the
            // parent instead.
            if (this.parent == BaseApp.currentActivity && null != BaseApp.currentActivity) {
                BackNavigation.dispatch(this.parent)
            } else {
                // If no dialog consumes the press, the callback is disabled around
                // super.onBackPressed so the dispatcher does not route the press back into it. The
                // finally block re-enables it even if super throws.
                if (!DialogBackPressedHandler.onBackPressed(this)) {
                    legacyBackBridgeCallback.isEnabled = false
                    try {
                        super.onBackPressed()
                    } finally {
                        legacyBackBridgeCallback.isEnabled = true
                    }
                }
            }
        }
    }
}

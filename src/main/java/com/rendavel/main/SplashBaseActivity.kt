/*
 * Runs the splash screen. It waits for privacy consent if needed, then sets up the splash ad
 * manager with a data provider chosen by app type. Guests are sent on after a short delay; other
 * users get an ad view whose skip, timeout and click callbacks lead to jumpToMain. jumpToMain
 * passes the web URI resolved from the intent to the next screen and then finishes. The
 * bIsSplashActionClick flag is shared by these callbacks: once an ad route opens, skips are
 * ignored and the next onResume moves on.
 */
package com.rendavel.main

import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.main.databinding.ActivityJuniorSplashBinding
import com.rendavel.main.splash.NewSplashHttpProvider
import com.rendavel.main.splash.PriorSplashHttpProvider
import com.rendavel.main.splash.SplashAdvertiseManager
import com.rendavel.main.splash.SplashAdvertiseView
import com.rendavel.main.splash.SplashEntryIntentResolver
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.baselogic.arse.InterStudentHelper
import com.obvalia.baselogic.base.AccountHelper
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.base.BaseAppHelper
import com.obvalia.baselogic.constants.BaseSPConstants
import com.obvalia.baselogic.dialog.UserPrivacyOperation
import com.obvalia.baselogic.utils.PrivacyHelper
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.service.ShanYanService
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.AppInstanceHelper
import com.obvalia.utils.storage.AppKeyValueStore

open class SplashBaseActivity : BaseBindingActivity<RendaVelViewModel, ActivityJuniorSplashBinding>(),
    SplashAdvertiseView.SplashViewListener {

    /**
     * Stays null for guests and whenever the inflate chain yields nothing, so every use goes
     * through a safe call.
     */
    private var splashView: SplashAdvertiseView? = null
    /**
     * Passed to the main route as the "uri" extra, or stored in the key-value store for guests;
     * null when the intent resolves to nothing.
     */
    private var mUriFromWeb: Uri? = null
    /**
     * Only ever set to true here; nothing in this class clears it.
     */
    private var bIsSplashActionClick = false

    /**
     * Subclasses return their app-link schemes, which the intent resolver uses; the default
     * matches none.
     */
    protected open fun getAppLinkSchemes(): Set<String> = emptySet()

    private fun handleWebMessage() {
        // Positive selects the group-based provider, zero the URL-based one, and -1 leaves the
        // manager uninitialised. The new-splash check comes first, so it wins even for a Japan
        // student.
        val splashGroup = when {
            AppInstanceHelper.getInstance().isNewSplashApp() -> 50200
            InterStudentHelper.isJapanStudent() -> -1
            else -> 0
        }

        if (splashGroup > 0) {
            SplashAdvertiseManager.getInstance().init(
                BaseApp.getApplication(), NewSplashHttpProvider(splashGroup)
            )
        } else if (splashGroup == 0) {
            // Any app type not matched falls back to the same path as talkkid.
            val httpUrl = when {
                AppInstanceHelper.getInstance().isTalkKid() -> "/appconfig/splashimage/talkkid/get"
                AppInstanceHelper.getInstance().isSingaporeMath() -> "/appconfig/splashimage/singaporemath/get"
                AppInstanceHelper.getInstance().isKidParent() -> "/appconfig/splashimage/kidparent/get"
                else -> "/appconfig/splashimage/talkkid/get"
            }

            SplashAdvertiseManager.getInstance().init(
                BaseApp.getApplication(),
                PriorSplashHttpProvider(httpUrl)
            )
        }

        // Guests see no ad view. The jump is delayed 200 ms, so it runs after mUriFromWeb is
        // assigned at the end of this method.
        if (AccountHelper.getAccount().isGuest()) {
            mBindingView.splashLogoImage.postDelayed({ jumpToMain(false) }, 200)
        } else {
            splashView = findViewById<ViewStub>(R.id.D)?.inflate()
                ?.findViewById(R.id.u)
            splashView?.setBackgroundColor(Color.WHITE)
            splashView?.setScaleByWidth(true)
            splashView?.setSplashListener(this)
        }

        // Resolved last but still in time for both paths: the guest jump is delayed, and the ad
        // callbacks arrive later.
        mUriFromWeb = SplashEntryIntentResolver.resolve(intent, javaClass.name, getAppLinkSchemes())
    }

    private fun jumpToMain(showAd: Boolean) {
        if (AccountHelper.getAccount().isGuest()) {
            if (!TextUtils.isEmpty(BaseAppHelper.getGuideRoutePath())) {
                ARouter.getInstance().build(BaseAppHelper.getGuideRoutePath()).navigation()
            } else {
                BaseAppHelper.startLogin(this, true)
            }

            // Guests get no "uri" extra; the URI is saved instead, and a null URI is saved as a
            // null string.
            AppKeyValueStore.putString("web_uri_from_splash", mUriFromWeb?.toString())
        } else {
            AppKeyValueStore.putBoolean("auto_password", false)
            val postcard = ARouter.getInstance().build(
                BaseAppHelper.getMainRoutePath()
            )
            postcard.withString("uri", mUriFromWeb?.toString()).navigation()
        }

        // Finishing is delayed 200 ms after navigation is requested. Each call schedules its own
        // finish, including repeat calls from onResume.
        Handler(Looper.getMainLooper()).postDelayed({
            finish()
        }, 200)
    }

    /**
     * A null route is ignored. Otherwise the flag stops later skip callbacks, and returning to
     * this activity triggers the jump in onResume.
     */
    override fun enterSplashRoute(type: Int, route: String?, aid: Long) {
        if (route != null) {
            bIsSplashActionClick = true
            RouterConstants.openUrl(activity, route, Param())
        }
    }

    /**
     * Type 3 hides the ad view and posts the jump to the next frame; any other type jumps at once.
     * The listener is then detached.
     */
    override fun skip(type: Int) {
        if (!bIsSplashActionClick) {
            if (type == 3) {
                splashView?.setVisibility(View.GONE)
                mBindingView.splashLogoImage.post({ jumpToMain(false) })
            } else {
                jumpToMain(true)
            }
            splashView?.setSplashListener(null)
        }
    }

    /**
     * A timeout is handled exactly like a skip of the same type.
     */
    override fun timeOutSkip(type: Int) {
        skip(type)
    }

    override fun initViews() {
        val hasReportAndroidDetail = BaseSPConstants.hasReportAndroidDetail
        // The device-type event is sent only while this flag is false; the flag is not updated in
        // this class.
        if (!hasReportAndroidDetail) {
            val prefix = if (!BaseApp.isStandardRelease()) "老师" else "少儿"
            UMAnalyticsHelper.onEvent(
                "android-detail",
                "${prefix}app内使用机型是否是Pad" + AndroidPlatformUtil.isPad(activity)
            )
        }

        // Cancelling the dialog closes the splash. Consent stores 1, runs the delayed app init,
        // then continues the same way as the no-dialog branch.
        if (PrivacyHelper.shouldShowPrivacyPolicy()) {
            UserPrivacyOperation.showUserPrivacyDialog(
                this,
                object : UserPrivacyOperation.IUserPrivacyResultListener {
                    override fun onCancel() = finish()
                    override fun onReuslt() {
                        AppKeyValueStore.putInt("junior_code_privacy_policy", 1)
                        BaseApp.getInstance().initDelayed()
                        handleWebMessage()
                    }
                }
            )

        } else {
            handleWebMessage()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Runs on every focus gain, so startInit may be called more than once.
        if (hasFocus) {
            BaseApp.getInstance().startInit()
        }
    }

    override fun getLayoutResId(): Int = R.layout.a

    override fun onResume() {
        super.onResume()
        // Reached when the user comes back from an ad route that was opened from the splash.
        if (bIsSplashActionClick) {
            jumpToMain(true)
        }
    }

    /**
     * 读取 applink, 直接登录
     */
    protected fun readingLoginCallBack(): Boolean {
        // The two known login paths navigate and still return false. Any other path containing
        // "applinks" returns true. Missing data, a query without "=", or an exception also gives
        // false.
        try {
            intent?.data?.encodedQuery?.let { query ->
                val path = intent.data!!.encodedPath
                // Only the piece after the first "=" and before the next "&" is used, decoded.
                // "code=ab%2Bc" gives "ab+c", and "a=1&b=2" gives "1".
                if (query.contains("=")) {
                    // Trailing empty pieces are dropped, so "code=" becomes ["code"]. Its size is
                    // then 1, and nothing is done.
                    val oauthCodes = query.split("=".toPattern()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                    if (oauthCodes.size >= 2) {
                        val code = Uri.decode(oauthCodes[1].substringBefore("&"))
                        if ("/applinks/junior/login" == path) {
                            val login = ARouter.getInstance()
                                .build(BaseAppHelper.getLoginEntryRoutePath())
                                .withString("authCode", code)
                            login.navigation()
                        } else if ("/applinks/login/shanyan" == path) {
                            // If the route does not give a ShanYanService, the cast yields null
                            // and no login starts.
                            val shanYanService = ARouter.getInstance()
                                .build("/shanyan/service")
                                .navigation() as? ShanYanService
                            shanYanService?.readingLogin(this, code)
                        } else if (path?.contains("applinks") == true) {
                            // applinks 存在, 但无需处理, 直接进下一步.
                            return true
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    override fun needLogin(): Boolean {
        return false
    }

    override fun supportFloatingFeedbackView(): Boolean {
        return false
    }

    override fun supportScreenShot(): Boolean {
        // The base result is ignored; screenshots are always reported as unsupported here.
        super.supportScreenShot()
        return false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Forwards the new configuration to the ad view when there is one.
        splashView?.updateConfiguration(newConfig)
    }
}

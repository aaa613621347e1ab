/*
 * Shows a launch screen, then sends the user on to the next screen. onCreate picks one of two
 * paths. A logged-out user with splash data gets a tappable remote image, a skip label and a 3000
 * ms SHOW_SPLASH_AD timer. Anyone else gets the bundled background, bottom bar and slogan with a
 * 1200 ms GOTO_MAIN timer. Every timer, tap and route becomes a message to SplashHandler, which
 * navigates and finishes the activity, and pendingMessage records the last delayed message so
 * handleRoute can cancel it.
 */
package cn.obvalia.talk.module.base

import a.a.a.c_2
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import cn.cydevex.AppEvent
import cn.cydevex.module.account.AccountAction
import cn.cydevex.util.DeviceUtil
import cn.cydevex.util.Logger
import cn.cydevex.util.image.DrawableHelper
import cn.obvalia.talk.R
import cn.obvalia.talk.ad.AdHelper
import cn.obvalia.talk.app.AppConfig
import cn.obvalia.talk.app.AppInstances
import cn.obvalia.talk.module.base.splash.SplashData
import cn.obvalia.talk.utils.analytics.Analytics
import java.lang.ref.WeakReference

class SplashActivity : Activity(), View.OnClickListener {

    companion object {
        private const val LOAD_SHORTCUT = 26
        private const val GOTO_MAIN = 27
        private const val SHOW_SPLASH_AD = 28
    }

    /**
     * Runs every splash step on the thread that built it. The weak reference lets a delayed
     * message outlive the activity without keeping it alive, and a cleared or destroyed activity
     * turns the message into a no-op.
     */
    class SplashHandler(activity: SplashActivity) : Handler() {
        private var activityRef: WeakReference<SplashActivity> = WeakReference(activity)
        override fun handleMessage(msg: Message) {
            val activity = activityRef.get()
            if (null != activity && !BaseActivity.isDestroyed(activity)) {
                Logger.d("SplashActivity.message.what = ${msg.what}")
                // LOAD_SHORTCUT and SHOW_SPLASH_AD return early, while GOTO_MAIN and any other
                // code fall through to the navigation below.
                if (LOAD_SHORTCUT == msg.what) {
                    activity.addShortcut()

                    AppConfig.instance().onSplashReady()
                    return
                } else if (SHOW_SPLASH_AD == msg.what) {
                    // While an ad opened from the splash is showing, the timeout does nothing;
                    // onResume sends GOTO_MAIN when the user returns instead.
                    if (!activity.getAdClicked()) {
                        activity.handler.sendEmptyMessage(GOTO_MAIN)
                    }
                    return
                }

                // A logged-in user goes to the guide page and gets the fame_out exit animation;
                // otherwise the stored routeUri, which may be null, is handed to MainActivity.
                if (AppInstances.getAccount().isLogin) {
                    GuidePageActivity.launch(activity)
                } else {
                    MainActivity.openDeepLink(activity, activity.routeUri)
                }
                activity.finish()
                if (AppInstances.getAccount().isLogin) {
                    activity.overridePendingTransition(0, R.anim.fame_out)
                }
            }
        }
    }

    private fun handleRoute() {
        routeUri = null
        if (Intent.ACTION_VIEW == intent.action) {
            routeUri = intent.data
        } else if (intent.extras != null) {
            val route = intent.extras?.get("route") as String?
            if (!TextUtils.isEmpty(route)) {
                routeUri = Uri.parse("demoapp://demoapp.example/applinks?route=$route")
            }
        }
        // Only when a MainActivity instance already exists does a route skip the splash delay: the
        // queued delayed message is cancelled, and the user goes straight to the deep link or
        // GOTO_MAIN fires at once.
        if (null != routeUri && null != MainActivity.currentInstance()) {
            handler.removeMessages(pendingMessage)
            if (null != routeUri && !AppInstances.getAccount().isLogin) {
                MainActivity.openDeepLink(this, routeUri)
                finish()
            } else {
                handler.sendEmptyMessage(GOTO_MAIN)
            }
        }
    }

    private fun showSplash() {
        // Logo and center image are shown only when appType() returns 3.
        if (AppConfig.appType() == 3) {
            logoContainer?.visibility = View.VISIBLE
            centerImage?.visibility = View.VISIBLE
        } else {
            logoContainer?.visibility = View.GONE
            centerImage?.visibility = View.GONE
        }
        skipText!!.visibility = View.GONE

        splashBackground!!.setImageDrawable(DrawableHelper.loadDrawable(this,
                AppConfig.instance().splashBackgroundRes()))

        loadSplashBitmap(true)
        pendingMessage = GOTO_MAIN
        // The bundled splash stays up for 1200 ms before GOTO_MAIN.
        handler.sendEmptyMessageDelayed(GOTO_MAIN, 1200)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Relaunching while this task is already running just returns to it, so this instance
        // closes before inflating any layout.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
            return
        }
        c_2.a().a(this)
        setContentView(R.layout.activity_splash)

        // Cleared before any bitmap load, so loadSplashBitmap decodes bottomBarRes rather than
        // marketChannel.
        useMarketChannel = false

        marketChannel = R.drawable.market_leshi

        logoImage = findViewById(R.id.img_logo) as ImageView
        logoContainer = findViewById(R.id.ll_logo_container) as LinearLayout
        skipText = findViewById(R.id.text_skip) as TextView
        splashBackground = findViewById(R.id.img_splash_background) as ImageView
        bottomBar = findViewById(R.id.img_bottom_bar) as ImageView;
        sloganImage = findViewById(R.id.img_slogan) as ImageView?
        centerImage = findViewById(R.id.img_center_image) as ImageView

        logoImage?.setImageDrawable(DrawableHelper.loadDrawable(this, AppConfig.instance().logoRes()))

        centerImage?.setImageDrawable(DrawableHelper.loadDrawable(this, AppConfig.instance().centerImageRes()))

        // The bottom bar takes 3/13 of the height below the status bar, and multiplying first
        // keeps integer precision, e.g. 1300 px gives 1300*3/13 = 300 px.
        val screenHeight = DeviceUtil.getScreenHeight(this) - DeviceUtil.getStatusBarHeight(this)
        val barLp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight * 3 / 13)
        barLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        bottomBar?.layoutParams = barLp

        splashData = SplashData()
        if (splashData!!.hasSplash()) {
            // The remote splash image is only for logged-out users; its ad can be tapped and the
            // skip label jumps ahead.
            if (!AppInstances.getAccount().isLogin) {
                loadSplashBitmap(false)
                logoContainer!!.visibility = View.GONE
                skipText!!.visibility = View.VISIBLE
                AppInstances.getImageLoader().display(splashData!!.getImageUrl(),
                        splashBackground)

                splashBackground!!.setOnClickListener(this)
                skipText!!.setOnClickListener(this)

                pendingMessage = SHOW_SPLASH_AD
                // 3000 ms later the handler moves on, unless the ad was opened.
                handler.sendEmptyMessageDelayed(SHOW_SPLASH_AD, 3000)

                Analytics.onEvent(this, "splash", "开屏图片展示")
            } else {
                showSplash()
            }
        } else {
            showSplash()
        }
        // Runs last so it can cancel whichever delayed message was just queued.
        handleRoute()
    }

    private fun loadSplashBitmap(showSlogan: Boolean) {
        // RGB_565 uses two bytes per pixel, half of the default ARGB_8888.
        val options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.RGB_565
        try {
            bitmap = if (useMarketChannel) {
                BitmapFactory.decodeResource(AppConfig.instance().resources, marketChannel, options)
            } else {
                BitmapFactory.decodeResource(AppConfig.instance().resources,
                        AppConfig.instance().bottomBarRes(), options)
            }
        } catch (e: OutOfMemoryError) {

        }

        bottomBar!!.setImageBitmap(bitmap)


        // The slogan is shown only when asked for and when sloganRes() is non-zero; otherwise it
        // keeps its layout visibility.
        if (showSlogan) {
            if (0 != AppConfig.instance().sloganRes()) {
                sloganImage?.visibility = View.VISIBLE
                sloganImage?.setImageResource(AppConfig.instance().sloganRes())
            }
        }
    }

    override fun onClick(v: View) {
        if (R.id.img_splash_background == v.id) {
            if (splashData != null
                    && splashData!!.adUrl != null) {
                // adClicked is set only when AdHelper reports the URL was opened, which stops the
                // SHOW_SPLASH_AD timeout from navigating.
                if(AdHelper.openUrl(this, splashData!!.adUrl)) {
                    adClicked = true
                    Analytics.onEvent(this, "splash", "开屏图片点击")
                }
            }
        } else if (R.id.text_skip == v.id) {
            handler.sendEmptyMessage(GOTO_MAIN)
            Analytics.onEvent(this, "splash", "点击“跳过”")
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Queued on every gain of focus; the preference flag in addShortcut keeps the shortcut
            // from being created twice.
            pendingMessage = LOAD_SHORTCUT
            handler.sendEmptyMessage(LOAD_SHORTCUT)
        }
    }

    /**
     * Creates the launcher shortcut at most once because the "addShortcut" preference is set
     * first. A mismatch between the expected app name and the installed label returns without
     * setting it, so the check repeats on later focus.
     */
    fun addShortcut() {
        val helper = AppInstances.getAppHelper()
        val preferences = helper.getPreferences()
        if (preferences.getBoolean("addShortcut", false)) {
            return
        }
        val appName = getString(if (AppConfig.isServicer())
            R.string.servicer_app_name
        else
            R.string.app_name)
        val appLabel = AppConfig.instance().applicationInfo.loadLabel(packageManager)
        if (appName != appLabel) {
            Logger.d("appName: $appName, appLabel: $appLabel")
            return
        }

        val edit = preferences.edit()
        edit.putBoolean("addShortcut", true)
        // commit writes synchronously, so the flag is stored before the shortcut is created.
        edit.commit()
        Logger.d("addShortcut: $appName")
        DeviceUtil.createShortcut(this, AppConfig.instance().shortcutIconRes(), SplashActivity::class.java, appName)
    }

    fun getAdClicked():Boolean
    {
        return adClicked
    }

    override fun onResume() {
        super.onResume()
        // Returning from a tapped ad navigates at once instead of waiting for a timer.
        if (adClicked) {
            pendingMessage = GOTO_MAIN
            handler.sendEmptyMessage(GOTO_MAIN)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        c_2.a().c(this)
    }

    /**
     * On logout, the pending ad timeout is dropped and the splash closes after
     * MainActivity.logout.
     */
    fun onEventMainThread(event: AppEvent) {
        if (AccountAction.kLoggedOut == event.getType()) {
            handler.removeMessages(SHOW_SPLASH_AD)
            MainActivity.logout()
            finish()
        }
    }

    /**
     * 强制font size 为 1
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        //字体大小改变, 强制重新初始化resource，用以恢复字体大小
        if (newConfig == null || newConfig.fontScale != 1f) {
            // Calling the overridden getter resets fontScale on the current resources before the
            // base class handles the change.
            resources
        }
        super.onConfigurationChanged(newConfig)

    }

    /**
     * 强制font size 为 1
     */
    override fun getResources(): Resources {
        val res = super.getResources()
        // Forces fontScale to 1 on every access, so text keeps its default size whatever the
        // system setting.
        if (res.configuration.fontScale != 1f) {
            res.configuration.fontScale = 1f
            res.updateConfiguration(res.configuration, res.displayMetrics)
        }
        return res
    }

    /**
     * Set only by onClick after a successful ad open; read by SplashHandler and onResume.
     */
    private var adClicked = false
    private var bitmap: Bitmap? = null
    /**
     * Field initializers run at construction, so the handler exists before onCreate queues
     * anything.
     */
    private val handler = SplashHandler(this)
    private var logoContainer: LinearLayout? = null
    private var logoImage: ImageView? = null
    private var skipText: TextView? = null
    private var splashBackground: ImageView? = null
    private var bottomBar: ImageView? = null
    private var sloganImage: ImageView? = null
    private var centerImage: ImageView? = null

    private var splashData: SplashData? = null

    private var routeUri: Uri? = null
    /**
     * Code of the delayed message last queued; handleRoute removes messages with this code.
     */
    private var pendingMessage = 0
    /**
     * onCreate sets this to false before any use.
     */
    private var useMarketChannel = true
    private var marketChannel : Int = 0

}

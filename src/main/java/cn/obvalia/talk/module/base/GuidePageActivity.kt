/*
 * Shows a guide screen with configured images and login and register buttons. It records analytics
 * events on entry and on each button press, and opens the matching account screen for a result.
 * getViews stores the views that initViews then configures, so it has to run first. When either
 * account screen returns RESULT_OK, the main screen starts and this one finishes with RESULT_OK.
 * The companion's launch picks between this activity and GuidePageJuniorActivity by app type.
 */
package cn.obvalia.talk.module.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import cn.cydevex.util.ToastUtil
import cn.cydevex.util.image.BitmapUtils
import cn.obvalia.talk.AppResources
import cn.obvalia.talk.config.AppConfig
import cn.obvalia.talk.module.base.account.LoginActivity
import cn.obvalia.talk.module.base.account.LoginRegisterActivity
import cn.obvalia.talk.module.base.account.RegisterActivity
import cn.obvalia.talk.utils.Analytics

@Suppress("DEPRECATION")
class GuidePageActivity : BaseActivity(), View.OnClickListener {
    private var backgroundImage: ImageView? = null
    private var logoImage: ImageView? = null
    private var sloganImage: ImageView? = null
    private var centerImage: ImageView? = null

    private var registerButton: Button? = null
    private var loginButton: Button? = null
    private var buttonContainer: FrameLayout? = null

    /**
     * Returns true unconditionally and does no data loading here.
     */
    override fun initData(): Boolean {
        return true
    }

    override fun getLayoutResId(): Int {
        return AppResources.LayoutRes.activity_guide_page
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // One event is recorded for each creation, after the base onCreate has run.
        Analytics.EventTracker.track(this, "Register_Login_Page",
                "\u5f15\u5bfc\u9875\u8fdb\u5165")
    }

    override fun getViews() {
        backgroundImage = findViewById(AppResources.IdRes.img_background)
        logoImage = findViewById(AppResources.IdRes.img_logo)
        sloganImage = findViewById(AppResources.IdRes.img_slogan)
        centerImage = findViewById(AppResources.IdRes.img_center_image)

        loginButton = findViewById(AppResources.IdRes.btn_login)
        registerButton = findViewById(AppResources.IdRes.btn_register)
        buttonContainer = findViewById(AppResources.IdRes.fl_button_container)
    }

    override fun initViews() {
        loginButton?.setOnClickListener(this)
        registerButton?.setOnClickListener(this)

        // Only the background view is required: this throws if getViews found no img_background,
        // while the other images are skipped when their views are absent.
        backgroundImage!!.setImageDrawable(BitmapUtils.getDrawable(this, AppConfig.instance().guideBackground))
        logoImage?.setImageDrawable(BitmapUtils.getDrawable(this, AppConfig.instance().guideLogo))
        sloganImage?.setImageDrawable(BitmapUtils.getDrawable(this, AppConfig.instance().guideSlogan))
        centerImage?.setImageDrawable(BitmapUtils.getDrawable(this, AppConfig.instance().guideCenterImage))

    }

    override fun registerListeners() {

    }

    /**
     * Dispatches on the view id, and ids other than the two buttons are ignored. Login uses
     * request code 103 and register uses 102; these are the codes onActivityResult accepts.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (AppResources.IdRes.btn_login == id) {
            Analytics.EventTracker.track(this, "Register_Login_Page",
                    "\u767b\u5f55\u70b9\u51fb")
            LoginActivity.launchForResult(this, 103)
        } else if (AppResources.IdRes.btn_register == id) {
            Analytics.EventTracker.track(this, "Register_Login_Page",
                    "\u6ce8\u518c\u70b9\u51fb")
            // App type 3 sends register presses to LoginRegisterActivity, and every other type
            // uses RegisterActivity. Both use request code 102, so onActivityResult handles them
            // the same way.
            if (AppConfig.appType() == 3) {
                LoginRegisterActivity.launch(this, 102)
            } else {
                RegisterActivity.launch(this, 102)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any other request code, or a result other than RESULT_OK, leaves this screen open.
        if (requestCode == 102 || requestCode == 103) {
            if (resultCode == Activity.RESULT_OK) {
                // The main screen starts before this one finishes. setResult reports success to
                // whichever caller started this activity for a result.
                MainActivity.launch(this, null)
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    /**
     * Back also finishes a running MainActivity instance, if there is one, and then falls through
     * to the default key handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (MainActivity.instance != null) {
                MainActivity.instance!!.finish()
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * Each launch chooses the guide screen variant for the current app type.
     */
    companion object GuidePageLauncher {
        fun launch(context: Context) {
            if (AppConfig.appType() == 3) {
                GuidePageJuniorActivity.start(context)
            } else {
                val intent = Intent(context, GuidePageActivity::class.java)
                // NEW_TASK allows a non-activity context to start the screen, and CLEAR_TOP
                // removes activities above an existing instance in the task.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                context.startActivity(intent)

            }
        }

        /**
         * The toast is requested after the launch. message goes to ToastUtil unchanged, including
         * when it is null.
         */
        fun launchWithMessage(context: android.content.Context, message: String?) {
            launch(context)
            ToastUtil.show(message)
        }
    }

}

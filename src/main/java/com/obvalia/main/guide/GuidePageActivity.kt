/*
 * Shows the pre-login entry page with branding images and login and register buttons, and hands
 * the user on to the main page once either flow succeeds. initViews resolves every image from
 * resource ids supplied by BaseApp, so the artwork depends on which app is running rather than on
 * fixed drawables. Each button launches its route for a result; onActivityResult checks the shared
 * request codes and, on success, opens the main page and closes this one. Analytics events are
 * sent on entry, on exposure and on each button click.
 */
package com.obvalia.main.guide

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView

import cn.cydevex.autoclick.AutoClick
import cn.cydevex.autoclick.ClickTracker

import com.obvalia.baselogic.activity.RendaVelBaseActivity as BaseActivity

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.talk.baseui.utils.RouteUtils
import com.obvalia.utils.event.EventListener
import com.obvalia.utils.toast.ToastUtil

import core.main.analytics.event.tracker.EventTracker
import core.main.res.R
import androidx.core.content.ContextCompat as DrawableLoader

/**
 * ARouter registers this activity under this path, so other modules open it by path rather than by
 * class.
 */
@Route(path = "/main/guide")
class GuidePageActivity : BaseActivity(), View.OnClickListener,
    EventListener {

    /**
     * Both codes are handled alike in onActivityResult; they only mark which child activity was
     * started from here.
     */
    companion object {
        const val REQUEST_CODE_REGISTER = 102
        const val REQUEST_CODE_LOGIN = 103
    }

    override fun getLayoutResId() = R.layout.activity_guide_page

    /**
     * Fills the nullable view fields; a missing id leaves its field null, and initViews then skips
     * that view.
     */
    override fun getViews() {
        imgBackground = findViewById<ImageView>(R.id.img_background)
        imgLogo = findViewById<ImageView>(R.id.img_logo)
        imgSlogan = findViewById<ImageView>(R.id.img_slogan)
        imgCenterImage = findViewById<ImageView>(R.id.img_center_image)
        btnLogin = findViewById<Button>(R.id.btn_login)
        btnRegister = findViewById<Button>(R.id.btn_register)
        ivRendavelIcon = findViewById<ImageView>(R.id.ivRendavelIcon)
    }

    /**
     * Must run after getViews, because every view is read from the fields it fills; imgBackground
     * is dereferenced with !!, so it must be present.
     */
    override fun initViews() {
        btnLogin?.setOnClickListener(this)
        btnRegister?.setOnClickListener(this)
        imgBackground!!.setImageDrawable(
            DrawableLoader.getDrawable(
                this,
                BaseApp.getInstance().splashBackResourceId()
            )
        )
        imgLogo?.setImageDrawable(
            DrawableLoader.getDrawable(
                this,
                BaseApp.getInstance().guidePageLogoResId()
            )
        )
        imgSlogan?.setImageDrawable(
            DrawableLoader.getDrawable(
                this,
                BaseApp.getInstance().sloganResId()
            )
        )
        imgCenterImage?.setImageDrawable(
            DrawableLoader.getDrawable(
                this,
                BaseApp.getInstance().splashCenterImageResId()
            )
        )
        // The icon is shown only in the student (customer) app, and is hidden otherwise.
        if (BaseApp.isStudentApp()) {
            ivRendavelIcon?.visibility = View.VISIBLE
        } else {
            ivRendavelIcon?.visibility = View.GONE
        }
        // The exposure event is sent each time initViews runs.
        EventTracker.trackEvent(this, "new_free_talk_event", "示例应用-APP启动页_APP启动页曝光")
    }


    override fun registerListeners() {

    }

    /**
     * Only RESULT_OK from the login or register flow moves on; a cancel, or any other request
     * code, leaves this page open. On success it opens the main page path, passes RESULT_OK back
     * to whoever started this page, and finishes so Back does not return here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if ((requestCode == REQUEST_CODE_REGISTER || requestCode == REQUEST_CODE_LOGIN) && resultCode == Activity.RESULT_OK) {
            ARouter.getInstance().build(RouteUtils.getMainPagePath()).navigation()
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    @AutoClick
    override fun onClick(v: View) {
        ClickTracker.track(v)
        // Login is started with SINGLE_TOP and CLEAR_TOP, so an existing login activity in the
        // task is reused and anything above it is cleared; register is started without flags. Both
        // use the request codes that onActivityResult checks.
        when (v.id) {
            R.id.btn_login -> {
                EventTracker.trackEvent(this, "Register_Login_Page", "登录点击")
                ARouter.getInstance().build("/teacher_login/login/login")
                    .withFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .navigation(this, REQUEST_CODE_LOGIN)
                EventTracker.trackEvent(this, "new_free_talk_event", "示例应用-APP启动页_APP启动页-登录button点击")
            }
            R.id.btn_register -> {
                EventTracker.trackEvent(this, "Register_Login_Page", "注册点击")
                ARouter.getInstance().build("/login/register")
                    .navigation(this, REQUEST_CODE_REGISTER)
                EventTracker.trackEvent(this, "new_free_talk_event", "示例应用-APP启动页_APP启动页-注册button点击")
            }
        }
    }

    /**
     * An optional "tips" extra on the launching intent is shown as a toast; a null or empty value
     * shows nothing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventTracker.trackEvent(this, "Register_Login_Page", "引导页进入")

        intent?.let {
            if (!TextUtils.isEmpty(it.getStringExtra("tips"))) ToastUtil.show(it.getStringExtra("tips"))
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back also finishes BaseApp.currentActivity (the main page), if set, before the default back handling runs
        // for this page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val activity = BaseApp.currentActivity
            activity?.finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Returns true unconditionally, with no data loaded here.
     */
    override fun initData(): Boolean {
        return true
    }

    /**
     * Tells the base activity that this page is reachable without a logged-in user.
     */
    override fun needLogin() = false

    /**
     * Nullable view references filled by getViews and read by initViews.
     */
    private var imgBackground: ImageView? = null
    private var imgLogo: ImageView? = null
    private var imgSlogan: ImageView? = null
    private var imgCenterImage: ImageView? = null
    private var btnLogin: Button? = null
    private var btnRegister: Button? = null
    private var ivRendavelIcon: ImageView? = null
}

/*
 * Runs a login from an authCode intent extra and reacts to the view model's result. onCreate
 * restores a consumed flag, starts collecting viewStates, then reads the extra. onNewIntent swaps
 * in the new intent and clears the flag so its code is sent. The flag is kept in the saved
 * instance state, so after recreation a code already dispatched is not sent again. A
 * ReadingLoginSuccess either stores the account and opens the phone-number route or dispatches
 * LoginSuccess, and an Error hides the HUD and shows its message.
 */
package com.obvalia.junior_login.ui.base

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.lifecycle.lifecycleScope

import cn.cydevex.ui.widget.XCProgressHUD

import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.compose.activity.RendaVelBaseComposeActivity
import com.obvalia.junior_login.R
import com.obvalia.junior_login.data.LoginUIAction
import com.obvalia.junior_login.data.LoginUIStates
import com.obvalia.junior_login.data.LoginViewModel
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.utils.LogEx

import kotlinx.coroutines.launch

/**
 * 登录页基类。
 *
 * 处理绘本登录：消费 authCode、跳转补绑手机号以及错误提示。
 */
abstract class BaseLoginActivity : RendaVelBaseComposeActivity() {

    /**
     * Created on first access, which is the viewStates collection that initObserver starts during
     * onCreate.
     */
    internal val loginViewModel: LoginViewModel by lazy {
        RendaVelViewModel.instance(
            BaseApp.getApplication(),
            this,
            LoginViewModel::class.java,
            this
        )
    }


    /**
     * True once the current intent's authCode has been dispatched; only onNewIntent resets it,
     * while onCreate restores it from saved state.
     */
    private var readingLoginConsumed = false

    private fun initObserver() {
        // Collection runs in lifecycleScope, so it stops when the activity is destroyed; it is
        // started before readingLogin dispatches anything.
        lifecycleScope.launch {
            loginViewModel.viewStates.collect {
                if (it is LoginUIStates.ReadingLoginSuccess) {
                    XCProgressHUD.dismiss(this@BaseLoginActivity)
                    UMAnalyticsHelper.reportEvent("Register_Login_Page", "绘本登录成功")
                    // The current uid, password and token are written back with the logged-in flag
                    // set to true and persisted before the phone-number route opens with
                    // reading_login true.
                    if (it.needBindPhone) {
                        //保存登录信息
                        AccountImpl.getImpl()
                            .updateLoginState(
                                true,
                                AccountImpl.getImpl().uid,
                                AccountImpl.getImpl().password,
                                AccountImpl.getImpl().token
                            )
                        AccountImpl.getImpl().saveToStorage()
                        ARouter.getInstance()
                            .build("/teacher_setting/setting/phonenumber")
                            .withBoolean("reading_login", true)
                            .navigation()
                    } else {
                        // With no phone to bind, the view model is asked to finish the login.
                        loginViewModel.dispatch(LoginUIAction.LoginSuccess)
                    }
                } else if (it is LoginUIStates.Error) {
                    XCProgressHUD.dismiss(this@BaseLoginActivity)
                    UMAnalyticsHelper.reportEvent("Register_Login_Page", "登录页面绘本登录失败")
                    RendavelToastUtils.showLENGTH_SHORT(it.msg)
                }
            }
        }
    }

    /**
     * A missing extra becomes an empty string, and an empty code dispatches nothing and leaves the
     * flag false. Any exception thrown inside is swallowed.
     */
    private fun readingLogin() {
        try {
            if (!readingLoginConsumed) {
                val authCode: String = intent.getStringExtra("authCode") ?: ""
                LogEx.log("=======authCode empty = ${authCode.isEmpty()}")
                if (!TextUtils.isEmpty(authCode)) {
                    // Set before the dispatch, so a repeat call or a recreation after the state is
                    // saved cannot send the same code twice.
                    readingLoginConsumed = true
                    XCProgressHUD.show(this@BaseLoginActivity, getString(R.string.t))
                    loginViewModel.dispatch(LoginUIAction.ReadingLogin(authCode))
                }
            }
        } catch (ignore: Exception) {
        }
    }

    override fun supportFloatingFeedbackView(): Boolean {
        return false
    }

    override fun supportScreenShot(): Boolean {
        super.supportScreenShot()
        return false
    }

    override fun needLogin(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Defaults to false on a first launch, when there is no saved bundle.
        readingLoginConsumed =
            savedInstanceState?.getBoolean(KEY_READING_LOGIN_CONSUMED, false) ?: false
        initObserver()
        readingLogin()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_READING_LOGIN_CONSUMED, readingLoginConsumed)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes readingLogin read the new extras instead of those the activity was
        // created with.
        setIntent(intent)
        readingLoginConsumed = false
        readingLogin()
    }

    companion object {
        private const val KEY_READING_LOGIN_CONSUMED = "key_reading_login_consumed"
    }
}

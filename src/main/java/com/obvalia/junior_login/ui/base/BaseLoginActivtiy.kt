/*
 * Base screen that logs in with an auth code passed as the intent extra "authCode". On creation
 * and on each new intent, it shows a progress overlay and dispatches a ReadingLogin action to the
 * login view model. A coroutine collecting the view model's UI state dismisses the overlay when a
 * result arrives. On success it either sends the user to phone binding or dispatches LoginSuccess;
 * on error it shows a toast. onCreate starts the collector before the first dispatch.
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
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.junior_login.R
import com.obvalia.junior_login.data.LoginUIAction
import com.obvalia.junior_login.data.LoginUIStates
import com.obvalia.junior_login.data.LoginViewModel
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.LogEx

import kotlinx.coroutines.launch

abstract class BaseLoginActivtiy : RendaVelBaseComposeActivity() {

    /**
     * Created on first access, which happens in initObserver during onCreate.
     */
    private val loginViewModel: LoginViewModel by lazy {
        RendaVelViewModel.create(
            BaseApp.getApplication(), this, LoginViewModel::class.java,
            this
        )
    }

    /**
     * A missing or empty code returns early without showing the overlay. Only the code's length is
     * logged, never its value. Any exception is caught and ignored, so the activity continues
     * without logging in.
     */
    private fun handleAuthCode() {
        try {
            val authCode = intent.getStringExtra("authCode") ?: ""

            LogEx.log("=======authCode length = ${authCode.length}")
            if (TextUtils.isEmpty(authCode)) {
                return
            }

            XCProgressHUD.show(this, getString(R.string.logging_in))
            loginViewModel.dispatch(LoginUIAction.ReadingLogin(authCode))

        } catch (e: Exception) {
        }
    }

    /**
     * Returns false so that this screen, which performs the login itself, can be opened without an
     * existing session.
     */
    override fun needLogin(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initObserver()
        handleAuthCode()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that handleAuthCode reads the new intent's extras instead
        // of those the activity was first started with.
        setIntent(intent)
        handleAuthCode()
    }

    private fun initObserver() {
        // Collection is tied to lifecycleScope and ends when the activity is destroyed.
        lifecycleScope.launch {
            loginViewModel.uiStateFlow().collect {
                when (it) {
                    is LoginUIStates.ReadingLoginSuccess -> {
                        XCProgressHUD.dismiss(this@BaseLoginActivtiy)
                        UMAnalyticsHelper.onEvent(
                            "Register_Login_Page",
                            "绘本登录成功"
                        )
                        // When a phone number must be bound, the account's current id, token and
                        // info are saved with the logged-in flag set to true. The user is then
                        // routed to the phone-number screen with reading_login set. LoginSuccess
                        // is not dispatched on this path.
                        if (it.needBindPhone()) {
                            AccountImpl.getImpl().saveLoginState(
                                true,
                                AccountImpl.getImpl().accountId(),
                                AccountImpl.getImpl().token(),
                                AccountImpl.getImpl().loginInfo()
                            )
                            val path = "/junior_setting/phonenumber"
                            ARouter.getInstance().build(path).withBoolean("reading_login", true).navigation()
                        } else {
                            loginViewModel.dispatch(LoginUIAction.LoginSuccess)
                        }
                    }
                    is LoginUIStates.Error -> {
                        XCProgressHUD.dismiss(this@BaseLoginActivtiy)
                        UMAnalyticsHelper.onEvent("Register_Login_Page", "登录页面绘本登录失败")
                        // The error's message is shown as a short toast. Any other state is
                        // ignored, and the overlay stays visible until a success or error state
                        // arrives.
                        RendavelToastUtils.showShort(it.message())
                    }
                    else -> {}
                }
            }
        }
    }
}

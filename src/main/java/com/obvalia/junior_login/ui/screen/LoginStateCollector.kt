/*
 * Collects LoginUIStates from the login flow and turns each one into Compose state changes, toasts
 * and analytics events. The picture-code, success and error branches each dismiss the progress
 * HUD, so context must be an Activity or the cast throws. On success, LoginSuccess is dispatched
 * back to the same view model so callers outside it learn of the login. States that are not
 * handled here are ignored.
 */
package com.obvalia.junior_login.ui.screen

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import androidx.compose.runtime.MutableState
import cn.cydevex.ui.widget.XCProgressHUD
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.junior_login.R
import com.obvalia.junior_login.data.LoginUIAction
import com.obvalia.junior_login.data.LoginUIStates
import com.obvalia.junior_login.data.LoginViewModel
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.storage.AppKeyValueStore
import kotlinx.coroutines.flow.FlowCollector

internal class LoginStateCollector(
    private val context: Context,
    private val viewModel: LoginViewModel,
    private val vTypeState: MutableState<String>,
    private val needPictureCodeState: MutableState<Boolean>,
    private val pictureCodeIdState: MutableState<Long>,
    private val pictureCodeUrlState: MutableState<String>,
    private val startCountDownState: MutableState<Boolean>,
    private val isChangePictureCodeState: MutableState<Boolean>
) : FlowCollector<LoginUIStates> {
    override suspend fun emit(value: LoginUIStates) {
        when (value) {
            is LoginUIStates.ShowPictureCode -> {
                XCProgressHUD.dismiss(context as Activity)

                // A null vType is stored as an empty string, so readers of vTypeState never see
                // null.
                vTypeState.value = value.vType ?: ""

                //判断是否为要显示图形验证码
                if (!needPictureCodeState.value && value.needPictureCode
                    || needPictureCodeState.value && value.needPictureCode
                    && pictureCodeIdState.value != value.pictureCodeId
                ) {
                    // Reached when a captcha is needed for the first time, or is still needed but
                    // the server sent a new id. A repeat of the same id leaves the stored id and
                    // url unchanged, so the image is not reloaded.
                    needPictureCodeState.value = true
                    pictureCodeIdState.value = value.pictureCodeId
                    pictureCodeUrlState.value = value.pictureCodeUrl
                }

                // No captcha means the code went out, so the countdown flag is raised. Otherwise
                // the user is told whether the captcha was refreshed or is newly required.
                if (!value.needPictureCode) {
                    startCountDownState.value = true
                } else {

                    // This collector only reads the change flag and never resets it, so the toast
                    // chosen depends on where else the flag is set.
                    if (isChangePictureCodeState.value) {
                        //更换图形验证码后的 toast
                        RendavelToastUtils.showLENGTH_LONG(R.string.picture_code_changed)
                    } else {
                        //需要图形验证码时的 toast
                        RendavelToastUtils.showLENGTH_LONG(R.string.picture_code_needed)
                    }
                }
            }

            //登录成功
            is LoginUIStates.LoginSuccess -> {
                value.data?.let {
                    // A new account ("isnew" true) sets auto_password in the key-value store. A
                    // null data object or a missing key leaves the store untouched.
                    if (it.optBoolean("isnew", false)) {
                        AppKeyValueStore.putBoolean("auto_password", true)
                    }
                }

                XCProgressHUD.dismiss(context as Activity)
                //通知外部登录成功
                viewModel.dispatch(LoginUIAction.LoginSuccess)

                UMAnalyticsHelper.reportEvent("Login_Page", "验证码登录成功")
            }
            //错误提示
            is LoginUIStates.Error -> {
                XCProgressHUD.dismiss(context as Activity)

                // TextUtils.isEmpty treats null and "" alike, so either one shows the default
                // short tip instead of an empty long toast.
                if (TextUtils.isEmpty(value.msg)) {
                    RendavelToastUtils.showLENGTH_SHORT(R.string.default_error_tip)
                } else {
                    RendavelToastUtils.showLENGTH_LONG(value.msg)
                }

                UMAnalyticsHelper.reportEvent("Login_Page", "验证码错误")
            }
            // The other states belong to the register and reading-login screens.
            else -> {}
        }
    }
}

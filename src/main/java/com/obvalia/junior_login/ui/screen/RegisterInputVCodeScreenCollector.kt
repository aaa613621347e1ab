package com.obvalia.junior_login.ui.screen

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import androidx.compose.runtime.MutableState
import cn.cydevex.ui.widget.XCProgressHUD
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.obvalia.account.UserRegisterFields
import com.obvalia.account.entity.KVerifyCodeType
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.junior_login.R
import com.obvalia.junior_login.data.LoginUIAction
import com.obvalia.junior_login.data.LoginUIStates
import com.obvalia.junior_login.data.LoginViewModel
import com.obvalia.junior_login.ui.screen.destinations.PasswordBySetScreenDestination
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.storage.AppKeyValueStore
import kotlinx.coroutines.flow.FlowCollector

/**
 * The context must be an Activity for the HUD casts in emit.
 */
internal class RegisterInputVCodeScreenCollector(
    private val context: Context,
    private val navigator: DestinationsNavigator,
    private val isPad: Boolean,
    private val countryCode: String,
    private val phone: String,
    private val viewModel: LoginViewModel,
    private val needPictureCode: MutableState<Boolean>,
    private val pictureCodeId: MutableState<Long?>,
    private val pictureCodeUrl: MutableState<String?>,
    private val startCountDown: MutableState<Boolean>,
    private val isChangePictureCode: MutableState<Boolean>,
    private val verifyCode: MutableState<String>
): FlowCollector<LoginUIStates> {

    override suspend fun emit(state: LoginUIStates) {
        if (state is LoginUIStates.ShowPictureCode) {
            XCProgressHUD.dismiss(context as Activity)
            // Picture info is replaced when a picture code first becomes required, or when a
            // different id arrives while one is already required. A repeated id leaves the current
            // image unchanged.
            if (
                (!readNeedPictureCode(needPictureCode) && state.needPictureCode)
                || (readNeedPictureCode(needPictureCode) && state.needPictureCode && state.pictureCodeId != readPictureCodeId(pictureCodeId))
            ) {
                setNeedPictureCodeOrNeed(needPictureCode, true)
                setPictureCodeId(pictureCodeId, state.pictureCodeId)
                setPictureCodeUrl(pictureCodeUrl, state.pictureCodeUrl)
            }
            // With no picture code required, the countdown starts. Otherwise a toast is chosen by
            // the flag the screen set before sending.
            if (!state.needPictureCode) {
                //无需图片验证码，直接开始倒计时
                setStartCountDownOrNeed(startCountDown, true)
            } else {
                if (readChangePictureCode(isChangePictureCode)) {
                    RendavelToastUtils.showLENGTH_LONG(R.string.E)
                } else {
                    RendavelToastUtils.showLENGTH_LONG(R.string.D)
                }
            }
        } else if (state is LoginUIStates.CheckVerifyCodeSuccess) {
            // When the response's vType equals kResetPassword's string form, the flow goes to
            // setting a password with the code the user typed. Otherwise it registers.
            if (TextUtils.equals(
                    KVerifyCodeType.kResetPassword.toString(),
                    state.data.optString("vType")
                )
            ) {
                XCProgressHUD.dismiss(context as Activity)
                val destination = PasswordBySetScreenDestination.invoke(
                    isPad,
                    countryCode,
                    phone,
                    readVerifyCode(verifyCode)
                )
                navigator.navigate(destination)
            } else {
                //注册：手机号、国家码、验证码，其余字段留空
                val account = UserRegisterFields()
                account.phone = phone
                account.area = countryCode
                // The code comes from the response's verifyCode field, not from the typed text.
                account.code = state.data.optString("verifyCode")
                account.password = ""
                account.name = ""
                account.version = 0
                account.gender = 0
                // The HUD is not dismissed here. It waits for the LoginSuccess or Error that this
                // dispatch leads to.
                viewModel.dispatch(LoginUIAction.RegisterLogin(account))
            }
        } else if (state is LoginUIStates.LoginSuccess) {
            XCProgressHUD.dismiss(context as Activity)
            //自动生成的密码
            if (state.data != null && state.data.optBoolean("autopasswd", false)) {
                AppKeyValueStore.putBoolean("auto_password", true)
            }
            viewModel.dispatch(LoginUIAction.LoginSuccess)
            UMAnalyticsHelper.reportEvent("Login_Page", "验证码登录成功")
        } else if (state is LoginUIStates.Error) {
            XCProgressHUD.dismiss(context as Activity)
            // An empty message falls back to the generic string S.
            if (TextUtils.isEmpty(state.msg)) {
                RendavelToastUtils.showLENGTH_LONG(R.string.S)
            } else {
                RendavelToastUtils.showLENGTH_LONG(state.msg)
            }
        }
    }


}

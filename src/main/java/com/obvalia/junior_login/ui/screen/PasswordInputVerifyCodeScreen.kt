/*
 * Shows the verification-code step of password recovery as a navigation destination. It keeps its
 * inputs and picture-code details in saveable state, and sends requests to LoginViewModel through
 * tryResendVerifyCode and trySubmit, each of which shows a progress HUD first. A LaunchedEffect
 * collects viewModel.viewStates for as long as the screen is composed and reacts to each state. A
 * ShowPictureCode state either starts the SMS countdown or switches the screen into picture-code
 * mode. A successful check whose vtype matches kResetPassword moves on to PasswordBySetScreen,
 * carrying the entered code.
 */
package com.obvalia.junior_login.ui.screen

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.text.TextUtils
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel

import cn.cydevex.ui.widget.XCProgressHUD

import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootNavGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.obvalia.account.entity.KVerifyCodeType
import com.obvalia.compose.widget.NavigationBar
import com.obvalia.compose.widget.RoundedButton
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.junior_login.R
import com.obvalia.junior_login.data.LoginUIAction
import com.obvalia.junior_login.data.LoginUIStates
import com.obvalia.junior_login.data.LoginViewModel
import com.obvalia.junior_login.ui.screen.destinations.PasswordBySetScreenDestination
import com.obvalia.junior_login.ui.widget.InputPictureCodeView
import com.obvalia.junior_login.ui.widget.InputVerifyCodeView
import com.obvalia.junior_login.ui.widget.LoginTitleView
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.StringUtil

/**
 * 密码找回-验证码输入界面
 */
@RootNavGraph
@Destination
@Composable
fun PasswordInputVerifyCodeScreen(
    navigator: DestinationsNavigator,
    isPad: Boolean,
    phone: String, // 账号
    countryCode: String, // 国际化
    needPictureCode: Boolean? = false, // 是否需要图片验证码
    pictureCodeUrl: String? = "", // 图片验证码地址
    pictureCodeId: Long? = 0, // 图片验证码id
    type: KVerifyCodeType?
) {
    val context = LocalContext.current
    // The layout sizes below branch on this flag, so that landscape phones get the wider 440dp
    // column and shrunken paddings.
    val isLandscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Landscape paddings scale with this height and are then capped. At 600dp, 600 * 0.02 gives
    // 12dp; at 1000dp, 20 is capped to 16dp.
    val screenHeight = LocalConfiguration.current.screenHeightDp
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so the effect
    // below and the click handlers share one LoginViewModel.
    val viewModel: LoginViewModel = viewModel()

    // 图片验证码
    val pictureCode = rememberSaveable {
        mutableStateOf(
            ""
        )
    }
    // Decides which toast a ShowPictureCode state raises. It is set to true before every code
    // request and back to false only just before submitting.
    val isChangePictureCode = rememberSaveable {
        mutableStateOf(false)
    }

    // 开始倒计时
    val startCountDown = rememberSaveable {
        // Passed to InputVerifyCodeView. It is dropped to false before each request, so a later
        // true from the state handler is a new value rather than an unchanged one.
        mutableStateOf(false)
    }

    // 图片验证码id
    val pictureCodeId2 = rememberSaveable {
        // The parameters seed these saveable copies only on first composition. After that, only
        // the state handler and the image click change them.
        mutableStateOf(pictureCodeId)
    }

    val needPictureCode2 = rememberSaveable {
        // needPictureCode must not be null: the !! throws NullPointerException on a null argument.
        mutableStateOf(needPictureCode!!)
    }

    val pictureCodeUrl2 = rememberSaveable {
        mutableStateOf(pictureCodeUrl)
    }

    // 短信验证码
    val verifyCode = rememberSaveable {
        mutableStateOf(
            ""
        )
    }

    // ui状态订阅处理
    LaunchedEffect(Unit) {
        report("InputVerifyCodeScreen 页面进入")
        // When no picture code is required on entry, the countdown starts at once. Otherwise it
        // waits for a ShowPictureCode state that reports needPictureCode as false.
        if (!needPictureCode2.value) {
            startCountDown.value = true
        }
        // collect suspends for the life of the composition, and LaunchedEffect(Unit) starts it
        // only once, so every state that arrives while the screen is shown is handled here.
        viewModel.viewStates.collect { value ->
            when (value) {
                // 显示图片验证码
                is LoginUIStates.ShowPictureCode -> {
                    // The cast throws ClassCastException unless LocalContext is an Activity; the
                    // same holds in both private helpers.
                    XCProgressHUD.dismiss(context as Activity)
                    // Picture-code mode is entered when the server first asks for a code, or asks
                    // again with a different id. The new id and url replace the stored ones.
                    // Nothing here ever sets the mode back to false.
                    if (!needPictureCode2.value && value.needPictureCode
                        || needPictureCode2.value && value.needPictureCode && pictureCodeId2.value != value.pictureCodeId
                    ) {
                        needPictureCode2.value = true
                        pictureCodeId2.value = value.pictureCodeId
                        pictureCodeUrl2.value = value.pictureCodeUrl
                    }
                    when {
                        // needPictureCode false means the SMS request went through, so the
                        // countdown starts. Otherwise the picture code was rejected or requested,
                        // and the toast depends on isChangePictureCode.
                        !value.needPictureCode -> {
                            startCountDown.value = true
                        }
                        // 刷新图片验证码失败
                        isChangePictureCode.value -> {
                            RendavelToastUtils.showLENGTH_LONG(com.obvalia.junior_login.R.string.E)
                        }
                        else -> {
                            RendavelToastUtils.showLENGTH_LONG(com.obvalia.junior_login.R.string.D)
                        }
                    }
                }
                // 验证成功
                is LoginUIStates.CheckVerifyCodeSuccess -> {
                    XCProgressHUD.dismiss(context as Activity)
                    // optString returns an empty string when vtype is missing, which never
                    // matches, so no navigation happens in that case.
                    if (TextUtils.equals(
                            KVerifyCodeType.kResetPassword.toString(),
                            value.data.optString("vtype")
                        )
                    ) {
                        // The code that was just checked is handed to the next screen along with
                        // country code and phone.
                        navigator.navigate(
                            PasswordBySetScreenDestination(
                                isPad,
                                countryCode,
                                phone,
                                verifyCode.value
                            )
                        )
                    }
                }
                is LoginUIStates.Error -> {
                    XCProgressHUD.dismiss(context as Activity)
                    // A blank server message falls back to string S as a short toast; any other
                    // message is shown as a long toast.
                    if (TextUtils.isEmpty(value.msg)) {
                        RendavelToastUtils.showLENGTH_SHORT(com.obvalia.junior_login.R.string.S)
                    } else {
                        RendavelToastUtils.showLENGTH_LONG(value.msg)
                    }
                }

                else -> {}
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(colorResource(id = com.obvalia.junior_login.R.color.m))
        , horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 导航栏
        NavigationBar(
            title = "",
            showBack = true,
        ) {
            // Only event 0 from the navigation bar pops the back stack; any other value is
            // ignored.
            when (it) {
                0 -> {
                    navigator.popBackStack()
                }
            }
        }

        Column(
            modifier = Modifier
                .width(
                    if (isPad || isLandscape) {
                        // Pads and landscape layouts use 440dp; portrait phones use 305dp.
                        440.dp
                    } else
                        305.dp
                )
                .padding(
                    bottom = if (!isPad && isLandscape)
                        (screenHeight * 0.02f).coerceAtMost(16f).dp
                    else 30.dp
                )
                .fillMaxHeight()
                .verticalScroll(rememberScrollState())
            ,
            horizontalAlignment = Alignment.Start
        ) {

            // title
            LoginTitleView(
                title = stringResource(id = com.obvalia.junior_login.R.string.p),
                modifier = Modifier
                    .padding(
                        top = if (isPad) 100.dp
                        else if (isLandscape)
                            (screenHeight * 0.02f).coerceAtMost(16f).dp
                        else 28.dp
                    )
                    .align(if (isPad) Alignment.CenterHorizontally else Alignment.Start)
            )

            // 验证码描述
            if (!needPictureCode2.value) {
                // Masks the middle of the phone number, keeping the first 3 and last 4 characters:
                // "13812345678" becomes "138****5678". A phone shorter than 4 characters makes
                // substring throw. For 4 to 6 characters the kept parts overlap, so "12345"
                // becomes "123****2345".
                val protectedPhone: String =
                    phone.substring(0, 3) + "****" + phone.substring(phone.length - 4)
                val hintPhone = context.getString(
                    com.obvalia.junior_login.R.string.g,
                    protectedPhone
                )

                // This hint appears only while no picture code is required.
                Text(
                    text = hintPhone,
                    color = colorResource(id = com.obvalia.junior_login.R.color.d),
                    fontSize = 14.sp,
                    modifier = Modifier.padding(top = 8.dp)
                )
            }


            // Top spacing is 100dp on pads and 60dp on portrait phones. In landscape it is 4% of
            // screen height capped at 24dp, so 500dp gives 20dp.
            Divider(
                color = colorResource(id = com.obvalia.junior_login.R.color.l),
                modifier = Modifier.padding(
                    top = if (isPad) 100.dp
                    else if (isLandscape)
                        (screenHeight * 0.04f).coerceAtMost(24f).dp
                    else 60.dp
                )
            )

            // 图片验证码处理
            if (needPictureCode2.value) {
                // Tapping the image clears the typed code and resets the id to 0 before
                // dispatching. The request therefore goes out with id 0 and an empty picture code,
                // and any reply arrives as a ShowPictureCode state with a possibly new id and url.
                InputPictureCodeView(
                    modifier = Modifier.padding(top = 6.dp),
                    imageUrl = pictureCodeUrl2.value,
                    pictureCode = pictureCode.value,
                    onCodeChange = {
                        pictureCode.value = it
                    },
                    onImageClick = {
                        isChangePictureCode.value = true
                        pictureCodeId2.value = 0
                        pictureCode.value = ""
                        tryResendVerifyCode(
                            context = context,
                            viewModel = viewModel,
                            countryCode = countryCode,
                            phone = phone,
                            pictureCodeId2.value,
                            pictureCode.value,
                            type = type
                        )
                    }
                )
            }

            // 验证码输入
            InputVerifyCodeView(
                modifier = Modifier.padding(top = 6.dp),
                verifyCode = verifyCode.value,
                onVCodeChange = {
                    verifyCode.value = it
                },
                sendVerifyCode = {
                    startCountDown.value = false
                    if (needPictureCode2.value
                        && TextUtils.isEmpty(pictureCode.value)) {
                        // The countdown flag has already been set to false at this point, so the
                        // early return leaves it stopped.
                        RendavelToastUtils.showLENGTH_LONG(com.obvalia.junior_login.R.string.E)
                        // Returns from the sendVerifyCode lambda only; no request is dispatched.
                        return@InputVerifyCodeView
                    }
                    isChangePictureCode.value = true
                    tryResendVerifyCode(
                        context = context,
                        viewModel = viewModel,
                        countryCode = countryCode,
                        phone = phone,
                        pictureCodeId2.value,
                        pictureCode.value,
                        type = type
                    )
                    report("点击「获取验证码」")
                },
                startCountDown = startCountDown.value
            )

            // canLogin is true when a required picture code is filled, the SMS code is non-empty
            // and the phone is non-empty. It only picks the button color; onClick repeats the
            // checks itself and additionally validates the phone.
            val canLogin = (needPictureCode2.value && TextUtils.isEmpty(
                pictureCode.value
            )).not() && TextUtils.isEmpty(verifyCode.value)
                .not() && TextUtils.isEmpty(phone).not()

            // 提交按钮
            RoundedButton(
                title = stringResource(id = R.string.v),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        top = if (isPad.not() && isLandscape)
                            (screenHeight * 0.03f).coerceAtMost(20f).dp
                        else 28.dp
                    )
                    .height(if (isPad) 56.dp else 44.dp),
                color = if (canLogin)
                    colorResource(id = com.obvalia.junior_login.R.color.h)
                else colorResource(id = com.obvalia.junior_login.R.color.i),
                fontSize = 18.sp,
                onClick = {
                    report("登录按钮点击")
                    if (StringUtil.isAccountName(phone).not()) {
                        // Checked first, so an invalid account name wins over the missing-field
                        // toasts below.
                        RendavelToastUtils.showLENGTH_SHORT(
                            context.getString(
                                com.obvalia.junior_login.R.string.P
                            )
                        )
                        // Each return@RoundedButton ends the click without dispatching
                        // CheckVerifyCode.
                        return@RoundedButton
                    }
                    if (needPictureCode2.value
                        && TextUtils.isEmpty(
                            pictureCode.value
                        )
                    ) {
                        RendavelToastUtils.showLENGTH_SHORT(
                            context.getString(com.obvalia.junior_login.R.string.E)
                        )
                        // Same picture-code guard as in sendVerifyCode, but shown as a short
                        // toast.
                        return@RoundedButton
                    }
                    if (TextUtils.isEmpty(verifyCode.value)) {
                        RendavelToastUtils.showLENGTH_SHORT(
                            context.getString(com.obvalia.junior_login.R.string.o)
                        )
                        // The SMS code is checked last, after the phone and picture code.
                        return@RoundedButton
                    }
                    isChangePictureCode.value = false
                    trySubmit(
                        context = context,
                        viewModel = viewModel,
                        countryCode = countryCode,
                        phone = phone,
                        verifyCode = verifyCode.value,
                        type = type
                    )
                }
            )

        }
    }
}


/**
 * All events from this screen are reported under the same "Login_Page" category, with eventName as
 * the action.
 */
private fun report(eventName: String) {
    UMAnalyticsHelper.reportEvent("Login_Page", eventName)
}

// 重新发送验证码
private fun tryResendVerifyCode(
    context: Context,
    viewModel: LoginViewModel,
    countryCode: String,
    phone: String,
    pictureCodeId: Long?,
    pictureCode: String,
    type: KVerifyCodeType?
) {
    // The result comes back through viewModel.viewStates, which the screen collects. Each handled
    // state calls XCProgressHUD.dismiss there.
    XCProgressHUD.show(context as Activity)
    // Hides the keyboard so the HUD and any toast are not covered by it.
    AndroidPlatformUtil.hideSoftInput(context)
    // The picture-code id and text are forwarded as they stand: 0 and an empty string after an
    // image tap, or the stored id and the typed text when sending a code.
    viewModel.dispatch(
        LoginUIAction.GetVerifyCode(
            countryCode,
            phone,
            type,
            pictureCodeId,
            pictureCode
        )
    )
}

// 提交验证码信息
private fun trySubmit(
    context: Context,
    viewModel: LoginViewModel,
    countryCode: String,
    phone: String,
    verifyCode: String,
    type: KVerifyCodeType?
) {
    // The HUD stays up until the state collector dismisses it on a ShowPictureCode,
    // CheckVerifyCodeSuccess or Error state.
    XCProgressHUD.show(context as Activity)
    AndroidPlatformUtil.hideSoftInput(context)
    // Only the SMS code is sent for checking; the picture code is not part of CheckVerifyCode.
    viewModel.dispatch(
        LoginUIAction.CheckVerifyCode(
            countryCode,
            phone,
            verifyCode,
            type
        )
    )
}

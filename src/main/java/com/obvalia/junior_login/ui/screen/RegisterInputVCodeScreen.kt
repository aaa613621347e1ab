/*
 * Drives the second registration step, where the user enters the SMS verification code and, when
 * the server asks for it, a picture code first. All input and progress flags live in remembered
 * MutableState values. The same objects are handed to RegisterInputVCodeScreenCollector, so that
 * collector's writes recompose this screen. Clicking send dispatches GetRegisterVerifyCode, and
 * clicking the button dispatches CheckRegisterVerifyCode. The collector answers each request
 * through viewModel.viewStates. The isChangePictureCode flag is set before each request so the
 * collector can pick which toast to show when a picture-code state arrives.
 */
package com.obvalia.junior_login.ui.screen

import android.app.Activity
import android.content.res.Configuration
import android.text.TextUtils
import androidx.compose.foundation.background
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.obvalia.compose.widget.NavigationBar
import com.obvalia.compose.widget.RoundedButton
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.junior_login.R
import com.obvalia.junior_login.data.LoginUIAction
import com.obvalia.junior_login.data.LoginViewModel
import com.obvalia.junior_login.ui.widget.InputPictureCodeView
import com.obvalia.junior_login.ui.widget.InputVerifyCodeView
import com.obvalia.junior_login.ui.widget.LoginTitleView
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.StringUtil
import kotlin.math.min

/**
 * The screen expects needPictureCodeInit to be non-null and phone to have at least four
 * characters. The hosting context must be an Activity, because the progress HUD casts it.
 */
@Composable
@Destination
fun RegisterInputVCodeScreen(
    navigator: DestinationsNavigator,
    isPad: Boolean,
    countryCode: String,
    phone: String,
    needPictureCodeInit: Boolean?,
    pictureCodeUrlInit: String?,
    pictureCodeIdInit: Long?
) {
    // This context is cast to Activity for XCProgressHUD and also used for getString.
    val context = LocalContext.current
    //获取屏幕方向
    val isLandscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE

    // In landscape, paddings below are scaled from this height and capped, so short screens still
    // fit the form.
    val screenHeightDp = LocalConfiguration.current.screenHeightDp

    // This is the same LoginViewModel whose viewStates the collector observes and whose dispatch
    // every action goes through.
    val viewModel: LoginViewModel = viewModel()

    // The !! throws if the destination was opened without this argument. After this point the flag
    // only changes through the collector.
    val needPictureCode = remember { mutableStateOf(needPictureCodeInit!!) }
    // When true, InputVerifyCodeView runs its countdown. It is reset to false on each send tap,
    // and the collector sets it true once no picture code is needed.
    val startCountDown = remember { mutableStateOf(false) }
    //图片验证码id
    val pictureCodeId = remember { mutableStateOf(pictureCodeIdInit) }
    //图片验证码地址
    val pictureCodeUrl = remember { mutableStateOf(pictureCodeUrlInit) }
    //输入的图片文字验证码
    val pictureCode = remember { mutableStateOf("") }
    //是否点击了变换图片验证码
    val isChangePictureCode = remember { mutableStateOf(false) }
    //输入的手机短信验证码
    val verifyCode = remember { mutableStateOf("") }
    // Keyed on Unit, so this runs once per entry into composition. collect suspends until the
    // effect is cancelled, so nothing placed after it would run.
    LaunchedEffect(Unit) {
        // This logs the page-entry event under the "Login_Page" category via report.
        report("PhoneRegisterInputVCodeScreen 页面进入")
        //无需图片验证码时直接开始倒计时
        if (!readNeedPictureCode(needPictureCode)) {
            setStartCountDownOrNeed(startCountDown, true)
        }
        // The collector gets the same state holders, which is how server responses change what
        // this screen shows.
        viewModel.viewStates.collect(
            RegisterInputVCodeScreenCollector(
                context,
                navigator,
                isPad,
                countryCode,
                phone,
                viewModel,
                needPictureCode,
                pictureCodeId,
                pictureCodeUrl,
                startCountDown,
                isChangePictureCode,
                verifyCode
            )
        )
    }
    //主界面
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(colorResource(id = R.color.m)),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        //导航栏
        NavigationBar(
            title = "",
            showBack = true,
            onBackClick = { action ->
                //点击左侧返回
                if (action == 0) {
                    // Only action 0 is treated as back. Any other action code is ignored.
                    navigator.popBackStack()
                }
            }
        )
        // The form is 440dp wide on pads or in landscape and 305dp otherwise.
        Column(
            modifier = Modifier
                .width(if (isPad || isLandscape) 440.dp else 305.dp)
                .padding(
                    bottom =
                    if (isPad) {
                        30.dp
                    } else {
                        if (isLandscape) {
                            // For example, a landscape height of 400dp gives 8dp, while 1000dp
                            // gives 20 and is capped at 16dp.
                            min(screenHeightDp * 0.02f, 16f).dp
                        } else 30.dp
                    }
                )
                .fillMaxHeight()
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.Start
        ) {
            //登录标题
            LoginTitleView(
                stringResource(id = R.string.p),
                Modifier
                    .padding(
                        top = if (isPad) 100.dp else {
                            // This uses the same 2% of height capped at 16dp as the bottom
                            // padding.
                            if (isLandscape) min(screenHeightDp * 0.02f, 16f).dp else 28.dp
                        }
                    )
                    .align(
                        if (isPad) {
                            Alignment.CenterHorizontally
                        } else {
                            Alignment.Start
                        }
                    )
            )
            //显示隐私脱敏手机号提示
            if (!readNeedPictureCode(needPictureCode)) {
                // This masks the middle of the number. "13812345678" becomes "138****5678". Fewer
                // than four characters would throw in substring.
                val phoneTitle = buildString {
                    append(phone.substring(0, 3))
                    append("****")
                    append(phone.substring(phone.length - 4))
                }
                // The masked number is only shown when no picture code is needed.
                Text(
                    modifier = Modifier.padding(top = 8.dp),
                    text = context.getString(R.string.g, phoneTitle),
                    fontSize = 14.sp,
                    color = colorResource(id = R.color.d)
                )
            }
            //分隔线
            Divider(
                modifier = Modifier.padding(top = if (isPad) 100.dp else {
                    // This is 4% of screen height capped at 24dp. For example, 500dp gives 20dp.
                    if (isLandscape) min(screenHeightDp * 0.04f, 24f).dp else 60.dp
                }),
                color = colorResource(id = R.color.l)
            )
            //图片验证码输入框
            if (readNeedPictureCode(needPictureCode)) {
                // Tapping the image sets the change flag and resets the id to 0 before
                // dispatching, so the request carries id 0. The collector then stores the new id
                // and URL from the ShowPictureCode response.
                InputPictureCodeView(
                    modifier = Modifier.padding(top = 6.dp),
                    imageUrl = readPictureCodeUrl(pictureCodeUrl),
                    pictureCode = readPictureCodeText(pictureCode),
                    onCodeChange = { setPictureCodeText(pictureCode, it) },
                    onImageClick = {
                        setChangePictureCode(isChangePictureCode, true)
                        setPictureCodeId(pictureCodeId, 0L)
                        XCProgressHUD.show(context as Activity)
                        viewModel.dispatch(
                            LoginUIAction.GetRegisterVerifyCode(
                                countryCode, phone,
                                readPictureCodeId(pictureCodeId), readPictureCodeText(pictureCode)
                            )
                        )
                    }
                )
            }
            //短信验证码输入
            InputVerifyCodeView(
                modifier = Modifier.padding(top = 6.dp),
                verifyCode = readVerifyCode(verifyCode),
                onVCodeChange = { setVerifyCode(verifyCode, it) },
                startCountDown = readStartCountDown(startCountDown),
                sendVerifyCode = {
                    setStartCountDown(startCountDown, false)
                    if (readNeedPictureCode(needPictureCode) &&
                        TextUtils.isEmpty(readPictureCodeText(pictureCode))
                    ) {
                        //图片验证码不能为空
                        RendavelToastUtils.showLENGTH_LONG(R.string.E)
                    } else {
                        // The countdown was already switched off above, so a response with
                        // needPictureCode false restarts it. Setting the change flag makes a
                        // picture-code response show toast E rather than D.
                        setChangePictureCode(isChangePictureCode, true)
                        // The HUD stays up until the collector receives ShowPictureCode or Error.
                        XCProgressHUD.show(context as Activity)
                        // This sends the current picture code id and typed text, which are null or
                        // empty when no picture code has been shown.
                        viewModel.dispatch(
                            LoginUIAction.GetRegisterVerifyCode(
                                countryCode, phone,
                                readPictureCodeId(pictureCodeId), readPictureCodeText(pictureCode)
                            )
                        )
                        // The analytics event is only reported when a request is actually sent,
                        // not when the empty-code toast is shown.
                        report("点击「获取验证码」")
                    }
                }
            )
            //登录按钮
            RoundedButton(
                title = stringResource(id = R.string.n),
                color = if ((readNeedPictureCode(needPictureCode) && TextUtils.isEmpty(
                        readPictureCodeText(
                            pictureCode
                        )
                    )) || TextUtils.isEmpty(readVerifyCode(verifyCode))
                    || TextUtils.isEmpty(phone)
                ) {
                    // Colour i marks a missing picture code, SMS code or phone. This only changes
                    // the look; the click handler still validates each field.
                    colorResource(id = R.color.i)
                } else colorResource(id = R.color.h),
                fontSize = 18.sp,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        top = if (isPad) 28.dp else {
                            // This is 3% of height capped at 20dp in landscape.
                            if (isLandscape) min(screenHeightDp * 0.03f, 20f).dp else 28.dp
                        }
                    )
                    .height(if (isPad) 56.dp else 44.dp),
                onClick = {
                    report("登录按钮点击")
                    if (!StringUtil.isAccountName(phone)) {
                        //电话号码不合法
                        RendavelToastUtils.showLENGTH_SHORT(context.getString(R.string.P))
                    } else if (readNeedPictureCode(needPictureCode) && TextUtils.isEmpty(
                            readPictureCodeText(pictureCode)
                        )
                    ) {
                        //图片验证码不能为空
                        RendavelToastUtils.showLENGTH_SHORT(context.getString(R.string.E))
                    } else if (TextUtils.isEmpty(readVerifyCode(verifyCode))) {
                        //短信验证码不能为空
                        RendavelToastUtils.showLENGTH_SHORT(context.getString(R.string.o))
                    } else {
                        // Clearing the flag means a picture-code state arriving after this check
                        // shows toast D instead of E.
                        setChangePictureCode(isChangePictureCode, false)
                        // The collector dismisses this HUD on LoginSuccess, Error, or
                        // reset-password navigation. On the register path it stays up through
                        // RegisterLogin.
                        XCProgressHUD.show(context as Activity)
                        viewModel.dispatch(
                            LoginUIAction.CheckRegisterVerifyCode(
                                countryCode,
                                phone,
                                readVerifyCode(verifyCode)
                            )
                        )
                    }
                }
            )
        }
    }
}

/**
 * The read and set helpers below only get or assign .value. Reads inside composition still
 * subscribe the screen to that state.
 */
private fun readPictureCodeText(state: MutableState<String>): String {
    return state.value
}

private fun setPictureCodeText(state: MutableState<String>, text: String) {
    state.value = text
}

private fun setVerifyCode(state: MutableState<String>, text: String) {
    state.value = text
}

internal fun readVerifyCode(state: MutableState<String>): String {
    return state.value
}

private fun readStartCountDown(state: MutableState<Boolean>): Boolean {
    return state.value
}

/**
 * This is internal so the collector can start the countdown after a response.
 */
internal fun setStartCountDownOrNeed(state: MutableState<Boolean>, start: Boolean) {
    state.value = start
}

private fun setStartCountDown(state: MutableState<Boolean>, start: Boolean) {
    state.value = start
}

private fun setChangePictureCode(state: MutableState<Boolean>, change: Boolean) {
    state.value = change
}

internal fun readChangePictureCode(state: MutableState<Boolean>): Boolean {
    return state.value
}

internal fun readPictureCodeId(state: MutableState<Long?>): Long? {
    return state.value
}

/**
 * The collector only ever passes true, so once a picture code is required it stays required on
 * this screen.
 */
internal fun setNeedPictureCodeOrNeed(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun readNeedPictureCode(state: MutableState<Boolean>): Boolean {
    return state.value
}

/**
 * This takes a non-null Long, so the id can be null only from the initial argument.
 */
internal fun setPictureCodeId(state: MutableState<Long?>, pictureCodeId: Long) {
    state.value = pictureCodeId
}

internal fun setPictureCodeUrl(state: MutableState<String?>, pictureCodeUrl: String?) {
    state.value = pictureCodeUrl
}

private fun readPictureCodeUrl(state: MutableState<String?>): String? {
    return state.value
}

/**
 * Every event from this file goes under the "Login_Page" category.
 */
private fun report(point: String) {
    UMAnalyticsHelper.reportEvent("Login_Page", point)
}

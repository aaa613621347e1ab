/*
 * Renders an email and verification-code login form in Compose and drives it through
 * LoginViewModel. Form input lives in rememberSaveable state. The get-code callback checks the
 * email and, when needed, the picture code, then shows a progress HUD and dispatches
 * GetEmailVerifyCode. The login button runs its own checks and calls tryLogin, which dispatches
 * EmailVerifyCodeLogin. A LaunchedEffect collects viewModel.viewStates and handles three cases:
 * the picture-code state, errors and success. For each it dismisses the HUD, then updates state,
 * shows toasts or reports analytics through report.
 */
package com.obvalia.junior_login.ui.screen

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.text.TextUtils
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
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
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.obvalia.compose.widget.NavigationBar
import com.obvalia.compose.widget.RoundedButton
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.junior_login.R
import com.obvalia.junior_login.data.LoginUIAction
import com.obvalia.junior_login.data.LoginUIStates
import com.obvalia.junior_login.data.LoginViewModel
import com.obvalia.junior_login.ui.widget.InputEmailView
import com.obvalia.junior_login.ui.widget.InputPictureCodeView
import com.obvalia.junior_login.ui.widget.InputVerifyCodeView
import com.obvalia.junior_login.ui.widget.LoginTitleView
import com.obvalia.junior_login.ui.widget.PrivacyView
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.StringUtil
import kotlin.ranges.coerceAtMost

/**
 * isLargeScreen selects the wider card, a centred title, larger paddings and a taller button.
 * topOffset is the title's top padding in dp in every case except phone landscape.
 */
@Composable
fun LoginByEmailVCodeScreen(navigator: DestinationsNavigator, isLargeScreen: Boolean = false, topOffset: Int = 0) {

    // This context is cast to Activity in several places below, so hosting the screen in a
    // non-Activity context throws ClassCastException.
    val currentContext = LocalContext.current
    val isLandscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
    // screenHeightDp scales the phone-landscape paddings below, each capped at a maximum. For
    // example, 0.02 of a 500dp height gives 10dp, under the 16dp cap.
    val screenHeight = LocalConfiguration.current.screenHeightDp
    // viewModel() returns the LoginViewModel held by the current ViewModelStoreOwner, so the same
    // instance is kept across recompositions.
    val viewModel = viewModel<LoginViewModel>()

    //邮箱
    var email by rememberSaveable() { mutableStateOf("") }
    //验证码
    var verifyCode by rememberSaveable() { mutableStateOf("") }
    //图形验证码
    var pictureCode by rememberSaveable() { mutableStateOf("") }
    //图形验证码链接
    var pictureCodeUrl by rememberSaveable() { mutableStateOf("") }
    //是否需要图形验证码
    var needPictureCode by rememberSaveable() { mutableStateOf(false) }
    //图形验证码id
    var pictureCodeId by rememberSaveable() { mutableStateOf(0L) }
    //是否修改过图形验证码
    var isChangePictureCode by rememberSaveable() { mutableStateOf(false) }
    //是否开始倒计时
    var startCountDown by rememberSaveable() { mutableStateOf(false) }
    //验证码类型
    var vType by rememberSaveable() { mutableStateOf("") }

    // The Unit key starts collection once while the screen is in composition, and it is cancelled
    // when the screen leaves. The lambda reads the delegated state, so needPictureCode and
    // pictureCodeId hold their current values on each emission.
    LaunchedEffect(Unit) {
        viewModel.viewStates.collect {
            when (it) {
                is LoginUIStates.ShowPictureCode -> {
                    //显示图形验证码
                    XCProgressHUD.dismiss(currentContext as Activity)
                    // A null vType is stored as an empty string, and that is what tryLogin later
                    // sends.
                    vType = it.vType ?: ""
                    // New picture-code data is taken only when a picture code is first required,
                    // or when one is already shown and the id changes. For example, after a
                    // refresh tap sets pictureCodeId to 0, an incoming id 9 differs and replaces
                    // the URL. A repeated id 9 leaves the image as it is.
                    if ((!needPictureCode && it.needPictureCode) || (needPictureCode && it.needPictureCode && pictureCodeId != it.pictureCodeId)) {
                        needPictureCode = true
                        pictureCodeId = it.pictureCodeId
                        pictureCodeUrl = it.pictureCodeUrl
                    }

                    // When the picture code is not required, setting startCountDown passes true to
                    // InputVerifyCodeView.
                    if (!it.needPictureCode) {
                        //发送验证码
                        startCountDown = true
                    } else {
                        // isChangePictureCode is true after a refresh tap or a get-code request
                        // and false after a login attempt. Its value selects which of the two
                        // toasts is shown.
                        if (isChangePictureCode) {
                            //刷新了图形验证码，提示正确验证码
                            RendavelToastUtils.showLENGTH_LONG(R.string.E)
                        } else {
                            RendavelToastUtils.showLENGTH_LONG(R.string.D)
                        }
                    }

                }
                is LoginUIStates.Error -> {
                    // Each handled state calls XCProgressHUD.dismiss, pairing with the XCProgressHUD.show
                    // call made before each request.
                    XCProgressHUD.dismiss(currentContext as Activity)
                    // TextUtils.isEmpty also treats a null msg as empty. In that case a short
                    // toast with the fallback resource is shown; otherwise the server message is
                    // shown as a long toast.
                    if (TextUtils.isEmpty(it.msg)) {
                        RendavelToastUtils.showLENGTH_SHORT(R.string.S)
                    } else {
                        RendavelToastUtils.showLENGTH_LONG(it.msg)
                    }
                    // Every Error state reports this same key, whichever request failed.
                    report("验证码错误")
                }

                is LoginUIStates.LoginSuccess -> {
                    XCProgressHUD.dismiss(currentContext as Activity)
                    // Success is passed back to the view model as an action. This screen changes
                    // no state of its own on success.
                    viewModel.dispatch(LoginUIAction.LoginSuccess)
                    report("邮箱登录成功")
                }

                else -> {
                    //不处理
                }

            }
        }
    }

    // The outer column fills the screen. The inner fixed-width card scrolls its own content.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(colorResource(id = R.color.m)),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {

        NavigationBar(title = "")

        // The card is 305dp only on a phone in portrait; a large screen or landscape gives 440dp.
        val cardWidth = if (!isLargeScreen && !isLandscape) {
            305.dp
        } else {
            //pad or 横屏
            440.dp
        }
        // verticalScroll comes after fillMaxHeight, so content taller than the card scrolls inside
        // it. In phone landscape the bottom padding is 2% of the screen height, capped at 16dp.
        Column(
            modifier = Modifier
                .width(cardWidth)
                .padding(
                    bottom = if (!isLargeScreen && isLandscape) {
                        //横屏
                        (screenHeight*0.02f).coerceAtMost(16f).dp
                    } else {
                        30.dp
                    }
                )
                .fillMaxHeight()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            //title
            LoginTitleView(
                title = stringResource(id = R.string.J),
                modifier = Modifier
                    .padding(
                        top = if (!isLargeScreen && isLandscape) {
                            //横屏
                            (screenHeight*0.02f).coerceAtMost(16f).dp
                        } else {
                            // topOffset applies in portrait and in every large-screen case.
                            topOffset.dp
                        }
                    )
                    .align(
                        if (isLargeScreen) {
                            //pad
                            Alignment.CenterHorizontally
                        } else {
                            Alignment.Start
                        }
                    )
            )

            //邮箱输入框
            InputEmailView(
                modifier = Modifier.padding(
                    top = if (isLargeScreen) {
                        // The large-screen check comes first, so a large screen in landscape still
                        // gets 100dp. Phone landscape uses 4% of the height capped at 24dp; for
                        // example, 360dp gives 14.4dp.
                        100.dp
                    } else if (isLandscape) {
                        (screenHeight*0.04f).coerceAtMost(24f).dp
                    } else {
                        60.dp
                    }),
                email = email
            ) {
                //输入邮箱
                email = it
            }

            // The picture-code field appears only after a state has required it. Nothing in this
            // file sets needPictureCode back to false, so the field stays once shown.
            if (needPictureCode) {
                //图形验证码
                InputPictureCodeView(
                    modifier = Modifier.padding(top = 6.dp),
                    imageUrl = pictureCodeUrl,
                    pictureCode = pictureCode,
                    onCodeChange = {
                        //输入图形验证码
                        pictureCode = it
                    },
                    onImageClick = {
                        //刷新图形验证码
                        isChangePictureCode = true
                        pictureCodeId = 0L
                        viewModel.dispatch(
                            LoginUIAction.GetEmailVerifyCode(
                                email = email,
                                pictureCodeId = pictureCodeId,
                                pictureCode = pictureCode
                            )
                        )
                    }
                )
            }
            //验证码输入框
            InputVerifyCodeView(
                modifier = Modifier.padding(top = 6.dp),
                verifyCode = verifyCode,
                onVCodeChange = {
                    //输入验证码
                    verifyCode = it
                },
                startCountDown = startCountDown,
                sendVerifyCode = {
                    //获取验证码
                    startCountDown = false
                    //判断邮箱是否正确, 正确就获取
                    val isMail = StringUtil.isAccountName(email)
                    if (!isMail) {
                        //邮箱输入错误
                        RendavelToastUtils.showLENGTH_SHORT(currentContext.getString(R.string.P))
                        // Returning from the label exits only this callback. startCountDown was
                        // already reset to false, so a later true from the view model is a new
                        // change the field can see.
                        return@InputVerifyCodeView
                    }

                    if (needPictureCode && TextUtils.isEmpty(pictureCode)) {
                        //需要图形验证码但未输入
                        RendavelToastUtils.showLENGTH_LONG(R.string.E)
                        // Without this check, a request that needs a picture code would be sent
                        // with an empty one.
                        return@InputVerifyCodeView
                    }

                    //获取验证码
                    isChangePictureCode = true
                    XCProgressHUD.show(currentContext as Activity)
                    viewModel.dispatch(
                        LoginUIAction.GetEmailVerifyCode(
                            email = email,
                            pictureCodeId = pictureCodeId,
                            pictureCode = pictureCode
                        )
                    )

                    report("点击「获取验证码」")
                }

            )
            // The button colour only reflects whether the fields are empty. Clicks are always
            // handled, and the checks run in onClick.
            RoundedButton(
                title = stringResource(id = R.string.u),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        top = if (!isLargeScreen && isLandscape) {
                            //横屏
                            (screenHeight*0.03f).coerceAtMost(20f).dp
                        } else {
                            28.dp
                        }
                    )
                    .height(if (isLargeScreen) 56.dp else 44.dp),
                color = if (TextUtils.isEmpty(verifyCode) || TextUtils.isEmpty(email)) {
                    //不可用状态
                    colorResource(id = R.color.i)
                } else {
                    // The second colour is used only when both the email and the code are
                    // non-empty.
                    colorResource(id = R.color.h)
                },
                fontSize = 18.sp, // 设置字体大小
                onClick = {
                    report("登录按钮点击")
                    val isMail = StringUtil.isAccountName(email)
                    if (!isMail) {
                        //邮箱输入错误
                        RendavelToastUtils.showLENGTH_SHORT(currentContext.getString(R.string.I))
                        // This email check uses a different toast resource from the get-code check
                        // above.
                        return@RoundedButton
                    }

                    if (TextUtils.isEmpty(verifyCode)) {
                        // The code is checked only after the email passes, so an invalid email
                        // shows just one toast.
                        RendavelToastUtils.showLENGTH_SHORT(currentContext.getString(R.string.M))
                        return@RoundedButton
                    }

                    isChangePictureCode = false
                    //登录
                    tryLogin(context = currentContext, viewModel = viewModel, email = email, verifyCode = verifyCode, vType = vType)
                }
            )
            // The padding follows the same phone-landscape rule as the card, at 2% of the height
            // capped at 12dp.
            PrivacyView(
                true,
                {},
                false,
                Modifier
                    .padding(
                        top = if (!isLargeScreen && isLandscape) {
                            //横屏
                            (screenHeight*0.02f).coerceAtMost(12f).dp
                        } else {
                            20.dp
                        }
                    )
                    .align(Alignment.CenterHorizontally)
            )
        }
    }
}

/**
 * Every event is logged under the Login_Page category, with key as the event name.
 */
private fun report(key: String) {
    UMAnalyticsHelper.reportEvent("Login_Page", key)
}

/**
 * The context must be an Activity or the cast throws. XCProgressHUD.show is called before dispatch so
 * the state handlers above can pair it with XCProgressHUD.dismiss.
 */
private fun tryLogin(context: Context, viewModel: LoginViewModel, email: String, verifyCode: String, vType: String) {
    val activity = context as Activity
    // The soft keyboard is hidden before the HUD appears over the form.
    AndroidPlatformUtil.hideSoftInput(activity)
    XCProgressHUD.show(activity)
    // vType comes from the latest ShowPictureCode state; it is empty if no such state has arrived
    // yet.
    viewModel.dispatch(LoginUIAction.EmailVerifyCodeLogin(email = email, verifyCode = verifyCode, vtype = vType))
}

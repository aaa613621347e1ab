/*
 * Runs a phone-number and SMS-code login screen in Compose, keeping its inputs and flags in
 * rememberSaveable state so they survive recreation. On first composition it fills a missing phone
 * from the first saved account or a missing area code from an IP lookup, then collects
 * LoginViewModel.viewStates through LoginStateCollector, which receives the picture-code,
 * countdown, vType and refresh-flag states and writes view-model results back into them. User
 * actions go through sendVerifyCode and tryLogin, which show a progress HUD and dispatch a
 * LoginUIAction to the view model. A second effect keyed on the arrow state opens or closes the
 * saved-account dialog, whose AccountClickHandler writes the chosen account back into the same
 * states.
 */
package com.obvalia.junior_login.ui.screen

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.text.TextUtils
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.cydevex.ui.widget.XCProgressHUD
import com.ramcosta.composedestinations.annotation.RootNavGraph
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.obvalia.baselogic.arse.AreaByIPHelper
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.utils.AccountSavingUtil
import com.obvalia.baselogic.utils.CountryUtils
import com.obvalia.baselogic.utils.manage.PadManager
import com.obvalia.compose.widget.NavigationBar
import com.obvalia.compose.widget.RoundedButton
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.junior_login.R
import com.obvalia.junior_login.data.LoginUIAction
import com.obvalia.junior_login.data.LoginViewModel
import com.obvalia.junior_login.ui.dialog.AgreeProtocolDialog
import com.obvalia.junior_login.ui.dialog.LoginAccountListDlgHelper
import com.obvalia.junior_login.ui.screen.destinations.LoginByPasswordScreenDestination
import com.obvalia.junior_login.ui.screen.destinations.RegisterScreenDestination
import com.obvalia.junior_login.ui.widget.InputPhoneNumberView
import com.obvalia.junior_login.ui.widget.InputPictureCodeView
import com.obvalia.junior_login.ui.widget.InputVerifyCodeView
import com.obvalia.junior_login.ui.widget.LoginTitleView
import com.obvalia.junior_login.ui.widget.PrivacyView
import com.obvalia.junior_login.ui.widget.ReadingLoginView
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.StringUtil

/**
 * 验证码登录或者直接注册界面
 */
@RootNavGraph(start = true)
@Composable
fun LoginByVerifyCodeScreen(
    navigator: DestinationsNavigator,
    isPad: Boolean = false,
    countryCode: String? = "",
    phone: String? = "",
    type: Int = 0
) {
    // The context is cast to Activity for the keyboard, dialog and HUD calls below, so this screen
    // must be composed with an Activity context or those casts throw ClassCastException.
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    // Only the orientation decides the phone-landscape layout; the isPad checks below keep pad
    // spacing even when a pad is rotated.
    val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    val screenHeightDp = configuration.screenHeightDp
    // layoutHeight is in dp and is scaled by small fractions with caps below; for example a
    // 360dp-tall landscape screen gives 360 * 0.03 = 10.8dp of top padding, under the 24dp cap.
    val layoutHeight = screenHeightDp
    val isLandscapeMode = isLandscape

    val loginViewModel: LoginViewModel = viewModel()
    // remember keeps one AccountSavingUtil reference across recompositions; its saved account ids
    // decide the initial phone and whether the dropdown arrow appears.
    val savingUtil = remember { AccountSavingUtil.getInstance() }
    // A null phone argument becomes an empty string, which makes the first LaunchedEffect try to
    // fill it in.
    val account = rememberSaveable { mutableStateOf(phone ?: "") }
    val areaCode =
        rememberSaveable { mutableStateOf(CountryUtils.getDefaultPhoneCode(countryCode)) }
    val isUpArrow = remember { mutableStateOf(true) } //下拉框箭头方向
    // The arrow is shown only when at least one account id is saved; the value is computed once
    // and afterwards changes only through AccountClickHandler.
    val showDropDown = rememberSaveable { mutableStateOf(savingUtil.getAccountIds().isNotEmpty()) }
    val verifyCode = rememberSaveable { mutableStateOf("") } //验证码
    val startCountDown = rememberSaveable { mutableStateOf(false) } //开始倒计时
    // Agreement starts checked only when the app id equals the literal compared here; otherwise
    // pressing login first shows AgreeProtocolDialog.
    val isAgreePrivacy = rememberSaveable { mutableStateOf(BaseApp.getInstance().thirdPartyAppId == "palfih-global") } //是否已勾选协议
    val pictureCode =
        rememberSaveable { mutableStateOf("") } //输入的图片验证码
    val pictureCodeBase64 =
        rememberSaveable { mutableStateOf("") } //图片验证码的图片地址
    val needPictureCode = rememberSaveable { mutableStateOf(false) } //是否需要展示图片验证码
    // 0 stands for no picture-code id here; tapping the picture resets it to 0 before requesting
    // again.
    val pictureCodeId = rememberSaveable { mutableStateOf(0L) } //图片验证码的id
    val ischangePictureId =
        rememberSaveable { mutableStateOf(false) } //是否刷新图片验证码：获取验证码时设为true，登录时设为false
    // Empty until LoginStateCollector writes it from view-model state; tryLogin passes it along
    // unchanged.
    val vType = rememberSaveable { mutableStateOf("") }

    // Keyed on Unit, so it runs once while the screen stays in composition; the collect call at
    // its end suspends until the effect is cancelled, so any step placed after it would never run.
    LaunchedEffect(Unit) {
        if (TextUtils.isEmpty(areaCode.value) || TextUtils.isEmpty(account.value)) { //区号或手机号为空时补全
            // When a phone was given, or no account is saved, control goes to the IP lookup branch
            // instead, which can change only the area code.
            if (savingUtil.getAccountIds().isNotEmpty() && TextUtils.isEmpty(
                    account.value
                )
            ) { //如果使用历史账号登录
                // Uses the first saved account only when no phone was given. Its area code comes
                // from the channel saved with that account unless one was passed in.
                account.value = savingUtil.getAccountIds()[0] as String
                if (TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(areaCode.value)) areaCode.value =
                    CountryUtils.getDefaultPhoneCode(savingUtil.getChannel(account.value))
            } else {
                // The lookup answers through a callback that may arrive after collection has
                // started; when no countryCode argument was passed, a non-empty result replaces
                // whatever area code is current at that moment.
                AreaByIPHelper.getAreaCode {
                    if (!TextUtils.isEmpty(it) && (TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(areaCode.value))) {
                        areaCode.value = it
                    }
                }
            }
        }
        //登录监听
        loginViewModel.viewStates.collect(
            LoginStateCollector(
                context, loginViewModel, vType, needPictureCode, pictureCodeId, pictureCodeBase64,
                startCountDown, ischangePictureId
            )
        )
    }

    // Re-runs each time the arrow flips; on the first run the arrow is up, so it only hides the
    // keyboard and, via the safe call, closes a dialog if one exists.
    LaunchedEffect(isUpArrow.value) {
        if (isUpArrow.value) {
            AndroidPlatformUtil.hideSoftInput(context as Activity)
            LoginAccountListDlgHelper.dialog?.onBackPressed()
        } else { //弹出账号历史
            AndroidPlatformUtil.hideSoftInput(context as Activity)
            // The cast to ArrayList<String> holds only if getAccountIds returns that type;
            // AccountClickHandler gets the arrow, dropdown, account and area code states so a
            // choice updates the form.
            LoginAccountListDlgHelper.showLoginAccountListDialog(
                context as Activity,
                AccountClickHandler(savingUtil, isUpArrow, showDropDown, account, areaCode),
                savingUtil.getAccountIds() as ArrayList<String>, PadManager.instance.getUsePad()
            )
        }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(colorResource(id = R.color.login_page_background)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        NavigationBar(
            title = "",
            showBack = false,
            endContent = {
                val tmp = stringResource(id = R.string.login_quick_register)
                val interactionSource = remember { MutableInteractionSource() }
                Text(modifier = Modifier
                    .padding(start = 18.dp, end = 18.dp)
                    .align(Alignment.CenterEnd)
                    .clickable(interactionSource = interactionSource, indication = null) {
                        // The register destination receives only isPad; the typed phone and area
                        // code are not passed along.
                        navigator.navigate(RegisterScreenDestination(isPad))
                    }, text = tmp, fontSize = 16.sp, color = Color.Black, textAlign = TextAlign.Center,
                    maxLines = 1
                )
            }
        )
        // Phone landscape gets the narrow 305dp width, a vertical scroll and a bottom padding of
        // 2% of height capped at 16dp, e.g. 400dp * 0.02 = 8dp; other cases fill the height so the
        // bottom Box below can pin its content.
        Column(
            modifier = Modifier
                .width(if (isPad || isLandscape) 440.dp else 305.dp)
                .padding(bottom = if (isPad || !isLandscape) 30.dp else (layoutHeight * 0.02f).coerceAtMost(16f).dp)
                .then(
                    if (isPad || !isLandscape) {
                        Modifier.fillMaxHeight()
                    } else {
                        Modifier.verticalScroll(rememberScrollState())
                    }
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            val tmp = stringResource(id = R.string.login_verify_code_title)
            LoginTitleView(
                title = tmp,
                modifier = Modifier.align(if (isPad) Alignment.CenterHorizontally else Alignment.Start),
            )
            // Edits write straight into saveable state, and the arrow callback sets isUpArrow,
            // which drives the dialog effect above.
            InputPhoneNumberView(
                countryCode = areaCode.value,
                onCountryCodeChange = {
                    areaCode.value = it
                },
                phone = account.value,
                onPhoneChange = {
                    account.value = it
                },
                arrowUp = isUpArrow.value,
                onArrowClick = { isUpArrow.value = it },
                modifier = Modifier.padding(
                    top = if (isPad) 80.dp else if (isLandscapeMode) (layoutHeight * 0.03f).coerceAtMost(
                        24f
                    ).dp else 60.dp
                ),
                showDropdownArrow = showDropDown.value
            )
            // Shown only after LoginStateCollector sets needPictureCode from a view-model
            // response.
            if (needPictureCode.value) {
                // Tapping the image sets the refresh flag, resets the id to 0, and sends the
                // verify-code request again with the currently typed picture code.
                InputPictureCodeView(
                    modifier = Modifier.padding(top = 6.dp),
                    imageUrl = pictureCodeBase64.value,
                    pictureCode = pictureCode.value,
                    onCodeChange = { pictureCode.value = it },
                    onImageClick = {
                        ischangePictureId.value = true
                        pictureCodeId.value = 0
                        sendVerifyCode(
                            context = context,
                            loginViewModel = loginViewModel,
                            areaCode = areaCode.value,
                            account = account.value,
                            pictureCodeId = pictureCodeId.value,
                            pictureCode = pictureCode.value
                        )
                    }
                )
            }
            InputVerifyCodeView(
                modifier = Modifier.padding(top = 6.dp),
                verifyCode = verifyCode.value,
                onVCodeChange = {
                    if (it.length <= 4) {
                        verifyCode.value = it
                    }
                },
                startCountDown = startCountDown.value,
                sendVerifyCode = {
                    startCountDown.value = false
                    if (!StringUtil.isPhoneNumberValid(account.value)) {
                        RendavelToastUtils.showLENGTH_SHORT(context.getString(R.string.login_phone_invalid))
                        return@InputVerifyCodeView
                    }
                    if (needPictureCode.value && TextUtils.isEmpty(pictureCode.value)) {
                        RendavelToastUtils.showLENGTH_LONG(R.string.login_picture_code_empty)
                        return@InputVerifyCodeView
                    }
                    ischangePictureId.value = true
                    sendVerifyCode(
                        context = context,
                        loginViewModel = loginViewModel,
                        areaCode = areaCode.value,
                        account = account.value,
                        pictureCodeId = pictureCodeId.value,
                        pictureCode = pictureCode.value
                    )
                    report("点击「获取验证码」")
                }
            )
            // The colour only reflects whether the phone or code is empty; the button stays
            // clickable and onClick checks in order: empty phone, invalid phone, empty code, then
            // agreement.
            RoundedButton(
                title = stringResource(id = R.string.login_button),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        top = if (isPad) 28.dp else if (isLandscapeMode) (layoutHeight * 0.03f).coerceAtMost(
                            20f
                        ).dp else 28.dp
                    )
                    .height(if (isPad) 56.dp else 44.dp),
                color = if (TextUtils.isEmpty(verifyCode.value) || TextUtils.isEmpty(
                        account.value
                    )
                ) {
                    colorResource(id = R.color.login_button_disabled)
                } else {
                    colorResource(id = R.color.login_button_enabled)
                },
                fontSize = 18.sp,
                onClick = {
                    report("登录按钮点击")
                    if (TextUtils.isEmpty(account.value)) {
                        RendavelToastUtils.showLENGTH_SHORT(context.getString(R.string.login_phone_empty))
                        return@RoundedButton
                    }
                    if (!StringUtil.isPhoneNumberValid(account.value)) {
                        RendavelToastUtils.showLENGTH_SHORT(context.getString(R.string.login_phone_invalid))
                        return@RoundedButton
                    }
                    if (TextUtils.isEmpty(verifyCode.value)) {
                        RendavelToastUtils.showLENGTH_SHORT(context.getString(R.string.login_verify_code_empty))
                        return@RoundedButton
                    }
                    if (!isAgreePrivacy.value) {
                        //弹窗先，勾选协议隐私政策再执行
                        AgreeProtocolDialog(
                            dialogType = 1,
                            activity = context as Activity,
                            agree = {
                                tryLogin(
                                    context = context,
                                    loginViewModel = loginViewModel,
                                    areaCode = areaCode.value,
                                    account = account.value,
                                    verifyCode = verifyCode.value,
                                    vType = vType.value
                                )
                            }
                        ).show()
                        return@RoundedButton
                    }
                    ischangePictureId.value = false
                    tryLogin(
                        context = context,
                        loginViewModel = loginViewModel,
                        areaCode = areaCode.value,
                        account = account.value,
                        verifyCode = verifyCode.value,
                        vType = vType.value
                    )
                },
            )
            // The password screen receives the current area code, phone and type, so what was
            // typed here carries over.
            Text(
                modifier = Modifier
                    .padding(
                        top = if (isPad) 20.dp else if (isLandscapeMode) (layoutHeight * 0.02f).coerceAtMost(
                            12f
                        ).dp else 20.dp
                    )
                    .align(Alignment.End)
                    .clickable {
                        report("点击「密码登录」")
                        navigator.navigate(
                            LoginByPasswordScreenDestination(
                                isPad,
                                areaCode.value,
                                account.value,
                                type
                            )
                        )
                    },
                color = colorResource(id = R.color.login_link_text),
                text = stringResource(R.string.login_by_password),
                fontSize = 12.sp,
            )

            // Each tap inverts the stored value; the checkbox icon is shown only for the app id
            // compared here.
            PrivacyView(
                checked = isAgreePrivacy.value,
                onCheckedChange = {
                    isAgreePrivacy.value = !isAgreePrivacy.value
                },
                showBoxIcon = BaseApp.getInstance().thirdPartyAppId == "palfih-cn",
                modifier = Modifier
                    .padding(
                        top = if (isPad) 20.dp else if (isLandscapeMode) (layoutHeight * 0.02f).coerceAtMost(
                            12f
                        ).dp else 20.dp
                    )
                    .align(Alignment.CenterHorizontally)
            )
            // Pad or portrait: the Box takes the remaining height so ReadingLoginView sits at the
            // bottom. Inside the landscape scroll there is no bounded height to fill, so it
            // follows a small spacer.
            if (isPad || !isLandscape) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(),
                    contentAlignment = Alignment.BottomCenter
                ) {
                    ReadingLoginView(
                        modifier = Modifier.height(if (isPad) 56.dp else 44.dp),
                        isAgreedProtocol = isAgreePrivacy.value,
                    )
                }
            } else { //手机横屏时紧跟在协议下方
                // Spacer height is 2% of screen height capped at 12dp, e.g. 360dp * 0.02 = 7.2dp.
                Spacer(
                    modifier = Modifier.height(
                        (layoutHeight * 0.02f).coerceAtMost(12f).dp
                    )
                )
                ReadingLoginView(
                    modifier = Modifier.height(44.dp),
                    isAgreedProtocol = isAgreePrivacy.value,
                )
            }
        }
    }
}

/**
 * 获取注册验证码
 * @param context
 * @param loginViewModel
 * @param areaCode 国家区号
 * @param account 手机号
 * @param pictureCodeId 图片验证码id
 * @param pictureCode 图片验证码
 */
private fun sendVerifyCode(
    context: Context, loginViewModel: LoginViewModel, areaCode: String?, account: String?,
    pictureCodeId: Long?, pictureCode: String?
) {
    // The HUD is shown before dispatching; null arguments are passed into GetRegisterVerifyCode
    // unchanged.
    XCProgressHUD.show(context as Activity)
    loginViewModel.dispatch(
        LoginUIAction.GetRegisterVerifyCode(
            areaCode,
            account,
            pictureCodeId,
            pictureCode
        )
    )
}

/**
 * Shows the HUD and hides the keyboard before dispatching PhoneVerifyCodeLogin; vType may still be
 * empty if no view-model state has set it.
 */
private fun tryLogin(
    context: Context, loginViewModel: LoginViewModel, areaCode: String?, account: String?,
    verifyCode: String?, vType: String?
) {
    val activity = context as Activity
    XCProgressHUD.show(activity)
    AndroidPlatformUtil.hideSoftInput(activity)
    loginViewModel.dispatch(
        LoginUIAction.PhoneVerifyCodeLogin(
            areaCode,
            account,
            verifyCode,
            vType
        )
    )
}

//界面埋点
private fun report(str: String) {
    // Every event from this screen is reported under Login_Page, with the action label as the
    // second argument.
    UMAnalyticsHelper.reportEvent("Login_Page", str)
}

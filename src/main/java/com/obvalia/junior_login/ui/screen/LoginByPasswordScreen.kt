/*
 * Renders a login form that takes a phone number and a password in Compose, and drives sign-in
 * through LoginViewModel. On first composition one LaunchedEffect fills phone, country code and
 * stored password from AccountSavingUtil, or looks up the area code by IP. It then collects the
 * view model's viewStates: success saves the account and error drops a stored password. A second
 * effect keyed on isFold opens or closes the saved-account dialog, and picking an account there
 * refills the fields and logs in. The login button validates input before tryLogin shows a
 * progress HUD and dispatches PasswordLogin.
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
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
import com.ramcosta.composedestinations.annotation.Destination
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
import com.obvalia.junior_login.data.LoginUIStates
import com.obvalia.junior_login.data.LoginViewModel
import com.obvalia.junior_login.ui.dialog.AgreeProtocolDialog
import com.obvalia.junior_login.ui.dialog.LoginAccountListDlg
import com.obvalia.junior_login.ui.dialog.LoginAccountListDlgHelper
import com.obvalia.junior_login.ui.screen.destinations.LoginByVerifyCodeScreenDestination
import com.obvalia.junior_login.ui.screen.destinations.PasswordByFindScreenDestination
import com.obvalia.junior_login.ui.screen.destinations.RegisterScreenDestination
import com.obvalia.junior_login.ui.widget.InputPasswordView
import com.obvalia.junior_login.ui.widget.InputPhoneNumberView
import com.obvalia.junior_login.ui.widget.LoginTitleView
import com.obvalia.junior_login.ui.widget.PrivacyView
import com.obvalia.junior_login.ui.widget.ReadingLoginView
import com.obvalia.log.Param
import com.obvalia.log.TKLog
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.StringUtil

/**
 * A null initialPhone becomes an empty phone field, and initialPhoneCode is passed through
 * CountryUtils.getDefaultPhoneCode before use. isPad selects the wider 440dp content column, pad
 * heights and a centred title.
 */
@Destination
@Composable
fun LoginByPasswordScreen(
    navigator: DestinationsNavigator,
    isPad: Boolean = false,
    initialPhoneCode: String? = "",
    initialPhone: String? = "",
    requestCode: Int = 0
) {

    val context = LocalContext.current

    // Together with isPad this picks the phone-landscape layout. In that layout the content
    // scrolls and several paddings are fractions of screen height, each capped so tall screens
    // keep fixed spacing.
    val isLand =
        LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE

    val loginViewModel: LoginViewModel = viewModel()

    // True only while password holds a value loaded from AccountSavingUtil. Any edit in the
    // password field clears it. It decides whether the password is re-encoded when the account is
    // saved, whether the password is wiped after an error, and whether deleting an account refills
    // the fields.
    var isAutoInput by rememberSaveable { mutableStateOf(false) }

    var phone by rememberSaveable { mutableStateOf(initialPhone ?: "") }

    var password by rememberSaveable { mutableStateOf("") }

    // Starts checked only when the third-party app id equals this literal. Otherwise the user must
    // tick PrivacyView or accept AgreeProtocolDialog before the button logs in.
    var readPrivacy by rememberSaveable { mutableStateOf("palfih-global" == BaseApp.getInstance().getThirdPartyAppId()) }

    // 国际区号
    var phoneCode by rememberSaveable {
        mutableStateOf(
            CountryUtils.getDefaultPhoneCode(
                initialPhoneCode
            )
        )
    }

    // True means the saved-account list is closed. Because this uses remember rather than
    // rememberSaveable, it returns to true when the screen is recreated.
    var isFold by remember { mutableStateOf(true) }
    val accountUtil = remember { AccountSavingUtil.getInstance() }
    // The drop-down arrow shows only if accounts were stored at first composition. It is switched
    // off only when the last stored account is deleted while the fields were autofilled.
    var showAccountDropDown by rememberSaveable {
        mutableStateOf(accountUtil.accountIds.isNotEmpty())
    }

    // Keyed on Unit, so this runs once when the screen enters composition. The prefill steps come
    // before collect because collect suspends the coroutine, and code placed after it would not
    // run.
    LaunchedEffect(Unit) {
        // Both a code and a phone are known, for example passed in by the caller. The stored
        // password is used only when the account's stored channel, normalised, equals the current
        // code. A phone stored under another code keeps an empty password.
        if (!TextUtils.isEmpty(phoneCode) && !TextUtils.isEmpty(phone)) {
            val savedPassword = accountUtil.getAccountValue(phone)
            val accountChannel =
                CountryUtils.getDefaultPhoneCode(
                    accountUtil.getChannel(
                        phone
                    )
                )
            if (!TextUtils.isEmpty(savedPassword) && accountChannel == phoneCode) {
                password = savedPassword
                phoneCode = accountChannel
                isAutoInput = !TextUtils.isEmpty(password)
            }
        } else {
            // No code and phone pair is set, but accounts exist and the phone is empty, so the
            // first stored account fills all three fields. A phone given with an empty code falls
            // through to the IP lookup instead.
            if (accountUtil.accountIds.isNotEmpty() && TextUtils.isEmpty(phone)) {
                phone = accountUtil.accountIds[0] as String
                password = accountUtil.getAccountValue(phone)
                phoneCode =
                    CountryUtils.getDefaultPhoneCode(
                        accountUtil.getChannel(
                            phone
                        )
                    )
                isAutoInput = !TextUtils.isEmpty(password)
            } else {
                // The IP lookup replaces the default code only when it returns a non-empty value.
                AreaByIPHelper.getAreaCode { currentAreaCode -> if (!TextUtils.isEmpty(currentAreaCode)) phoneCode = currentAreaCode }
            }
        }

        // Each login result arrives here. The HUD that tryLogin showed is dismissed in both
        // handled branches, and other states are ignored.
        loginViewModel.viewStates.collect { viewState ->
            when (viewState) {
                is LoginUIStates.LoginSuccess -> {
                    XCProgressHUD.dismiss(context as Activity)
                    // A prefilled password is saved back as it is. A typed one goes through
                    // `StringUtil.encodePassword` first, so the store never receives the raw typed text.
                    accountUtil.addAccount(
                        phoneCode,
                        phone,
                        if (isAutoInput) password else StringUtil.encodePassword(
                            password
                        )
                    )
                    // Logs a "login" event with isfirst set to true before the analytics report
                    // and the follow-up dispatch.
                    val param = Param()
                    param.put("isfirst", true)
                    TKLog.event("login", param)
                    report("\u624b\u673a\u53f7\u767b\u5f55\u6210\u529f")
                    // Sent only after the account has been saved and both analytics calls have
                    // run.
                    loginViewModel.dispatch(
                        LoginUIAction.LoginSuccess
                    )
                }

                is LoginUIStates.Error -> {
                    XCProgressHUD.dismiss(context as Activity)
                    // A stored password that failed is cleared, so the user must type a new one
                    // and it will be encoded on the next save. A typed password is kept for
                    // correction.
                    if (isAutoInput) {
                        password = ""
                        isAutoInput = false
                    }
                    RendavelToastUtils.showLENGTH_SHORT(viewState.msg)
                    report("\u5e10\u53f7\u5bc6\u7801\u9519\u8bef")
                }

                else -> {}
            }
        }
    }

    // Runs on first composition with isFold true and again on every change. Folding calls
    // onBackPressed on any open account dialog. Unfolding opens the dialog. Both paths hide the
    // keyboard first.
    LaunchedEffect(isFold) {
        if (isFold) {
            AndroidPlatformUtil.hideSoftInput(context as Activity)
            LoginAccountListDlgHelper.dialog?.onBackPressed()
        } else {
            AndroidPlatformUtil.hideSoftInput(context as Activity)
            // Every callback sets isFold back to true, which re-keys this effect into the dismiss
            // branch.
            LoginAccountListDlgHelper.showLoginAccountListDialog(
                context as Activity,
                object : LoginAccountListDlg.OnAccountClick {
                    override fun onAccountCancel() {
                        isFold = true
                    }

                    // Deleting an account changes the fields only when they were autofilled; typed
                    // input is left alone. If the list is now empty, everything is cleared, the
                    // arrow is hidden and the code resets through getChannel(""). Otherwise the
                    // first remaining account is loaded.
                    override fun onAccountClick(account: String, delete: Boolean) {
                        isFold = true
                        if (delete) {
                            accountUtil.removeAccount(account)
                            if (accountUtil.accountIds.isEmpty()) {
                                if (isAutoInput) {
                                    showAccountDropDown = false
                                    password = ""
                                    phone = ""
                                    phoneCode =
                                        CountryUtils.getDefaultPhoneCode(
                                            accountUtil.getChannel(
                                                ""
                                            )
                                        )
                                    isAutoInput = false
                                }
                            } else {
                                if (isAutoInput) {
                                    phone = accountUtil.accountIds[0] as String
                                    password = accountUtil.getAccountValue(phone)
                                    phoneCode =
                                        CountryUtils.getDefaultPhoneCode(
                                            accountUtil.getChannel(
                                                phone
                                            )
                                        )
                                    isAutoInput = !TextUtils.isEmpty(password)
                                }
                            }
                        } else {
                            // Picking an account fills phone, stored password and its normalised
                            // channel, then calls tryLogin at once with those values.
                            phone = account
                            password = accountUtil.getAccountValue(account)
                            phoneCode =
                                CountryUtils.getDefaultPhoneCode(
                                    accountUtil.getChannel(
                                        account
                                    )
                                )
                            isAutoInput = !TextUtils.isEmpty(password)
                            tryLogin(context, loginViewModel, phoneCode, phone, password, isAutoInput)
                        }
                    }
                },
                accountUtil.accountIds as ArrayList<String>,
                PadManager.instance.getUsePad()
            )
        }
    }

    // 定义底部预留距离
    val bottomPadding = if (!isPad && isLand) {
        (LocalConfiguration.current.screenHeightDp * 0.02f).coerceAtMost(16f).dp
    } else {
        // Other layouts use a fixed 30dp. Phone landscape uses 2% of screen height capped at 16dp:
        // 360dp tall gives 7.2dp, and 900dp gives 18dp, capped to 16dp.
        30.dp
    }

    // Outer column spans the screen with the page background. The content column inside is centred
    // horizontally.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(colorResource(R.color.m)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The bar has no title or back button. Its end text opens RegisterScreen with the same
        // isPad flag, with no click ripple because indication is null.
        NavigationBar(title = "", showBack = false, endContent = {
            //导航栏右文字
            val clickInteractionSource = remember { MutableInteractionSource() }
            Text(
                modifier = Modifier
                    .padding(start = 18.dp, end = 18.dp)
                    .align(Alignment.CenterEnd)
                    .clickable(
                        interactionSource = clickInteractionSource,
                        indication = null,
                        onClick = { navigator.navigate(RegisterScreenDestination(isPad)) }),
                text = stringResource(R.string.F),
                fontSize = 16.sp,
                color = Color.Black,
                textAlign = TextAlign.Center,
                maxLines = 1
            )
        })

        // Width is 305dp only on phone portrait. Phone landscape scrolls vertically because the
        // height is short. Every other layout fills the height, so the bottom Box can pin
        // ReadingLoginView to the bottom.
        val contentModifier = Modifier
            .width(if (!isPad && !isLand) 305.dp else 440.dp)
            .padding(bottom = bottomPadding)
            .then(
                if (!isPad && isLand) Modifier.verticalScroll(rememberScrollState())
                else Modifier.fillMaxHeight()
            )

        Column(
            modifier = contentModifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // The title is centred on pads and start-aligned on phones.
            LoginTitleView(
                stringResource(R.string.r),
                Modifier.align(if (isPad) Alignment.CenterHorizontally else Alignment.Start)
            )

            // 手机号输入部分
            val phoneInputPadding = when {
                // Top gap is 80dp on pads and 60dp on phone portrait. Phone landscape uses 4% of
                // screen height capped at 24dp, so 400dp tall gives 16dp.
                isPad -> 80.dp
                isLand -> (LocalConfiguration.current.screenHeightDp * 0.04f)
                    .coerceAtMost(24f).dp
                else -> 60.dp
            }
            // Changing the country code or the phone number leaves the password as it is; only
            // onClear empties it. The arrow callback sets isFold, which drives the dialog effect
            // above.
            InputPhoneNumberView(
                phoneCode,
                onCountryCodeChange = { countryCode -> phoneCode = countryCode },
                phone,
                onPhoneChange = { text -> phone = text },
                onClear = { password = "" },
                isFold,
                onArrowClick = { set -> isFold = set },
                modifier = Modifier.padding(top = phoneInputPadding),
                showDropdownArrow = showAccountDropDown
            )

            // Any edit marks the password as typed, so it goes through encodePassword when the
            // account is saved after success.
            InputPasswordView(
                Modifier.padding(top = 6.dp),
                password,
                onPasswordChange = { text ->
                    password = text
                    if (isAutoInput) {
                        isAutoInput = false
                    }
                },
            ) {
                Text(
                    modifier = Modifier
                        .padding(start = 5.dp)
                        .clickable {
                            // The forgot-password link passes the current code and phone so the
                            // recovery screen can start from them.
                            report("\u70b9\u51fb\u5fd8\u8bb0\u5bc6\u7801")
                            navigator.navigate(
                                PasswordByFindScreenDestination(
                                    isPad,
                                    phoneCode,
                                    phone
                                )
                            )
                        },
                    text = stringResource(R.string.f),
                    fontSize = 14.sp,
                    color = colorResource(R.color.h)
                )
            }
            // The colour only signals whether both fields are filled. The click handler still runs
            // every check whatever the colour.
            val btnLoginColor =
                if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(phone)) colorResource(R.color.h) else colorResource(
                    R.color.i
                )
            // Height is 56dp on pads and 44dp on phones. The top gap in phone landscape is 3% of
            // screen height capped at 20dp.
            RoundedButton(
                stringResource(R.string.u),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        top = if (!isPad && isLand)
                            (LocalConfiguration.current.screenHeightDp * 0.03f)
                                .coerceAtMost(20f).dp
                        else 28.dp
                    )
                    .height(if (isPad) 56.dp else 44.dp),

                btnLoginColor,
                fontSize = 18.sp,
                onClick = {
                    report("\u767b\u5f55\u6309\u94ae\u70b9\u51fb")
                    if (TextUtils.isEmpty(phone)) {
                        // Checks run in a fixed order: empty phone, then `StringUtil.isAccountName`, then
                        // empty password, then the agreement. Each failure shows one toast and
                        // stops.
                        RendavelToastUtils.showLENGTH_SHORT(
                            context.getString(R.string.k)
                        )
                        return@RoundedButton
                    } else if (!StringUtil.isAccountName(phone)) {
                        RendavelToastUtils.showLENGTH_SHORT(
                            context.getString(R.string.P)
                        )
                        return@RoundedButton
                    } else if (TextUtils.isEmpty(password)) {
                        RendavelToastUtils.showLENGTH_SHORT(
                            context.getString(R.string.M)
                        )
                        return@RoundedButton
                    } else if (!readPrivacy) {
                        // With the agreement box unticked, the dialog's agree callback calls
                        // tryLogin instead of returning the user to the form.
                        AgreeProtocolDialog(
                            1,
                            context as Activity,
                            agree = {
                                tryLogin(
                                    context,
                                    loginViewModel,
                                    phoneCode,
                                    phone,
                                    password,
                                    isAutoInput
                                )
                            }).show()
                        return@RoundedButton
                    }

                    tryLogin(context, loginViewModel, phoneCode, phone, password, isAutoInput)
                }
            )
            // This link opens verify-code login with the current code and phone. The gap in phone
            // landscape is 2% of screen height capped at 12dp.
            Text(
                modifier = Modifier
                    .padding(
                        top = if (!isPad && isLand)
                            (LocalConfiguration.current.screenHeightDp * 0.02f)
                                .coerceAtMost(12f).dp
                        else 20.dp
                    )
                    .align(Alignment.End)
                    .clickable {
                        navigator.navigate(
                            LoginByVerifyCodeScreenDestination(
                                isPad,
                                phoneCode,
                                phone
                            )
                        )
                    },
                text = stringResource(R.string.L),
                fontSize = 12.sp,
                color = colorResource(R.color.c)
            )

            // The callback flips readPrivacy rather than using a passed value. The third argument
            // is true only for a different app id literal than the one that pre-checks the box.
            PrivacyView(
                readPrivacy,
                onCheckedChange = { readPrivacy = !readPrivacy },
                "palfih-cn" == BaseApp.getInstance().getThirdPartyAppId(),
                Modifier
                    .padding(
                        top = if (!isPad && isLand)
                            (LocalConfiguration.current.screenHeightDp * 0.02f)
                                .coerceAtMost(12f).dp
                        else 20.dp
                    )
                    .align(Alignment.CenterHorizontally)
            )

            // In phone landscape, ReadingLoginView sits after a height-scaled spacer inside the
            // scrolling column. Elsewhere a Box fills the remaining height and aligns it to the
            // bottom.
            if (!isPad && isLand) {
                Spacer(
                    modifier = Modifier
                        .height(
                            (LocalConfiguration.current.screenHeightDp * 0.02f)
                                .coerceAtMost(12f).dp
                        )
                )
                ReadingLoginView(Modifier.height(44.dp), readPrivacy)
            } else {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(),
                    contentAlignment = Alignment.BottomCenter
                ) {
                    ReadingLoginView(Modifier.height(if (isPad) 56.dp else 44.dp), readPrivacy)
                }
            }
        }
    }
}

/**
 * Sends the given label to UMAnalyticsHelper under the fixed "Login_Page" event, so every report
 * from this screen shares one event name.
 */
private fun report(str: String) {
    UMAnalyticsHelper.reportEvent(
        "Login_Page",
        str
    )
}

/**
 * Shared entry point for every login path: button, agreement dialog and account pick. The HUD it
 * shows is dismissed only by the LoginSuccess and Error branches of the viewStates collector.
 * isAutoInput is forwarded with the credentials in PasswordLogin.
 */
private fun tryLogin(
    context: Context, loginViewModel: LoginViewModel, phoneCode: String, phone: String?,
    password: String, isAutoInput: Boolean
) {
    XCProgressHUD.show(context as Activity)
    AndroidPlatformUtil.hideSoftInput(context)
    loginViewModel.dispatch(
        LoginUIAction.PasswordLogin(
            phoneCode,
            phone,
            password,
            isAutoInput
        )
    )
}

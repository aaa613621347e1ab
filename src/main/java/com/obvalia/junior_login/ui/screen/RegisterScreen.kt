/*
 * Registration screen that takes a country code and phone number, checks them, and asks
 * LoginViewModel for a registration verification code. Input lives in saveable state. The button
 * validates the number and the privacy agreement, then calls tryRegister, which shows a progress
 * HUD and dispatches the request. Results come back through viewModel.viewStates, collected in a
 * LaunchedEffect: each handled state dismisses the HUD, and then either navigates to the
 * code-entry screen or shows a toast. Sizes and spacing change with isPad and landscape
 * orientation.
 */
package com.obvalia.junior_login.ui.screen

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.text.TextUtils
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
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
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.navigation.DestinationsNavigator
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.utils.CountryUtils
import com.obvalia.compose.widget.NavigationBar
import com.obvalia.compose.widget.RoundedButton
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.junior_login.R
import com.obvalia.junior_login.data.LoginUIAction
import com.obvalia.junior_login.data.LoginUIStates
import com.obvalia.junior_login.data.LoginViewModel
import com.obvalia.junior_login.ui.dialog.AgreeProtocolDialog
import com.obvalia.junior_login.ui.screen.destinations.RegisterInputVCodeScreenDestination
import com.obvalia.junior_login.ui.widget.InputPhoneNumberView
import com.obvalia.junior_login.ui.widget.LoginTitleView
import com.obvalia.junior_login.ui.widget.PrivacyView
import com.obvalia.junior_login.ui.widget.ReadingLoginView
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.AndroidPlatformUtil
import com.obvalia.utils.StringUtil

@Destination
@Composable
fun RegisterScreen(navigator: DestinationsNavigator, isPad: Boolean) {

    val context = LocalContext.current
    val landscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
    val screenHeight = LocalConfiguration.current.screenHeightDp
    val viewModel: LoginViewModel = viewModel()
    // The agreement starts as accepted only when thirdPartyAppId equals "palfih-global". Otherwise
    // the user must tick PrivacyView or accept the dialog. rememberSaveable keeps the choice
    // across rotation.
    var isAgreePrivacy by rememberSaveable {
        mutableStateOf(BaseApp.getInstance().thirdPartyAppId == "palfih-global")
    }
    var internationalCode by rememberSaveable {
        mutableStateOf(CountryUtils.getDefaultPhoneCode(""))
    }

    var phoneNumber by rememberSaveable {
        mutableStateOf("")
    }

    // Keyed on Unit, so this runs once per entry into composition, and collect suspends for the
    // screen's lifetime. The lambda reads internationalCode and phoneNumber through their state
    // delegates, so navigation uses the values current when the state arrives, not those at
    // launch.
    LaunchedEffect(Unit) {
        report("页面进入")
        viewModel.viewStates.collect {
            when (it) {
                is LoginUIStates.ShowPictureCode -> {
                    // The HUD was shown by tryRegister, so it must be dismissed before leaving the
                    // screen or it stays on top. The cast assumes the composition is hosted in an
                    // Activity.
                    XCProgressHUD.dismiss(context as Activity)
                    navigator.navigate(
                        RegisterInputVCodeScreenDestination(
                            isPad, internationalCode, phoneNumber,
                            it.needPictureCode, it.pictureCodeUrl, it.pictureCodeId
                        )
                    )
                }

                is LoginUIStates.Error -> {
                    XCProgressHUD.dismiss(context as Activity)
                    // An empty error message falls back to a generic string in a short toast; a
                    // non-empty one is shown as a long toast.
                    if (TextUtils.isEmpty(it.msg)) {
                        RendavelToastUtils.showLENGTH_SHORT(R.string.S)
                    } else {
                        RendavelToastUtils.showLENGTH_LONG(it.msg)
                    }
                    report("获取验证码失败")
                }

                else -> {

                }
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(colorResource(id = R.color.m)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // The back callback only pops the stack when its argument is 0; any other value is
        // ignored.
        NavigationBar(
            title = "",
            showBack = true,
            onBackClick = {
                if (it == 0) {
                    navigator.popBackStack()
                }
            }
        )

        // The form is 440dp wide on pads or in landscape and 305dp otherwise. On a phone in
        // landscape the height is short, so the column scrolls instead of filling the height.
        // Bottom padding there scales with screen height: at 400dp it is 400 × 0.02 = 8dp, and it
        // is capped at 16dp from 800dp upward.
        Column(
            modifier = Modifier
                .width(if (isPad || landscape) 440.dp else 305.dp)
                .padding(
                    bottom = if (!isPad && landscape) {
                        (screenHeight * 0.02f).coerceAtMost(16f).dp
                    } else 30.dp
                )
                .then(
                    if (!isPad && landscape) {
                        Modifier.verticalScroll(rememberScrollState())
                    } else {
                        Modifier.fillMaxHeight()
                    }
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            LoginTitleView(
                stringResource(id = R.string.F),
                modifier = Modifier
                    .padding(
                        top = when {
                            isPad -> 100.dp
                            // Phone landscape uses 2% of screen height, capped at 16dp; for
                            // example, 360dp gives 7.2dp.
                            landscape -> ((screenHeight * 0.02f).coerceAtMost(16f).dp)
                            else -> 28.dp
                        }
                    )
                    .align(if (isPad) Alignment.CenterHorizontally else Alignment.Start)
            )
            InputPhoneNumberView(
                countryCode = internationalCode,
                onCountryCodeChange = { internationalCode = it },
                phone = phoneNumber,
                onPhoneChange = { phoneNumber = it },
                modifier = Modifier.padding(
                    top = when {
                        isPad -> 100.dp
                        // Phone landscape uses 4% of screen height, capped at 24dp; for example,
                        // 360dp gives 14.4dp.
                        landscape -> ((screenHeight * 0.04f).coerceAtMost(24f).dp)
                        else -> 60.dp
                    }
                )
            )

            // The color only reflects empty versus non-empty input. The button stays clickable
            // either way, and the real check is StringUtil.isPhoneNumberValid in the click
            // handler.
            val btnBgColor = if (TextUtils.isEmpty(phoneNumber)) {
                colorResource(id = R.color.i)
            } else {
                colorResource(id = R.color.h)
            }
            RoundedButton(
                title = stringResource(id = R.string.n),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        top = if (!isPad && landscape) (screenHeight * 0.03f).coerceAtMost(20f).dp else 28.dp
                    )
                    .height(if (isPad) 56.dp else 44.dp),
                color = btnBgColor,
                fontSize = 18.sp
            ) {
                report("注册按钮点击")
                // An invalid number shows a toast and stops. A valid number without agreement
                // opens AgreeProtocolDialog, whose callback runs tryRegister. With agreement
                // already given, the request is sent directly.
                if (!StringUtil.isPhoneNumberValid(phoneNumber)) {
                    RendavelToastUtils.showLENGTH_SHORT(
                        context.getString(R.string.P)
                    )
                } else {
                    if (!isAgreePrivacy) {
                        AgreeProtocolDialog(
                            2,
                            context as Activity
                        ) {
                            tryRegister(context, viewModel, internationalCode, phoneNumber)
                        }.show()
                    } else {
                        tryRegister(context, viewModel, internationalCode, phoneNumber)
                    }
                }
            }

            // The toggle inverts the current state and ignores the value passed in. The box icon
            // is shown only when thirdPartyAppId is "palfih-cn".
            PrivacyView(
                checked = isAgreePrivacy,
                onCheckedChange = {
                    isAgreePrivacy = !isAgreePrivacy
                },
                modifier = Modifier
                    .padding(
                        top = if (!isPad && landscape) (screenHeight * 0.02f).coerceAtMost(12f).dp else 20.dp
                    )
                    .align(Alignment.CenterHorizontally),
                showBoxIcon = BaseApp.getInstance().thirdPartyAppId == "palfih-cn"
            )

            // On a phone in landscape the reading view sits inside the scrolling column after a
            // spacer capped at 12dp. Otherwise a Box fills the remaining height and pins the
            // reading view to the bottom.
            if (!isPad && landscape) {
                Spacer(modifier = Modifier.height((screenHeight * 0.02f).coerceAtMost(12f).dp))
                ReadingLoginView(
                    modifier = Modifier
                        .height(44.dp),
                    isAgreedProtocol = isAgreePrivacy
                )
            } else {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(),
                    contentAlignment = Alignment.BottomCenter
                ) {
                    ReadingLoginView(
                        modifier = Modifier
                            .height(if (isPad) 56.dp else 44.dp),
                        isAgreedProtocol = isAgreePrivacy
                    )
                }
            }
        }
    }

}

/**
 * All events from this screen are reported under the single "Regist_Page" category, distinguished
 * only by name.
 */
private fun report(name: String) {
    UMAnalyticsHelper.reportEvent("Regist_Page", name)
}

/**
 * Starts the verification-code request. It shows the HUD and hides the keyboard before
 * dispatching, so the user cannot send duplicate taps while waiting. The first request carries
 * pictureCodeId 0 and a blank pictureCode. Whether a picture code is needed comes back in
 * ShowPictureCode and is forwarded to the verify-code screen. Nothing here dismisses the HUD; the
 * viewStates collector in RegisterScreen does that.
 */
private fun tryRegister(
    context: Context,
    viewModel: LoginViewModel,
    country: String,
    phone: String
) {
    XCProgressHUD.show(context as Activity)
    AndroidPlatformUtil.hideSoftInput(context)

    viewModel.dispatch(
        LoginUIAction.GetRegisterVerifyCode(
            country,
            phone, pictureCodeId = 0,
            pictureCode = ""
        )
    )
}

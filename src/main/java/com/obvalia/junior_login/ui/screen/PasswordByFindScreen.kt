/*
 * Renders a phone-entry step for password reset and, once the number checks out, asks
 * LoginViewModel for a reset verify code. The button handler validates the number, shows a
 * progress HUD and dispatches GetVerifyCode. A collector started once in LaunchedEffect waits for
 * the view model's reply. On ShowPictureCode it hides the HUD and navigates to the verify-code
 * screen with the same number and country code; on Error it hides the HUD and toasts the message.
 * Layout sizes come from isPad, orientation and screen height.
 */
package com.obvalia.junior_login.ui.screen

import android.app.Activity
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
import androidx.compose.material.Text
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
import com.obvalia.account.entity.KVerifyCodeType
import com.obvalia.baselogic.utils.CountryUtils
import com.obvalia.compose.widget.NavigationBar
import com.obvalia.compose.widget.RoundedButton
import com.obvalia.data.UMAnalyticsHelper
import com.obvalia.junior_login.R
import com.obvalia.junior_login.data.LoginUIAction
import com.obvalia.junior_login.data.LoginViewModel
import com.obvalia.junior_login.data.LoginUIStates
import com.obvalia.junior_login.ui.screen.destinations.PasswordInputVerifyCodeScreenDestination
import com.obvalia.junior_login.ui.widget.InputPhoneNumberView
import com.obvalia.junior_login.ui.widget.LoginTitleView
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.StringUtil

/**
 * defultCountryCode is mapped through CountryUtils.getDefaultPhoneCode before use, while
 * defultPhone seeds the phone field as given.
 */
@Composable
fun PasswordByFindScreen(
    navigator: DestinationsNavigator,
    isPad: Boolean,
    defultCountryCode: String,
    defultPhone: String
) {
    val context = LocalContext.current
    // Combined with isPad, this picks between the fixed tablet or portrait sizes and the
    // screen-height-based landscape sizes below.
    val isLandscape = LocalConfiguration.current.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
    val screenHeightDp = LocalConfiguration.current.screenHeightDp

    val loginViewModel = viewModel<LoginViewModel>()

    // rememberSaveable keeps the chosen code and typed number across recreation, such as a
    // rotation, which also switches the layout branch.
    var selectedCountryCode by rememberSaveable {
        mutableStateOf(CountryUtils.getDefaultPhoneCode(defultCountryCode))
    }

    var phoneNumber by rememberSaveable { mutableStateOf(defultPhone) }

    // Keyed on Unit, the collector starts once and is not restarted by recomposition. phoneNumber
    // and selectedCountryCode are delegated state, so reading them here gets their current values
    // at navigation time.
    LaunchedEffect(Unit) {
        loginViewModel.viewStates.collect {
            if (it is LoginUIStates.ShowPictureCode) {
                // Casting context to Activity assumes the screen is hosted directly in an
                // Activity. States other than these two leave the HUD shown.
                XCProgressHUD.dismiss(context as Activity)

                // The picture-code fields come from the emitted state, and kResetPassword keeps
                // the next screen in the reset flow rather than login.
                navigator.navigate(
                    PasswordInputVerifyCodeScreenDestination(
                        isPad,
                        phoneNumber,
                        selectedCountryCode,
                        it.needPictureCode,
                        it.pictureCodeUrl,
                        it.pictureCodeId,
                        KVerifyCodeType.kResetPassword
                    )
                )
            } else if (it is LoginUIStates.Error) {
                XCProgressHUD.dismiss(context as Activity)
                RendavelToastUtils.showLENGTH_SHORT(it.msg)
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxWidth().fillMaxHeight().background(color = colorResource(id = R.color.m)),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        NavigationBar(
            title = "",
            showBack = true
        ) {
            // The bar reports an index, and only 0 pops the back stack; other values do nothing
            // here.
            if (it == 0) {
                navigator.popBackStack()
            }
        }

        // 主内容容器
        val scrollState = rememberScrollState()
        // Landscape phones get a bottom padding of 2% of screen height capped at 16: 400dp gives
        // 8dp, 1000dp gives 20 and is capped to 16dp. Tablets and portrait always get 30dp.
        Column(
            modifier = Modifier
                .width(
                    if (isPad || isLandscape) 440.dp else 305.dp
                )
                .padding(bottom = if (isPad || !isLandscape) 30.dp else (screenHeightDp * 0.02f).coerceAtMost(16f).dp)
                .fillMaxHeight()
                .verticalScroll(scrollState),
            horizontalAlignment = Alignment.Start
        ) {
            LoginTitleView(
                title = stringResource(id = R.string.f),
                modifier = Modifier
                    .padding(top = if (isPad) 100.dp else if (isLandscape) (screenHeightDp * 0.02f).coerceAtMost(16f).dp else 28.dp)
                    .align(if (isPad) Alignment.CenterHorizontally else Alignment.Start)
            )

            InputPhoneNumberView(
                countryCode = selectedCountryCode,
                onCountryCodeChange = { newCountryCode ->
                    selectedCountryCode = newCountryCode
                },
                phone = phoneNumber,
                onPhoneChange = { newNumber ->
                    phoneNumber = newNumber
                },
                modifier = Modifier.padding(top = if (isPad) 100.dp else if (isLandscape) (screenHeightDp * 0.04f).coerceAtMost(24f).dp else 60.dp)
            )

            Text(
                text = stringResource(id = R.string.K),
                modifier = Modifier.padding(top = 4.dp),
                color = colorResource(id = R.color.k),
                fontSize = 12.sp
            )

            RoundedButton(
                title = stringResource(id = R.string.v),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = if (isPad || !isLandscape) 28.dp else (screenHeightDp * 0.03f).coerceAtMost(20f).dp)
                    .height(
                        if (isPad)
                            56.dp
                        else
                            44.dp
                    ),
                color = if (TextUtils.isEmpty(phoneNumber)) colorResource(id = R.color.i) else colorResource(
                    id = R.color.h
                ),
                fontSize = 18.sp
            ) {
                // The event is reported before validation, so every tap is counted, including
                // rejected ones.
                report("点击下一步")
                // Checks run in order: empty first, then StringUtil.isAccountName. The request is
                // dispatched only when both pass.
                if (TextUtils.isEmpty(phoneNumber)) {
                    RendavelToastUtils.showLENGTH_SHORT(context.getString(R.string.k))
                } else if (!StringUtil.isAccountName(phoneNumber)) {
                    RendavelToastUtils.showLENGTH_SHORT(context.getString(R.string.P))
                } else {
                    // The HUD is shown before dispatch and is dismissed only by the collector when
                    // ShowPictureCode or Error arrives.
                    XCProgressHUD.show(context as Activity)

                    // This first request sends fixed picture-code values; whether a picture code
                    // is really needed comes back in ShowPictureCode.needPictureCode.
                    loginViewModel.dispatch(
                        LoginUIAction.GetVerifyCode(
                            selectedCountryCode,
                            phoneNumber,
                            KVerifyCodeType.kResetPassword,
                            pictureCodeId = 0,
                            pictureCode = ""
                        )
                    )
                }
            }
        }
    }
}

/**
 * All events from this screen go under the "Login_Page" event id, with the tag as the value that
 * tells them apart.
 */
private fun report(tag: String) {
    UMAnalyticsHelper.reportEvent("Login_Page", tag)
}

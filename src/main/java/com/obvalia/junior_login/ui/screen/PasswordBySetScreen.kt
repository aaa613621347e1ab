/*
 * Lets the user choose a new password for a phone number and submit it through LoginViewModel. The
 * typed text lives in passwordState. The confirm button checks it against the chosen password
 * strategy and, if it passes, shows the progress HUD and dispatches SetNewPassword. A
 * LaunchedEffect collects viewStates. On LoginSuccess it dismisses the HUD, shows a toast, stores
 * the account and dispatches LoginSuccess back. On Error it dismisses the HUD and shows a toast.
 * Widths and paddings depend on centered first, then on landscape orientation.
 */
package com.obvalia.junior_login.ui.screen

import android.app.Activity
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
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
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
import com.obvalia.baselogic.base.UIStyleController
import com.obvalia.baselogic.utils.AccountSavingUtil
import com.obvalia.compose.widget.NavigationBar
import com.obvalia.compose.widget.RoundedButton
import com.obvalia.junior_login.R
import com.obvalia.junior_login.data.LoginUIAction
import com.obvalia.junior_login.data.LoginUIStates
import com.obvalia.junior_login.data.LoginViewModel
import com.obvalia.junior_login.ui.widget.InputPasswordView
import com.obvalia.junior_login.ui.widget.LoginTitleView
import com.obvalia.talk.baseservice.passwd.ComplexPasswdStrategy
import com.obvalia.talk.baseservice.passwd.IPasswdStrategy
import com.obvalia.talk.baseservice.passwd.SimplePasswdStrategy
import com.obvalia.talk.baseservice.util.PasswordUtil
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.StringUtil

@Composable
fun PasswordBySetScreen(
    navigator: DestinationsNavigator,
    centered: Boolean,
    countryCode: String,
    phone: String,
    verifyCode: String?
) {
    // This context is later cast to Activity for the HUD calls, so the screen must be hosted
    // directly in an Activity or those casts throw ClassCastException.
    val context = LocalContext.current
    val isLandscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
    val screenHeightDp = LocalConfiguration.current.screenHeightDp
    // Both the input field and the button colour read this state, so each keystroke recomposes
    // them. The success handler also reads it when the state arrives.
    val passwordState = remember { mutableStateOf("") }
    val viewModel: LoginViewModel = viewModel()
    // The strategy's hint and PasswordUtil.checkPassword both come from this one object, so the
    // shown rule and the enforced rule follow the same style branch. The lazy delegate is
    // recreated on each recomposition.
    val passwordStrategy: IPasswdStrategy by lazy {
        if (UIStyleController.isSingaporeMathStyle()) {
            SimplePasswdStrategy(context.getString(R.string.simple_password_rule))
        } else {
            ComplexPasswdStrategy(context.getString(R.string.complex_password_rule))
        }
    }
    // Used only in the success branch to store countryCode, phone and the encoded password.
    val accountSavingUtil by lazy { AccountSavingUtil.getInstance() }
    // In Singapore style the subtitle is empty, but the Text below is still laid out with its 8dp
    // top padding.
    val subtitle by lazy {
        if (UIStyleController.isSingaporeMathStyle()) {
            ""
        } else {
            context.getString(R.string.set_password_subtitle)
        }
    }

    // 监听 ViewModel 的 UI 状态变化
    LaunchedEffect(Unit) {
        // With the Unit key this collection starts once when the screen enters composition and
        // stops when it leaves. States other than LoginSuccess and Error are ignored.
        viewModel.viewStates.collect { state ->
            when (state) {
                is LoginUIStates.LoginSuccess -> {
                    // Pairs with the show() in the button's onClick, so the HUD is closed on both
                    // outcomes.
                    XCProgressHUD.dismiss(context as Activity)
                    RendavelToastUtils.showLENGTH_LONG(R.string.set_password_success)
                    // Saves passwordState.value as it is when the success state is collected, run
                    // through StringUtil.encode.
                    accountSavingUtil.addAccount(
                        countryCode,
                        phone,
                        StringUtil.encode(passwordState.value)
                    )
                    // Reports success back to the ViewModel only after the account has been
                    // stored.
                    viewModel.dispatch(LoginUIAction.LoginSuccess)
                }

                is LoginUIStates.Error -> {
                    XCProgressHUD.dismiss(context as Activity)
                    // TextUtils.isEmpty treats null and "" alike, so either one falls back to the
                    // generic failure string.
                    if (TextUtils.isEmpty(state.msg)) {
                        RendavelToastUtils.showLENGTH_LONG(R.string.set_password_failed)
                    } else {
                        RendavelToastUtils.showLENGTH_LONG(state.msg)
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
            .background(colorResource(R.color.login_background)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        NavigationBar(
            title = "",
            showBack = true
        )

        // 计算内容区域的宽度和底部边距
        val contentWidth = if (centered) 440.dp else if (isLandscape) 440.dp else 305.dp
        // In landscape the padding is 2% of the screen height, capped at 16. For example,
        // screenHeightDp 400 gives 8dp and 1000 gives 20, which is capped to 16dp. Centered always
        // takes 30dp, whatever the orientation.
        val bottomPadding = if (centered) 30.dp else if (isLandscape) minOf(screenHeightDp * 0.02f, 16f).dp else 30.dp
        
        // Vertical scrolling is added only for non-centered landscape, where the shorter height
        // may not fit the content.
        Column(
            modifier = Modifier
                .width(contentWidth)
                .padding(bottom = bottomPadding)
                .fillMaxHeight()
                .then(
                    if (!centered && isLandscape) {
                        // 横屏时内容可滚动
                        Modifier.verticalScroll(rememberScrollState())
                    } else {
                        Modifier
                    }
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            LoginTitleView(
                stringResource(R.string.set_password_title),
                Modifier
                    .padding(
                        top = when {
                            // Centered is checked before orientation, so a centered layout keeps
                            // 100dp even in landscape.
                            centered -> 100.dp
                            isLandscape -> minOf(screenHeightDp * 0.02f, 16f).dp
                            else -> 28.dp
                        }
                    )
                    .align(if (centered) Alignment.CenterHorizontally else Alignment.Start)
            )
            Text(
                text = subtitle,
                modifier = Modifier
                    .padding(top = 8.dp),
                color = colorResource(R.color.login_subtitle_text),
                fontSize = 14.sp
            )
            InputPasswordView(
                modifier = Modifier
                    .padding(
                        top = when {
                            centered -> 100.dp
                            // The gap is 4% of the screen height, capped at 24. For example, 400dp
                            // gives 16dp.
                            isLandscape -> minOf(screenHeightDp * 0.04f, 24f).dp
                            else -> 60.dp
                        }
                    ),
                password = passwordState.value,
                onPasswordChange = { passwordState.value = it },
                hint = passwordStrategy.getPasswdHint(context)
            )
            // The top padding in non-centered landscape is 3% of the height, capped at 20. For
            // example, 400dp gives 12dp.
            RoundedButton(
                title = stringResource(R.string.set_password_confirm),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = if (centered) 28.dp else if (isLandscape) minOf(screenHeightDp * 0.03f, 20f).dp else 28.dp)
                    .height(if (centered) 56.dp else 44.dp),
                color = if (TextUtils.isEmpty(passwordState.value)) {
                    // Only the colour reflects an empty field. onClick stays active and leaves
                    // empty input to checkPassword.
                    colorResource(R.color.button_disabled)
                } else {
                    colorResource(R.color.button_enabled)
                },
                fontSize = 18.sp,
                onClick = {
                    if (PasswordUtil.checkPassword(passwordStrategy, passwordState.value, false)) {
                        // Reached only when checkPassword returns true. The matching dismiss
                        // happens in the collector on LoginSuccess or Error.
                        XCProgressHUD.show(context as Activity)
                        // verifyCode is passed through as given and may be null.
                        viewModel.dispatch(
                            LoginUIAction.SetNewPassword(
                                countryCode = countryCode,
                                phone = phone,
                                verifyCode = verifyCode,
                                password = passwordState.value
                            )
                        )
                    }
                }
            )
        }
    }
}

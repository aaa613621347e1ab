/*
 * Hosts the login navigation graph. It picks the start screen by student region and supplies the
 * two code-login screens by hand, so each gets the pad flag and the current offset value. The
 * offset arrives as State, so a change made by the host activity recomposes the screen being
 * shown.
 */
package com.obvalia.junior_login.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.ramcosta.composedestinations.DestinationsNavHost
import com.ramcosta.composedestinations.manualcomposablecalls.composable
import com.ramcosta.composedestinations.spec.Route
import com.obvalia.baselogic.arse.InterStudentHelper
import com.obvalia.junior_login.ui.screen.LoginByEmailVCodeScreen
import com.obvalia.junior_login.ui.screen.LoginByVerifyCodeScreen
import com.obvalia.junior_login.ui.screen.NavGraphs
import com.obvalia.junior_login.ui.screen.destinations.LoginByEmailVCodeScreenDestination
import com.obvalia.junior_login.ui.screen.destinations.LoginByVerifyCodeScreenDestination

@Composable
fun NavHostRoute(isPad: Boolean, titleNavSpace: State<Int>) {
    DestinationsNavHost(
        navGraph = NavGraphs.root,
        startRoute = getLoginEntryScreenRoute(),
    ) {
        // Reads titleNavSpace.value inside this lambda so only this screen recomposes when it
        // changes; country code and phone come from the destination's nav args.
        composable(LoginByVerifyCodeScreenDestination) {
            LoginByVerifyCodeScreen(
                navigator = destinationsNavigator,
                isPad = isPad,
                countryCode = navArgs.defultCountryCode,
                phone = navArgs.defultPhone,
                type = titleNavSpace.value
            )
        }

        // Receives the same pad flag and offset as the phone screen, under different parameter
        // names.
        composable(LoginByEmailVCodeScreenDestination) {
            LoginByEmailVCodeScreen(
                navigator = destinationsNavigator,
                isLargeScreen = isPad,
                topOffset = titleNavSpace.value
            )
        }
    }
}

/**
 * Returns the email-code screen for Japan students and the phone-code screen for everyone else; it
 * is evaluated on each composition of NavHostRoute.
 */
private fun getLoginEntryScreenRoute(): Route {
    return if (InterStudentHelper.isJapanStudent()) {
        //日本国内学生走邮箱后台发送验证码登陆
        LoginByEmailVCodeScreenDestination
    } else {
        //其他海外/国内学生走手机号发送验证码登录
        LoginByVerifyCodeScreenDestination
    }
}

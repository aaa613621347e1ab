/*
 * Declares the single root graph of the login module. It starts at the verify-code login screen
 * and lists the eight login, password and register destinations.
 */
package com.obvalia.junior_login.ui.screen

import com.obvalia.junior_login.ui.screen.destinations.LoginByEmailVCodeScreenDestination
import com.obvalia.junior_login.ui.screen.destinations.LoginByPasswordScreenDestination
import com.obvalia.junior_login.ui.screen.destinations.LoginByVerifyCodeScreenDestination
import com.obvalia.junior_login.ui.screen.destinations.PasswordByFindScreenDestination
import com.obvalia.junior_login.ui.screen.destinations.PasswordBySetScreenDestination
import com.obvalia.junior_login.ui.screen.destinations.PasswordInputVerifyCodeScreenDestination
import com.obvalia.junior_login.ui.screen.destinations.RegisterInputVCodeScreenDestination
import com.obvalia.junior_login.ui.screen.destinations.RegisterScreenDestination

object NavGraphs {

    /**
     * No nested graphs are passed, so the default empty list applies. The start destination is
     * also in the list, so its route is found in destinationsByRoute.
     */
    val root = NavGraph(
        route = "root",
        startRoute = LoginByVerifyCodeScreenDestination,
        destinations = listOf(
            LoginByEmailVCodeScreenDestination,
            LoginByPasswordScreenDestination,
            LoginByVerifyCodeScreenDestination,
            PasswordByFindScreenDestination,
            PasswordBySetScreenDestination,
            PasswordInputVerifyCodeScreenDestination,
            RegisterInputVCodeScreenDestination,
            RegisterScreenDestination
        )
    )
}

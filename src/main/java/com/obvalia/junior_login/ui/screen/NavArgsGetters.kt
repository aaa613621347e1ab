/*
 * Turns a navigation-arguments class into the parsed arguments, reading them from either a
 * SavedStateHandle or a NavBackStackEntry. The reified extensions pass T::class.java to the
 * matching plain function. There, a when compares the class against each destination's NavArgs
 * class and calls that destination's argsFrom. The result is then unchecked-cast to T. Any class
 * not listed throws IllegalStateException, so a new destination with arguments needs a branch in
 * both functions.
 */
package com.obvalia.junior_login.ui.screen

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavBackStackEntry
import com.obvalia.junior_login.ui.screen.destinations.LoginByEmailVCodeScreenDestination
import com.obvalia.junior_login.ui.screen.destinations.LoginByPasswordScreenDestination
import com.obvalia.junior_login.ui.screen.destinations.LoginByVerifyCodeScreenDestination
import com.obvalia.junior_login.ui.screen.destinations.PasswordByFindScreenDestination
import com.obvalia.junior_login.ui.screen.destinations.PasswordBySetScreenDestination
import com.obvalia.junior_login.ui.screen.destinations.PasswordInputVerifyCodeScreenDestination
import com.obvalia.junior_login.ui.screen.destinations.RegisterInputVCodeScreenDestination
import com.obvalia.junior_login.ui.screen.destinations.RegisterScreenDestination

/**
 * 扩展方法：获取参数
 */
inline fun <reified T> SavedStateHandle.navArgs(): T = navArgs(T::class.java, this)

/**
 * 扩展方法：获取参数
 */
inline fun <reified T> NavBackStackEntry.navArgs(): T = navArgs(T::class.java, this)

/**
 * 获取参数
 */
fun <T> navArgs(argsClass: Class<T>, argsContainer: SavedStateHandle): T = when (argsClass) {
    // Matching uses Class equality, so only the exact NavArgs class hits a branch; a subclass or
    // an unrelated type falls through to the exception.
    LoginByEmailVCodeScreenDestination.NavArgs::class.java -> {
        LoginByEmailVCodeScreenDestination.argsFrom(argsContainer)
    }

    LoginByPasswordScreenDestination.NavArgs::class.java -> {
        LoginByPasswordScreenDestination.argsFrom(argsContainer)
    }

    LoginByVerifyCodeScreenDestination.NavArgs::class.java -> {
        LoginByVerifyCodeScreenDestination.argsFrom(argsContainer)
    }

    PasswordByFindScreenDestination.NavArgs::class.java -> {
        PasswordByFindScreenDestination.argsFrom(argsContainer)
    }

    PasswordBySetScreenDestination.NavArgs::class.java -> {
        PasswordBySetScreenDestination.argsFrom(argsContainer)
    }

    PasswordInputVerifyCodeScreenDestination.NavArgs::class.java -> {
        PasswordInputVerifyCodeScreenDestination.argsFrom(argsContainer)
    }

    RegisterInputVCodeScreenDestination.NavArgs::class.java -> {
        RegisterInputVCodeScreenDestination.argsFrom(argsContainer)
    }

    // The cast to T after the when is unchecked. A caller asking for T that differs from the class
    // it passed would fail only when the result is used.
    RegisterScreenDestination.NavArgs::class.java -> {
        RegisterScreenDestination.argsFrom(argsContainer)
    }

    else -> throw IllegalStateException("Class $argsClass is not a navigation arguments class!")
} as T

/**
 * 获取参数
 */
fun <T> navArgs(argsClass: Class<T>, argsContainer: NavBackStackEntry): T = when (argsClass) {
    // These are the same eight branches as the SavedStateHandle version, but here each argsFrom
    // reads from the back stack entry's arguments. The two lists have to be kept in step.
    LoginByEmailVCodeScreenDestination.NavArgs::class.java -> {
        LoginByEmailVCodeScreenDestination.argsFrom(argsContainer)
    }

    LoginByPasswordScreenDestination.NavArgs::class.java -> {
        LoginByPasswordScreenDestination.argsFrom(argsContainer)
    }

    LoginByVerifyCodeScreenDestination.NavArgs::class.java -> {
        LoginByVerifyCodeScreenDestination.argsFrom(argsContainer)
    }

    PasswordByFindScreenDestination.NavArgs::class.java -> {
        PasswordByFindScreenDestination.argsFrom(argsContainer)
    }

    PasswordBySetScreenDestination.NavArgs::class.java -> {
        PasswordBySetScreenDestination.argsFrom(argsContainer)
    }

    PasswordInputVerifyCodeScreenDestination.NavArgs::class.java -> {
        PasswordInputVerifyCodeScreenDestination.argsFrom(argsContainer)
    }

    RegisterInputVCodeScreenDestination.NavArgs::class.java -> {
        RegisterInputVCodeScreenDestination.argsFrom(argsContainer)
    }

    RegisterScreenDestination.NavArgs::class.java -> {
        RegisterScreenDestination.argsFrom(argsContainer)
    }

    else -> throw IllegalStateException("Class $argsClass is not a navigation arguments class!")
} as T

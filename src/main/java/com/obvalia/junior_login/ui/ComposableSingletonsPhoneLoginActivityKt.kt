/*
 * Keeps one reusable composable lambda for the phone login navigation.
 */
package com.obvalia.junior_login.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableStateOf

internal object ComposableSingletonsPhoneLoginActivityKt {

    /**
     * Shows the non-pad navigation with a saveable offset starting at 28 that nothing here
     * changes.
     */
    internal val `lambda-1`: @Composable () -> Unit = {
        NavHostRoute(false, rememberSaveable { mutableStateOf(28) })
    }
}

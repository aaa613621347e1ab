package com.obvalia.utils

import android.content.Context
import androidx.datastore.preferences.SharedPreferencesMigration
import com.obvalia.utils.datastore.DataStoreOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

private const val COMMENT_PREFERENCES_NAME = "common"

/**
 * SupervisorJob keeps one failed child coroutine from cancelling the rest of the scope.
 */
private val scope by lazy {
    CoroutineScope(Dispatchers.IO + SupervisorJob())
}

/**
 * The migration reads the old SharedPreferences file of the same name into DataStore on first
 * access.
 */
private val commitOwner by lazy {
    DataStoreOwner(COMMENT_PREFERENCES_NAME, produceMigrations = { context ->
        listOf(SharedPreferencesMigration(context, COMMENT_PREFERENCES_NAME))
    })
}

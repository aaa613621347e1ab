/*
 * Stores and reads typed key-value pairs in one Preferences DataStore, built lazily with a
 * migration from the SharedPreferences file of the same name. Every read goes through getSyncData
 * on that store. A write or removal either completes before returning (commitNow or now) or is
 * launched on the shared IO scope and returns at once, so a read made right after a background
 * write may still see the old value. Removal and contains match stored keys by name alone,
 * whatever the value type.
 */
package com.obvalia.utils

import android.text.TextUtils
import androidx.datastore.preferences.core.edit
import com.obvalia.utils.datastore.clear
import com.obvalia.utils.datastore.getSyncData
import com.obvalia.utils.datastore.putAsynData
import com.obvalia.utils.datastore.putSyncData
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.firstOrNull
import android.content.Context
import androidx.datastore.preferences.SharedPreferencesMigration
import com.obvalia.utils.datastore.DataStoreOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

private const val COMMENT_PREFERENCES_NAME = "common"

/**
 * SupervisorJob keeps one failed background write from cancelling the scope, so later launched
 * writes still run.
 */
private val scope by lazy {
    CoroutineScope(Dispatchers.IO + SupervisorJob())
}

/**
 * Built on first access from any method, so the migration is set up only when the store is first
 * used.
 */
private val commitOwner by lazy {
    DataStoreOwner(COMMENT_PREFERENCES_NAME, produceMigrations = { context ->
        listOf(SharedPreferencesMigration(context, COMMENT_PREFERENCES_NAME))
    })
}

@Deprecated("新代码使用 AppKeyValueStore")
object SPUtil {
    @JvmStatic
    @JvmOverloads
    fun getBoolean(key: String, defValue: Boolean = false): Boolean {
        return getSyncData(commitOwner.dataStore, key, defValue)
    }

    @JvmStatic
    @JvmOverloads
    fun getDouble(key: String, defValue: Double = 0.0): Double {
        return getSyncData(commitOwner.dataStore, key, defValue).toDouble()
    }

    @JvmStatic
    @JvmOverloads
    fun getFloat(key: String, defValue: Float = 0.0f): Float {
        return getSyncData(commitOwner.dataStore, key, defValue).toFloat()
    }

    @JvmStatic
    @JvmOverloads
    fun getInt(key: String, defValue: Int = -1): Int {
        return getSyncData(commitOwner.dataStore, key, defValue).toInt()
    }

    @JvmStatic
    @JvmOverloads
    fun getLong(key: String, defValue: Long = -1): Long {
        return getSyncData(commitOwner.dataStore, key, defValue).toLong()
    }

    @JvmStatic
    @JvmOverloads
    fun getString(key: String, defValue: String? = null): String? {
        // A null default becomes "" for the lookup, so with a null default a stored empty string
        // and a missing key both return null; with default "x", a stored "" is returned as "".
        val value = getSyncData(commitOwner.dataStore, key, defValue ?: "")
        return if (defValue == null && TextUtils.isEmpty(value)) {
            null
        } else value
    }

    @JvmStatic
    @JvmOverloads
    fun putBoolean(key: String, value: Boolean, commitNow: Boolean = false) {
        // False launches the write on the IO scope; two quick background writes to one key are not
        // guaranteed to land in call order.
        if (commitNow) {
            putSyncData(commitOwner.dataStore, key, value)
        } else {
            scope.launch {
                commitOwner.dataStore.putAsynData(key, value)
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun putDouble(key: String, value: Double, commitNow: Boolean = false) {
        if (commitNow) {
            putSyncData(commitOwner.dataStore, key, value)
        } else {
            scope.launch {
                commitOwner.dataStore.putAsynData(key, value)
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun putFloat(key: String, value: Float, commitNow: Boolean = false) {
        if (commitNow) {
            putSyncData(commitOwner.dataStore, key, value)
        } else {
            scope.launch {
                commitOwner.dataStore.putAsynData(key, value)
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun putInt(key: String, value: Int, commitNow: Boolean = false) {
        if (commitNow) {
            putSyncData(commitOwner.dataStore, key, value)
        } else {
            scope.launch {
                commitOwner.dataStore.putAsynData(key, value)
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun putLong(key: String, value: Long, commitNow: Boolean = false) {
        if (commitNow) {
            putSyncData(commitOwner.dataStore, key, value)
        } else {
            scope.launch {
                commitOwner.dataStore.putAsynData(key, value)
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun putString(key: String, value: String?, commitNow: Boolean = false) {
        if (commitNow) {
            // Null is stored as "", which getString with a null default reads back as null.
            putSyncData(commitOwner.dataStore, key, value ?: "")
        } else {
            scope.launch {
                commitOwner.dataStore.putAsynData(key, value ?: "")
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun remove(key: String, now: Boolean = false) {
        if (now) {
            // Blocks the calling thread until the key is gone.
            runBlocking {
                removeData(key)
            }
        } else {
            scope.launch {
                removeData(key)
            }
        }
    }

    @JvmStatic
    fun clear() {
        // Always runs in the background, so reads just after this call may still return old
        // values.
        scope.launch {
            commitOwner.dataStore.clear()
        }
    }

    @JvmStatic
    fun contains(key: String): Boolean {
        return runBlocking {
            // Takes a single snapshot of the current data; if the flow yields nothing, the result
            // is false.
            val preference = commitOwner.dataStore.data.firstOrNull()
            return@runBlocking preference?.asMap()?.keys?.any {
                TextUtils.equals(it.name, key)
            } ?: false
        }
    }

    private suspend fun removeData(key: String) {
        // Looks up the stored Preferences key whose name matches, because remove needs that typed
        // key; if none matches, nothing is edited. The lookup and the edit are separate steps, so
        // a write between them is not covered.
        val removeKey = commitOwner.dataStore.data.firstOrNull()?.asMap()?.keys?.firstOrNull {
            TextUtils.equals(key, it.name)
        } ?: return
        commitOwner.dataStore.edit {
            it.remove(removeKey)
        }
    }
}

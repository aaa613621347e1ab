/*
 * Helpers for the Preferences DataStore that pick a typed key from a value's runtime type, so
 * callers pass plain string names. getSyncData and putSyncData wrap the suspending read and write
 * in runBlocking. They block the calling thread until DataStore answers.
 */
package com.obvalia.utils.datastore

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/** The typed key for [key], chosen by the type of [sample]. */
@Suppress("UNCHECKED_CAST")
private fun <T> keyOf(key: String, sample: T): Preferences.Key<T> = when (sample) {
    is Boolean -> booleanPreferencesKey(key)
    is Int -> intPreferencesKey(key)
    is Long -> longPreferencesKey(key)
    is Float -> floatPreferencesKey(key)
    is Double -> doublePreferencesKey(key)
    is String -> stringPreferencesKey(key)
    else -> throw IllegalArgumentException("Unsupported preference type: ${sample?.let { it::class.java }}")
} as Preferences.Key<T>

/** Reads [key] blocking the caller; [default] when it is not stored. */
fun <T> getSyncData(dataStore: DataStore<Preferences>, key: String, default: T): T = runBlocking {
    // first() takes the current snapshot and stops collecting. The key type comes from default, so
    // a null default throws IllegalArgumentException in keyOf.
    dataStore.data.first()[keyOf(key, default)] ?: default
}

/** Writes [key] and returns once it is stored. */
fun <T> putSyncData(dataStore: DataStore<Preferences>, key: String, value: T) {
    runBlocking { dataStore.putAsynData(key, value) }
}

suspend fun <T> DataStore<Preferences>.putAsynData(key: String, value: T) {
    // edit runs as one atomic read-modify-write and returns after the change is persisted.
    edit { it[keyOf(key, value)] = value }
}

suspend fun DataStore<Preferences>.clear() {
    // Removes every key in this store, not only keys written through these helpers.
    edit { it.clear() }
}

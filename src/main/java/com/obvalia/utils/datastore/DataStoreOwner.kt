/*
 * Gives each subclass a preferences DataStore stored under the given name, built on the shared
 * application context, with migrations optional and empty by default.
 */
package com.obvalia.utils.datastore

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

open class DataStoreOwner(name: String, produceMigrations: ((Context) -> List<DataMigration<Preferences>>) = { _ -> emptyList() }) : IDataStoreOwner {
    private val Context.dataStore by preferencesDataStore(name, produceMigrations = produceMigrations)
    override val dataStore: DataStore<Preferences>
        get() = context.dataStore
}

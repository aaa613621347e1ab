/*
 * Lets owners reach a DataStore through one process-wide Application, which setApplication must
 * store before any context or dataStore access, or the lateinit read throws.
 */
package com.obvalia.utils.datastore

import android.app.Application
import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences

interface IDataStoreOwner {
    val dataStore: DataStore<Preferences>

    val context: Context
        get() = application

    companion object {
        lateinit var application: Application
            private set

        @JvmStatic
        fun setApplication(application: Application) {
            this.application = application
        }
    }
}

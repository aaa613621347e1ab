/*
 * Provides a base view model whose companion fetches or creates an instance of a chosen subclass,
 * scoped to the owner's view-model store.
 */
package com.obvalia.talk.baseui.viewmodel

import android.app.Application
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelStoreOwner
import android.support.annotation.NonNull

open class RendaVelViewModel : ViewModel() {

    companion object Factory {

        fun <T : RendaVelViewModel> create(
                application: Application,
                owner: ViewModelStoreOwner,
                @NonNull modelClass: Class<T>
        ): T {
            // The provider returns the instance already stored for this class, or builds one once
            // and keeps it in the owner's store until that store is cleared.
            return ViewModelProvider(owner, ViewModelProvider.AndroidViewModelFactory(application)).get(modelClass)
        }
    }
}

/*
 * Base view model that holds a weak reference to a lifecycle owner. It is obtained through a
 * factory that attaches the owner after the provider returns the model.
 */
package com.obvalia.talk.baseservice.viewmodel

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import java.lang.ref.WeakReference

open class RendaVelViewModel : ViewModel() {
    private var lifeCycleOwnerRef: WeakReference<LifecycleOwner>? = null
    private fun setLifeCycleOwner(lifecycleOwner: LifecycleOwner?) {
        lifeCycleOwnerRef = if (lifecycleOwner != null) WeakReference(lifecycleOwner) else null

        // Each call that passes an owner adds one more observer. On every resume the observer sets
        // the weak reference again to the owner it was registered with.
        lifecycleOwner?.lifecycle?.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume() {
                lifeCycleOwnerRef = WeakReference(lifecycleOwner)
            }
        })
    }

    fun getLifeCycleOwner(): LifecycleOwner? {
        return lifeCycleOwnerRef?.get()
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        fun <T : RendaVelViewModel> instance(
            application: Application,
            owner: ViewModelStoreOwner,
            modelClass: Class<T>,
            lifecycleOwner: LifecycleOwner? = null
        ): T {
            // The provider returns the existing model for the same store owner and class. A later
            // call therefore replaces that model's lifecycle owner, or clears it when null is
            // passed.
            val model: RendaVelViewModel = ViewModelProvider(
                owner,
                ViewModelProvider.AndroidViewModelFactory(application)
            ).get(modelClass)
            model.setLifeCycleOwner(lifecycleOwner)
            return model as T
        }
    }
}

/*
 * Adds a reified viewModel() extension that gets a T from RendaVelViewModel.instance using the
 * application and this activity.
 */
package com.obvalia.baselogic.activity

import androidx.fragment.app.FragmentActivity
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

/**
 * activity的viewModel
 */
inline fun<reified T: RendaVelViewModel> FragmentActivity.viewModel(): T {
    return RendaVelViewModel.instance(BaseApp.getApplication(), this, T::class.java, this)
}

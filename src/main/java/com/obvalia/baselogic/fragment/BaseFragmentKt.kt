/*
 * Gets a RendaVelViewModel of type T scoped to the host activity, falling back to the fragment
 * itself when detached, and uses the reified type as the model class.
 */
@file:JvmName("BaseFragmentKt")

package com.obvalia.baselogic.fragment

import androidx.fragment.app.Fragment
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

/**
 * 优先以Activity作为ViewModel的存储范围，没有Activity时使用Fragment自身
 */
inline fun <reified T: RendaVelViewModel> Fragment.viewModel(): T {
    return RendaVelViewModel.instance(BaseApp.getApplication(),
        activity?: this,
        T::class.java,
        activity?: this)
}

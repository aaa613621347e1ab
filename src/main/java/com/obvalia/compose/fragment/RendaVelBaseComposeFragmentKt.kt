/*
 * Embeds a native Android Fragment in Compose. A route path is resolved through ARouter into a
 * Fragment, a FrameLayout with the given id is wrapped in AndroidView, and its update callback
 * commits a replace of that container in the host's child fragment manager.
 */
package com.obvalia.compose.fragment

import android.app.Application
import android.widget.FrameLayout
import androidx.annotation.IdRes
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.utils.ContextUtil

@Composable
fun Fragment.ShowNativeFragment(@IdRes containerViewId: Int, routerPath: String?) {
    // Keyed on routerPath, so navigation reruns only when the path changes; a non-Fragment result
    // becomes null, and nothing is shown.
    val fragment = remember(routerPath) { ARouter.getInstance().build(routerPath).navigation() as? Fragment }
    this.ShowNativeFragment(containerViewId, fragment)
}

@Composable
fun Fragment.ShowNativeFragment(@IdRes containerViewId: Int, fragment: Fragment?) {
    fragment ?: return
    // A host without a context emits no view.
    val ctx = this.context ?: return

    // Unkeyed, so the layout keeps its first id even if containerViewId later changes.
    val rootView = remember { FrameLayout(ctx).apply { id = containerViewId } }

    // Rebuilt only when host, id or fragment change.
    val update : (FrameLayout) -> Unit = remember(this, containerViewId, fragment) {
        { _: FrameLayout ->
            showFragment(containerViewId, fragment)
        }
    }

    AndroidView(
        factory = { rootView },
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(),
        update = update
    )
}

private fun Fragment.showFragment(containerViewId: Int, fragment: Fragment) {
    childFragmentManager.beginTransaction().run {
        replace(containerViewId, fragment)
        commit()
    }
}

/**
 * Uses the host activity, so it throws if the fragment is unattached.
 */
inline fun <reified T : RendaVelViewModel> Fragment.rendavelViewModel(): T =
    RendaVelViewModel.instance(
        ContextUtil.getContext() as Application, activity!!,
        T::class.java, activity
    )

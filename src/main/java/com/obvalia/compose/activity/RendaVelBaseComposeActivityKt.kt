/*
 * Compose helpers: ShowNativeFragment hosts a classic Fragment inside a FrameLayout wrapped by
 * AndroidView, and rendavelViewModel fetches a typed RendaVelViewModel for an activity.
 */
package com.obvalia.compose.activity

import android.widget.FrameLayout
import androidx.annotation.IdRes
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

@Composable
fun ShowNativeFragment(activity: RendaVelBaseComposeActivity, @IdRes containerId: Int, fragment: Fragment?) {
    // A null fragment shows nothing, because the composable returns before any container is
    // created.
    fragment ?: return

    // remember keeps one FrameLayout carrying containerId across recompositions.
    val layout = remember {
        FrameLayout(activity).apply {
            this.id = containerId
        }
    }
    AndroidView(
        factory = { layout },
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(),
        update = {
            activity.supportFragmentManager.beginTransaction().also { fragmentTransaction ->
                fragmentTransaction.setCustomAnimations(
                    android.R.anim.fade_in,
                    android.R.anim.fade_out
                )
                // Every run of update commits a new replace with fade animations, so the
                // container's fragment is swapped again whenever update reruns.
                fragmentTransaction.replace(containerId, fragment)
                fragmentTransaction.commit()
            }
        },
    )
}

inline fun <reified T : RendaVelViewModel> FragmentActivity.rendavelViewModel(): T {
    // The reified type lets T::class.java be passed at runtime.
    return RendaVelViewModel.instance(this.application, this, T::class.java, this)
}

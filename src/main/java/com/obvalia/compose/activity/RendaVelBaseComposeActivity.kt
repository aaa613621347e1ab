/*
 * Base activity whose screen is built with Jetpack Compose instead of an inflated layout. The
 * view-setup hooks inherited from RendaVelBaseActivity are reduced to no-ops. onCreate hands off
 * to onCreateActivity, then installs the Compose content. Subclasses supply their UI through
 * SetComposeContent, which always runs with the font scale fixed at 1.
 */
package com.obvalia.compose.activity

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import com.obvalia.baselogic.activity.RendaVelBaseActivity

abstract class RendaVelBaseComposeActivity : RendaVelBaseActivity() {
    override fun registerListeners() = Unit

    /**
     * Returns 0 because no layout resource is inflated; the view tree comes from setContent in
     * onCreate.
     */
    override fun getLayoutResId(): Int = 0

    override fun initData(): Boolean = true

    override fun getViews() = Unit

    override fun initViews() = Unit

    // Keeps the screen density but pins the font scale to 1, ignoring the system font size setting.
    @Composable
    private fun ProvideFixedFontScale(content: @Composable () -> Unit) {
        val density = LocalDensity.current
        CompositionLocalProvider(
            LocalDensity provides Density(density.density, 1f)
        ) {
            content()
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        onCreateActivity(savedInstanceState, false) {}
        setContent {
            ProvideFixedFontScale {
                SetComposeContent()
            }
        }
    }

    @Composable
    abstract fun SetComposeContent()
}

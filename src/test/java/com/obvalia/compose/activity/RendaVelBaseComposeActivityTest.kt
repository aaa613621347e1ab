/*
 * Starts a RendaVelBaseComposeActivity subclass with the activity's font scale raised to 1.3, and
 * records the font scale its composable content sees on each composition.
 */
package com.obvalia.compose.activity

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.LocalDensity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** A compose screen shows its content with the font scale pinned to 1. */
@RunWith(RobolectricTestRunner::class)
class RendaVelBaseComposeActivityTest {

    class Screen : RendaVelBaseComposeActivity() {
        val fontScales = mutableListOf<Float>()

        @Composable
        override fun SetComposeContent() {
            val scale = LocalDensity.current.fontScale
            // SideEffect runs after each successful composition, so every recomposition adds the
            // scale it saw.
            SideEffect { fontScales.add(scale) }
            Text("screen")
        }
    }

    @Test
    fun contentIsShownWithFontScaleOne() {
        val controller = Robolectric.buildActivity(Screen::class.java)
        // This is set on the created activity before setup, so the scale is already 1.3 when the
        // content is composed.
        controller.get().resources.configuration.fontScale = 1.3f
        val screen = controller.setup().get()
        ShadowLooper.idleMainLooper()
        // distinct() allows for recompositions; every one of them must have seen 1.
        assertEquals(listOf(1f), screen.fontScales.distinct())
    }
}

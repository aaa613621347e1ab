package com.obvalia.talk.baseui.utils

import android.view.View

/**
 * Gives a view a rounded outline and an elevation: set the mode, radius and elevation, then
 * newCommonViewOutlineProvider() puts a CommonViewOutlineProvider on the view and clips to it.
 */
class OutLiner(private val view: View) {
    private var mode = CommonViewOutlineProvider.MODE_ALL
    private var radius = 0f
    private var elevation = 0f

    fun setMode(mode: Int): OutLiner {
        this.mode = mode
        return this
    }

    fun setRadius(radius: Float): OutLiner {
        this.radius = radius
        return this
    }

    fun setElevation(elevation: Float): OutLiner {
        this.elevation = elevation
        return this
    }

    fun newCommonViewOutlineProvider(): CommonViewOutlineProvider {
        val provider = CommonViewOutlineProvider(mode, radius)
        view.outlineProvider = provider
        view.clipToOutline = true
        view.elevation = elevation
        return provider
    }
}

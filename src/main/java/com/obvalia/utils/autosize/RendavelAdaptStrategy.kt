package com.obvalia.utils.autosize

import android.app.Activity
import me.jessyan.autosize.AutoAdaptStrategy
import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.internal.CancelAdapt
import me.jessyan.autosize.internal.CustomAdapt

/**
 * Which pages are scaled: one that names its own size (CustomAdapt) gets that size, an app page
 * (RendaVelAdapt) gets the design width of [DESIGN_WIDTH_DP] dp, and every other page (including
 * CancelAdapt ones and outside libraries' pages) keeps the system density.
 */
class RendavelAdaptStrategy : AutoAdaptStrategy {
    override fun applyAdapt(target: Any?, activity: Activity) {
        val resources = activity.resources
        when (target) {
            is CancelAdapt -> AutoSizeCompat.cancelAdapt(resources)
            is CustomAdapt -> AutoSizeCompat.autoConvertDensityOfCustomAdapt(resources, target)
            is RendaVelAdapt -> AutoSizeCompat.autoConvertDensity(resources, DESIGN_WIDTH_DP, true)
            else -> AutoSizeCompat.cancelAdapt(resources)
        }
    }

    companion object {
        /** The width, in dp, of the design the layouts were drawn for. */
        const val DESIGN_WIDTH_DP = 375f
    }
}

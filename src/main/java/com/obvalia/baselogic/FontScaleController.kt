package com.obvalia.baselogic

import android.content.res.Configuration
import android.content.res.Resources

/**
 * Pairs the host's resources with a hook for configuration changes.
 */
interface FontScaleController {

    val resources: Resources

    fun onConfigurationChanged(newConfig: Configuration)

}

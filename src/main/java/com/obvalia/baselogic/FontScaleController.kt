/*
 * Declares two members a host exposes: its Resources and a handler for configuration changes.
 */
package com.obvalia.baselogic

import android.content.res.Configuration
import android.content.res.Resources

interface FontScaleController {

    fun getResources(): Resources

    fun onConfigurationChanged(newConfig: Configuration)

}

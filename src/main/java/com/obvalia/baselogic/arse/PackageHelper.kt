/*
 * Gives this package one forwarding point to AppInstanceHelper's AppHelper.
 */
package com.obvalia.baselogic.arse

import com.obvalia.utils.AppInstanceHelper
import com.obvalia.utils.helper.AppHelper

object PackageHelper {

    fun getAppHelper(): AppHelper {
        return AppInstanceHelper.getAppHelper()
    }

}

/*
 * Lets a host call a fragment method with parameters, reporting whether it was handled.
 */
package com.obvalia.baselogic.fragment

import com.obvalia.log.Param

interface BaseExportMethodFragment {
    fun runFragmentMethod(param: Param): Boolean
}

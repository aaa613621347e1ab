/*
 * Callback for a click carrying a route, parameters and tag.
 */
package com.obvalia.baselogic.fragment

import com.obvalia.log.Param

interface AdapterHalfClickListener {
    fun onHalfClick(route: String, params: Param, tag: String)
}

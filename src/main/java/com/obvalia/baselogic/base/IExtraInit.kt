package com.obvalia.baselogic.base

/**
 * Host-specific init that BaseApp.doInit runs after its shared steps.
 */
interface IExtraInit {
    fun doInit()
}

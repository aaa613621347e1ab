package com.sydalin.autoinit.interfaces

import android.content.Context

/** A module's initializer, run by AutoInitialize: preInitialize at application start, delayInitialize later. */
interface IAutoInitializer {
    fun preInitialize(context: Context)

    fun delayInitialize(context: Context)
}

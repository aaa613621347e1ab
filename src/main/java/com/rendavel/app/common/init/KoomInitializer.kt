/*
 * Runs KOOMLauncher.d during pre-initialization, but only when the context is an Application;
 * delayed initialization does nothing.
 */
package com.rendavel.app.common.init

import android.app.Application
import android.content.Context

import com.sydalin.autoinit.interfaces.IAutoInitializer
import com.rendavel.app.common.oom.KOOMLauncher

class KoomInitializer : IAutoInitializer {
    override fun preInitialize(context: Context) {
        if (context is Application) {
            KOOMLauncher.d(context)
        }
    }

    override fun delayInitialize(context: Context) {

    }

}

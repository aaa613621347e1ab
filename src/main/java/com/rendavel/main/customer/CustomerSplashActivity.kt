/*
 * Splash activity that hands its splash base class a fixed, one-element set of app-link schemes.
 */
package com.rendavel.main.customer

import android.annotation.SuppressLint
import com.rendavel.main.SplashBaseActivity

@SuppressLint("CustomSplashScreen")
class CustomerSplashActivity : SplashBaseActivity() {
    private val appLinkSchemes = setOf("rendavel-talk")

    override fun getAppLinkSchemes(): Set<String> {
        return appLinkSchemes
    }
}

/*
 * Launches another app by package name when it is installed, and otherwise opens the download page
 * for it. Fixed package names are kept for a few companion apps.
 */
package com.obvalia.baselogic

import android.content.Context
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.utils.AndroidPlatformUtil

object PackageDownload {

    fun downloadPackage(context: Context, packageName: String) {
        if (AndroidPlatformUtil.isAppInstalled(context, packageName)) {
            AndroidPlatformUtil.launchApp(context, packageName)
        } else {
            AndroidPlatformUtil.openDownloadPage(context, packageName)
        }
    }

    fun downloadRendaVelReading(context: Context) {
        // A Google Play channel build asks for a different reading-app package than other channels
        // do.
        if (BaseApp.isGooglePlayChannel()) {
            downloadPackage(context, "com.alvevel.reading.bb")
        } else {
            downloadPackage(context, "com.alvevel.reading")
        }
    }

    fun downloadRendaVelStudent(context: Context) {
        downloadPackage(context, "cn.obvalia.talk_customer")
    }

    fun downloadPhonics(context: Context) {
        downloadPackage(context, "com.alvevel.phonics")
    }


}

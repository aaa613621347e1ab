package com.obvalia.log.util

import android.content.Context
import android.content.pm.PackageManager

object LogUtil {
    /** The app's version name, "" when the package manager does not know it. */
    @JvmStatic
    fun getVersionName(context: Context): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }
}

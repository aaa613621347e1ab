package com.rendavel.sdk_init.bugly

/**
 * The app's crash-report (Bugly) app id and key. The project holds none, so both are empty and
 * Bugly.init reports that it did not start.
 */
object BuglyAppIdManager {
    @JvmStatic
    fun getBuglyAppId(): String = ""

    @JvmStatic
    fun getBuglyAppKey(): String = ""
}

package com.obvalia.baselogic.base

/**
 * The app's own entry points, supplied by the Application. Class names are full names for
 * Class.forName; route paths are ARouter paths.
 */
interface IBaseRoute {
    /** Class name of the main activity. */
    fun getMainActivity(): String

    /** Class name of the splash activity. */
    fun getSplashRoutePath(): String

    fun getMainRoutePath(): String

    /** Guide page route; empty when the app has none (guests then go to login). */
    fun getGuideRoutePath(): String

    fun getLoginEntryRoutePath(): String
}

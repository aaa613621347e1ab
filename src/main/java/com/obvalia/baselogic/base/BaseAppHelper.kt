package com.obvalia.baselogic.base

import android.content.Context
import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter

/**
 * The app's entry points, read from the IBaseRoute that the Application handed to BaseApp.
 */
object BaseAppHelper {

    private val route: IBaseRoute
        get() = BaseApp.getInstance().baseRoute

    @JvmStatic
    fun getMainActivity(): String = route.getMainActivity()

    @JvmStatic
    fun getSplashRoutePath(): String = route.getSplashRoutePath()

    @JvmStatic
    fun getMainRoutePath(): String = route.getMainRoutePath()

    @JvmStatic
    fun getGuideRoutePath(): String = route.getGuideRoutePath()

    @JvmStatic
    fun getLoginEntryRoutePath(): String = route.getLoginEntryRoutePath()

    /**
     * Opens the login entry. With clearTop the login starts in a new task above a cleared stack,
     * as the guide page does when a guest must sign in again.
     */
    @JvmStatic
    @JvmOverloads
    fun startLogin(context: Context?, clearTop: Boolean = false) {
        val postcard = ARouter.getInstance().build(getLoginEntryRoutePath())
        if (clearTop) {
            postcard.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        postcard.navigation(context)
    }
}

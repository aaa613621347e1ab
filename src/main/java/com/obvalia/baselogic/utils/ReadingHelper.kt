/*
 * Detects whether a companion reading app is installed, decides whether its login button should
 * show, and opens that app on a login web page that links back to this app.
 */
package com.obvalia.baselogic.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.obvalia.baselogic.appconfig.AppConfig
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.baselogic.serverconfig.OnlineConfig
import com.obvalia.talk.baseservice.query.ServerUrlUtil
import com.obvalia.utils.AndroidPlatformUtil

object ReadingHelper {

    /**
     * Computed once per process on first use, so installing or removing the package later is not
     * seen until the process restarts.
     */
    private val readingAvailable by lazy {
        val packageManager = BaseApp.getApplication().packageManager
        return@lazy packageManager.getLaunchIntentForPackage("com.alvevel.reading") != null
    }

    fun isReadingAvailable(): Boolean {
        return readingAvailable
    }

    fun showReadingLoginBtn(): Boolean {
        // All three must hold: the online switch equals "1", the package is installed, and the
        // local config flag is set, which defaults to false.
        return OnlineConfig.getInstance().getString("kids_reading_login") == "1" && isReadingAvailable()
                && AppConfig.getBoolean("readinglogin", false)
    }

    fun toReadingLogin(context: Context, backScheme: String? = null) {
        val intent = Intent()
        // The back scheme is the SDK app id followed by backScheme, or the id alone when
        // backScheme is null.
        val scheme = BaseApp.getSdkAppId().toString() + backScheme.orEmpty()
        val host = if (ServerUrlUtil.isTestEvn()) {
            "test"
        } else {
            "www"
        }
        val type = BaseApp.getAppType()
        // Encoded in three layers: back_scheme inside the login page URL, that URL inside the /web
        // route, and the route inside the deep link.
        intent.data = Uri.parse(
            "rendavel-read://weldalor.com/applinks?route=" + Uri.encode("/web?url=" + Uri.encode("https://" + host + ".weldalor.com/wechat_course/app/app-login.html?back_scheme="
                    + Uri.encode(scheme)+ "&type=" + type))
        )
        intent.action = Intent.ACTION_VIEW
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.addCategory("android.intent.category.DEFAULT")
        val arrayList = AndroidPlatformUtil.resolveActivity(context.packageManager, intent)
        // Starting only when some activity resolves avoids ActivityNotFoundException when nothing
        // handles the link.
        if (arrayList.isNotEmpty()) {
            context.startActivity(intent)
        }

    }


}

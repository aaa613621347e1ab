/*
 * Writes startup flags and policy page paths into AppConfig during pre-initialization, adjusting
 * keep-alive and the two general privacy paths by package channel. Delayed initialization does
 * nothing.
 */
package cn.obvalia.talk_customer.config

import android.content.Context
import com.sydalin.autoinit.interfaces.IAutoInitializer
import com.obvalia.baselogic.appconfig.AppConfig
import com.obvalia.utils.AppInstanceHelper

class Config : IAutoInitializer {


    private fun keepAlive() : Boolean{
         // Keep-alive is false only for the exact channel "vivo" and true for every other channel.
         return !(AppInstanceHelper.getInstance().packageChannel().equals("vivo"))
    }

    private fun privacySuffix() : String {
        // For the "oppo" channel, the user and teacher privacy paths become
        // "/main/info/policy/privacy?type=oppo". Other channels get the plain path.
        return if (AppInstanceHelper.getInstance().packageChannel().equals("oppo")) {
            "?type=oppo"
        } else ""
    }

    override fun preInitialize(context: Context) {
        AppConfig.put("keepalive", keepAlive())
        AppConfig.put("useragreement", "/main/info/policy/wh/user")
        AppConfig.put("userprivacy", "/main/info/policy/privacy" + privacySuffix())
        AppConfig.put("teacherprivacy", "/main/info/policy/privacy" + privacySuffix())
        // The child privacy path never gets the channel suffix.
        AppConfig.put("childprivacy", "/main/info/policy/childprivacy")
        AppConfig.put("readinglogin", false)

        // 默认闪验不支持
        AppConfig.put("supportShanYan", false)

    }


    override fun delayInitialize(context: Context) {
    }
}

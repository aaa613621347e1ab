/*
 * Route interceptor for the two webview paths. When the checker says the URL belongs in the
 * browser and a front activity exists, it opens the URL externally and interrupts the route.
 * Otherwise, and for every other path, the route continues unchanged.
 */
package cn.obvalia.talk_customer.config

import android.content.Context
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Interceptor
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.facade.template.IInterceptor
import com.obvalia.baselogic.activity.RendaVelBaseActivity
import com.obvalia.utils.AndroidPlatformUtil

@Interceptor(name = "/talk_customer/web/interceptor", priority = 10)
class WebLinkInterceptor : IInterceptor {
    override fun process(postcard: Postcard?, callback: InterceptorCallback?) {
        when (postcard?.path) {
            "/webview/web/webview/land", "/webview/web/webview" -> {
                // 检查 url 是否需要进入浏览器
                val url = postcard.extras.getString("url") ?: ""
                // A missing "url" extra becomes "", which the checker reports as needing the
                // browser whenever checking applies.
                if (UrlDomainChecker.checkUrlOpenInBrowser(url)) {
                    val frontActivity = RendaVelBaseActivity.getFrontActivity()
                    if (frontActivity != null) { // frontActivity 应该一直都有
                        AndroidPlatformUtil.openUrlInBrowser(frontActivity, url)
                        // Interrupting keeps the webview page from also opening inside the app.
                        callback?.onInterrupt(null)
                        return
                    }
                }
                // With no front activity, the route continues to the in-app webview even when the
                // browser was chosen.
                callback?.onContinue(postcard)
            }
            else -> {
                callback?.onContinue(postcard)
            }
        }
    }

    /**
     * No setup is needed; process holds all the logic.
     */
    override fun init(ctx: Context?) {}
}

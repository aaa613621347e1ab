/*
 * Decides whether a URL should leave the app for the external browser. Checking applies only when
 * DeviceUtils.isBuBuGaoDevice is true or the package channel is in a comma-separated online config
 * list. Otherwise, or with an empty domain list, every URL stays in the app. The online domain
 * list holds entries of a host with an optional path prefix. A URL with no host, or one that
 * matches no entry, goes to the browser.
 */
package cn.obvalia.talk_customer.config

import android.net.Uri
import android.text.TextUtils
import com.obvalia.baselogic.serverconfig.OnlineConfig
import com.obvalia.baselogic.utils.DeviceUtils
import com.obvalia.utils.AppInstanceHelper

/**
 * Url 域名校验逻辑
 *
 */
object UrlDomainChecker {

    /**
     * 特定渠道开启校验功能
     */
    private fun isConfiguredChannel(channel: String): Boolean {
        if (DeviceUtils.isBuBuGaoDevice()) {
            // bubugao全开
            return true
        }
        // The default applies only when the key is absent. A key set to an empty string turns
        // checking off for every channel except the device case above.
        val configedCHannel = OnlineConfig.getInstance().getConfig().optString("app_support_url_check_channel", "bubugao")
        if (TextUtils.isEmpty(configedCHannel)) {
            return false
        }

        // Channel names are compared exactly, with no trimming, so a list of "a, b" does not match
        // channel "b".
        val channels = configedCHannel.split(",")
        for (ch in channels) {
            if (channel == ch) {
                return true
            }
        }
        return false
    }

    /**
     * 校验链接是否需要进入浏览器
     */
    fun checkUrlOpenInBrowser(url: String) : Boolean {
        val configedDomain = OnlineConfig.getInstance().getConfig().optString("app_support_url_domain", "weldalor.com/")
        val channel = AppInstanceHelper.getInstance().packageChannel()
        if (!isConfiguredChannel(channel) || TextUtils.isEmpty(configedDomain)) {
            return false
        }

        val domains = configedDomain.split(",")
        val uri = Uri.parse(url)
        // A URL without a host, such as a relative path or an empty string, is always sent to the
        // browser once checking applies.
        val host = uri.host ?: return true
        // The path stays percent-encoded, so path prefixes in the config are compared in encoded
        // form.
        val path = uri.encodedPath ?: ""
        for (domain in domains) {
            // The domain part must be the URL host or a parent of it, and any path part must
            // start the URL path. True means no domain matched, so the URL opens in the browser.
            if (matchesDomain(host, path, domain)) {
                return false
            }
        }
        return true
    }

    private fun matchesDomain(host: String, path: String, domain: String): Boolean {
        // Example: "example.com/news" splits into host "example.com" and path "/news". An entry
        // starting with "/" has an empty host and never matches.
        val domainHost = domain.substringBefore('/')
        if (domainHost.isEmpty()) return false
        val domainPath = domain.substring(domainHost.length)
        val hostMatches = host.equals(domainHost, ignoreCase = true) ||
            host.endsWith(".$domainHost", ignoreCase = true)
        return hostMatches && path.startsWith(domainPath)
    }
}

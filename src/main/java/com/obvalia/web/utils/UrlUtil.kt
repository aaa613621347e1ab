/*
 * Parses and checks URLs. splitQueryParams turns a URL's query into a map, and
 * getAppQQSimplePackage reads the pkgname entry from that map. The other methods test a URL by its
 * prefix or by substrings. The object holds no mutable state, and each call builds its own map.
 */
package com.obvalia.web.utils

import java.net.URLDecoder
import java.util.Locale

object UrlUtil {

    private const val PARAM_START = "?"
    private const val PARAM_DIVIDER = "&"
    private const val UTF8 = "UTF-8"
    private const val PARAM_DEFAULT_TRUE_VALUE = "1"
    private const val PARAM_PKG = "pkgname"

    /**获取app qq 简单分享链接的包名参数 */
    fun getAppQQSimplePackage(url: String?): String {
        // This works on any URL, not only one that passes isAppQQSimpleLink. A missing pkgname
        // key, or a URL with no "?", yields "".
        val params = splitQueryParams(url)
        return if (params.isEmpty() || !params.containsKey(PARAM_PKG)) {
            ""
        } else params[PARAM_PKG] ?: ""
    }
    /**是否app qq简单分享链接*/
    fun isAppQQSimpleLink(url:String?):Boolean{
        // The prefix match is case-sensitive and needs the https scheme, and a null url gives
        // false.
        return url?.startsWith("https://a.app.qq.com/o/simple.jsp") == true
    }
    /**web bridge 允许的域名后缀列表,逗号分隔*/
    fun getWebBridgeHost():String{
       // Each comma-separated entry begins with a dot, so splitting on commas gives suffixes
       // rather than full host names.
       return ".host01.example,.host02.example,.host03.example,.host04.example,.host05.example,.host06.example,.host07.example,.host08.example,.host09.example,.host10.example,.host11.example,.host12.example,.host13.example,.host14.example,.host15.example,.host16.example,.host17.example,.host18.example,.host19.example,.host20.example,.host21.example,.host22.example,.host23.example,.host24.example,.host25.example,.host26.example,.host27.example,.host28.example,.host29.example,.host30.example,.host31.example,.host32.example,.host33.example,.host34.example,.host35.example,.host36.example,.host37.example,.host38.example,.host39.example,.host40.example,.host41.example,.host42.example,.host43.example,.host44.example,.host45.example,.host46.example,.host47.example,.host48.example,.host49.example,.host50.example,.host51.example,.host52.example,.host53.example,.host54.example,.host55.example,.host56.example,.host57.example,.host58.example,.host59.example"
    }
    /**禁用跳转链接*/
    fun isForbiddenUrl(url:String?):Boolean{
        // Lowercasing with Locale.ROOT makes the match case-insensitive on any device locale. A
        // term may match anywhere in the URL, path and query included, so ".../download/x" returns
        // true.
        url?.lowercase(Locale.ROOT)?.let {
            return it.contains("www.google")||
                    it.contains("baidu.com")||
                    it.contains("bing.com")||
                    it.contains("yahoo.com")||
                    it.contains("aol.com")||
                    it.contains("sogou.com")||
                    it.contains("so.com")||
                    it.contains("youdao.com")||
                    it.contains("toutiao.com")||
                    it.contains("chinaso.com")||
                    it.contains("download")||
                    it.contains("douyin.com")||
                    it.contains("kuaishou.com")||
                    it.contains("xiaohongshu.com")||
                    it.contains("bilibili.com")||
                    it.contains("v.qq.com")||
                    it.contains("youku.com")||
                    it.contains("iqiyi.com")||
                    it.contains("youku.com")||
                    it.contains("miguvideo.com")||
                    it.contains("mgtv.com")||
                    it.contains("cctv.com")||
                    it.contains("rrmj.plus")||
                    it.contains("sohu.com")||
                    it.contains("welingo.com")||
                    it.contains("le.com")||
                    it.contains("baofeng.com")
        }
        // Only a null url reaches this line.
        return false
    }
    /**
     * 把参数放到map
     * @param url url
     */
    fun splitQueryParams(url: String?): Map<String, String> {
        val mapRequest: MutableMap<String, String> = mutableMapOf()
        // A null or empty url, or one without "?", returns an empty map.
        if (url.isNullOrEmpty() || !url.contains(PARAM_START)) return mapRequest
        // Everything after the first "?" is the query. A "#" fragment is not removed, so it stays
        // in the last value.
        val params =
            url.substring(url.indexOf(PARAM_START) + 1).split(PARAM_DIVIDER.toRegex())
        for (param in params) {
            try {
                // The split is on the first "=", so "a=b=c" gives a → "b=c".
                val index = param.indexOf("=")
                if (index >= 0) {
                    val name = URLDecoder.decode(param.substring(0, index), UTF8)
                    val value = URLDecoder.decode(param.substring(index + 1), UTF8)
                    // A repeated name keeps its last value, so "x?a=1&b&a=3" gives {a=3, b=1}.
                    mapRequest[name] = value
                } else {
                    // A bare name maps to "1". An empty piece, from "&&" or a trailing "?", yields
                    // the key "" mapped to "1".
                    mapRequest[URLDecoder.decode(param, UTF8)] =
                        PARAM_DEFAULT_TRUE_VALUE
                }
            } catch (e: Exception) {
                // 无法解码的参数跳过
            }
        }
        return mapRequest
    }


}

package com.obvalia.baselogic.utils

import android.text.TextUtils

object UrlUtils {
    fun getUrlPath(sourceUrl: String?): String {
        if (TextUtils.isEmpty(sourceUrl)
                || sourceUrl == null
                || !sourceUrl.contains("://")) {
            return ""
        }
        val temp = sourceUrl.substring(sourceUrl.indexOf("://") + 3)
        val index = temp.indexOf("/")
        return if (index > 0) {
            temp.substring(index)
        } else {
            temp
        }
    }
}

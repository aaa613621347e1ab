package com.obvalia.pay.pay.operation

import com.obvalia.utils.AndroidPlatformUtil

/**
 *  Maps WeChat Pay error codes to readable messages
 */
object WeChatPayHandler {

    /**
     * get error message by error code
     */
    fun getErrorMessage(errorCode: Int): String {

        // WeChat SDK error codes: -1 general, -2 user cancel, -3 sent failed, -4 auth denied, -5 unsupported
        return when (errorCode) {
            -4 -> {
                // The device language is checked on every call, so the text follows the current
                // locale. Unlisted codes, including 0, return an empty string.
                if (AndroidPlatformUtil.isChineseLanguage()) "认证被否决" else "Authentication failed"
            }
            -1 -> {
                if (AndroidPlatformUtil.isChineseLanguage()) "一般错误" else "General errors"
            }
            -3 -> {
                if (AndroidPlatformUtil.isChineseLanguage()) "发送失败" else "Unable to send"
            }
            -2 -> {
                if (AndroidPlatformUtil.isChineseLanguage()) "用户取消" else "User canceled"
            }
            -5 -> {
                if (AndroidPlatformUtil.isChineseLanguage()) "不支持错误" else "Unsupport error"
            }
            else -> ""
        }
    }
}

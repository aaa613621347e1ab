/*
 * Answers the Chinese-locale and screen-width questions by forwarding each to AndroidPlatformUtil,
 * and keeps no state of its own.
 */
package com.obvalia.utils;

import android.content.Context;

public final class LocaleUtil {
    private LocaleUtil() {
    }

    public static boolean isChinese() {
        return AndroidPlatformUtil.isChineseLocale();
    }

    public static int getScreenWidth(Context context) {
        return AndroidPlatformUtil.getScreenWidth(context);
    }
}

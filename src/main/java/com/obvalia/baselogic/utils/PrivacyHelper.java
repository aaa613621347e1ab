/*
 * Decides whether the privacy-policy screen must be shown. Junior and junior-variant apps check
 * "junior_code_privacy_policy", other apps check "teacher_code_privacy_policy", and the screen is
 * needed while the stored value is below 1 (default 0).
 */
package com.obvalia.baselogic.utils;

import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.utils.AppInstanceHelper;
import com.obvalia.utils.storage.AppKeyValueStore;

public class PrivacyHelper {
    public static boolean shouldShowPrivacyPolicy() {
        String channel = AppInstanceHelper.getInstance().getChannel();

        if ("googleplay".equals(channel)) {// google play 渠道一律不显示隐私政策界面
            return false;
        } else if (BaseApp.isJuniorApp() || BaseApp.isJuniorVariantApp()) {
            int agreed = AppKeyValueStore.getInt("junior_code_privacy_policy", 0);
            return 1 > agreed;
        } else {
            int agreed = AppKeyValueStore.getInt("teacher_code_privacy_policy", 0);
            return 1 > agreed;
        }
    }
}

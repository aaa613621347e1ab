/*
 * Central lookup for social platform identifiers and the application context. The QQ id depends on
 * which app instance variant AppInstanceHelper reports. WeChat values come from BaseApp's
 * OpenWeChatApp and WeCom values from WeComApp's companion, each getter returning an empty string
 * when that object is null. The Weibo values are fixed constants.
 */
package com.obvalia.baselogic.social;

import android.content.Context;

import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.social.wechat.OpenWeChatApp;
import com.obvalia.baselogic.social.wechat.WeComApp;
import com.obvalia.utils.AppInstanceHelper;

public class SocialConfig {
    public static Context getContext() {
        return BaseApp.getApplication();
    }

    /**
     * The variant checks run in order (secondary, tertiary, quaternary), and the first match wins;
     * the tertiary and quaternary variants share one id, and any other variant gets the default
     * id.
     */
    public static String getQqAppId() {
        if (AppInstanceHelper.getInstance().isSecondaryApp())
            return "QQ_APP_ID_1";

        if (AppInstanceHelper.getInstance().isTertiaryApp()) {
            return "QQ_APP_ID_2";
        }

        if (AppInstanceHelper.getInstance().isQuaternaryApp()) {
            return "QQ_APP_ID_2";
        }
        return "QQ_APP_ID_DEFAULT";
    }

    /**
     * The Weibo getters return the same constants for every app variant.
     */
    public static String getWeiboAppId() {
        return "WEIBO_APP_ID";
    }

    public static String getWeiboRedirectUrl() {
        return "http://sns.whalecloud.com/sina2/callback";
    }

    public static String getWeiboAppSecret() {
        return "";
    }

    /**
     * 获取微信模板ID
     *
     * @return 模板ID
     */
    public static String getWeChatTemplateId() {
        // The WeChat object is fetched again on each call, so a null one gives an empty template
        // id rather than an exception.
        OpenWeChatApp weChatApp = BaseApp.getInstance().getOpenWeChatApp();
        if (weChatApp != null) {
            return weChatApp.getTemplateId();
        }
        return "";
    }

    public static String getWeComAgentId() {
        // Each WeCom getter looks the object up again and returns an empty string when it is not
        // available.
        WeComApp weComApp = WeComApp.Companion.getWeComApp();
        if (weComApp == null) {
            return "";
        }

        return weComApp.getAgentId();
    }

    public static String getWeComAppId() {
        WeComApp weComApp = WeComApp.Companion.getWeComApp();
        if (weComApp == null) {
            return "";
        }

        return weComApp.getAppID();
    }

    public static String getWeComSchema() {
        WeComApp weComApp = WeComApp.Companion.getWeComApp();
        if (weComApp == null) {
            return "";
        }

        return weComApp.getSchema();
    }

    public static String getWeChatAppId() {
        OpenWeChatApp weChatApp = BaseApp.getInstance().getOpenWeChatApp();
        if (weChatApp != null) {
            return weChatApp.getAppID();
        }
        return "";
    }

    public static String getWeChatSecret() {
        OpenWeChatApp weChatApp = BaseApp.getInstance().getOpenWeChatApp();
        if (weChatApp != null) {
            return weChatApp.getSecretId();
        }
        return "";
    }
}

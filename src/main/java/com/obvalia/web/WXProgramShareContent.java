package com.obvalia.web;

import android.text.TextUtils;

import com.obvalia.log.Param;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;

/**
 * The WeChat mini-program a page's share config names (miniprogram_id, miniprogram_path,
 * miniprogram_type, with url as the page for old WeChat versions); null when it names none.
 */
final class WXProgramShareContent {
    private WXProgramShareContent() {
    }

    static WXMiniProgramObject fromParam(Param config) {
        if (config == null) {
            return null;
        }
        String id = config.optString("miniprogram_id", "");
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        WXMiniProgramObject object = new WXMiniProgramObject();
        object.userName = id;
        object.path = config.optString("miniprogram_path", "");
        object.miniprogramType = config.optInt("miniprogram_type", WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE);
        object.webpageUrl = config.optString("url", "");
        return object;
    }
}

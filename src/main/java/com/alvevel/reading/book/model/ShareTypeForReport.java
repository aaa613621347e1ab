package com.alvevel.reading.book.model;

import com.obvalia.baselogic.share.SocialType;

/**
 * The share channel numbers a share report carries: 1 WeChat friends, 2 WeChat moments, 3 QQ,
 * 4 Qzone, 5 Weibo, 0 any other channel.
 */
public final class ShareTypeForReport {
    private ShareTypeForReport() {
    }

    public static int getSocialShareTypeForReport(SocialType type) {
        if (type == null) {
            return 0;
        }
        switch (type) {
            case kWeiXin:
                return 1;
            case kWeiXinCircle:
                return 2;
            case kQQ:
                return 3;
            case kQzone:
                return 4;
            case kSina:
                return 5;
            default:
                return 0;
        }
    }
}

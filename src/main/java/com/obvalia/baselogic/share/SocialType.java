package com.obvalia.baselogic.share;

/**
 * The numeric values are what listeners receive through getValue, so existing numbers must not be
 * reassigned.
 */
public enum SocialType {

    kAll(0),  //保留

    kWeiXinCircle(1),  //分享到微信朋友圈

    kWeiXin(2),        //分享到微信好友 (会话)

    kSina(3),          //分享到新浪

    kQzone(4),        //分享到 qq 空间

    kQQ(5),           //分享到 qq

    kRendavel(6),      //保留

    kCopyLink(7), // 复制链接

    kFaceBook(8), // 引用于脸书

    kMessenger(9), // 引用于MESSENGER

    kTwitter(10), // 引用于推特

    kSystem(11), // 系统分享

    kClass(12), // Class

    kWeCom(13); // WeCom

    private final int value;

    SocialType(int value) {
        this.value = value;
    }

    /**
     * Unknown numbers map to kAll instead of null.
     */
    public static SocialType fromValue(int value) {
        for (SocialType type : SocialType.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return kAll;
    }

    public int getValue() {
        return value;
    }
}

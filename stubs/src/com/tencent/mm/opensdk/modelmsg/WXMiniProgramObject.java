// Stands in for the WeChat open SDK (com.tencent.mm.opensdk, not served by Maven Central).
package com.tencent.mm.opensdk.modelmsg;

public class WXMiniProgramObject implements WXMediaMessage.IMediaObject {
    public static final int MINIPTOGRAM_TYPE_RELEASE = 0;
    public static final int MINIPROGRAM_TYPE_TEST = 1;
    public static final int MINIPROGRAM_TYPE_PREVIEW = 2;

    public String webpageUrl;
    public String userName;
    public String path;
    public boolean withShareTicket;
    public int miniprogramType;

    @Override
    public boolean checkArgs() {
        return userName != null && !userName.isEmpty() && webpageUrl != null && !webpageUrl.isEmpty();
    }
}

package com.obvalia.web.callbacks;

import android.graphics.Bitmap;

import com.obvalia.baselogic.share.ViewModuleShare;
import com.obvalia.web.WebViewShareParams;
import com.rendavel.web.callback.OnShareReturnListener;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;

/**
 * Told when a web page configures its share data or asks to share (to WeChat, or with a share
 * card and optional mini-program).
 */
public interface OnJsShareListener {
    void onJsShareConfigured();

    void onShare(WebViewShareParams params, Bitmap thumbnail, WXMiniProgramObject miniProgramObject,
                 String miniProgramImageUrl, OnShareReturnListener listener, ViewModuleShare.WXMediaType mediaType);

    void onShareToWeChat(String title, String description, String imageUrl, String avatar, String url,
                         ViewModuleShare.WXMediaType mediaType, OnShareReturnListener listener);
}

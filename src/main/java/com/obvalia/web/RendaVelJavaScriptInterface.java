/*
 * Exposes two methods to page script for sharing. Each one moves its work onto the web view's
 * queue with post, because script calls arrive on another thread. configShareData records whether
 * the page supplied a share configuration. shareRendaVel parses a share request, opens sharing for
 * all social types and can report the outcome back to a named script function.
 */
package com.obvalia.web;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.rendavel.web.callback.OnShareReturnListener;
import com.obvalia.baselogic.share.SocialType;
import com.obvalia.log.Param;
import com.obvalia.web.callbacks.OnJsShareListener;

import org.json.JSONException;
import org.json.JSONObject;

class RendaVelJavaScriptInterface {
    /**
     * Two views are kept: mWebView handles posting, the share flag and sharing, while
     * rendaVelWebView's bridge runs the result callback.
     */
    private final RendaVelWebView mWebView;

    private final RendaVelWebView rendaVelWebView;
    private static final String UNDEFINED = "undefined";

    RendaVelJavaScriptInterface(RendaVelWebView rendaVelWebView, RendaVelWebView webView) {
        this.rendaVelWebView = rendaVelWebView;
        mWebView = webView;
    }

    @JavascriptInterface
    public void configShareData(String param) {
        mWebView.post(() -> {
            // Null, empty and the literal "undefined" all count as no configuration. Even then,
            // the flag is set to false and the listener is still notified.
            boolean hasShareConfig = param != null && !param.isEmpty() && !param.equals(UNDEFINED);

            mWebView.setJsShare(hasShareConfig);

            OnJsShareListener jsShareListener = mWebView.mOnJsShare;
            if (jsShareListener != null) {
                jsShareListener.onJsShareConfigured();
            }
        });
    }

    @JavascriptInterface
    public void shareRendaVel(String param) {
        mWebView.post(() -> {
            if (param != null && !param.isEmpty() && !param.equals(UNDEFINED)) {
                try {
                    JSONObject jsonObject = new JSONObject(param);
                    Param shareConfig = Param.fromJson(jsonObject);
                    // optString yields an empty string when there is no callback key, and then the
                    // result is not sent back.
                    String callBack = jsonObject.optString("callback");
                    mWebView.shareWithConfig(shareConfig, new OnShareReturnListener() {

                        @Override
                        public void onShareClick(int socialType) {

                        }

                        @Override
                        public void onShareReturn(boolean result, int socialType) {
                            if (!TextUtils.isEmpty(callBack)) {
                                // Builds a call such as done(true) from the callback name and the
                                // share result.
                                String callBcak = callBack + "(" + result + ")";
                                rendaVelWebView.mBridge.evaluateJs(callBcak);
                            }
                        }
                    }, SocialType.kAll.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}

// Stands in for the Weibo share SDK (com.sina.weibo.sdk; the published one loads native code that cannot run here):
// how a share ended.
package com.sina.weibo.sdk.share;

import com.sina.weibo.sdk.common.UiError;

public interface WbShareCallback {
    void onComplete();

    void onError(UiError error);

    void onCancel();
}

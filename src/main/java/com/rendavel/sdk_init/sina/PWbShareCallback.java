package com.rendavel.sdk_init.sina;

/** How a Weibo share ended, as SinaHelper hands it on from the Weibo SDK's callback. */
public interface PWbShareCallback {
    void onComplete();

    void onCancel();

    void onError(PUiError error);
}

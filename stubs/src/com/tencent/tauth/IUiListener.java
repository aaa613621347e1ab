// Stands in for the QQ open SDK's IUiListener (com.tencent.tauth, not served by Maven Central):
// the answer of a QQ login or share.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}

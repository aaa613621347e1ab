// Stands in for the X5 (Tencent TBS) engine's download/install listener (see QbSdk).
package com.tencent.smtt.sdk;

public interface TbsListener {
    void onDownloadFinish(int errorCode);

    void onInstallFinish(int errorCode);

    void onDownloadProgress(int progress);
}

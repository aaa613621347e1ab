package com.tencent.bugly.common.reporter;

/** Stand-in for the Bugly crash-report SDK's reporter: the callback an upload reports to. */
public interface IReporter {

    interface ReportCallback {
        void onSuccess(int dbId, int contentLength);

        void onFailure(int errorCode, String errorMsg, int dbId, int contentLength);

        default void onCached() {
        }
    }
}

// Stands in for the Bugly crash-report SDK's crash callbacks (see com.tencent.bugly.library.Bugly).
package com.tencent.feedback.eup;

public interface CrashHandleListener {
    void onCrashHandleStart(boolean isNativeCrash, String errorMessage);

    boolean onCrashHandleEnd(boolean isNativeCrash);

    String getCrashExtraMessage(boolean isNativeCrash, String errorType, String errorAddress, String errorStack,
                                int crashType, long crashTime);

    byte[] getCrashExtraData(boolean isNativeCrash, String errorType, String errorAddress, String errorStack,
                             int crashType, long crashTime);

    boolean onCrashSaving(boolean isNativeCrash, String errorType, String errorMessage, String errorAddress,
                          String errorStack, int crashType, long crashTime, String processName, String appVersion,
                          String crashId, String deviceBrand);
}

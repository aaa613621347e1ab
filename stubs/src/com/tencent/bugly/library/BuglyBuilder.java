// Stands in for the Bugly crash-report SDK's settings (see Bugly).
package com.tencent.bugly.library;

import com.tencent.feedback.eup.CrashHandleListener;

public class BuglyBuilder {
    public final String appId;
    public final String appKey;
    public String appChannel;
    public String appVersion;
    public boolean debugMode;
    private String serverHostType;
    private CrashHandleListener crashHandleListener;

    public BuglyBuilder(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    /**
     * Only stored here; the SDK picks its upload server by this value.
     */
    public void setServerHostType(String host) {
        this.serverHostType = host;
    }

    public void setCrashHandleListener(CrashHandleListener listener) {
        this.crashHandleListener = listener;
    }
}

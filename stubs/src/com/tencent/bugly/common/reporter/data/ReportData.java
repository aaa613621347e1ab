package com.tencent.bugly.common.reporter.data;

/**
 * Stand-in for the Bugly crash-report SDK's report: the plugin and client it belongs to. No report
 * files are written here, so there are none to delete after an upload.
 */
public class ReportData {
    private final String pluginName;
    private final String clientIdentify;

    public ReportData(String pluginName, String clientIdentify) {
        this.pluginName = pluginName;
        this.clientIdentify = clientIdentify;
    }

    public String getPluginName() {
        return pluginName;
    }

    public String getClientIdentify() {
        return clientIdentify;
    }

    public void checkAndDelFiles(boolean uploaded) {
    }
}

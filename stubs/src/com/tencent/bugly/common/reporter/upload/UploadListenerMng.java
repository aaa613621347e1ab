package com.tencent.bugly.common.reporter.upload;

/**
 * Stand-in for the Bugly crash-report SDK's upload listener registry: a is told of a failed upload,
 * b of a finished one; nothing listens here.
 */
public final class UploadListenerMng {
    private UploadListenerMng() {
    }

    public static void a(String pluginName, String clientIdentify) {
    }

    public static void b(String pluginName, String clientIdentify) {
    }
}

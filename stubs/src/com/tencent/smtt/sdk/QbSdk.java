// Stands in for the X5 (Tencent TBS) browser engine's QbSdk, which is not on Maven Central and
// whose engine is native code that can't run here: the engine never loads, so init reports the
// core finished and the X5 view not ready (pages use the system WebView).
package com.tencent.smtt.sdk;

import android.content.Context;

import com.tencent.smtt.utils.TbsLogClient;

import java.util.Map;

public class QbSdk {
    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    private QbSdk() {
    }

    public static void preInit(Context context, PreInitCallback callback) {
        finish(callback);
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        finish(callback);
    }

    private static void finish(PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }

    public static void initTbsSettings(Map<String, Object> settings) {
    }

    public static void setTbsListener(TbsListener listener) {
    }

    public static void setTbsLogClient(TbsLogClient client) {
    }
}

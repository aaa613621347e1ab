/*
 * Registers the page's audio upload call. The page passes a file path, AiClassAudioUpload runs the
 * upload, and its outcome is relayed to the page's callback as success with an optional "result",
 * or as an Error.
 */
package com.rendavel.classroom.base.bridge;

import com.rendavel.classroom.base.helper.AiClassAudioUpload;
import com.rendavel.rtc.callback.RtcCallback;
import com.rendavel.web.IWebBridge;
import com.rendavel.web.bridge.Error;
import com.obvalia.log.Param;

/**
 * Bridges the AI classroom's "aiclass" namespace: the page hands a recorded answer's file
 * (uploadAudio, "path") and hears the upload's result.
 */
public class AiClassRoomRegister {

    private static final String AI_NAME = "aiclass";

    /**
     * Returns a fresh instance on every call, not a shared one.
     */
    public static AiClassRoomRegister getInstance() {
        return new AiClassRoomRegister();
    }

    public void registerBridge(IWebBridge webBridge) {
        if (webBridge == null) {
            return;
        }
        webBridge.registerHandler(AI_NAME, "uploadAudio", (param, callback) -> {
            // A missing param or path reaches the upload as an empty string.
            String path = param == null ? null : param.getString("path");
            AiClassAudioUpload.INSTANCE.upload(new RtcCallback() {
                @Override
                public void onSuccess(Object result) {
                    Param data = new Param();
                    // A null upload result still answers success, with an empty Param.
                    if (result != null) {
                        data.put("result", result);
                    }
                    callback.onSuccess(data);
                }

                @Override
                public void onFailure(String module, String message, int code) {
                    callback.onFailure(new Error(module, message, code));
                }
            }, path == null ? "" : path);
            // Returns at once. The page's answer arrives later, through the upload callback.
            return true;
        });
    }
}

package com.rendavel.web;

import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.network.tasks.UploadTask;
import com.rendavel.web.callback.Handler;
import com.rendavel.web.callback.OnAudioUploaded;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the web bridge offers native code: here, uploading a recorded audio file for a business
 * type.
 */
public interface IWebBridge {
    String DEFAULT_AUDIO_UPLOAD_PATH = "/upload/liveaudio";

    /**
     * A voice recorder's status.
     */
    enum Status {
        kIdle, kRecording, kRecordSucc
    }

    /**
     * Copies the header info (the device info the bridge was given) into json; json may be null.
     */
    static void fillHeader(JSONObject json) {
        if (json == null) {
            return;
        }
        JSONObject info = HeaderInfo.deviceInfo;
        try {
            for (Iterator<String> keys = info.keys(); keys.hasNext(); ) {
                String key = keys.next();
                json.put(key, info.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets handler answer the page's calls of method in module; a later handler for the same
     * call replaces it.
     */
    void registerHandler(String module, String method, Handler handler);

    /**
     * The device info sent in request headers.
     */
    default void setDeviceInfo(JSONObject info) {
        HeaderInfo.deviceInfo = info == null ? new JSONObject() : info;
    }

    final class HeaderInfo {
        static volatile JSONObject deviceInfo = new JSONObject();

        private HeaderInfo() {
        }
    }

    /**
     * Uploads filePath as the part "data" (audio/amr) to uploadPath, or to the default path when
     * it is empty. The callback gets the reply's data as text, or the error message; it may be
     * null. The returned task can be cancelled.
     */
    static HttpTask uploadAudio(String uploadPath, String bussType, String filePath, OnAudioUploaded callback) {
        ArrayList<HttpEngine.UploadFile> files = new ArrayList<>();
        files.add(new HttpEngine.UploadFile(new File(filePath), "data", "audio/amr"));
        JSONObject params = new JSONObject();
        try {
            params.put("busstype", bussType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String path = uploadPath == null || uploadPath.isEmpty() ? DEFAULT_AUDIO_UPLOAD_PATH : uploadPath;
        HttpTask task = new UploadTask(path, null, files, params, t -> {
            if (callback == null) {
                return;
            }
            if (t.result.success) {
                callback.onAudioUploadSuccess(t.result.data == null ? "" : t.result.data.toString());
            } else {
                callback.onAudioUploadFailed(t.result.errMsg());
            }
        });
        task.execute();
        return task;
    }
}

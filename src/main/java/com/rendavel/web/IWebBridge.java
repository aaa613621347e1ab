package com.rendavel.web;

import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.network.tasks.UploadTask;
import com.rendavel.web.callback.Callback;
import com.rendavel.web.callback.Handler;
import com.rendavel.web.callback.NavigationCallback;
import com.rendavel.web.callback.NavigationCustomCallback;
import com.rendavel.web.callback.OnAudioUploaded;
import com.rendavel.web.callback.OnNaClickListener;
import com.rendavel.web.callback.Pay;
import com.rendavel.web.callback.SocialCallback;
import com.rendavel.web.callback.VoiceRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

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
     * The base info a page asks for (core.info): the header info.
     */
    static void appendBaseInfo(JSONObject json) {
        fillHeader(json);
    }

    /**
     * A URL that is no web page of a server (empty, or not http/https): the host adds no tag
     * to it and shows no close button of its own over it.
     */
    static boolean isSpecialUrl(String url) {
        if (url == null || url.isEmpty()) {
            return true;
        }
        String lower = url.toLowerCase(java.util.Locale.ROOT);
        return !lower.startsWith("http://") && !lower.startsWith("https://");
    }

    /**
     * Lets handler answer the page's calls of method in module; a later handler for the same
     * call replaces it.
     */
    void registerHandler(String module, String method, Handler handler);

    /**
     * The handlers by "module.method".
     */
    Map<String, Handler> getHandlers();

    /**
     * Runs js in the page.
     */
    void evaluateJs(String js);

    /**
     * Runs js in the page (another name for evaluateJs).
     */
    void callJs(String js);

    /**
     * The page's callbacks for the back key, for pausing and for resuming; null until the page
     * registers them.
     */
    Callback getBackCallback();

    Callback getPauseCallback();

    Callback getResumeCallback();

    /**
     * The page's callback for push messages of msgType, or null.
     */
    Callback getMessageCallback(int msgType);

    /**
     * False once the page has turned the back key off (navigator.enableBack).
     */
    boolean isBackEnabled();

    /**
     * Forgets every callback the page registered.
     */
    void clearCallbacks();

    void setNavigationCallback(NavigationCallback callback);

    void setNavigationCustomCallback(NavigationCustomCallback callback);

    void setSocialCallback(SocialCallback callback);

    void setOnNavCloseListener(OnNaClickListener listener);

    /**
     * Lets pay take the page's payments (business.buy); payMethod -1 keeps the page's pay method.
     */
    void setPayHelper(int payMethod, int permissionTip, Pay pay);

    /**
     * The text (a string resource) a page gets when a permission is missing.
     */
    void setPermissionTip(int permissionTip);

    /**
     * The folder where the web engine keeps its app cache.
     */
    void setCacheDir(String cacheDir);

    /**
     * The recorder that the page's audio calls drive; null takes them off.
     */
    void setVoiceRecorder(VoiceRecord recorder);

    VoiceRecord getVoiceRecorder();

    /**
     * The upload the bridge has under way, which cancel() stops; never null.
     */
    PendingTask getPendingTask();

    /**
     * An upload the bridge has under way, if any.
     */
    interface PendingTask {
        void cancel();
    }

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

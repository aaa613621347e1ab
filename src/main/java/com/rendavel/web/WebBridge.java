/*
 * Keeps only a weak reference to its web view and sends every answer as script in that view;
 * nothing is sent once the view is gone or destroyed. Page calls are posted to the main thread and
 * looked up by "module.method" in one handler map. The constructor fills that map with the
 * built-in handlers, and setPayHelper and registerHandler add to it or override them. Some
 * handlers keep their callback instead of answering (back key, background, foreground, push,
 * record timeout); the host fires these later, and clearCallbacks drops them. The audio handlers
 * share one recorder, one business type and one upload task.
 */
package com.rendavel.web;

import android.net.Uri;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.obvalia.log.Param;
import com.obvalia.network.HttpTask;
import com.rendavel.web.bridge.Error;
import com.rendavel.web.callback.Callback;
import com.rendavel.web.callback.Handler;
import com.rendavel.web.callback.NavigationCallback;
import com.rendavel.web.callback.NavigationCustomCallback;
import com.rendavel.web.callback.OnAudioUploaded;
import com.rendavel.web.callback.OnNaClickListener;
import com.rendavel.web.callback.OnShareReturnListener;
import com.rendavel.web.callback.Pay;
import com.rendavel.web.callback.PayListener;
import com.rendavel.web.callback.SocialCallback;
import com.rendavel.web.callback.VoiceRecord;
import com.rendavel.web.model.VoiceRecordError;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bridge between a web page and the app. A page calls
 * RendavelBridgeAndroid.call('{"callId":..,"module":..,"method":..,"param":{..}}'); the handler
 * registered for "module.method" answers through its Callback, which reaches the page as
 * RendavelBridgeWeb.response({"callId":..,"data":{..}}) or ({"callId":..,"error":{..}}).
 * Only pages from file:/// or from a host ending in one of the allowed suffixes get answers.
 * The bridge itself answers the navigator, social, push, business and audio calls, handing
 * them on to the callbacks and the recorder the web view gives it.
 */
public class WebBridge implements IWebBridge {
    /**
     * The name under which the page sees the native object whose call method it uses.
     */
    static final String BRIDGE_NAME = "RendavelBridgeAndroid";
    /**
     * The page-side object whose response function receives every answer.
     */
    static final String BRIDGE_NAME_WEB = "RendavelBridgeWeb";
    private static final String MODULE_CORE = "core";
    private static final String MODULE_NAVIGATOR = "navigator";
    private static final String MODULE_AUDIO = "audio";
    /**
     * Error codes sent to the page: 1 when no handler takes a call, 5 the recorder's permission
     * code that audioError rewrites, 6 when an upload fails.
     */
    private static final int ERROR_CODE_UNSUPPORT = 1;
    private static final int ERROR_CODE_UPLOAD = 6;
    private static final int ERROR_CODE_PERMISSION = 5;

    /**
     * Weak, so the bridge does not keep the view alive; every use checks for null.
     */
    private final WeakReference<RendavelWebView> webViewRef;
    /**
     * Entries are trimmed, and blank ones skipped, only when checked, so "a.org, b.org" and a
     * trailing comma both work.
     */
    private final String[] allowedHosts;
    /**
     * Every page call is posted here, so handlers and the fields they touch run on the main
     * thread.
     */
    private final android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
    /**
     * Keyed "module.method"; a second registration for the same key replaces the first.
     */
    private final Map<String, Handler> handlers = new HashMap<>();
    /**
     * Keyed by the push msgtype; one callback per type, and the latest push.listen wins.
     */
    private final Map<Integer, Callback> messageCallbacks = new HashMap<>();

    /**
     * Each holds the callId of the page call that set it, so every later firing answers that same
     * page request.
     */
    private Callback backCallback;
    private Callback pauseCallback;
    private Callback resumeCallback;
    private Callback recordTimeoutCallback;
    /**
     * Starts true; only navigator.enableBack changes it.
     */
    private boolean backEnabled = true;

    private NavigationCallback navigationCallback;
    private NavigationCustomCallback navigationCustomCallback;
    private SocialCallback socialCallback;
    private OnNaClickListener onNavCloseListener;

    private Pay pay;
    /**
     * -1 means the payment method comes from the page's own paymethod parameter.
     */
    private int payMethod = -1;
    /**
     * A string resource id; 0 keeps the recorder's own error message.
     */
    private int permissionTip;

    private VoiceRecord voiceRecorder;
    /**
     * Set by each startRecord and read when an upload starts, so an upload carries the latest
     * recording's business type.
     */
    private String recordBussType = "";
    /**
     * The upload under way; set to null when it succeeds, fails or is cancelled.
     */
    private HttpTask uploadTask;
    /**
     * Reads and clears the field before cancelling, so a second cancel finds nothing and does
     * nothing.
     */
    private final PendingTask pendingTask = () -> {
        HttpTask task = uploadTask;
        uploadTask = null;
        if (task != null) {
            task.cancel();
        }
    };

    /**
     * hosts: the allowed host suffixes, comma separated (".example.org" lets "m.example.org" and
     * "example.org" call).
     */
    public WebBridge(RendavelWebView webView, String hosts) {
        webViewRef = new WeakReference<>(webView);
        allowedHosts = hosts == null ? new String[0] : hosts.split(",");
        webView.addJavascriptInterface(new JavascriptInterfaceImpl(this), BRIDGE_NAME);
        // Built-in handlers go in now; later registerHandler or setPayHelper calls with the same
        // keys replace them.
        registerNavigatorHandlers();
        registerSocialHandlers();
        registerPushHandlers();
        registerAudioHandlers();
    }

    /**
     * What the page sees as RendavelBridgeAndroid. Calls come on a WebView thread and are
     * handled on the main thread.
     */
    static final class JavascriptInterfaceImpl {
        private final WebBridge bridge;

        JavascriptInterfaceImpl(WebBridge bridge) {
            this.bridge = bridge;
        }

        @JavascriptInterface
        public void call(final String call) {
            // Only the hand-off happens on the WebView thread; parsing and handling run on the
            // main thread.
            bridge.mainHandler.post(() -> bridge.dispatch(call));
        }
    }

    void dispatch(String call) {
        // Origin is checked first, so calls from other pages get no answer at all, not even an
        // error.
        if (!allowCall()) {
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(call);
        } catch (JSONException | NullPointerException e) {
            return;
        }
        // Missing fields read as empty strings, so a call without module or method looks up "."
        // and gets the not-support error.
        final String callId = json.optString("callId");
        String key = json.optString("module") + "." + json.optString("method");
        // A missing or non-object param becomes an empty Param, so handlers never get null.
        JSONObject paramJson = json.optJSONObject("param");
        Param param = Param.fromJson(paramJson == null ? new JSONObject() : paramJson);
        // The callback closes over callId, so a handler may answer at once or keep it and answer
        // later.
        Callback callback = new Callback() {
            @Override
            public void onSuccess(Param result) {
                notifySuccess(callId, result);
            }

            @Override
            public void onError(Error error) {
                notifyFailure(callId, error);
            }
        };
        Handler handler = handlers.get(key);
        // A handler returns false to decline, for example when the host callback it needs is
        // unset; the page then gets core error 1, as for an unknown call.
        if (handler == null || !handler.handle(param, callback)) {
            callback.onError(new Error(MODULE_CORE, "not support", ERROR_CODE_UNSUPPORT));
        }
    }

    private boolean allowCall() {
        RendavelWebView webView = webViewRef.get();
        String url = webView == null ? null : webView.getUrl();
        if (url == null) {
            return false;
        }
        if (url.startsWith("file:///")) {
            return true;
        }
        // URLs without a host, such as about:blank, are refused.
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        for (String suffix : allowedHosts) {
            String s = suffix.trim();
            if (s.isEmpty()) {
                continue;
            }
            if (host.endsWith(s) || (s.startsWith(".") && host.equals(s.substring(1)))) {
                return true;
            }
        }
        return false;
    }

    private void notifySuccess(String callId, Param data) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("callId", callId);
            // Null data leaves out the data key, so the page gets only its callId.
            if (data != null) {
                ret.put("data", data.toJson());
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // The JSON text is spliced in as the argument, so the page receives an object literal, not
        // a string.
        evaluateJs(BRIDGE_NAME_WEB + ".response(" + ret + ")");
    }

    private void notifyFailure(String callId, Error error) {
        JSONObject ret = new JSONObject();
        try {
            // An Error maps to domain, code, msg and detail; detail is an empty object when the
            // error has no data.
            JSONObject err = new JSONObject();
            err.put("domain", error.module);
            err.put("code", error.code);
            err.put("msg", error.message);
            err.put("detail", error.data == null ? new JSONObject() : error.data.toJson());
            ret.put("callId", callId);
            ret.put("error", err);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        evaluateJs(BRIDGE_NAME_WEB + ".response(" + ret + ")");
    }

    @Override
    public void evaluateJs(final String js) {
        final RendavelWebView webView = webViewRef.get();
        if (webView == null || webView.isDestroyed()) {
            return;
        }
        // Runs at once on the main thread. From other threads it posts to the view and checks
        // destroy again, since the view may be destroyed before the post runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(js, null);
        } else {
            webView.post(() -> {
                if (!webView.isDestroyed()) {
                    webView.evaluateJavascript(js, null);
                }
            });
        }
    }

    @Override
    public void callJs(String js) {
        evaluateJs(js);
    }

    @Override
    public void registerHandler(String module, String method, Handler handler) {
        // The same dotted key form that dispatch builds.
        handlers.put(module + "." + method, handler);
    }

    @Override
    public Map<String, Handler> getHandlers() {
        // The live map, not a copy, so changes made through it affect dispatch directly.
        return handlers;
    }

    @Override
    public Callback getBackCallback() {
        return backCallback;
    }

    @Override
    public Callback getPauseCallback() {
        return pauseCallback;
    }

    @Override
    public Callback getResumeCallback() {
        return resumeCallback;
    }

    @Override
    public Callback getMessageCallback(int msgType) {
        // Null when the page never listened for msgType.
        return messageCallbacks.get(msgType);
    }

    @Override
    public boolean isBackEnabled() {
        return backEnabled;
    }

    @Override
    public void clearCallbacks() {
        // Only the page's stored callbacks go; handlers, host callbacks, the recorder and
        // backEnabled stay.
        backCallback = null;
        pauseCallback = null;
        resumeCallback = null;
        recordTimeoutCallback = null;
        messageCallbacks.clear();
    }

    @Override
    public void setNavigationCallback(NavigationCallback callback) {
        navigationCallback = callback;
    }

    @Override
    public void setNavigationCustomCallback(NavigationCustomCallback callback) {
        navigationCustomCallback = callback;
    }

    @Override
    public void setSocialCallback(SocialCallback callback) {
        socialCallback = callback;
    }

    @Override
    public void setOnNavCloseListener(OnNaClickListener listener) {
        onNavCloseListener = listener;
    }

    @Override
    public void setPayHelper(int payMethod, int permissionTip, Pay pay) {
        this.payMethod = payMethod;
        this.permissionTip = permissionTip;
        this.pay = pay;
        // Registers business.buy again on every call, replacing the earlier handler; the handler
        // reads the fields when it runs, so the latest values apply.
        registerHandler("business", "buy", (param, callback) -> {
            // Declines, so the page gets core error 1, without a Pay or with empty params.
            if (this.pay == null || param == null || param.isEmpty()) {
                return false;
            }
            // Each buy sets a new listener on the shared Pay, replacing the previous one, so
            // results go to the latest buy's callback.
            this.pay.setPayListener(new PayListener() {
                @Override
                public void onPaySucc() {
                    callback.onSuccess(null);
                }

                @Override
                public void onPayFail(boolean systemError, String message) {
                    // Code 2 for a system error, 1 otherwise.
                    callback.onError(new Error("business", message, systemError ? 2 : 1));
                }
            });
            // With payMethod -1 and paymethod 3 in the params, 3 is used; with payMethod 2, 2 is
            // used whatever the page sends.
            int method = this.payMethod < 0 ? param.getInt("paymethod") : this.payMethod;
            this.pay.pay(method, param.getInt("channel"), param.getInt("paytype"),
                    param.getInt("amount"), param.getString("paycontext"), param.optString("saleorderId", ""));
            return true;
        });
    }

    @Override
    public void setPermissionTip(int permissionTip) {
        // Changes only the tip; the pay settings stay.
        this.permissionTip = permissionTip;
    }

    /**
     * Turns the engine's app cache on in cacheDir (the platform WebView keeps its own).
     */
    @Override
    public void setCacheDir(String cacheDir) {
        RendavelWebView webView = webViewRef.get();
        // Does nothing without a folder, a live view or settings.
        if (cacheDir == null || webView == null || webView.getSettings() == null) {
            return;
        }
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAppCachePath(cacheDir);
    }

    @Override
    public void setVoiceRecorder(VoiceRecord recorder) {
        voiceRecorder = recorder;
    }

    @Override
    public VoiceRecord getVoiceRecorder() {
        return voiceRecorder;
    }

    @Override
    public PendingTask getPendingTask() {
        return pendingTask;
    }

    private void registerNavigatorHandlers() {
        registerHandler(MODULE_NAVIGATOR, "close", (param, callback) -> {
            // Answers first, so the response is sent to the page before the host acts on the
            // close.
            callback.onSuccess(null);
            if (onNavCloseListener != null) {
                onNavCloseListener.onNavClose();
            }
            return true;
        });
        registerHandler(MODULE_NAVIGATOR, "back", (param, callback) -> {
            callback.onSuccess(null);
            if (onNavCloseListener != null) {
                onNavCloseListener.onNavBack();
            }
            if (navigationCallback != null) {
                navigationCallback.back();
            }
            return true;
        });
        registerHandler(MODULE_NAVIGATOR, "onBackPressed", (param, callback) -> {
            // Keeps the callback instead of answering; the host fires it later on the back key,
            // through getBackCallback.
            backCallback = callback;
            return true;
        });
        registerHandler(MODULE_NAVIGATOR, "enableBack", (param, callback) -> {
            // A missing enable counts as true.
            backEnabled = param.getBoolean("enable", true);
            callback.onSuccess(null);
            return true;
        });
        registerHandler(MODULE_NAVIGATOR, "onBackground", (param, callback) -> {
            pauseCallback = callback;
            return true;
        });
        registerHandler(MODULE_NAVIGATOR, "onForeground", (param, callback) -> {
            resumeCallback = callback;
            return true;
        });
        registerHandler(MODULE_NAVIGATOR, "orientation", (param, callback) -> {
            if (navigationCallback == null) {
                return false;
            }
            navigationCallback.orientationSetting(param.optString("orientation", ""));
            callback.onSuccess(null);
            return true;
        });
        registerHandler(MODULE_NAVIGATOR, "setRightBarButtons", (param, callback) -> {
            if (navigationCustomCallback == null) {
                return false;
            }
            List<String> buttons = new ArrayList<>();
            // Buttons come as a JSON array and are read item by item; a missing array gives an
            // empty list.
            JSONArray array = param.toJson().optJSONArray("buttons");
            for (int i = 0; array != null && i < array.length(); i++) {
                buttons.add(array.optString(i));
            }
            // The host gets the callback and answers the page itself.
            navigationCustomCallback.setCustomRightBarButtons(buttons, callback);
            return true;
        });
        registerHandler(MODULE_NAVIGATOR, "fullScreen", (param, callback) -> {
            if (navigationCustomCallback == null) {
                return false;
            }
            // visible is 0 when absent; the same default applies to closeButton.
            navigationCustomCallback.setFullScreen(param.optInt("visible", 0));
            callback.onSuccess(null);
            return true;
        });
        registerHandler(MODULE_NAVIGATOR, "closeButton", (param, callback) -> {
            if (navigationCustomCallback == null) {
                return false;
            }
            navigationCustomCallback.setCloseButtonVisibility(param.optInt("visible", 0));
            callback.onSuccess(null);
            return true;
        });
    }

    private void registerSocialHandlers() {
        registerHandler("social", "share", (param, callback) -> {
            if (socialCallback == null) {
                return false;
            }
            // With prompt true, the host shows its share choice and the answer comes through the
            // listener; otherwise the host only sets up its navigation bar and the page gets
            // success at once.
            if (param.optBoolean("prompt", false)) {
                socialCallback.shareWithConfig(param, new OnShareReturnListener() {
                    @Override
                    public void onShareClick(int socialType) {
                    }

                    @Override
                    public void onShareReturn(boolean success, int socialType) {
                        if (success) {
                            // Success reports the share target used, as channel.
                            callback.onSuccess(new Param("channel", socialType));
                        } else {
                            callback.onError(new Error("social", "share failure", 1));
                        }
                    }
                }, param.optInt("channel", 0));
            } else {
                socialCallback.setupNavigationBar(true);
                callback.onSuccess(null);
            }
            return true;
        });
    }

    private void registerPushHandlers() {
        registerHandler("push", "listen", (param, callback) -> {
            // One callback per msgtype; a later listen for the same type replaces it.
            messageCallbacks.put(param.getInt("msgtype"), callback);
            return true;
        });
    }

    private void registerAudioHandlers() {
        registerHandler(MODULE_AUDIO, "registerRecordTimeout", (param, callback) -> {
            // Kept until a recording ends by itself; it then gets that upload's result.
            recordTimeoutCallback = callback;
            return true;
        });
        registerHandler(MODULE_AUDIO, "startRecord", (param, callback) -> {
            // Read once into a local, so the listener uploads from this recorder even if
            // setVoiceRecorder changes it.
            final VoiceRecord recorder = voiceRecorder;
            if (recorder == null) {
                return false;
            }
            recordBussType = param.optString("busstype", "");
            // a recording that ends by itself (its time is up) goes to the timeout callback
            recorder.setOnStatusChangeListener(status -> {
                if (status == Status.kRecordSucc) {
                    // recordTimeoutCallback is read when the status arrives, so a registration
                    // made after startRecord still counts; with none, uploadRecord does nothing.
                    uploadRecord(recorder, recordTimeoutCallback);
                }
            });
            VoiceRecordError error = recorder.startRecord();
            if (error != null) {
                callback.onError(audioError(error));
            } else {
                callback.onSuccess(new Param());
            }
            return true;
        });
        registerHandler(MODULE_AUDIO, "stopRecord", (param, callback) -> {
            final VoiceRecord recorder = voiceRecorder;
            if (recorder == null) {
                return false;
            }
            // Replaces the listener startRecord set, so after a stop the upload result goes to
            // this call, not to the timeout callback.
            recorder.setOnStatusChangeListener(status -> {
                if (status == Status.kRecordSucc) {
                    uploadRecord(recorder, callback);
                }
            });
            // On success the page is answered only after the upload, through the listener; only an
            // immediate error answers here.
            VoiceRecordError error = recorder.stopRecord();
            if (error != null) {
                callback.onError(audioError(error));
            }
            return true;
        });
        registerHandler(MODULE_AUDIO, "cancelRecord", (param, callback) -> {
            if (voiceRecorder == null) {
                return false;
            }
            // Sends success at once; the status listener stays as it was.
            voiceRecorder.cancel();
            callback.onSuccess(null);
            return true;
        });
    }

    private Error audioError(VoiceRecordError error) {
        String message = error.getMessage();
        RendavelWebView webView = webViewRef.get();
        // Keeps the recorder's code; for code 5, with a tip set and a live view, the message
        // becomes the tip's text.
        if (error.getCode() == ERROR_CODE_PERMISSION && permissionTip != 0 && webView != null) {
            message = webView.getContext().getString(permissionTip);
        }
        return new Error(MODULE_AUDIO, message, error.getCode());
    }

    /**
     * Uploads the finished recording and answers the page with the reply's data and the
     * recording's length in whole seconds.
     */
    private void uploadRecord(VoiceRecord recorder, final Callback callback) {
        if (callback == null) {
            return;
        }
        final String path = recorder.recordFilePath();
        // Rounded up: 2.1 seconds reports 3, and 2.0 reports 2.
        final int duration = (int) Math.ceil(recorder.getDurationSecs());
        // An empty path selects the default upload path; the task is kept so getPendingTask can
        // cancel it.
        uploadTask = IWebBridge.uploadAudio("", recordBussType, path, new OnAudioUploaded() {
            @Override
            public void onAudioUploadSuccess(String audioId) {
                uploadTask = null;
                // The local file is deleted only after a successful upload; a failed one leaves it
                // in place.
                new File(path).delete();
                Param result;
                try {
                    // A JSON object reply supplies the result's fields; any other text, such as a
                    // bare id, goes under url.
                    result = Param.fromJson(new JSONObject(audioId));
                } catch (JSONException e) {
                    result = new Param("url", audioId);
                }
                // Added to every success, overwriting any duration in the reply.
                result.put("duration", duration);
                callback.onSuccess(result);
            }

            @Override
            public void onAudioUploadFailed(String errMsg) {
                uploadTask = null;
                // Upload failures carry code 6 and the upload's own message.
                callback.onError(new Error(MODULE_AUDIO, errMsg, ERROR_CODE_UPLOAD));
            }
        });
    }
}

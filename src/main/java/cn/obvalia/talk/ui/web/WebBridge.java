/*
 * Connects a WebView page to native handlers. The page passes a JSON call to the injected
 * interface. The work is posted to the main thread, checked against the WebView's current URL,
 * decoded into a Call and routed to the Handler registered under "module.method". The handler
 * answers through a CallbackImpl bound to the callId, which turns success or failure into a
 * RendavelBridgeWeb.response(...) script run on the same WebView. The core handlers info,
 * showDebugPanel and log are registered at construction, and destroy stops further scripts from
 * running.
 */
package cn.obvalia.talk.ui.web;

import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.cydevex.common.json.Param;
import cn.obvalia.talk.common.web.CommonParams;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebBridge {

    private static final String MODULE_CORE = "core";
    private static final String TAG = "WebBridge";

    /**
     * Serialized into the error key of a failure response. For example, the unsupported case gives
     * {"domain":"core","code":1,"msg":"not support","detail":{}}.
     */
    public static class Error {
        private static final int ERROR_CODE_UNSUPPORT = 1;
        private String mDomain;
        private String mMsg;
        private int mCode;
        private JSONObject mDetail;

        public Error(String domain, String msg, int code) {
            this(domain, msg, new JSONObject(), code);
        }

        public Error(String domain, String msg, JSONObject detail, int code) {
            mDomain = domain;
            mMsg = msg;
            mCode = code;
            mDetail = detail;
        }

        static Error unsupportError() {
            return new Error(
                    MODULE_CORE,
                    "not support",
                    Error.ERROR_CODE_UNSUPPORT);
        }

        /**
         * A JSON error while building is turned into a RuntimeException, so callers never handle a
         * checked exception.
         */
        JSONObject toJson() {
            JSONObject ret = new JSONObject();
            try {
                ret.put("domain", mDomain);
                ret.put("code", mCode);
                ret.put("msg", mMsg);
                ret.put("detail", mDetail);

                return ret;
            } catch (JSONException ex) {
                // fail to produce JSONObject
                throw new RuntimeException(ex);
            }
        }
    }

    private static class Call {
        private String mCallId;
        private String mModule;
        private String mMethod;
        private Param mParams;

        /**
         * Wraps JSONException in RuntimeException, so this method needs no throws clause. param
         * must be a JSON object, not a string or an array.
         */
        public static Call fromJson(JSONObject json) {

            try {
                Call call = new Call();
                call.mCallId = json.getString("callId");
                call.mModule = json.getString("module");
                call.mMethod = json.getString("method");
                call.mParams = Param.fromJson(
                        json.getJSONObject("param"));

                return call;

            } catch (JSONException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * Handlers run on the main thread, because call() posts them there. Since the Callback carries
     * its own callId, a handler may answer after handle returns.
     */
    public interface Handler {
        /**
         * Handle a call from web js. The real handler for call will got a Callback object to respond the result for this call.
         *
         * @param params    the request param
         * @param callback  the request result callback
         * @return  true if handle call success, otherwise false. If returns false, the call handled by default implement, that means call to a unsupport method error will be response
         */
        boolean handle(Param params, Callback callback);
    }

    public interface Callback {
        void success(Param data);

        void failure(Error error);

        void unsupport();
    }

    /**
     * Holds only the bridge and the callId. Each method sends one response script to the page.
     */
    private static class CallbackImpl implements Callback {
        private String mCallId;

        private WebBridge mBridge;

        public CallbackImpl(WebBridge bridge, String callId) {
            mBridge = bridge;
            mCallId = callId;
        }

        @Override
        public void success(Param data) {
            mBridge.notifySuccess(mCallId, data);
        }

        @Override
        public void failure(Error error) {
            mBridge.notifyFailure(mCallId, error);
        }

        /**
         * An unsupported call is reported as a failure with the core domain and code 1.
         */
        @Override
        public void unsupport() {
            failure(Error.unsupportError());
        }
    }

    private static class JavascriptInterfaceImpl {

        private WebBridge mBridge;

        public JavascriptInterfaceImpl(WebBridge bridge) {
            mBridge = bridge;
        }

        @JavascriptInterface
        public void call(final String call) {
            // Methods marked @JavascriptInterface run on a WebView background thread. Everything
            // here, including getUrl, the handler lookup and the handler itself, is therefore
            // moved to the main looper.
            mBridge.mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A denied call gets no response at all, not even an error.
                    if (!allowCall()) {
                        // Deny to handle call from js, the url isn't trust
                        return;
                    }

                    try {
                        // A call needs callId, module, method and param. A missing field or bad
                        // JSON is logged and dropped, and no response is sent.
                        Call c = Call.fromJson(new JSONObject(call));
                        CallbackImpl callback = new CallbackImpl(mBridge, c.mCallId);
                        String method = c.mModule + "." + c.mMethod;
                        // Keys are the module and the method joined with a dot, so core plus info
                        // gives "core.info", matching registerHandler.
                        Handler handler = mBridge.mHandlers.get(method);
                        if (handler == null) {
                            callback.unsupport();
                        } else {
                            // A handler that returns false leads to an unsupported error being
                            // sent for its callId, in addition to anything it already sent.
                            if (!handler.handle(c.mParams, callback)) {
                                callback.unsupport();
                            }
                        }
                    } catch (JSONException | RuntimeException ex) {
                        // Fail to decode bridge call from javascript interface
                        Log.e(TAG, "Fail to decode bridge call", ex);
                    }
                }

                private boolean allowCall() {
                    WebView webView = mBridge.mWebViewRef.get();
                    if (webView != null) {
                        String url = webView.getUrl();
                        if (null == url) {
                            return false;
                        }

                        if (url.startsWith("file:///")) {
                            return true;
                        }

                        Uri uri = Uri.parse(url);
                        if (uri != null) {
                            String host = uri.getHost();
                            return host != null
                                    && (host.endsWith(".talkapp.example")
                                    || host.equals("talkapp.example"));
                        }
                    }

                    return false;
                }
            });
        }
    }

    /**
     * Bound to the main looper, so calls arriving on a background thread are handled on the main
     * thread.
     */
    private android.os.Handler mMainThreadHandler;

    /**
     * Held weakly, so the bridge alone does not keep the WebView reachable. Every user reads it
     * again and stops when it is null.
     */
    private WeakReference<WebView> mWebViewRef;

    /**
     * Keyed by "module.method"; the info handler reports these keys to the page.
     */
    private Map<String, Handler> mHandlers;

    public WebBridge(WebView webView) {
        mMainThreadHandler = new android.os.Handler(
                Looper.getMainLooper());

        mHandlers = new HashMap<>();

        mWebViewRef = new WeakReference<>(webView);

        // Pages reach the bridge as RendavelBridgeAndroid.call(json), and the core handlers exist
        // from construction on.
        webView.addJavascriptInterface(
                new JavascriptInterfaceImpl(this),
                BRIDGE_NAME);

        registerCoreHandlers();
    }

    private static final String BRIDGE_NAME = "RendavelBridgeAndroid";
    private static final String BRIDGE_NAME_WEB = "RendavelBridgeWeb";

    /**
     * Created by showDebugPanel the first time the page asks for it and reused afterwards. Log
     * lines reach it only once it exists.
     */
    private DebugPanel mDebugPanel;

    /**
     * Set by destroy and checked before any script runs, but not before incoming calls are
     * handled.
     */
    private boolean mIsWebViewDestroy = false;

    /**
     * On the main thread the script runs at once. From any other thread it is posted to the
     * WebView, and the destroy flag is checked when the post runs. On API 19 and later
     * evaluateJavascript is used, with a javascript: URL as the fallback if it throws
     * IllegalStateException; earlier versions use only loadUrl.
     */
    public void executeJsOnWebView(final  String js) {
        final WebView webView = mWebViewRef == null ? null : mWebViewRef.get();
        if (webView == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (!mIsWebViewDestroy) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    try {
                        webView.evaluateJavascript(js, null);
                    } catch (IllegalStateException ex) {
                        // fall back to loadUrl when evaluateJavascript fails
                        webView.loadUrl("javascript:" + js);
                    }
                } else {
                    webView.loadUrl("javascript:" + js);
                }
            }
        } else {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null && !mIsWebViewDestroy) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            try {
                                webView.evaluateJavascript(js, null);
                            } catch (IllegalStateException ex) {
                                // fall back to loadUrl when evaluateJavascript fails
                                webView.loadUrl("javascript:" + js);
                            }
                        } else {
                            webView.loadUrl("javascript:" + js);
                        }
                    }
                }
            });
        }
    }

    /**
     * This is the same dispatch for a RendaVelWebView, checking hasDestory both before posting and
     * when the post runs.
     */
    public static void executeJsOnWebView(final RendaVelWebView webView, final String js) {
        if (!webView.hasDestory()) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    try {
                        webView.evaluateJavascript(js, null);
                    } catch (IllegalStateException ex) {
                        // fall back to loadUrl when evaluateJavascript fails
                        webView.loadUrl("javascript:" + js);
                    }
                } else {
                    webView.loadUrl("javascript:" + js);

                }
            } else {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!webView.hasDestory()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                try {
                                    webView.evaluateJavascript(js, null);
                                } catch (IllegalStateException ex) {
                                    // fall back to loadUrl when evaluateJavascript fails
                                    webView.loadUrl("javascript:" + js);
                                }
                            } else {
                                webView.loadUrl("javascript:" + js);

                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * This answers the page through RendavelBridgeWeb.response, e.g.
     * RendavelBridgeWeb.response({"callId":"7","data":{...}}). A null data leaves out the data key.
     */
    private void notifySuccess(String callId, Param data) {
        Param ret = new Param();
        ret.put("callId", (Object) callId);
        if (data != null) {
            ret.put("data", data);

        }

        final String callback = BRIDGE_NAME_WEB +
                ".response(" +
                ret.toJson().toString() +
                ")";

        final WebView webView = mWebViewRef.get();
        if (webView != null) {
            executeJsOnWebView(callback);
        }
    }

    private void notifyFailure(String callId, Error error) {
        // The failure payload carries the Error as JSON under error, as in
        // {"callId":"7","error":{...}}, and has no data key.
        Param ret = new Param();
        ret.put("callId", (Object) callId);
        ret.put("error", error.toJson());
        final String callback = BRIDGE_NAME_WEB +
                ".response(" +
                ret.toJson().toString() +
                ")";

        final WebView webView = mWebViewRef.get();
        if (webView != null) {
            executeJsOnWebView(callback);
        }
    }

    /**
     * Registering the same module and method again replaces the earlier handler, core ones
     * included.
     */
    public void registerHandler(String module, String method, Handler handler) {
        mHandlers.put(module + "." + method, handler);
    }

    public void unregisterHandler(String module, String method) {
        mHandlers.remove(module + "." + method);
    }

    /**
     * Only stops scripts from running. The JavaScript interface and the handlers stay in place, so
     * incoming calls are still dispatched, but their responses are no longer delivered.
     */
    public void destroy() {
        mIsWebViewDestroy = true;
    }

    private void registerCoreHandlers() {
        registerHandler(
                MODULE_CORE,
                "info",
                new Handler() {
                    @Override
                    public boolean handle(Param params, Callback callback) {
                        // Reports the common parameters plus every registered key, such as
                        // core.info, core.showDebugPanel, core.log and any added later, in HashMap
                        // order.
                        JSONObject ret = new JSONObject();
                        CommonParams.fill(ret);
                        try {
                            ret.put(
                                    "methods",
                                    Arrays.asList(
                                            mHandlers.keySet().toArray()));
                        } catch (JSONException ex) {
                            throw new RuntimeException();
                        }

                        callback.success(Param.fromJson(ret));
                        return true;
                    }
                });

        // shows or hides the debug panel over the web view
        registerHandler(
                MODULE_CORE,
                "showDebugPanel",
                new Handler() {
                    @Override
                    public boolean handle(Param params, Callback callback) {
                        // A missing show value unboxes null and throws. call() catches and logs
                        // that, so the page gets no response.
                        boolean show = (Boolean)params.get("show");
                        if (mDebugPanel == null) {
                            WebView webView =  mWebViewRef.get();
                            if (webView == null) {
                                // Returning false here makes call() answer with the unsupported
                                // error.
                                return false;
                            }
                            // The WebView's context must be an Activity for installFullScreen's
                            // casts to succeed.
                            mDebugPanel = DebugPanel.installFullScreen(webView.getContext());
                        }
                        mDebugPanel.setVisibility(show ? View.VISIBLE : View.GONE);
                        callback.success(null);
                        return true;
                    }
                });
        registerHandler(
                MODULE_CORE,
                "log",
                new Handler() {
                    @Override
                    public boolean handle(Param params, Callback callback) {
                        // The message always goes to logcat. The page gets a success only when a
                        // debug panel exists; otherwise false turns the call into an unsupported
                        // error.
                        String msg = (String)params.get("msg");
                        Log.d(TAG, msg);
                        if (mDebugPanel != null) {
                            mDebugPanel.appendLog(msg);
                            callback.success(null);
                            return true;
                        }
                        return false;
                    }
                });
    }
}

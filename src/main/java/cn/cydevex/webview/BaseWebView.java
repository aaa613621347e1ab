/*
 * Hosts web pages in an activity on top of the Tencent smtt SDK WebView, adding page, error,
 * file-chooser, media and JavaScript-bridge handling. The constructor builds a WebViewUtils bridge
 * and installs a PageClient, a chrome client, a download handler and a JsBridge that pages reach
 * as "rendavel". Those callbacks log, report errors to statistics and forward events to the
 * listeners the host sets. Each finished page is asked for its document.shareObject, and the
 * answer comes back through configShareData. Attaching to a window registers the view for memory
 * and activity-lifecycle callbacks, which drive the bridge's pause and resume callbacks; detaching
 * unregisters them.
 */
package cn.cydevex.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import androidx.core.content.FileProvider;

import cn.cydevex.ui.widget.SelectSheet;
import cn.cydevex.ui.widget.XCEditSheet;

import com.tencent.smtt.export.external.DexLoader;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.obvalia.utils.AppContext;
import com.obvalia.utils.DeviceInfoUploader;
import com.obvalia.utils.ImageUtil;
import com.obvalia.utils.PathManager;
import com.obvalia.utils.permission.PermissionHelper;
import com.obvalia.utils.toast.ToastUtil;

import dalvik.system.DexClassLoader;

import lib.base.R;
import lib.base.loader.listener.BitmapLoadListener;
import lib.base.util.ActivityUtil;
import lib.base.util.VersionUtil;
import lib.base.util.image.ImageLoaderManager;
import lib.base.view.ViewUtil;
import lib.base.web.CoreWebView;
import lib.base.web.MediaScanNotifier;
import lib.base.web.UrlParamUtil;
import lib.base.web.WebPageMonitor;
import lib.base.web.WebViewUtils;

import kit.base.service.ShareChannel;
import kit.base.service.StatisticsUtil;
import kit.base.util.ClassRoomLogger;
import kit.base.util.JsonResult;
import kit.base.util.StatEvent;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import kotlin.jvm.c.q;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseWebView extends CoreWebView implements
        View.OnLongClickListener, WebViewUtils.NavigationCustomListener, WebViewUtils.NavigationListener, ComponentCallbacks2, Application.ActivityLifecycleCallbacks {
    /**
     * Set when TRIM_MEMORY_UI_HIDDEN arrives and cleared on the next resume of any activity. It
     * tells onActivityPaused and onActivityResumed whether the app as a whole went to the
     * background or the host activity was only covered.
     */
    private boolean wasBackgrounded;

    public interface PageFinishedListener {
        void onPageFinished2(WebView view, String url);
    }

    /**
     * Downloads are not fetched inside the view. The URL is handed to whatever app handles
     * ACTION_VIEW for it, and nothing happens while the host activity is unavailable.
     */
    private class DownloadHandler implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            Activity activity = ViewUtil.getActivity(BaseWebView.this);
            if (ActivityUtil.isUnavailable(activity)) {
                return;
            }
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        }
    }

    /**
     * Installed in setupWebView. It turns load events into log lines, WebPageMonitor calls,
     * listener callbacks and statistics reports, and it decides which URLs leave the view.
     */
    private class PageClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (!resetPending && blankUrl.equals(url)) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(urlKey, url);
                    jsonObject.put(preUrlKey, lastUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // resetPending only covers the about:blank load started by reset(), so it is cleared
            // on the first finish that follows. lastUrl keeps the URL of the most recent finished
            // page; before any page finishes it holds its initial literal.
            resetPending = false;
            lastUrl = url;

            JsonResult jsonResult = new JsonResult();
            jsonResult.put("method", "onPageFinished");
            jsonResult.put("url", url);
            logD(jsonResult);

            // Runs in the page and passes the page's share object back through the "rendavel"
            // interface into JsBridge.configShareData. Because it runs on every finish,
            // hasShareData and the prompt state always match the page that loaded last.
            String js = "rendavel.configShareData(JSON.stringify(document.shareObject))";
            WebViewUtils.evaluateJs(view, js);

            WebPageMonitor.onPageFinished(view, url);
            if (null != onPageFinishedListener) {
                onPageFinishedListener.onPageFinished2(view, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (pageStartCallback != null) {
                pageStartCallback.invoke(url);
            }
            // Per-page bridge callbacks are dropped on every page start, so a new page never
            // inherits the pause, resume or page handlers, or the disabled back, of the page
            // before it.
            resetCallbacks();
            if (null != pageListener) {
                pageListener.onPageStart();
            }
            JsonResult jsonResult = new JsonResult();
            jsonResult.put("method", "onPageStarted");
            jsonResult.put("url", url);
            logD(jsonResult);

            WebPageMonitor.onPageStarted(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            JsonResult jsonResult = new JsonResult();
            jsonResult.put("method", "onReceivedError");
            jsonResult.put("errorCode", errorCode);
            jsonResult.put("description", description);
            jsonResult.put("url", failingUrl);
            logE(jsonResult);

            WebPageMonitor.onPageError(view, failingUrl, errorCode, description);
            if (null != errorListener) {
                errorListener.onError(errorCode, description);
            }

            //上报错误数据
            String source = view.getContext().getClass().getName().toString();
            // The event name ends in "_view" here and in "_webview" in the request-based overload.
            // That keeps the two error paths apart in statistics even though both report the same
            // fields.
            reportWebError("onReceivedError_view", source, failingUrl, errorCode, description);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                        WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);

            JsonResult jsonResult = new JsonResult();
            jsonResult.put("method", "onReceivedHttpError");
            jsonResult.put("statusCode", errorResponse.getStatusCode());
            jsonResult.put("description", errorResponse.getReasonPhrase());
            jsonResult.put("url", request.getUrl());
            logE(jsonResult);

            WebPageMonitor.onPageError(view, request.getUrl().toString(),
                    errorResponse.getStatusCode(), errorResponse.getReasonPhrase());
            if (null != errorListener) {
                errorListener.onHttpError(errorResponse.getStatusCode(),
                        errorResponse.getReasonPhrase());
            }
            //上报错误数据
            String source = view.getContext().getClass().getName().toString();
            reportWebError("onReceivedHttpError", source, request.getUrl().toString(), errorResponse.getStatusCode(), errorResponse.getReasonPhrase());
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);

            // view.getUrl() can be null, for example before the first commit, so an empty string
            // is reported in its place. The report is wrapped in a try so a failure there cannot
            // stop the logging and monitoring below.
            String url = view.getUrl() == null ? "" : view.getUrl();
            try {
                String source = view.getContext().getClass().getName().toString();
                reportWebError("onReceivedSslError", source, url, error.getPrimaryError(), "KEY_SSL_ERROR");
            } catch (Exception e) {
                e.printStackTrace();
            }

            JsonResult jsonResult = new JsonResult();
            jsonResult.put("method", "onReceivedSslError");
            jsonResult.put("primaryError", error.getPrimaryError());
            jsonResult.put("url", url);
            logE(jsonResult);

            WebPageMonitor.onPageError(view, url, error.getPrimaryError(), "SslError");
        }

        /**
         * Returning false lets the view load the URL itself; returning true means it was handled
         * here. Example: "tel:123" is not claimed by the helper and is not http or https, so it is
         * sent out as an ACTION_VIEW intent and true is returned. An "https:" URL returns false.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Activity activity = ViewUtil.getActivity(BaseWebView.this);
            if (ActivityUtil.isUnavailable(activity)) {
                return false;
            }
            // A new navigation first cancels the bridge's pending task and clears its pending
            // state, so work queued by the old page does not run against the new one.
            mBridge.pendingTask.cancel();
            mBridge.clearPending();
            try {
                // A non-numeric set_fullscreen value throws NumberFormatException inside this try.
                // It is caught, so the orientation step is skipped but the routing below still
                // runs. onOrientationSet is called even when the parameter is absent, with a null
                // orientation.
                if (UrlParamUtil.getParam(url, "set_fullscreen") != null) {
                    int visibility = Integer.valueOf(UrlParamUtil.getParam(url, "set_fullscreen"));
                    if (pageListener != null) {
                        pageListener.onFullScreen(visibility);
                    }
                }

                String orientation = UrlParamUtil.getParam(url, "set_orientation");

                if (pageListener != null) {
                    pageListener.onOrientationSet(orientation);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            if (webViewHelper != null) {
                if (webViewHelper.shouldOverrideUrl(url)) {
                    return true;
                }
            }
            if (WebViewUtils.canLoadInWebView(url)) {
                return false;
            }

            if (url.startsWith("http:") || url.startsWith("https:")) {
                return false;
            }

            // If no app accepts the intent, startActivity throws, and false is returned so the
            // view tries to load the URL itself.
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                view.getContext().startActivity(intent);
            } catch (Exception e) {
                return false;
            }

            return true;

        }


        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Logging of this overload only happens from API level M up. Monitoring, the error
            // listener and statistics run on every level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                JsonResult jsonResult = new JsonResult();
                jsonResult.put("method", "onReceivedError");
                jsonResult.put("url", request.getUrl());
                jsonResult.put("errorCode", error.getErrorCode());
                jsonResult.put("description", error.getDescription());
                logE(jsonResult);
            }
            WebPageMonitor.onPageError(view, request.getUrl().toString(),
                    error.getErrorCode(), error.getDescription().toString());
            if (null != errorListener) {
                errorListener.onError(error.getErrorCode(), error.getDescription().toString());
            }
            //上报错误数据
            String source = view.getContext().getClass().getName().toString();
            reportWebError("onReceivedError_webview", source, request.getUrl().toString(), error.getErrorCode(), error.getDescription().toString());

        }
    }

    /**
     * Optional host helper. It may claim URLs, performs sharing, supplies the bridge config, and
     * has a say in back handling; it also follows pause and resume and is released in
     * destroyWebView.
     */
    private RatingScoreView webViewHelper;

    private WebViewUtils.NavigationListener navigationCallback;
    private WebViewUtils.NavigationCustomListener navigationCustomCallback;

    private ErrorListener errorListener;
    private WebViewListener pageListener;
    private PageFinishedListener onPageFinishedListener;

    private WebChromeClient chromeClient;
    private WebViewUtils mBridge;

    /**
     * Pending callback of the array-based file chooser. The host activity reaches it through the
     * getter and setter to deliver the chosen URIs, or null, after the chooser returns.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveFive;
    /**
     * When set and it returns true for a chooser request, the built-in chooser logic is skipped
     * entirely.
     */
    public q<WebView, ValueCallback<Uri[]>, WebChromeClient.FileChooserParams, Boolean> fileChooserHandler;
    public kotlin.jvm.c.l_2<Void, Bitmap> defaultVideoPosterProvider;
    private ValueCallback<Uri> fileUploadCallback;

    private String longClickImageUrl = "";
    private boolean longPressEnabled = true;

    /**
     * Set by reset() just before loading about:blank and cleared on the next page finish.
     */
    private boolean resetPending;

    private String blankUrl = "about:blank";
    private String lastUrl = " first url";
    private String urlKey = "url";
    private String preUrlKey = "preUrl";
    /**
     * Built once by takePhotoPath and reused afterwards, so every capture from this view writes to
     * the same file.
     */
    private String photoPath;
    public kotlin.jvm.c.l_2<String, Void> pageStartCallback;

    private DeviceInfoUploader deviceInfoImp;

    public interface WebViewListener {
        void onTitleReceived(String title);

        void onPageStart();

        void onFinish();

        void onFullScreen(int visibility);

        void onProgressChanged2(int progress);

        void onPromptChanged(boolean prompt);

        void onOrientationSet(String orientation);
    }

    public interface ErrorListener {
        void onError(int errorCode, String description);

        void onHttpError(int statusCode, String reasonPhrase);
    }

    /**
     * Field initializers run after super() returns and before initWebView, so blankUrl and the
     * other defaults are in place during setup. deviceInfoImp is still null at that point, which
     * is why setUpLoadDeviceInfoImp forwards the uploader again.
     */
    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    /**
     * Exposed to pages as "rendavel". Both methods post their work to the view's message queue, so
     * listeners and bridge state are touched on the UI thread rather than the thread that
     * delivered the JavaScript call.
     */
    private class JsBridge {
        private final WebView webView;

        JsBridge(Context context, WebView webView) {
            this.webView = webView;
        }

        @JavascriptInterface
        public void configShareData(final String targetJsonString) {
            this.webView.post(new Runnable() {
                public void run() {
                    // An empty value, null or the literal "undefined" all mean the page has no
                    // share object. Example: '{"prompt":false}' sets hasShareData to true and
                    // calls onPromptChanged(true). '{}' defaults prompt to true and calls
                    // onPromptChanged(false). Invalid JSON leaves hasShareData true and calls no
                    // listener.
                    mBridge.hasShareData = targetJsonString != null && targetJsonString.length() > 0 && !targetJsonString.equals("undefined");
                    if (mBridge.hasShareData) {
                        try {
                            JSONObject jsonObject = new JSONObject(targetJsonString);
                            boolean prompt = jsonObject.optBoolean("prompt", true);
                            if (null != pageListener) {
                                pageListener.onPromptChanged(!prompt);
                            }
                        } catch (JSONException e) {
                        }
                    } else if (null != pageListener) {
                        pageListener.onPromptChanged(false);
                    }

                }
            });
        }

        @JavascriptInterface
        public void shareRendaVel(final String targetJsonString) {
            this.webView.post(new Runnable() {
                public void run() {
                    if (targetJsonString == null || targetJsonString.length() <= 0 || targetJsonString.equals("undefined")) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(targetJsonString);

                        JsonResult jsonResult = JsonResult.fromJson(jsonObject);

                        // Every channel is offered unless the payload sets prompt to true; only
                        // then does share_type pick a single channel.
                        ShareChannel channel = ShareChannel.kAll;
                        if (jsonResult.optBoolean("prompt", false)) {
                            channel = ShareChannel.fromValue(jsonResult.get("share_type"));
                        }

                        final String callback = jsonObject.optString("callback");

                        if (webViewHelper != null) {
                            webViewHelper.share(jsonResult, new WebViewUtils.WebShareCallback() {
                                @Override
                                public void onShareClick(ShareChannel channel) {

                                }

                                @Override
                                public void onShareReturn(boolean result, ShareChannel channel) {
                                    // The page names a global function in "callback", and once the
                                    // share returns it is called with the result. For example,
                                    // "onShared" becomes the script "onShared(true)".
                                    if (!TextUtils.isEmpty(callback)) {
                                        String json = callback + "(" + result + ")";
                                        WebViewUtils.evaluateJs(BaseWebView.this, json);
                                    }
                                }
                            }, channel);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Only takes effect when mBridge already exists. The constructor creates mBridge, so
     * setWebViewHelper can call this at any time after construction.
     */
    private void applyHelperSettings() {
        if (null != this.webViewHelper) {
            this.mBridge.setBridgeConfig(this.webViewHelper.getBridgeConfig());
        }
    }

    /**
     * The order matters. mBridge must exist before the listener and uploader setters at the end,
     * the cache folder is created before configureSettings points the settings at it, and
     * initChromeClient has to fill chromeClient before setWebChromeClient uses it.
     */
    private void setupWebView(Activity activity) {

        this.mBridge = new WebViewUtils(this);

        WebSettings settings = this.getSettings();

        String cachePath = PathManager.getInstance().getCachePath() + "webcache/";
        File file = new File(cachePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        WebViewUtils.configureSettings(settings, cachePath);

        this.initChromeClient();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets media start without a user gesture, from API 17 up.
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets https pages load some http subresources, from API 21 up.
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        this.setOnLongClickListener(this);
        this.setWebChromeClient(this.chromeClient);
        this.setWebViewClient(new PageClient());
        this.setDownloadListener(new DownloadHandler());
        JsBridge interfaceObject = new JsBridge(activity, this);
        // Pages call the JsBridge methods under the name "rendavel", the same object the
        // onPageFinished script targets.
        this.addJavascriptInterface(interfaceObject, "rendavel");
        this.mBridge.setNavigationCustomListener(this);
        this.mBridge.setNavigationListener(this);
        // deviceInfoImp is normally still null here; setUpLoadDeviceInfoImp sends the real
        // uploader later.
        mBridge.setDeviceInfoUploader(deviceInfoImp);
    }

    private void initWebView() {
        Activity activity = ViewUtil.getActivity(this);
        this.setupWebView(activity);
    }

    /**
     * The chrome client keeps the full-screen custom view and the orientation it replaced. Both
     * onShowCustomView overloads record them, and onHideCustomView removes the view from the decor
     * view and restores the orientation.
     */
    private void initChromeClient() {
        this.chromeClient = new WebChromeClient() {
            private View customView;
            private int originalOrientation;

            @Override
            public void onShowCustomView(View view, int requestedOrientation, IX5WebChromeClient.CustomViewCallback callback) {
                super.onShowCustomView(view, requestedOrientation, callback);
                Activity activity = ViewUtil.getActivity(BaseWebView.this);
                // The full-screen view is added straight onto the window's decor view so it covers
                // the whole activity, page included.
                if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
                    this.originalOrientation = activity.getRequestedOrientation();
                    this.customView = view;
                    ((ViewGroup) activity.getWindow().getDecorView()).addView(view);
                }

            }

            public void onHideCustomView() {
                super.onHideCustomView();
                if (this.customView != null) {
                    Activity activity = ViewUtil.getActivity(BaseWebView.this);
                    // customView is cleared only after it has been removed from the decor view, so
                    // a hide without a reachable activity keeps the reference.
                    if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
                        ((ViewGroup) activity.getWindow().getDecorView()).removeView(this.customView);
                        this.customView = null;
                        activity.setRequestedOrientation(this.originalOrientation);
                    }

                }
            }

            public void onProgressChanged(WebView webView, int progress) {
                super.onProgressChanged(webView, progress);
                if (null != pageListener) {
                    pageListener.onProgressChanged2(progress);
                }

            }

            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                if (null != pageListener) {
                    pageListener.onTitleReceived(title);
                }

            }

            @TargetApi(21)
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                Activity activity = ViewUtil.getActivity(BaseWebView.this);
                if (ActivityUtil.isUnavailable(activity)) {
                    return false;
                }

                // The callback is stored before any branch, so the delegate handler, the photo
                // sheet and the host activity can all answer it later. Returning true tells the
                // view that an answer will come through that callback.
                mUploadCallbackAboveFive = filePathCallback;
                if (null != fileChooserHandler && (Boolean) fileChooserHandler.a(webView, filePathCallback, fileChooserParams)) {
                    return true;
                }

                if (fileChooserParams.isCaptureEnabled()) {
                    showPhotoSelectDialog();
                    return true;
                }

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                String[] acceptTypes = fileChooserParams.getAcceptTypes();

                if (null != acceptTypes && acceptTypes.length != 0 && !TextUtils.isEmpty(acceptTypes[0])) {
                    i.setType(fileChooserParams.getAcceptTypes()[0]);
                } else {
                    i.setType("*/*");
                }

                // The result reaches the host activity's onActivityResult with request code 10000,
                // and that code must pass the URIs to the stored callback.
                activity.startActivityForResult(Intent.createChooser(i, activity.getString(R.string.file_chooser)), 10000);
                return true;
            }


            // Path for the single-URI callback. It keeps fileUploadCallback and uses the same
            // request code, 10000, as the array-based chooser.
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                Activity activity = ViewUtil.getActivity(BaseWebView.this);
                if (ActivityUtil.isUnavailable(activity)) {
                    return;
                }

                fileUploadCallback = valueCallback;

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                if (TextUtils.isEmpty(acceptType)) {
                    i.setType("*/*");
                } else {
                    i.setType(acceptType);
                }

                activity.startActivityForResult(
                        Intent.createChooser(i, getContext().getString(R.string.file_chooser)),
                        10000);
            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                Activity activity = ViewUtil.getActivity(BaseWebView.this);
                if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
                    this.originalOrientation = activity.getRequestedOrientation();
                    this.customView = view;
                    ((ViewGroup) activity.getWindow().getDecorView()).addView(view);
                }
            }

            public Bitmap getDefaultVideoPoster() {
                // With a provider set, it is invoked with null and its bitmap is used; otherwise
                // the SDK default is kept.
                return BaseWebView.this.defaultVideoPosterProvider != null ? (Bitmap) BaseWebView.this.defaultVideoPosterProvider.invoke(null) : super.getDefaultVideoPoster();
            }
        };
    }

    @Deprecated
    private void log(JsonResult result, boolean isError) {
        if (null == result) {
            return;
        }

        // Every log call is dropped unless the shared WebViewManager config enables logging.
        // Errors go to Log.e and the rest to ClassRoomLogger.debug.
        if (!WebViewManager.getInstance().getConfig().logEnabled) {
            return;
        }

        String tag = BaseWebView.class.getSimpleName();
        if (isError) {
            Log.e(tag, result.toString());
        } else {
            ClassRoomLogger.debug(tag, result.toString());

        }
    }

    @Deprecated
    private void logD(JsonResult result) {
        log(result, false);
    }

    @Deprecated
    private void logE(JsonResult result) {
        log(result, true);
    }

    /**
     * Called from onAttachedToWindow and undone in unRegisterHomeListener on detach. While
     * registered, the application holds a reference to this view and sends it memory-trim and
     * lifecycle events for every activity.
     */
    private void registerHomeListener() {
        AppContext.get().registerComponentCallbacks(this);
        if (AppContext.get() instanceof Application) {
            ((Application) AppContext.get()).registerActivityLifecycleCallbacks(this);
        } else {
            ClassRoomLogger.warn("webview", "depend on application context");
        }
    }

    private void resetCallbacks() {
        this.mBridge.pauseCallback = null;
        this.mBridge.resumeCallback = null;
        this.mBridge.pageCallback = null;
        this.mBridge.backEnabled = true;
    }

    /**
     * An ImageActionListener set by the host takes over capture; without one, the built-in camera
     * flow is used.
     */
    private void takePhoto(Activity activity) {
        if (null != this.imageActionListener) {
            this.imageActionListener.onTakePhoto();
        } else {
            this.startCamera(activity);
        }
    }

    public boolean isHelperEnabled() {
        // Back handling is enabled only when a helper is set, the helper does not intercept back,
        // and the page has not turned back off through the bridge.
        return this.webViewHelper != null && !this.webViewHelper.interceptsBack() && this.mBridge.backEnabled;
    }

    /**
     * Asks for storage permission, loads the long-pressed image by URL, saves it as a timestamped
     * .jpg under the image save path, asks the media scanner to index it, and shows the saved path
     * in a toast.
     */
    public void saveCurrentImage(final Activity activity) {
        PermissionHelper.getInstance().requestStorage(activity, new PermissionHelper.Callback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    ImageLoaderManager.getInstance().getImageLoader().loadBitmap(longClickImageUrl, new BitmapLoadListener() {
                        @Override
                        public void onLoadComplete(boolean success, Bitmap bitmap, String url) {
                            if (success && bitmap != null) {
                                // The bitmap loads asynchronously, so the activity is checked
                                // again before anything is written.
                                if (ActivityUtil.isUnavailable(activity)) {
                                    return;
                                }

                                File filePath = new File(PathManager.getInstance().getImageSavePath() + System.currentTimeMillis() + ".jpg");
                                ImageUtil.saveBitmap(bitmap, filePath);
                                new MediaScanNotifier(activity, filePath);

                                ToastUtil.showText(getContext().getString(R.string.save_to, filePath.getAbsolutePath()));
                            }
                        }
                    });
                } else {
                    ToastUtil.showMessage(R.string.permission_storage_deny_for_save);
                }
            }
        });
    }

    /**
     * After camera permission is granted, it starts the system capture activity with the output
     * file from takePhotoPath. The result arrives in the host activity under request code 1001.
     */
    public void startCamera(final Activity activity) {
        PermissionHelper.getInstance().requestCamera(activity, new PermissionHelper.Callback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    String tempPath = takePhotoPath();
                    if (tempPath == null) {
                        return;
                    }

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    File tempFile = new File(tempPath);
                    //前面已经做过判空
                    if (VersionUtil.atLeast(Build.VERSION_CODES.N)) {
                        Uri uri = FileProvider.getUriForFile(activity, AppContext.get().getPackageName(), tempFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    } else {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
                    }

                    activity.startActivityForResult(intent, 1001);
                } else {
                    ToastUtil.showWarning(R.string.permission_camera_deny);
                }
            }
        });
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void callBridge(String name, String params, WebViewUtils.HandlerCallback callback) {
        this.mBridge.callHandler(name, params, callback);
    }

    public void setNavigationBridge(final WebViewUtils.NavigationBarHandler navigation) {
        this.mBridge.setNavigationHandler(new WebViewUtils.NavigationHandler() {
            @Override
            public void setupNavigationBar(boolean bShow) {
                navigation.setupNavigationBar(bShow);
            }

            @Override
            public void shareWithConfig(JsonResult config, WebViewUtils.WebShareCallback callback, ShareChannel channel) {
                if (webViewHelper != null) {
                    webViewHelper.share(config, callback, channel);
                }
            }
        });
    }

    public void setPageListener(WebViewListener pageListener) {
        this.pageListener = pageListener;
    }

    public void setWebInterceptor(WebViewUtils.WebInterceptor mInterceptor) {

    }

    public void setWebViewHelper(RatingScoreView helper) {
        this.webViewHelper = helper;
        this.applyHelperSettings();
    }

    /**
     * Packs source, failing URL, error code and description into JSON and reports it under
     * "WebView" and "1001", using the caller's event name. Any exception is swallowed, so
     * reporting never breaks the client callback that called it.
     */
    void reportWebError(String eventType, String source, String failingUrl, int errorCode, String description) {
        try {
            JSONObject extraData = new JSONObject();
            extraData.put("source", source);
            extraData.put("failingUrl", failingUrl);
            extraData.put("errorCode", errorCode);
            extraData.put("description", description);

            StatEvent statEvent = new StatEvent();
            statEvent.setName(eventType);
            statEvent.setContent(extraData.toString());

            StatisticsUtil.report("WebView", "1001", statEvent);
        } catch (Exception e) {
            //do nothing;
        }
    }

    /**
     * Returns true when the back press was used up. A one-shot back callback registered by the
     * page wins and is cleared after it runs; next comes history navigation. False means the host
     * should handle back itself. Unlike back(), it does not check isHelperEnabled.
     */
    public boolean goBackOrHandle() {
        if (mBridge.backCallback != null) {
            mBridge.backCallback.onResult(null);
            mBridge.backCallback = null;
            return true;
        }

        if (canGoBack()) {
            goBack();
            mBridge.clearPending();
            return true;
        }

        return false;
    }

    /**
     * clearCoupon chooses between dropping the bridge's pending state and calling its normal
     * pause. Timer pausing happens only when config enables it, and resumeWebView mirrors the same
     * check.
     */
    public void pauseWebView(boolean clearCoupon) {
        onPause();
        if (WebViewManager.getInstance().getConfig().pauseTimersEnabled) {
            pauseTimers();
        }

        if (null != webViewHelper) {
            webViewHelper.onPause();
        }

        if (clearCoupon) {
            mBridge.clearPending();
        } else {
            mBridge.onPause();
        }
    }

    /**
     * Teardown order: pending work is cancelled and loading stopped, then JavaScript is disabled
     * so no bridge calls arrive during teardown. reset() loads about:blank, after which the bridge
     * and helper are released. The SDK-internal clean-up runs last and cannot throw.
     */
    public void destroyWebView() {
        if (null != mBridge.pendingTask) {
            mBridge.pendingTask.cancel();
        }

        stopLoading();

        removeAllViews();

        getSettings().setJavaScriptEnabled(false);

        reset();

        mBridge.clearPending();

        mBridge.release();

        if (webViewHelper != null) {
            webViewHelper.release();
            webViewHelper = null;
        }

        clearTbsUgCache();
    }

    public void resumeWebView() {
        onResume();
        if (WebViewManager.getInstance().getConfig().pauseTimersEnabled) {
            resumeTimers();
        }

        if (null != webViewHelper) {
            webViewHelper.onResume();
        }

        mBridge.onResume();
    }

    /**
     * Does nothing unless isHelperEnabled is true. It then works like goBackOrHandle, except that
     * with no history left it asks the listener to finish the page through onFinish instead of
     * returning false.
     */
    public void back() {
        if (this.isHelperEnabled()) {
            WebViewUtils.CouponCallback coupon = this.mBridge.backCallback;
            if (coupon != null) {
                coupon.onResult(null);
                this.mBridge.backCallback = null;
            } else {
                if (this.canGoBack()) {
                    this.goBack();
                    this.mBridge.clearPending();
                    return;
                }

                if (null != this.pageListener) {
                    this.pageListener.onFinish();
                }
            }
        }
    }

    public RatingScoreView getIWebViewHelper() {
        return this.webViewHelper;
    }

    public PageFinishedListener getOnPageFinishedListener() {
        return this.onPageFinishedListener;
    }

    public DeviceInfoUploader getUpLoadDeviceInfoImp() {
        return this.deviceInfoImp;
    }

    public WebViewUtils getmBridge() {
        return this.mBridge;
    }

    public ValueCallback<Uri[]> getmUploadCallbackAboveFive() {
        return this.mUploadCallbackAboveFive;
    }

    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Only the activity that is this view's context counts. A pause that follows a memory-trim
     * background is not reported again here; onTrimMemory has already sent type 0.
     */
    public void onActivityPaused(Activity activity) {
        if (this.getContext() == activity) {
            if (!this.wasBackgrounded) {
                if (null != this.mBridge.pauseCallback) {
                    JsonResult jsonResult = new JsonResult();
                    jsonResult.put("type", 1);
                    this.mBridge.pauseCallback.onEvent(jsonResult);
                }
            }
        }
    }

    /**
     * Example: pressing home gives a pause of type 1, then a trim of type 0 with the flag set, and
     * coming back sends resume type 0. Covering the activity inside the app sends pause 1 and
     * resume 1. The flag is cleared for any activity, host or not.
     */
    public void onActivityResumed(Activity activity) {
        if (this.getContext() == activity) {
            if (null != this.mBridge.resumeCallback) {
                JsonResult jsonResult = new JsonResult();
                jsonResult.put("type", !this.wasBackgrounded ? 1 : 0);
                this.mBridge.resumeCallback.onEvent(jsonResult);
            }
        }
        this.wasBackgrounded = false;
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivityStopped(Activity activity) {
    }

    /**
     * On top of lifecycle registration, it asks the SDK extension for standard full-screen video.
     * The extension is null when the SDK runs without its own core, and failures are only printed.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.registerHomeListener();
        try {
            if (null != this.getX5WebViewExtension()) {
                Bundle data = new Bundle();
                data.putBoolean("standardFullScreen", true);
                this.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onConfigurationChanged(Configuration configuration) {
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.unRegisterHomeListener();
    }

    /**
     * Claims the long press only for image hits. It saves the image URL for saveCurrentImage and
     * shows a one-item sheet with id 0 for saving. Anything else returns false so the default
     * long-press behaviour applies.
     */
    public boolean onLongClick(final View view) {
        if (!longPressEnabled) {
            return false;
        }

        final Activity activity = ViewUtil.getActivity(this);

        if (ActivityUtil.isUnavailable(activity)) {
            return false;
        }

        WebView.HitTestResult hitTestResult = this.getHitTestResult();
        if (hitTestResult == null) {
            return false;
        }

        int type = hitTestResult.getType();

        if (type != WebView.HitTestResult.IMAGE_TYPE) {
            return false;
        }

        longClickImageUrl = hitTestResult.getExtra();

        java.util.ArrayList<XCEditSheet.Item> menus = new java.util.ArrayList<>();
        menus.add(new XCEditSheet.Item(0, getContext().getString(R.string.save_picture)));

        XCEditSheet.show(activity, null, menus, new XCEditSheet.OnEditItemSelectedListener() {
            @Override
            public void onEditItemSelected(int resId) {
                if (resId == 0) {
                    // The activity is resolved again from the pressed view at selection time,
                    // since it may have gone away while the sheet was open.
                    Activity activity1 = ViewUtil.getActivity(view);
                    if (ActivityUtil.isUnavailable(activity1)) {
                        return;
                    }

                    if (null != imageActionListener) {
                        imageActionListener.onSaveImage();
                    } else {
                        saveCurrentImage(activity1);
                    }
                }
            }
        });

        return true;
    }

    public void onLowMemory() {
    }

    /**
     * TRIM_MEMORY_UI_HIDDEN arrives when all of the app's UI is hidden. The page gets a pause of
     * type 0 and wasBackgrounded is set, so the next resume reports type 0.
     */
    public void onTrimMemory(int level) {
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            if (null != this.mBridge.pauseCallback) {
                JsonResult jsonResult = new JsonResult();
                jsonResult.put("type", 0);
                this.mBridge.pauseCallback.onEvent(jsonResult);
            }
            this.wasBackgrounded = true;

        }
    }

    /**
     * This view is registered with mBridge as its navigation listeners. This method and the ones
     * like it forward to the host's callbacks and do nothing when none are set.
     */
    public void orientationSetting(String orientation) {
        if (navigationCallback != null) {
            navigationCallback.orientationSetting(orientation);
        }
    }

    @Override
    public void selectItems(List<String> items, WebViewUtils.CouponCallback callback) {
        if (navigationCustomCallback != null) {
            navigationCustomCallback.selectItems(items, callback);
        }
    }

    /**
     * resetPending must be set before the load so that the following onPageFinished sees that this
     * about:blank came from reset.
     */
    public void reset() {
        this.resetPending = true;
        this.loadUrl(this.blankUrl);
    }

    public void setCloseButtonVisibility(int visibility) {
        if (navigationCallback != null) {
            navigationCallback.setCloseButtonVisibility(visibility);
        }
    }

    public void setEnableDebug(boolean enable) {
        setWebContentsDebuggingEnabled(enable);
    }

    public void setFullScreen(int visibility) {
        if (navigationCallback != null) {
            navigationCallback.setFullScreen(visibility);
        }
    }

    public void setNavigationCallback(WebViewUtils.NavigationListener callback) {
        navigationCallback = callback;
    }

    public void setNavigationCustomCallback(WebViewUtils.NavigationCustomListener callback) {
        navigationCustomCallback = callback;
    }

    public void setOnPageFinishedListener(PageFinishedListener onPageFinishedListener) {
        this.onPageFinishedListener = onPageFinishedListener;
    }

    /**
     * Also forwards the uploader to the bridge, because setupWebView ran before any uploader could
     * be set.
     */
    public void setUpLoadDeviceInfoImp(DeviceInfoUploader uploader) {
        this.deviceInfoImp = uploader;
        if (this.mBridge != null) {
            this.mBridge.setDeviceInfoUploader(uploader);
        }
    }

    public void setmUploadCallbackAboveFive(ValueCallback<Uri[]> mUploadCallbackAboveFive) {
        this.mUploadCallbackAboveFive = mUploadCallbackAboveFive;
    }

    /**
     * Offers camera (id 1) or gallery images (id 2). Any other id answers the pending array
     * chooser with null and clears it, so the page's file input is released instead of waiting.
     */
    public void showPhotoSelectDialog() {
        final Activity activity = ViewUtil.getActivity(this);
        if (ActivityUtil.isUnavailable(activity)) {
            return;
        }

        java.util.ArrayList<SelectSheet.Item> actions = new java.util.ArrayList<>();
        actions.add(new SelectSheet.Item(1, activity.getString(R.string.im_camera)));
        actions.add(new SelectSheet.Item(2, activity.getString(R.string.im_photo)));
        SelectSheet.show(activity, "", actions, new SelectSheet.OnItemClickListener() {
            public void onItemClick(int actionId) {
                if (actionId == 1) {
                    takePhoto(activity);
                } else if (actionId == 2) {

                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType("image/*");
                    activity.startActivityForResult(Intent.createChooser(i, activity.getString(R.string.file_chooser)), 10000);
                } else {
                    if (null != mUploadCallbackAboveFive) {
                        mUploadCallbackAboveFive.onReceiveValue(null);
                        mUploadCallbackAboveFive = null;
                    }
                }
            }
        });
    }

    /**
     * Returns the cached path when there is one. Otherwise it builds "<temp>/<millis>.jpg" once;
     * if no temp folder is available it shows a toast and returns null, and startCamera then
     * stops.
     */
    public String takePhotoPath() {
        if (this.photoPath == null) {
            String tempPicturePath = PathManager.getInstance().getTempPicturePath();
            if (tempPicturePath == null) {
                ToastUtil.showMessage(R.string.permission_storage_take_photo);
                return null;
            }

            this.photoPath = tempPicturePath + "/" + System.currentTimeMillis() + ".jpg";
        }

        return this.photoPath;
    }

    public void unRegisterHomeListener() {
        AppContext.get().getApplicationContext().unregisterComponentCallbacks(this);
        if (AppContext.get() instanceof Application) {
            ((Application) AppContext.get()).unregisterActivityLifecycleCallbacks(this);
        } else {
            ClassRoomLogger.warn("webview", "depend on application context2");
        }
    }

    private ImageActionListener imageActionListener;

    /**
     * Lets the host replace the built-in capture and image-save flows; when none is set,
     * startCamera and saveCurrentImage are used.
     */
    public interface ImageActionListener {
        void onTakePhoto();

        void onSaveImage();
    }

    /**
     * Walks SDK internals by reflection. It loads a DexLoader through two named calls, takes its
     * class loader, gets the TbsUgEngine singleton, reads its private mClassLoader, loads a class
     * from it and clears field b on the object held in its static field a. Each step is logged
     * under "cccc". Any missing class, method or field lands in the Throwable catch, so
     * destroyWebView always completes.
     */
    private void clearTbsUgCache() {
        try {
            Log.d("cccc", "start");
            Class<?> clz = Class.forName("com.tencent.smtt.sdk.o");
            Object obj = ((Method) clz.getDeclaredMethod("a", new Class[]{boolean.class})).invoke(clz, new Object[]{Boolean.valueOf(false)});
            Log.d("cccc", "dd=" + obj);
            Object r = ((Method) clz.getDeclaredMethod("b", new Class[0])).invoke(obj, new Object[0]);
            Log.d("cccc", "r=" + r);
            DexLoader dexLoader = (DexLoader) ((Method) r.getClass().getDeclaredMethod("b", new Class[0])).invoke(r, new Object[0]);
            Log.d("cccc", "dexLoader=" + dexLoader);

            DexClassLoader classLoader = dexLoader.getClassLoader();
            Log.d("cccc", "classLoader=" + classLoader);

            Class<?> clz2 = classLoader.loadClass("com.tencent.tbs.tbsshell.partner.ug.TbsUgEngine");
            Log.d("cccc", "clz2=" + clz2);
            Object engine = ((Method) clz2.getDeclaredMethod("getInstance", new Class[0])).invoke(clz2, new Object[0]);
            Field field = clz2.getDeclaredField("mClassLoader");
            field.setAccessible(true);
            DexClassLoader classLoader2 = (DexClassLoader) field.get(engine);
            Log.d("cccc", "classLoader2=" + classLoader2);

            Class<?> clz3 = classLoader2.loadClass("com.tencent.tbs.ug.core.gsp.g");
            Log.d("cccc", "clz3=" + clz3);

            Field fieldA = clz3.getDeclaredField("a");
            fieldA.setAccessible(true);
            Object aa = fieldA.get(null);
            Log.d("cccc", "aa=" + aa);

            Field fieldB = clz3.getDeclaredField("b");
            fieldB.setAccessible(true);
            Object bb = fieldB.get(aa);
            Log.d("cccc", "b2=" + bb);
            fieldB.set(aa, null);
            Log.d("cccc", "end");
        } catch (Throwable th) {
            th.printStackTrace();
            Log.d("cccc", "throw");
        }
    }
}

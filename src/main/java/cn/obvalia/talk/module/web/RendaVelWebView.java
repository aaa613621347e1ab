/*
 * Hosts web pages in an X5 WebView and connects them to native app features through a WebViewUtils
 * bridge. The constructor builds the bridge, applies settings and registers JavaScript handlers
 * keyed by module and name; each handler answers the page through a CouponCallback.
 * MyWebViewClient and MyWebChromeClient carry page events: a page start clears page-scoped
 * callbacks, and a page finish asks the page for its share data through the "rendavel" JavaScript
 * interface. File, camera and video requests go out through startActivityForResult on the host
 * Activity and come back through onActivityResult, which the host has to pass to this view;
 * pending callbacks wait in fields between the two calls. Application lifecycle and trim-memory
 * callbacks, registered only while the view is attached, drive the page's pause and resume
 * callbacks.
 */
package cn.obvalia.talk.module.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.view.ViewParent;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import base.app.res.StringRes;
import base.app.res.module.course.resource.Order;
import base.net.push.message.MessageDispatcher;
import base.web.kit.BaseWebView;
import base.web.kit.MediaScanner;
import base.web.kit.WebPageMonitor;
import base.web.kit.WebViewUtils;

import cn.cydevex.ui.widget.XCEditSheet;
import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.obvalia.picture.SelectLocalPicturesActivity;
import cn.obvalia.picture.model.PictureSelectOptions;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.common.HttpRequester;
import cn.obvalia.talk.module.message.model.ChatMessage;
import cn.obvalia.talk.utils.share.MiniProgramHelper;
import cn.obvalia.talk.utils.widgets.RendaVelSelectSheet;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.zxing.Result;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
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
import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.dialog.ParentCheckDlg;
import com.obvalia.talk.baseui.service.RendaVelWebViewService;
import com.obvalia.talk.baseui.utils.BaseServerHelper;
import com.obvalia.talk.baseui.utils.AppStatusUtils;
import com.obvalia.talk.baseui.utils.common.PermissionRequester;
import com.obvalia.talk.baseui.utils.qrcode.QrCodeDecoder;
import com.obvalia.talk.baseui.utils.voice.WebVoicePlayer;
import com.obvalia.talk.baseui.utils.web.WebConfigHelper;
import com.obvalia.talk.baseui.utils.wechat.WeChatAuthHelper;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.AppInfoUtil;
import com.obvalia.utils.BitmapUtil;
import com.obvalia.utils.PathManager;
import com.obvalia.utils.channel.AppSource;
import com.obvalia.utils.toast.ToastUtil;

import lib.util.common.ClassRoomLogger;
import lib.util.common.JsonResult;
import lib.util.kit.app.action.ShareActionParser;
import lib.util.kit.app.action.media.MediaItem;
import lib.util.kit.app.share.ShareDialog;
import lib.util.media.player.web.MediaPlayerRegister;
import lib.util.net.upload.UploadHelper;
import lib.util.net.upload.UploadResult;
import lib.util.net.upload.UploadTask;
import lib.util.share.ShareChannel;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own navigator, share handler, message listener and lifecycle observer, so the
 * bridge, the dispatcher and the application call back into this instance directly.
 */
public class RendaVelWebView extends BaseWebView
        implements View.OnLongClickListener, MessageDispatcher.OnMessageListener, ComponentCallbacks2,
        Application.ActivityLifecycleCallbacks, WebViewUtils.WebNavigator, WebViewUtils.WebShareHandler {

    /**
     * Item ids for the sheet in showPhotoSelectDialog, not activity request codes; TAKE_PHOTO here
     * differs from REQUEST_CODE_TAKE_PHOTO.
     */
    private static final int TAKE_PHOTO = 1;
    private static final int SELECT_PIC = 2;

    /**
     * Scripts injected in onPageFinished and canShare call rendavel.configShareData and
     * rendavel.shareRendaVel, so this name has to match those strings.
     */
    private static final String JS_INTERFACE_NAME = "rendavel";

    /**
     * Set by openFileChooser, which takes a single Uri, and answered in the non-Lollipop branch of
     * onActivityResult.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Set by onShowFileChooser, which takes a Uri array, and answered by the file, photo and sheet
     * paths; it is held between the chooser call and the activity result.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveFive;

    /**
     * Compared against the text the JavaScript interface receives, so that an unset
     * document.shareObject counts as no share data.
     */
    private static final String UNDEFINED = "undefined";

    /**
     * Package-private so the inner JavaScript interface can call callJs on it; getWebBridge hands
     * the same instance to outside code.
     */
    WebViewUtils mBridge;

    /**
     * Written by configShareData and setupNavigationBar and read by canShare to decide whether the
     * page supplies its own share data.
     */
    private boolean mHasJsSetShare = false;

    /**
     * Request codes that onActivityResult routes on; all three go through the host Activity.
     */
    private static final int REQUEST_CODE_CHOOSE_FILE = 10000;
    private static final int REQUEST_CODE_TAKE_PHOTO = 1001;
    private static final int REQUEST_CODE_SELECT_VIDEO = 1002;
    /**
     * Kept so destroy can cancel an upload that is still running.
     */
    private UploadTask mVideoUploadTask;
    private OnNavBarAction onNavBarAction;
    /**
     * Callback of the latest video/upload request. resetCallbacks clears it on every page start,
     * so an upload that finishes after navigation reports to nobody.
     */
    private WebViewUtils.CouponCallback mUploadVideoCallBack;
    /**
     * 1024 * 1024 = 1048576; dividing a byte count by it gives whole megabytes, e.g. 5242880 /
     * MB_TO_B = 5.
     */
    private static final long MB_TO_B = 1024 * 1024;


    /**
     * Implemented by the host screen, which shows the share UI; without it, share requests from
     * the page are dropped silently.
     */
    public interface OnJsShareListener {
        void onShare(@NonNull WebViewShareParams params, Bitmap bmp,
                     WXMiniProgramObject miniProgramObject, String shareMiniProgramImage,
                     WebViewUtils.WebShareCallback callback, ShareDialog.ShareDialogListener shareDialogListener);

        void onShareToWeChat(String title, String desc, String imageUrl,
                             String smallImage, String linkUrl, ShareDialog.ShareDialogListener shareType, WebViewUtils.WebShareCallback shareCallback);

        /**
         * Called once the share state in mHasJsSetShare has been updated, from configShareData or
         * setupNavigationBar.
         */
        void onJsShareConfigured();
    }

    public void setOnJsShare(OnJsShareListener onJsShare) {
        this.mOnJsShare = onJsShare;
    }

    private OnJsShareListener mOnJsShare;

    /**
     * Host-side controls driven by setFullScreen and setCloseButtonVisibility; both do nothing
     * while no action is set.
     */
    public interface OnNavBarAction {
        void setNavBarVisible(boolean visible);

        void setImmersiveMode();

        void setNavBarCloseButtonVisible(boolean visible);
    }

    /**
     * Values of the request's "type" field in the localdata handlers; they pick which
     * SharedPreferences getter or setter is used.
     */
    private static final String TYPE_STRING = "string";
    private static final String TYPE_INT = "int";
    private static final String TYPE_BOOL = "boolean";

    /**
     * Request field names for the localdata handlers: "key" names the preference, "type" picks the
     * value kind, "value" carries the data.
     */
    private static final String VALUE = "value";
    private static final String TYPE = "type";
    private static final String LOCAL_DATA_KEY = "key";

    private static final String MODULE_LOCAL_DATA = "localdata";

    public interface OnPageFinished {
        void onPageFinished();
    }

    private OnPageFinished mOnPageFinished;

    /**
     * Output file of the current camera capture. takePhoto clears it before each capture, and
     * onActivityResult reads it back through takePhotoPath().
     */
    private String takePhotoPath;

    private static final String WEI_XIN = "weixin";

    /**
     * Both shorter constructors chain to the three-argument one, so all setup happens there.
     */
    public RendaVelWebView(Context context) {
        this(context, null);
    }

    public RendaVelWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters: mBridge has to exist before configWebView, because configWebView assigns
     * mBridge.voiceControl. The context is cast to Activity for PayHelper, so a non-Activity
     * context throws ClassCastException here.
     */
    public RendaVelWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mBridge = new WebViewUtils(this);
        configWebView();
        mBridge.setWebNavigator(this);
        mBridge.setWebShareHandler(this);

        mBridge.registerPayHandler(-1, StringRes.permission_require, new PayHelper((Activity) context));
        mBridge.registerDefaultHandlers(-1);

        // The web config is applied only when AppStatusUtils.isRestricted() returns false.
        if (!AppStatusUtils.isRestricted()) {
            mBridge.setWebConfig(WebConfigHelper.create(context));
        }

        registerVideoHandler();
        registerSchemaHandler();
        registerDialogHandlers();
        registerCoreHandlers();
        registerWeChatShare();
        registerLocalDataHandler();
        registerDownloadResource();
        registerMediaPlayerHandler();
        registerWeiXinBridge();

        // Looks up an optional service through ARouter by path; when it returns null, the bridge
        // keeps only the handlers registered above.
        RendaVelWebViewService service =
                (RendaVelWebViewService) ARouter.getInstance().build("/talk/web").navigation();
        if (service != null) {
            service.registerBridge(mBridge);
        }
    }

    public void setOnNavBarAction(OnNavBarAction action) {
        this.onNavBarAction = action;
    }

    public void setWebInterceptor(WebViewUtils.WebInterceptor interceptor) {
    }

    /**
     * Receives loading progress and page titles from MyWebChromeClient.
     */
    public void setWebPageLoadingListener(WebViewUtils.OnWebPageListener listener) {
        this.mWebpageLoading = listener;
    }

    private WebViewUtils.OnWebPageListener mWebpageLoading;

    public void setOnPageFinished(OnPageFinished listener) {
        this.mOnPageFinished = listener;
    }

    public void setOnNavCloseListener(WebViewUtils.OnWebShareListener listener) {
        mBridge.setOnNavCloseListener(listener);
    }

    @Override
    public void back() {

    }

    private static final String RECEIVED_ERROR = "onReceivedError";

    /**
     * Created by registerMediaPlayerHandler and released, then set to null, by destroy.
     */
    private MediaPlayerRegister mMediaPlayerRegister;

    /**
     * Keys of the log JSON. URL and DESCRIPTION are also reused as request field names by the
     * share handlers.
     */
    private static final String METHOD = "method";
    private static final String URL = "url";
    private static final String ERROR_CODE = "errorCode";
    private static final String DESCRIPTION = "description";

    /**
     * Debug entries go to ClassRoomLogger, errors to Log.e; both use the class simple name as tag.
     */
    private void logD(JsonResult json) {
        log(json, false);
    }

    private void logE(JsonResult json) {
        log(json, true);
    }

    /**
     * A null JSON is ignored.
     */
    private void log(JsonResult json, boolean isError) {
        if (null == json) {
            return;
        }

        String tag = RendaVelWebView.class.getSimpleName();
        if (isError) {
            Log.e(tag, json.toString());
        } else {
            ClassRoomLogger.log(tag, json.toString());
        }
    }

    /**
     * 配置 WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configWebView() {
        // The cache directory is created if it is missing; a null directory is still passed on to
        // configSettings.
        String dir = PathManager.getInstance().getWebCacheDir();
        if (dir != null) {
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        final WebSettings webSettings = this.getSettings();
        //WebView在安卓5.0之前默认允许其加载混合网络协议内容
        //在安卓5.0之后，需要手动设置是否允许加载
        WebViewUtils.configSettings(webSettings, dir);

        // load network images
        webSettings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Lets pages start audio or video without a user tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        // The clients are inner classes, so they read this view's fields such as mBridge and
        // mOnPageFinished.
        setWebViewClient(new MyWebViewClient(getContext()));
        setDownloadListener(new MyWebViewDownLoadListener(getContext()));
        setWebChromeClient(new MyWebChromeClient());
        setOnLongClickListener(this);
        setFocusable(true);
        setFocusableInTouchMode(true);

        // Exposes RendaVelJavaScriptInterface to page scripts under JS_INTERFACE_NAME.
        addJavascriptInterface(new RendaVelJavaScriptInterface(this), JS_INTERFACE_NAME);

        // The voice player is cancelled on every shouldOverrideUrlLoading and in destroy; the
        // timeout 180 * 1000 is 180000 ms, three minutes.
        mBridge.voiceControl = new WebVoicePlayer(getContext());
        mBridge.voiceControl.setAutoCancel(true);
        mBridge.voiceControl.setTimeout(180 * 1000);
        // Long-press image handling is on by default; disableLongClick turns it off.
        supportLongClick = true;
    }

    /**
     * Routes through the two-argument overload so every load, including reset's about:blank,
     * carries the extra headers.
     */
    @Override
    public void loadUrl(String url) {
        loadUrl(url, new HashMap<String, String>());
    }

    // 添加 Header 头 h-src
    @Override
    public void loadUrl(String url, Map<String, String> map) {
        // A null map is replaced; a non-null map from the caller gets the two headers written into
        // it.
        if (map == null) {
            map = new HashMap<>();
        }

        // h-src is the source id as a decimal string (3 becomes "3"), and app-ver is the app's
        // version name.
        map.put("h-src", String.format(Locale.getDefault(), "%d", AppSource.getSourceId()));
        map.put("app-ver", AppInfoUtil.getVersionName(getContext()));
        super.loadUrl(url, map);
    }

    /**
     * Finds the page callback registered for this message hash in the bridge's messageCallbacks;
     * messages with no registered callback are dropped. The payload reaches the page as {msgtype,
     * data}.
     */
    @Override
    public void onMessage(int msgHash, JSONObject jsonObject) {
        WebViewUtils.CouponCallback callback = mBridge.messageCallbacks.get(msgHash);
        if (callback != null) {
            JsonResult result = new JsonResult();
            result.put("msgtype", msgHash);
            result.put("data", jsonObject);
            callback.onSuccess(result);
        }
    }

    private boolean supportLongClick;

    public void disableLongClick() {
        supportLongClick = false;
    }

    /**
     * For image hit types it returns true at once, consuming the long press before the bitmap has
     * loaded; the sheet appears later, only if loading succeeds and the context is an Activity.
     * Other hit types return false so default handling applies.
     */
    @Override
    public boolean onLongClick(View view) {
        if (!supportLongClick) {
            return false;
        }
        HitTestResult hitTestResult = getHitTestResult();
        if (hitTestResult == null) {
            return false;
        }

        int type = hitTestResult.getType();
        if (type == HitTestResult.IMAGE_TYPE || type == HitTestResult.IMAGE_ANCHOR_TYPE
                || type == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            AppInstances.getImageLoader().loadBitmap(hitTestResult.getExtra(), (isSuccess, bitmap, imagePath) -> {
                if (isSuccess && bitmap != null) {
                    if (getContext() instanceof Activity) {
                        List<XCEditSheet.EditItem> editItems = new ArrayList<>();
                        XCEditSheet.EditItem editItem =
                                new XCEditSheet.EditItem(0, getContext().getString(StringRes.save_picture));
                        editItems.add(editItem);

                        // The loaded bitmap is scanned for a QR code; the decode option (id 1) is
                        // added only when a code is found, and the lambda below reuses this
                        // result.
                        Result result = QrCodeDecoder.decode(bitmap);
                        if (result != null) {
                            XCEditSheet.EditItem decode =
                                    new XCEditSheet.EditItem(1, getContext().getString(StringRes.decode_qr));
                            editItems.add(decode);
                        }
                        // index is the EditItem id: 0 saves the image, 1 opens the decoded text.
                        XCEditSheet.show((Activity) getContext(), null, editItems, index -> {
                            //save picture
                            if (0 == index) {
                                // The file name comes from the current time in milliseconds, so
                                // repeated saves do not overwrite each other.
                                File file = new File(AppInstances.getStorage().getPictureDir() + System.currentTimeMillis() + ".jpg");
                                BitmapUtil.save(bitmap, file);
                                // Passes the saved file to MediaScanner right after writing it.
                                new MediaScanner(getContext(), file);
                                // The toast language follows the locale check; both texts include
                                // the absolute file path.
                                if (AndroidVersion.isChineseLocale()) {
                                    ToastUtil.showText("已保存到" + file.getAbsolutePath());
                                } else {
                                    ToastUtil.showText("Saved to " + file.getAbsolutePath());
                                }
                            } else if (1 == index) {
                                //qr code
                                if (null != result) {
                                    // Decoded QR text is loaded as a URL in this same view, so it
                                    // gets the app headers.
                                    loadUrl(result.getText());
                                }
                            }
                        });
                    }
                }
            });
            return true;
        }
        return false;
    }


    /**
     * Hands each download to an external ACTION_VIEW activity instead of downloading inside the
     * app.
     */
    static class MyWebViewDownLoadListener implements DownloadListener {

        private Context mContext;

        MyWebViewDownLoadListener(Context context) {
            mContext = context;
        }

        @Override
        public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
            // Only the first argument is used; it is parsed as the URI to view, and the other
            // arguments are ignored.
            Uri uri = Uri.parse(s);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mContext.startActivity(intent);
        }
    }

    class MyWebViewClient extends WebViewClient {
        private Context mContext;

        MyWebViewClient(Context context) {
            this.mContext = context;
        }

        /**
         * Logs the finish, informs WebPageMonitor, then injects a script asking the page for its
         * share data; the answer comes back later through configShareData, so mHasJsSetShare may
         * still be stale when mOnPageFinished runs.
         */
        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            JsonResult json = new JsonResult();
            json.put(METHOD, "onPageFinished");
            json.put(URL, url);
            logD(json);

            WebPageMonitor.onPageFinished(webView, url);

            // ask the page whether it provides its own share data
            mBridge.callJs("rendavel.configShareData(JSON.stringify(document.shareObject))");

            if (mOnPageFinished != null) {
                mOnPageFinished.onPageFinished();
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            // When the interceptor matches the URL, the host Activity is finished; loading still
            // goes on to the super call.
            if (UrlInterceptorManager.INSTANCE.checkIntercept(url)) {
                if (null != mContext && mContext instanceof Activity) {
                    ((Activity) mContext).finish();
                }
            }
            super.onPageStarted(webView, url, favicon);
            // Clears the previous page's pause, resume, back, close and video callbacks so they
            // never fire for the new page.
            resetCallbacks();

            JsonResult json = new JsonResult();
            json.put(METHOD, "onPageStarted");
            json.put(URL, url);
            logD(json);

            WebPageMonitor.onPageStarted(webView, url);
        }

        /**
         * Resource errors are logged only on API 23 and above, but WebPageMonitor is told on every
         * call.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (Build.VERSION.SDK_INT >= 23) {
                JsonResult json = new JsonResult();
                json.put(METHOD, RECEIVED_ERROR);
                json.put(URL, request.getUrl());
                json.put(ERROR_CODE, error.getErrorCode());
                json.put(DESCRIPTION, error.getDescription());
                logE(json);
            }
            WebPageMonitor.onPageError(view, request.getUrl().toString(), error.getErrorCode(),
                    error.getDescription().toString());
        }

        /**
         * Reports HTTP error responses with their status code and reason phrase to both the log
         * and WebPageMonitor.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                        WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);

            JsonResult json = new JsonResult();
            json.put(METHOD, "onReceivedHttpError");
            json.put("statusCode", errorResponse.getStatusCode());
            json.put(DESCRIPTION, errorResponse.getReasonPhrase());
            json.put(URL, request.getUrl());
            logE(json);

            WebPageMonitor.onPageError(view, request.getUrl().toString(), errorResponse.getStatusCode(),
                    errorResponse.getReasonPhrase());
        }

        /**
         * Only logging is added here; how the error is handled is left to the super call. The URL
         * falls back to an empty string when the view has none.
         */
        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            super.onReceivedSslError(webView, sslErrorHandler, sslError);

            JsonResult json = new JsonResult();
            json.put(METHOD, "onReceivedSslError");
            json.put("primaryError", sslError.getPrimaryError());
            String url = webView.getUrl() == null ? "" : webView.getUrl();
            json.put(URL, url);
            logE(json);

            WebPageMonitor.onPageError(webView, url, sslError.getPrimaryError(),
                    "SslError");
        }

        /**
         * Older error callback with plain arguments; it logs and reports in the same way as the
         * request-based version.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            JsonResult json = new JsonResult();
            json.put(METHOD, RECEIVED_ERROR);
            json.put(ERROR_CODE, errorCode);
            json.put(DESCRIPTION, description);
            json.put(URL, failingUrl);
            logE(json);

            WebPageMonitor.onPageError(view, failingUrl, errorCode, description);
        }

        /**
         * Any navigation first stops voice playback. The three custom prefixes are consumed by
         * returning true; every other URL returns false, so the WebView loads it itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            mBridge.voiceControl.cancel();
            // The payload starts after the first "json=" (+5 is its length), is URL-decoded as
            // UTF-8 and parsed as JSON, e.g. "json=%7B%7D" gives "{}". A parse failure is only
            // printed, and the URL is still consumed.
            if (url.startsWith("rendavel-link://?json=")) {
                try {
                    JSONObject o = new JSONObject(
                            URLDecoder
                                    .decode(url.substring(url.indexOf("json=") + 5),
                                            "utf-8"));
                    ShareActionParser.Companion.open(mContext, new ShareActionParser()
                            .parse(o));
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return true;
            } else if (url.startsWith("weldalor://weldalor.com/applinks")) {
                Uri uri = Uri.parse(url);
                ShareActionParser.Companion.openLink(mContext, uri);
                return true;
            } else if (url.startsWith("rendavel-read://weldalor.com/applinks")) {
                Intent intent = new Intent();
                intent.setData(Uri.parse(url));
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                if (intent.resolveActivityInfo(mContext.getPackageManager(), PackageManager.MATCH_ALL) != null) {
                    mContext.startActivity(intent);
                }
                return true;
            } else if (url.startsWith("file:///")) {
                return false;
            }
            return false;
        }

    }

    class RendaVelJavaScriptInterface {
        private RendaVelWebView mWebView;

        RendaVelJavaScriptInterface(RendaVelWebView webView) {
            this.mWebView = webView;
        }

        /**
         * A non-empty string other than "undefined" marks the page as supplying its own share
         * data; anything else clears the mark. The host is notified in both cases.
         */
        @JavascriptInterface
        public void configShareData(final String config) {
            mWebView.post(() -> {
                if (config != null && config.length() > 0 && !config.equals(UNDEFINED)) {
                    mWebView.setJsShare(true);
                } else {
                    mWebView.setJsShare(false);
                }

                if (mWebView.mOnJsShare != null) {
                    mWebView.mOnJsShare.onJsShareConfigured();
                }

            });
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void shareRendaVel(final String shareObject) {
            mWebView.post(() -> {
                if (shareObject != null && shareObject.length() > 0 && !shareObject.equals(UNDEFINED)) {
                    try {
                        JSONObject jObject = new JSONObject(shareObject);
                        JsonResult request = JsonResult.fromJson(jObject);
                        final String callbackName = jObject.optString("callback");
                        mWebView.shareWithConfig(request, new WebViewUtils.WebShareCallback() {
                            @Override
                            public void onShareReturn(boolean complete, ShareChannel channel) {
                                if (!TextUtils.isEmpty(callbackName)) {
                                    // pass whether the share succeeded to the page's callback
                                    String jsFunc = callbackName + "(" + complete + ")";
                                    mWebView.mBridge.callJs(jsFunc);
                                }
                            }

                            @Override
                            public void onShareClick(ShareChannel type) {

                            }
                        }, ShareChannel.kAll);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            });
        }
    }

    /**
     * Order.init runs before the handler is registered, so the download manager is ready when the
     * page calls classroom/downloadResource. An empty or missing url fails at once with code -1.
     */
    private void registerDownloadResource() {
        Order.init(getContext(), null);
        mBridge.registerHandler("classroom", "downloadResource", (request, callback) -> {
            final String url = request.getString("url");
            if (url == null || url.length() == 0) {
                callback.onFailure(new WebViewUtils.WebError("classroom", "empty url", -1));
                return true;
            }
            Order.getInstance().download(url, new Order.OnResourceListener() {
                @Override
                public void onFail(String url, int errorCode, String description) {
                    WebViewUtils.WebError err = new WebViewUtils.WebError("classroom", description, errorCode);
                    callback.onFailure(err);
                }

                @Override
                public void onSuccess(boolean isDownloaded, String url, String localUrl) {
                    if (TextUtils.isEmpty(localUrl)) {
                        onFail(url, 200, "local url is empty");
                        return;
                    }
                    String localFile = localUrl;
                    if (localFile.startsWith("file://")) {
                        localFile = localFile.substring(7);
                    }
                    final File file = new File(localFile);
                    if (!file.exists() || file.length() <= 0) {
                        onFail(url, 200, "file exist : " + file.exists() + ", file size: " + file.length());
                    } else {
                        JsonResult result = new JsonResult();
                        result.put("url", url);
                        result.put("localUrl", localUrl);
                        callback.onSuccess(result);
                    }
                }
            });
            return true;
        });
    }

    /**
     * weixin/requestAuth asks WeChat for an auth code with scope "auth_code" and returns code and
     * appId; a failure passes WeChat's description with code 0.
     */
    private void registerWeiXinBridge() {
        mBridge.registerHandler(WEI_XIN, "requestAuth", (request, callback) -> {
            WeChatAuthHelper.getInstance().requestAuth("auth_code", new WeChatAuthHelper.OnAuthListener() {
                @Override
                public void onAuthReqGetFailed(String desc) {
                    WebViewUtils.WebError err = new WebViewUtils.WebError(WEI_XIN, desc, 0);
                    callback.onFailure(err);
                }

                @Override
                public void onAuthReqGetSuccess(String code, String appId) {
                    JsonResult result = new JsonResult();
                    result.put("code", code);
                    result.put("appId", appId);
                    callback.onSuccess(result);
                }
            });
            return true;
        });
    }

    //registerScheme
    private void registerSchemaHandler() {
        // scheme/open starts the request's url as an external ACTION_VIEW intent. When no activity
        // resolves it, it fails with code 2 and returns false instead of true.
        mBridge.registerHandler("scheme", "open", (request, callback) -> {
            String url = request.getString("url");
            Intent intent = new Intent();
            intent.setData(Uri.parse(url));
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            PackageManager packageManager = getContext().getPackageManager();

            boolean r = intent.resolveActivityInfo(packageManager, PackageManager.MATCH_ALL) != null;
            if (r) {
                getContext().startActivity(intent);
                callback.onSuccess(new JsonResult());
                return true;
            }

            WebViewUtils.WebError error = new WebViewUtils.WebError("scheme", "没有安装APP", 2);
            callback.onFailure(error);
            return false;
        });
    }

    private static final String MODULE_APP_ENV = "core";

    private void registerCoreHandlers() {
        // The test-environment check runs first, so a test build reports "test" even if
        // isProduction would also be true; when neither check passes, the value is "unknown".
        mBridge.registerHandler(MODULE_APP_ENV, "appenv", (request, callback) -> {
            JsonResult json = new JsonResult();

            String env;
            if (HttpRequester.isTestEnv()) {
                env = "test";
            } else if (BaseServerHelper.getInstance().isProduction()) {
                env = "product";
            } else {
                env = "unknown";
            }

            json.put("env", env);

            callback.onSuccess(json);
            return true;
        });
    }

    private static final String TYPE_DIALOG = "parent";
    private static final String MODULE_DIALOG = "dialog";

    private void registerDialogHandlers() {
        // Shows the parent check; a result of 0 succeeds with no data, and any other value fails
        // with code 2. The result is cast to int, so the dialog must deliver an Integer.
        mBridge.registerHandler(MODULE_DIALOG, TYPE_DIALOG, (request, callback) -> {
            ParentCheckDlg.show((Activity) getContext(), result -> {
                int flag = (int) result;
                if (flag == 0) {
                    callback.onSuccess(null);
                } else {
                    WebViewUtils.WebError err = new WebViewUtils.WebError(MODULE_DIALOG, "家长验证失败", 2);
                    callback.onFailure(err);
                }
            });
            return true;
        });
    }

    private void registerLocalDataHandler() {
        // A null or empty request returns false without calling the callback. Otherwise the value
        // is stored under "key" with the setter chosen by "type", using apply, which writes in the
        // background. An unknown type writes nothing and returns false.
        mBridge.registerHandler(MODULE_LOCAL_DATA, "save", (request, callback) -> {
            if (request == null || request.getData().isEmpty()) {
                return false;
            }
            SharedPreferences.Editor editor = AppInstances.getPreferences().edit();
            String key = request.getString(LOCAL_DATA_KEY);
            String type = request.getString(TYPE);
            if (TYPE_STRING.equals(type)) {
                editor.putString(key, request.optString(VALUE, "")).apply();
                callback.onSuccess(new JsonResult());
                return true;
            } else if (TYPE_INT.equals(type)) {
                editor.putInt(key, request.optInt(VALUE, 0)).apply();
                callback.onSuccess(new JsonResult());
                return true;
            } else if (TYPE_BOOL.equals(type)) {
                editor.putBoolean(key, request.optBoolean(VALUE, false)).apply();
                callback.onSuccess(new JsonResult());
                return true;
            }
            return false;
        });

        // Returns false on empty input, like save. Ints default to 0 and booleans to false when
        // the key is absent.
        mBridge.registerHandler(MODULE_LOCAL_DATA, "read", (request, callback) -> {
            if (request == null || request.getData().isEmpty()) {
                return false;
            }

            SharedPreferences sp = AppInstances.getPreferences();
            String key = request.getString(LOCAL_DATA_KEY);
            String type = request.getString(TYPE);
            if (TYPE_STRING.equals(type)) {
                JsonResult result = new JsonResult();
                // The fallback comes from the request itself, using the key's own text as the
                // field name.
                String value = sp.getString(key, request.optString(key, ""));
                // A stored JSON object is copied field by field into the result, e.g. '{"a":1}'
                // gives {a:1}; any other text is wrapped as {value: text}.
                try {
                    JSONObject object = new JSONObject(value);
                    JSONArray jsonArray = object.names();
                    for (int i = 0; jsonArray != null && i < jsonArray.length(); ++i) {
                        String item = jsonArray.getString(i);
                        Object itemValue = object.get(item);
                        result.put(item, itemValue);
                    }
                } catch (JSONException e) {
                    result.put(VALUE, value);
                }
                callback.onSuccess(result);
                return true;
            } else if (TYPE_INT.equals(type)) {
                JsonResult result = new JsonResult();
                result.put(VALUE, sp.getInt(key, 0));
                callback.onSuccess(result);
                return true;
            } else if (TYPE_BOOL.equals(type)) {
                JsonResult result = new JsonResult();
                result.put(VALUE, sp.getBoolean(key, false));
                callback.onSuccess(result);
                return true;
            }
            return false;
        });
    }

    private static final String MEDIA_TYPE = "media_type";
    private static final String AVATAR = "avatar";
    private static final String TITLE = "title";
    private static final String IMAGE_URL = "image_url";
    private static final String CHANNEL = "channel";

    //directly call weixin
    private void registerWeChatShare() {
        mBridge.registerHandler("social", "shareWeChat", (request, callback) -> {
            String title = request.optString(TITLE, "");
            if (title.length() == 0) {
                title = getTitle();
            }

            String url = request.optString(URL, "");
            if (url.length() == 0) {
                url = getUrl();
            }

            String desp = request.optString(DESCRIPTION, "");
            if (desp.length() == 0) {
                desp = title;
            }
            String imgUrl = request.optString(IMAGE_URL, "");
            String small_image = request.optString(AVATAR, "");

            if (small_image.length() == 0 && imgUrl.length() > 0) {
                small_image = imgUrl;
            }

            if (imgUrl.length() == 0 && small_image.length() > 0) {
                imgUrl = small_image;
            }

            int mediaType = request.optInt(MEDIA_TYPE, 0);
            ShareDialog.ShareDialogListener shareType = ShareDialog.ShareDialogListener.kWebPage;
            if (mediaType == 1) {
                shareType = ShareDialog.ShareDialogListener.kImage;
            }
            // Without a share listener, nothing is shared and the callback is never answered,
            // though the handler still returns true.
            if (mOnJsShare != null) {
                mOnJsShare.onShareToWeChat(title, desp, imgUrl, small_image, url, shareType, new WebViewUtils.WebShareCallback() {
                    @Override
                    public void onShareReturn(boolean complete, ShareChannel channel) {
                        // Only a completed share answers the page; channel is filled for the two
                        // WeChat targets and left out for any other channel.
                        if (complete) {
                            if (callback != null) {
                                JsonResult result = new JsonResult();
                                if (channel == ShareChannel.kWeiXinCircle) {
                                    result.put(CHANNEL, "WeChatCircle");
                                } else if (channel == ShareChannel.kWeiXin) {
                                    result.put(CHANNEL, "WeChatFriend");
                                }
                                callback.onSuccess(result);
                            }
                        }
                    }

                    @Override
                    public void onShareClick(ShareChannel type) {

                    }
                });
            }
            return true;
        });
    }

    private static final String TYPE_VIDEO = "upload";
    private static final String MODULE_VIDEO = "video";

    private void registerVideoHandler() {
        // Keeps the page's callback and opens the local picker for one video (images off); the
        // pick returns through onActivityResult with REQUEST_CODE_SELECT_VIDEO.
        mBridge.registerHandler(MODULE_VIDEO, TYPE_VIDEO, (request, callback) -> {
            this.mUploadVideoCallBack = callback;
            PictureSelectOptions options = new PictureSelectOptions();
            options.selectImage = false;
            options.maxSelectCount = 1;
            SelectLocalPicturesActivity.launch((Activity) getContext(),
                    options, REQUEST_CODE_SELECT_VIDEO);
            return true;
        });
    }

    /**
     * super.destroy runs first; voice playback, a running upload and the media player handlers are
     * released after it.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (mBridge.voiceControl != null) {
            mBridge.voiceControl.cancel();
        }
        if (null != mVideoUploadTask) {
            mVideoUploadTask.cancel();
        }

        unregisterMediaPlayerHandler();
    }

    /**
     * Must receive the host Activity's results; codes it does not know are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE_CHOOSE_FILE) {
            // From Lollipop on, the array callback set by onShowFileChooser is answered; earlier
            // versions use the single-Uri callback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (mUploadCallbackAboveFive == null) {
                    return;
                }

                if (resultCode != Activity.RESULT_OK) {
                    // selection canceled
                    mUploadCallbackAboveFive.onReceiveValue(null);
                    return;
                }

                // Multiple picks arrive in ClipData, but a non-null data string replaces that
                // array with one Uri, e.g. three clip items plus a data string deliver only the
                // data string's Uri. A null intent delivers null.
                Uri[] datas = null;
                if (intent != null) {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    if (clipData != null) {
                        datas = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            datas[i] = item.getUri();
                        }
                    }
                    if (dataString != null) {
                        datas = new Uri[]{Uri.parse(dataString)};
                    }
                }

                mUploadCallbackAboveFive.onReceiveValue(datas);
                // Cleared after answering so a later result cannot answer the same chooser twice.
                mUploadCallbackAboveFive = null;

            } else {
                if (mUploadMessage == null) {
                    return;
                }
                // selection canceled
                if (resultCode != Activity.RESULT_OK) {
                    mUploadMessage.onReceiveValue(null);
                    return;
                }
                // The legacy path takes only getData(), so at most one file is returned.
                Uri result = intent == null ? null : intent.getData();
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        } else if (REQUEST_CODE_TAKE_PHOTO == requestCode) {
            // Only the array callback is answered for camera results; the photo path is the one
            // takePhoto stored. If that path is null, the method returns without answering.
            if (mUploadCallbackAboveFive != null) {
                // photo canceled
                if (resultCode != Activity.RESULT_OK) {
                    mUploadCallbackAboveFive.onReceiveValue(null);
                    return;
                }
                String[] paths = new String[1];
                paths[0] = takePhotoPath();
                if (paths[0] == null) {
                    return;
                }
                new MediaScanner(getContext(), new File(paths[0]));
                mUploadCallbackAboveFive.onReceiveValue(new Uri[]{Uri.fromFile(new File(paths[0]))});
            }
        } else if (REQUEST_CODE_SELECT_VIDEO == requestCode) {
            // Requires an OK result, an intent and an Activity context. Otherwise a pending video
            // callback gets onFailure(null).
            if (resultCode == Activity.RESULT_OK && null != intent && null != getContext() &&
                    getContext() instanceof Activity) {
                // The picker returns its selection in the "pics" extra; only the first item is
                // uploaded.
                Serializable serializable = intent.getSerializableExtra("pics");
                if (serializable instanceof ArrayList) {
                    ArrayList<MediaItem> items = (ArrayList<MediaItem>) serializable;
                    if (!items.isEmpty()) {
                        Object object = items.get(0);
                        if (object instanceof MediaItem) {
                            MediaItem item = (MediaItem) object;
                            Activity activity = (Activity) getContext();
                            LoadingDialogUtil.show(activity);
                            mVideoUploadTask = AppInstances.getUploader().upload(item.getPath(), item.getMimeType(), new UploadHelper.Listener() {
                                @Override
                                public void onFailure(Exception exception) {
                                    LoadingDialogUtil.dismiss(activity);
                                    if (null != mUploadVideoCallBack) {
                                        mUploadVideoCallBack.onFailure(
                                                new WebViewUtils.WebError(MODULE_VIDEO, exception.getMessage(), -1));
                                    }
                                    if (exception instanceof UploadHelper.FileTooLargeException) {
                                        // The size limit is shown in megabytes, e.g. a
                                        // 52428800-byte limit shows as 50.
                                        ToastUtil.showError(activity.getString(StringRes.file_too_large,
                                                ((UploadHelper.FileTooLargeException) exception).getMaxSize() / MB_TO_B));
                                    } else {
                                        ToastUtil.showError(exception.getMessage());
                                    }
                                }

                                @Override
                                public void onProgress(int offset, int total) {
                                    // Integer division rounds down: offset 3500000 gives 3 and
                                    // total 10485760 gives 10; the format receives total first,
                                    // then the uploaded part.
                                    int sizeMb = offset / (int) MB_TO_B;
                                    int totalMb = total / (int) MB_TO_B;
                                    String progress = activity.getString(StringRes.file_upload_format,
                                            totalMb, sizeMb);
                                    LoadingDialogUtil.updateText(activity, progress);
                                }

                                @Override
                                public void onSuccess(UploadResult result) {
                                    // The uploaded URL goes to the page in the "uri" field, and
                                    // the loading dialog is closed.
                                    setUploadedVideo(result.getUrl());
                                    LoadingDialogUtil.dismiss(activity);
                                }
                            });
                        }
                    }
                }


            } else if (null != mUploadVideoCallBack) {
                mUploadVideoCallBack.onFailure(null);
            }
        }
    }

    // lets the page handle the back key when it registered a back callback
    public boolean onBackPressed() {
        // The page takes over back only when it has both enabled page back and registered a back
        // callback; returning true tells the caller the back press was consumed.
        if (mBridge.pageBackEnabled && mBridge.onBackCallback != null) {
            JsonResult json = new JsonResult();
            mBridge.onBackCallback.onSuccess(json);
            return true;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Reports only for this view's own Activity: type 0 if onTrimMemory marked the app as
        // backgrounded, 1 otherwise.
        if (getContext() == activity) {
            if (mBridge.onResumeCallback != null) {
                JsonResult json = new JsonResult();
                json.put("type", isInBackground ? 0 : 1); // 0: back from the background, 1: back from another page
                mBridge.onResumeCallback.onSuccess(json);
            }
        }

        // Cleared on any activity's resume, so the background mark lasts until the app shows a
        // screen again.
        isInBackground = false;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (getContext() == activity) {
            // A pause while backgrounded is skipped, because onTrimMemory has already reported it
            // with type 0.
            if (!isInBackground) {
                if (mBridge.onPauseCallback != null) {
                    JsonResult json = new JsonResult();
                    json.put("type", 1); // 1: left for another page of the app
                    mBridge.onPauseCallback.onSuccess(json);
                }
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onTrimMemory(int level) {
        // TRIM_MEMORY_UI_HIDDEN means the app's UI is no longer visible; the flag makes the next
        // resume report type 0.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            if (mBridge.onPauseCallback != null) {
                JsonResult json = new JsonResult();
                json.put("type", 0); // 0: the app went to the background
                mBridge.onPauseCallback.onSuccess(json);
            }

            isInBackground = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }

    /**
     * Detaches from the parent, stops loading, turns off JavaScript, clears history, loads
     * about:blank, removes children and then destroys, so the view cannot be used afterwards.
     */
    public void clear() {
        ViewParent p = getParent();
        if (p != null) {
            ((ViewGroup) p).removeView(this);
        }

        stopLoading();
        getSettings().setJavaScriptEnabled(false);
        clearHistory();
        reset();
        removeAllViews();

        destroy();
    }

    public void reset() {
        loadUrl("about:blank");
    }

    /**
     * Sets both the universal and the file-only access flag to the same value.
     */
    public void setAllowFileAccessFromFileURLs(boolean allow) {
        WebSettings webSettings = getSettings();
        webSettings.setAllowUniversalAccessFromFileURLs(allow);
        webSettings.setAllowFileAccessFromFileURLs(allow);
    }

    /**
     * Registration happens on attach and is undone on detach, so messages and lifecycle events
     * reach only a view that is in a window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MessageDispatcher.register(this, this);
        registerHomeListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        MessageDispatcher.unregister(this);
        unRegisterHomeListener();
    }

    private void registerHomeListener() {
        BaseApp.getApplication().registerComponentCallbacks(this);
        BaseApp.getApplication().registerActivityLifecycleCallbacks(this);
    }

    /**
     * Public, so a host can also stop lifecycle callbacks before the view is detached.
     */
    public void unRegisterHomeListener() {
        BaseApp.getApplication().unregisterComponentCallbacks(this);
        BaseApp.getApplication().unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public boolean canGoBack() {
        // Returns false when the page has disabled back, even if there is history.
        return mBridge.pageBackEnabled && super.canGoBack();
    }

    /**
     * When the page supplies its own share data, this asks the page to send it through
     * shareRendaVel and returns false so the caller skips its own share; otherwise it returns
     * true.
     */
    public boolean canShare() {
        if (hasJsSetShare()) {
            mBridge.callJs("rendavel.shareRendaVel(JSON.stringify(document.shareObject))");
            return false;
        } else {
            return true;
        }
    }

    public WebViewUtils getWebBridge() {
        return mBridge;
    }

    public boolean hasJsSetShare() {
        return mHasJsSetShare;
    }

    public void setJsShare(boolean mHasJsSetShare) {
        this.mHasJsSetShare = mHasJsSetShare;
    }

    @Override
    public void shareWithConfig(JsonResult request, WebViewUtils.WebShareCallback callback, ShareChannel defaultChannel) {
        String title = request.optString(TITLE, "");
        if (title.length() == 0) {
            title = getTitle();
        }

        String url = request.optString(URL, "");
        if (url.length() == 0) {
            url = getUrl();
        }

        String desp = request.optString(DESCRIPTION, "");
        if (desp.length() == 0) {
            desp = title;
        }
        String imgUrl = request.optString(IMAGE_URL, "");
        String smallImage = request.optString(AVATAR, "");

        if (smallImage.length() == 0 && imgUrl.length() > 0) {
            smallImage = imgUrl;
        }

        if (imgUrl.length() == 0 && smallImage.length() > 0) {
            imgUrl = smallImage;
        }
        //action
        String schemeUrl = request.optString("action", "");
        int business = request.optInt("show_type", ChatMessage.ShowType.kLargeCard.getValue());
        String pageName = request.optString("route", "");

        int mediaType = request.optInt(MEDIA_TYPE, 0);
        ShareDialog.ShareDialogListener shareType = ShareDialog.ShareDialogListener.kWebPage;
        if (mediaType == 1) {
            shareType = ShareDialog.ShareDialogListener.kImage;
        }
        boolean showShareIcon = request.optBoolean("rendavel_share_enable", true);
        WXMiniProgramObject miniProgramObject = MiniProgramHelper.Companion.createObject(request);
        String shareMiniProgramImage = request.getString("miniprogram_image");
        if (mOnJsShare != null) {
            WebViewShareParams params = new WebViewShareParams(title, desp, smallImage,
                    defaultChannel, imgUrl, url, schemeUrl,
                    pageName, business, showShareIcon);
            mOnJsShare.onShare(params, null, miniProgramObject, shareMiniProgramImage, callback, shareType);
        }
    }

    @Override
    public void setupNavigationBar(boolean set) {
        // The page decides here directly whether it supplies its own share data, and the host is
        // notified in the same way as in configShareData.
        this.mHasJsSetShare = set;

        if (null != mOnJsShare) {
            mOnJsShare.onJsShareConfigured();
        }
    }

    @Override
    public void setFullScreen(int fullScreen) {
        if (null == onNavBarAction) {
            return;
        }

        // 1 shows and 2 hides the navigation bar, 3 switches to immersive mode; other values are
        // ignored.
        switch (fullScreen) {
            case 1:
            case 2:
                onNavBarAction.setNavBarVisible(fullScreen == 1);
                break;
            case 3://immersive mode
                onNavBarAction.setImmersiveMode();
                break;
            default:
                break;
        }
    }

    @Override
    public void orientationSetting(String orientation) {

    }

    @Override
    public void setCloseButtonVisibility(int closeButtonVisibility) {
        if (null == onNavBarAction) {
            return;
        }
        // The close button is shown only for the value 2; any other value hides it.
        onNavBarAction.setNavBarCloseButtonVisible(closeButtonVisibility == 2);

    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView webView, int progress) {
            super.onProgressChanged(webView, progress);
            // Progress is forwarded only when the event comes from a RendaVelWebView.
            if (webView instanceof RendaVelWebView) {
                if (null != mWebpageLoading) {
                    mWebpageLoading.onProgressChanged(progress);
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
            if (null != mWebpageLoading) {
                mWebpageLoading.onReceivedTitle(title);
            }
        }

        /**
         * The shorter overloads fill missing arguments with empty strings and go to the
         * three-argument version.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "", "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooser(uploadMsg, acceptType, "");
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;

            if (capture != null && capture.toLowerCase().contains("camera")) {
                showPhotoSelectDialog();
                return;
            }

            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            if (TextUtils.isEmpty(acceptType)) {
                i.setType("*/*");
            } else {
                i.setType(acceptType);
            }
            ((Activity) getContext()).startActivityForResult(Intent.createChooser(i, getContext().getString(StringRes.file_chooser)),
                    REQUEST_CODE_CHOOSE_FILE);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {

            mUploadCallbackAboveFive = filePathCallback;

            if (fileChooserParams.isCaptureEnabled()) {
                showPhotoSelectDialog();
                return true;
            }

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (fileChooserParams.getAcceptTypes() == null ||
                    fileChooserParams.getAcceptTypes().length == 0 ||
                    TextUtils.isEmpty(fileChooserParams.getAcceptTypes()[0])) {
                intent.setType(IMAGE_TYPE_ALL);
            } else {
                intent.setType(fileChooserParams.getAcceptTypes()[0]);
            }

            Activity activity = (Activity) getContext();
            activity.startActivityForResult(Intent
                            .createChooser(intent, getContext().getString(StringRes.file_chooser)),
                    REQUEST_CODE_CHOOSE_FILE);
            return true;
        }

    }

    /**
     * Offers camera or gallery; the gallery pick reuses REQUEST_CODE_CHOOSE_FILE, so it returns
     * through the file branch of onActivityResult. Any other choice answers the array callback
     * with null.
     */
    private void showPhotoSelectDialog() {
        if (getContext() == null) {
            return;
        }

        List<RendaVelSelectSheet.SheetItem> sheetItems = new ArrayList<>();
        final Activity activity = (Activity) getContext();
        sheetItems.add(new RendaVelSelectSheet.SheetItem(TAKE_PHOTO, activity
                .getString(StringRes.im_camera)));

        sheetItems.add(new RendaVelSelectSheet.SheetItem(SELECT_PIC, activity
                .getString(StringRes.im_photo)));

        RendaVelSelectSheet.show(activity, "",
                sheetItems, which -> {
                    if (TAKE_PHOTO == which) {
                        takePhoto(activity);
                    } else if (SELECT_PIC == which) {
                        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                        i.addCategory(Intent.CATEGORY_OPENABLE);
                        i.setType("image/*");
                        ((Activity) getContext()).startActivityForResult(
                                Intent.createChooser(i, getContext().getString(StringRes.file_chooser)),
                                REQUEST_CODE_CHOOSE_FILE);
                    } else {
                        if (mUploadCallbackAboveFive != null) {
                            mUploadCallbackAboveFive.onReceiveValue(null);
                        }
                    }
                });
    }

    /**
     * Runs only once the camera permission is granted. It clears takePhotoPath so each capture
     * gets a new file, and from Android N on shares that file through a FileProvider named after
     * the package name instead of a file URI.
     */
    private void takePhoto(final Activity activity) {
        PermissionRequester.Companion.request(activity, Manifest.permission.CAMERA,
                arg -> {
                    if (arg) {
                        takePhotoPath = null;
                        String path = takePhotoPath();
                        if (path == null) {
                            return null;
                        }
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        Uri uri;
                        File photoFile = new File(path);
                        if (AndroidVersion.isAtLeast(Build.VERSION_CODES.N)) {
                            uri = FileProvider
                                    .getUriForFile(getContext(), BaseApp.getApplication().getPackageName(),
                                            photoFile);
                        } else {
                            uri = Uri.fromFile(photoFile);
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        activity.startActivityForResult(intent,
                                REQUEST_CODE_TAKE_PHOTO);
                    }
                    return null;
                }, null);
    }


    /**
     * Builds the path once and reuses it until cleared, e.g. camera dir "/c" and time 12345 give
     * "/c/12345.jpg". With no camera directory it shows a toast and returns null, leaving the
     * field null.
     */
    private String takePhotoPath() {
        if (takePhotoPath == null) {
            String storage = PathManager.getInstance().getCameraDir();
            if (storage == null) {
                ToastUtil.showResource(StringRes.permission_storage_take_photo);
                return null;
            }
            takePhotoPath = storage + "/" + System.currentTimeMillis() + IMAGE_TYPE_JPG;
        }
        return takePhotoPath;
    }

    /**
     * Sends the uploaded URL to the page as {"uri": url}, but only while the video callback is
     * still set.
     */
    private void setUploadedVideo(@NonNull String url) {
        if (mUploadVideoCallBack != null) {
            JsonResult result = new JsonResult();
            result.put("uri", url);
            mUploadVideoCallBack.onSuccess(result);
        }
    }


    /**
     * Set by onTrimMemory when the UI is hidden and cleared on the next resume; it separates going
     * to the background (type 0) from switching pages (type 1).
     */
    private boolean isInBackground;

    /**
     * Called on every page start. It also turns page back on again, so a new page starts with
     * normal back navigation.
     */
    private void resetCallbacks() {
        mBridge.onPauseCallback = null;
        mBridge.onResumeCallback = null;
        mBridge.onBackCallback = null;
        mUploadVideoCallBack = null;
        mBridge.onCloseCallback = null;
        mBridge.pageBackEnabled = true;
    }

    private void registerMediaPlayerHandler() {
        // An existing register is reused; destroy sets it back to null.
        if (mMediaPlayerRegister == null) {
            mMediaPlayerRegister = new MediaPlayerRegister();
        }
        mMediaPlayerRegister.register(getContext(), mBridge);
    }

    private void unregisterMediaPlayerHandler() {
        if (mMediaPlayerRegister != null) {
            mMediaPlayerRegister.unregister();
            mMediaPlayerRegister = null;
        }
    }

    /**
     * IMAGE_TYPE_JPG is the file suffix for camera captures; IMAGE_TYPE_ALL is the chooser's MIME
     * type when the page gives none.
     */
    private static final String IMAGE_TYPE_JPG = ".jpg";
    private static final String IMAGE_TYPE_ALL = "*/*";
}

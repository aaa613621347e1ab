/*
 * Hosts web pages in a WebView subclass and exposes native features to page script through a
 * bridge, where each handler is registered under a module and method name and answers through a
 * Callback. The constructor configures settings and clients first, then registers every handler,
 * opens two audio sessions and lets an optional routed service add more. Lifecycle, push messages
 * and app foreground or background changes are forwarded to callbacks the page stored on the
 * bridge. File choosing (camera or picker) and a video pick-and-upload flow are keyed by request
 * codes and finished in onActivityResult. clear() and destroy() both go through release(), which
 * tears down observers, loading, callbacks, downloads, sessions and child views before destroying
 * the engine.
 */
package com.obvalia.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import cn.cydevex.ui.widget.XCEditSheet;
import cn.cydevex.ui.widget.XCProgressHUD;
import cn.weldalor.push.distribute.PushMessageHandler;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.zxing.Result;
import com.rendavel.web.IWebBridge;
import com.rendavel.web.RendavelWebView;
import com.rendavel.web.WebBridge;
import com.rendavel.web.bridge.Error;
import com.rendavel.web.callback.Callback;
import com.rendavel.web.callback.Handler;
import com.rendavel.web.callback.NavigationCallback;
import com.rendavel.web.callback.NavigationCustomCallback;
import com.rendavel.web.callback.OnNaClickListener;
import com.rendavel.web.callback.OnShareReturnListener;
import com.rendavel.web.callback.OnWebPageLoadListener;
import com.rendavel.web.callback.PayListener;
import com.rendavel.web.callback.SocialCallback;
import com.rendavel.web.callback.WebHttpInterceptor;
import com.rendavel.web.resource.ResourceManager;
import com.rendavel.web.webkit.HitTestResult;
import com.rendavel.web.webkit.ValueCallback;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.obvalia.account.Account;
import com.obvalia.account.AccountImpl;
import com.obvalia.baselogic.MainTabController;
import com.obvalia.baselogic.PackageDownload;
import com.obvalia.baselogic.base.AccountHelper;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.calendar.CalendarUtil;
import com.obvalia.baselogic.device.UpLoadDeviceInfoManager;
import com.obvalia.baselogic.popup.dialog.ParentCheckDlg;
import com.obvalia.baselogic.share.RendaVelCard;
import com.obvalia.baselogic.share.SocialType;
import com.obvalia.baselogic.share.SystemShareHelper;
import com.obvalia.baselogic.share.ViewModuleShare;
import com.obvalia.baselogic.social.WeiXinHelper;
import com.obvalia.baselogic.utils.LocalPictureSelectUtils;
import com.obvalia.baselogic.utils.PrivacyHelper;
import com.obvalia.baselogic.utils.permission.PermissionUtil;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.log.Param;
import com.obvalia.log.lifecycle.AppLifeMgr;
import com.obvalia.network.largefileupload.UploadResult;
import com.obvalia.network.largefileupload.UploadTask;
import com.obvalia.network.largefileupload.Uploader;
import com.obvalia.talk.baseservice.file.RendavelLargeFileUploader;
import com.obvalia.talk.baseservice.picture.Picture;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.talk.baseservice.query.ServerUrlUtil;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.service.ClassGiftWeeklyDialogService;
import com.obvalia.talk.baseservice.service.ClassRoomProgressDialogService;
import com.obvalia.talk.baseservice.service.RendaVelWebViewService;
import com.obvalia.talk.baseservice.service.StudyDiaryShareService;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.talk.baseui.utils.BackgroundObserver;
import com.obvalia.talk.baseui.utils.voice.VoiceRecordBackground;
import com.obvalia.talk.baseui.utils.zxing.ZxingUtil;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.AppInstanceHelper;
import com.obvalia.utils.LogEx;
import com.obvalia.utils.UiUtil;
import com.obvalia.utils.Util;
import com.obvalia.utils.file.MediaFiles;
import com.obvalia.utils.storage.AppCacheDirectories;
import com.obvalia.utils.storage.AppKeyValueStore;
import com.obvalia.utils.storage.AppStoragePaths;
import com.obvalia.web.ai.recorder.AiAudioRegister;
import com.obvalia.web.ai.speaker.AiStreamRegister;
import com.obvalia.web.callbacks.OnJsShareListener;
import com.obvalia.web.callbacks.OnNavBarAction;
import com.obvalia.web.callbacks.OnPageFinished;
import com.obvalia.web.component.FileChooserRequestOwner;
import com.obvalia.web.component.WebActivityOwner;
import com.obvalia.web.utils.PdfDocumentUtil;
import com.obvalia.web.utils.UrlUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own long-click listener, push message handler, background listener and the
 * bridge's navigation and social callback target, so the constructor and onAttachedToWindow hand
 * `this` to each of those registries.
 */
public class RendaVelWebView extends RendavelWebView
        implements View.OnLongClickListener, PushMessageHandler.MessageHandler2,
        BackgroundObserver.Listener, NavigationCallback, SocialCallback, NavigationCustomCallback {

    /**
     * Keys used when reading or writing bridge Params; the ones without private are also visible
     * to other classes in this package.
     */
    static final String CALLBACK = "callback";
    static final String METHOD = "method";
    static final String URL = "url";
    private static final String SOCIAL = "social";
    private static final String DIALOG = "dialog";
    private static final String COURSEREPORT = "courseReport";
    private static final String ALERT = "alert";
    private static final String WEI_XIN = "weixin";
    private static final String TITLE = "title";
    static final String DESCRIPTION = "description";
    private static final String IMAGE_URL = "image_url";
    private static final String AVATAR = "avatar";
    private static final String MEDIA_TYPE = "media_type";

    private static final String SCHEME = "scheme";

    /**
     * Module name and Param keys for the localdata handlers; the TYPE value picks which typed
     * store method save and read use.
     */
    private static final String MODULE_LOCAL_DATA = "localdata";
    private static final String LOCAL_DATA_KEY = "key";
    private static final String TYPE = "type";
    private static final String VALUE = "value";
    private static final String TYPE_INT = "int";
    private static final String TYPE_BOOL = "boolean";
    private static final String TYPE_STRING = "string";

    private static final String MODULE_NAME_CORE = "core";
    /**
     * Module name for the appenv and info handlers; packageDownload registers under the same
     * literal.
     */
    private static final String CORE = "core";
    private static final String NAME = "name";

    private static final String MODULE_NAME_ENV = "env";
    private static final String STR_INSTALLED = "installed";
    private static final String STR_APP = "app";

    private static final String PARAMS = "params";

    static final String ERROR_CODE = "errorCode";
    static final String RECEIVED_ERROR = "onReceivedError";

    private static final String CHANNEL = "channel";
    private static final String VIDEO = "video";
    /**
     * Request code for the video picker started by video.upload. onActivityResult tests the file
     * chooser's current code first, so this branch only runs when the chooser does not own the
     * same number.
     */
    static final int REQUEST_CODE_SELECT_VIDEO = 1002;

    /**
     * TAKE_PHOTO and SELECT_PIC are item ids in the photo source sheet.
     */
    private static final int TAKE_PHOTO = 1;
    private static final int SELECT_PIC = 2;
    /**
     * Record which intent was launched for the current chooser request; onActivityResult only
     * trusts the value when fileChooserActionRequestCode matches the result's code.
     */
    private static final int FILE_CHOOSER_ACTION_NONE = 0;
    private static final int FILE_CHOOSER_ACTION_PICKER = 1;
    private static final int FILE_CHOOSER_ACTION_CAMERA = 2;
    private static final String IMAGE_TYPE_JPG = ".jpg";
    private static final String OPEN = "open";
    private static final String OPEN_PARENT_CHECK= "open_parent_check";
    private static final String STR_TOKEN = "token";
    private static final String STR_CODE = "code";
    private static final String MODULE_NAME_ACCOUNT = "account";
    /**
     * Bytes per megabyte, used with integer division, so 5,242,880 bytes shows as 5 and 1,500,000
     * bytes as 1.
     */
    private static final long MB_TO_B = 1024L * 1024L;

    /**
     * Name under which RendaVelJavaScriptInterface is exposed to page script in configWebView.
     */
    static final String JS_INTERFACE_NAME = "rendavel";
    private OnNavBarAction onNavBarAction;
    /**
     * Set by setupNavigationBar and setJsShare; canShare reads it to decide whether sharing is
     * delegated back to the page.
     */
    private boolean mHasJsSetShare = false;
    /**
     * Turned on at the end of configWebView and off by disableLongClick; onLongClick returns false
     * immediately while it is false.
     */
    private boolean supportLongClick;
    /**
     * Created once in the constructor with the host activity and shared by every business.buy
     * call.
     */
    private final PayHelper payHelper;
    OnJsShareListener mOnJsShare;
    OnWebPageLoadListener mWebpageLoading;
    OnPageFinished mOnPageFinished;

    /**
     * Callback of the most recent video.upload call; a newer call overwrites it, so only the
     * latest page request receives the upload result or error.
     */
    private Callback mUploadVideoCallBack;
    /**
     * Kept so cancelVideoUpload can stop an upload that is still running when the view is
     * released.
     */
    private UploadTask mVideoUploadTask;
    /**
     * clear() and destroy() both reach release(), which hands its ordered teardown steps to this
     * gate.
     */
    private final WebViewReleaseGate releaseGate = new WebViewReleaseGate();
    /**
     * Holds the page's pending file chooser callback keyed by a request code; code here checks
     * isCurrent before acting, so results or clicks for a code that is no longer current are
     * ignored.
     */
    private final FileChooserRequestOwner<Uri[]> fileChooserRequestOwner =
            new FileChooserRequestOwner<>();
    /**
     * Tokens of downloads still running. It is a synchronized set because download callbacks
     * remove entries while cancelResourceDownloads copies and clears it; iterating it must hold
     * the set's lock, as that copy does.
     */
    private final Set<ResourceManager.RequestToken> resourceDownloadTokens =
            Collections.synchronizedSet(new HashSet<ResourceManager.RequestToken>());
    /**
     * Paired with fileChooserActionRequestCode; -1 means no launch is recorded.
     */
    private int fileChooserAction = FILE_CHOOSER_ACTION_NONE;
    private int fileChooserActionRequestCode = -1;
    /**
     * Session ids returned by the AI recorder and stream registers; releaseAudioSessions releases
     * them and sets both back to -1.
     */
    private long audioRecorderSessionId = -1L;
    private long audioStreamSessionId = -1L;
    /**
     * Field initializers run after the super constructor and before the constructor body, so the
     * bridge already exists when configWebView and the register methods use it.
     */
    IWebBridge mBridge = new WebBridge(this, UrlUtil.INSTANCE.getWebBridgeHost());
    /**
     * Target file of a camera capture in progress; discardFileChooserLaunchState deletes it when
     * the request ends without a successful result.
     */
    @Nullable
    private String pendingCameraPath;
    /**
     * Content or file URI of pendingCameraPath, handed to the camera and returned to the page on
     * success.
     */
    @Nullable
    private Uri pendingCameraUri;

    /**
     * Both shorter constructors delegate to the three-argument one, so every construction path
     * runs the same setup.
     */
    public RendaVelWebView(Context context) {
        this(context, null);
    }

    public RendaVelWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Delegates with a fresh map so the app headers are added even when the caller passes none.
     */
    @Override
    public void loadUrl(String url) {
        loadUrl(url, new HashMap<String, String>());
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // A null map is replaced; a non-null map from the caller is written into directly, so the
        // caller sees the two added headers afterwards.
        if (additionalHttpHeaders == null) {
            additionalHttpHeaders = new HashMap<>();
        }
        // The app type is formatted as a plain decimal string, so type 3 is sent as "3".
        additionalHttpHeaders.put("h-src", String.format(Locale.getDefault(), "%d", AppInstanceHelper.getAppHelper().getAppType()));
        additionalHttpHeaders.put("app-ver", Util.getVersionName(getContext()));
        super.loadUrl(url, additionalHttpHeaders);
    }

    /**
     * Order matters: configWebView sets the cache dir, clients and JS interface before any handler
     * exists; the bridge callbacks and pay helper are wired next; then handlers are registered,
     * audio sessions opened, and finally an optional routed service adds its own handlers.
     */
    public RendaVelWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configWebView();
        mBridge.setNavigationCallback(this);
        mBridge.setSocialCallback(this);
        mBridge.setNavigationCustomCallback(this);
        // The host activity is resolved once here and kept by PayHelper for every later payment.
        Activity hostActivity = WebActivityOwner.from(this);
        payHelper = new PayHelper(hostActivity);
        mBridge.setPayHelper(-1, R.string.webview_permission_require, payHelper);
        mBridge.setPermissionTip(R.string.webview_permission_require);
        registerNavigationHandlers();
        // Device info is handed to the bridge only when the privacy policy does not still need to
        // be shown.
        if (!PrivacyHelper.shouldShowPrivacyPolicy()) {
            mBridge.setDeviceInfo(UpLoadDeviceInfoManager.getDeviceInfo(context));
        }

        registerVideoHandler();
        registerSchemaHandler();
        registerDialogHandlers();
        registerCoreHandlers();
        registerWeChatShare();
        registerSystemShare();
        registerLocalDataHandler();
        registerDownloadResource();
        registerCalendarHandlers();
        registerPermissionHandlers();
        registerWeiXinBridge();
        reginterMainTabBridge();
        reginterPackageDownloadBridge();
        registerBusinessBuyHandler();
        registerAccountHandler();
        // Both AI registers get the same lifecycle owner and return session ids that
        // releaseAudioSessions later releases.
        LifecycleOwner hookLifecycleOwner = HttpTaskBuilder.getLifecycleOwner(context);
        audioRecorderSessionId = AiAudioRegister.INSTANCE.registerAudioHandler(context, mBridge, hookLifecycleOwner);
        audioStreamSessionId = AiStreamRegister.INSTANCE.registerStreamHandler(context, mBridge, hookLifecycleOwner);

        // ARouter returns null when nothing is registered at this path; then the extra bridge and
        // progress-download handlers are simply not added.
        RendaVelWebViewService service = (RendaVelWebViewService)
                ARouter.getInstance().build("/classroom/service/web").navigation();
        if (service != null) {
            service.registerBridge(mBridge);
            service.registerDownloadResourceWithProgress(mBridge);
        }
    }

    /**
     * Registers the account module: logout, updatePhone (binds a phone and returns the new token)
     * and userInfo (returns the serialized account).
     */
    private void registerAccountHandler() {
        mBridge.registerHandler(MODULE_NAME_ACCOUNT, "logout", (param, callback) -> {
            // Logs out without answering the callback; returning true tells the bridge the method
            // was handled.
            AccountHelper.INSTANCE.getAccount().logout();
            return true;
        });
        mBridge.registerHandler(MODULE_NAME_ACCOUNT, "updatePhone", (param, callback) -> {
            String phone = param.getString("phone");
            String area = param.getString("area");
            String code = param.getString("code");
            String pw = param.getString("pw");
            ((Account) AppInstanceHelper.getAccount()).getAccountTask().bindPhone(area, phone, pw, code, (isSuc, des) -> {
                if (isSuc) {
                    Param p = new Param();
                    // The token is read after binding succeeds, so the page receives whatever
                    // token the account holds at that moment.
                    p.put(STR_TOKEN, AppInstanceHelper.getAccount().getToken());
                    callback.onSuccess(p);
                } else {
                    // Failure is reported with error type 2 and the description the account task
                    // supplied.
                    callback.onError(new Error(MODULE_NAME_ACCOUNT, des, 2));
                }
            });
            return true;
        });
        mBridge.registerHandler(MODULE_NAME_ACCOUNT, "userInfo", (param, callback) -> {
            Account account = ((Account) AppInstanceHelper.getAccount());
            if (account == null) {
                return true;
            }
            try {
                // The account's serialized string is parsed back into a JSONObject so
                // Param.fromJson can carry each field to the page.
                JSONObject json = new JSONObject(account.serialize());
                callback.onSuccess(Param.fromJson(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        });
    }

    /**
     * Registers business.buy, which reads payment fields from the page and starts a payment
     * through the shared PayHelper.
     */
    private void registerBusinessBuyHandler() {
        mBridge.registerHandler("business", "buy", (param, callback) -> {
            // Returns false, without a reply, when there is nothing to pay with.
            if (param == null || param.toMap().isEmpty() || payHelper == null) {
                return false;
            }
            int payWay = param.getInt("paymethod");
            int channel = param.getInt(CHANNEL);
            int payType = param.getInt("paytype");
            int amount = param.getInt("amount");
            String payContent = param.getString("paycontext");
            // The order number passed to pay is always empty in this handler.
            String orderNo = "";
            String currency = param.optString("currency", "");
            String foreignCurrencyAmount = param.optString("foreign_currency_amount", "");
            // The listener is stored on the shared PayHelper, so each buy call replaces the
            // listener of any earlier call that has not finished.
            payHelper.setPayListener(new PayListener() {
                @Override
                public void onPayFail(boolean systemError, String message) {
                    if (null != callback) {
                        // A system error maps to error type 2, anything else to 1; for example
                        // onPayFail(false, msg) yields type 1.
                        int errorType = systemError ? 2 : 1;
                        callback.onError(new Error("business", message, errorType));
                    } else {
                        // With no callback to report to, the failure message is shown as a long
                        // toast.
                        RendavelToastUtils.INSTANCE.showLENGTH_LONG(message);
                    }
                }

                @Override
                public void onPaySucc() {
                    if (null != callback) {
                        callback.onSuccess(null);
                    }
                }
            });
            payHelper.pay(payWay, channel, payType, amount, payContent, orderNo, currency, foreignCurrencyAmount);
            return true;
        });
    }

    /**
     * Registers navigator.open, which routes a URL through RouterConstants and falls back to a
     * second URL when routing fails.
     */
    private void registerNavigationHandlers() {
        mBridge.registerHandler("navigator", OPEN, (param, callback) -> {
            Activity activity = UiUtil.findActivity(RendaVelWebView.this);
            if (null == activity) {
                return false;
            }
            String url = param.optString(URL, "");
            String fallback = param.getString("fallback");
            // The callback travels inside the Param, and url and fallback are blanked, so the
            // routed target receives them only through openUrl's arguments.
            param.put(CALLBACK, callback);
            param.put(URL, "");
            param.put("fallback", "");
            RouterConstants routerConstants = RouterConstants.INSTANCE;
            boolean result = routerConstants.openUrl(activity, url, param).getResult();
            // The fallback is opened with an empty Param and its outcome is ignored; the handler
            // still returns the first route's result.
            if (!result && fallback != null) {
                routerConstants.openUrl(activity, fallback, new Param());
            }
            return result;
        });
    }

    /**
     * Registers calendar.write, which inserts a calendar event from page values and reports
     * whether the insert succeeded.
     */
    private void registerCalendarHandlers() {
        mBridge.registerHandler("calendar", "write", (param, callback) -> {
            Activity activity = getActivityOwner();
            if (null == activity) {
                return false;
            }
            // The page sends seconds and CalendarUtil expects milliseconds, so a start of 90
            // becomes 90000.
            long start = param.getLong("start") * 1000;
            long end = param.getLong("end") * 1000;
            CalendarUtil.INSTANCE.insert(activity,
                    param.getString(TITLE), param.getString("note"), param.getString("location"),
                    start, end, param.getInt("repeat"),
                    param.getInt("times"), param.getInt("alert"), b -> {
                        // The result is sent as isSuc 1 or 0; the lambda returns null because the
                        // Kotlin callback expects a value.
                        Param para = new Param();
                        para.put("isSuc", b ? 1 : 0);
                        callback.onSuccess(para);
                        return null;
                    });
            return true;
        });
    }

    /**
     * Runs from the constructor before any handler is registered, since the handlers rely on the
     * cache dir, clients, JS interface and voice recorder set here.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configWebView() {
        // The cache directory is created when missing; the path is passed to the bridge even when
        // it is null.
        String path = AppCacheDirectories.webViewCacheDir();
        if (path != null) {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        mBridge.setCacheDir(path);
        getSettings().setBlockNetworkImage(false);
        // Compatibility mode lets some insecure content load inside secure pages, following the
        // platform's rules for that mode.
        getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Allows media to start without a user gesture, so pages can autoplay audio or video.
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        // Each client receives this view so it can reach back into its bridge and fields.
        setWebViewClient(new MyWebViewClient(this, getContext()));
        setDownloadListener(new MyWebViewDownLoadListener(getContext(), this));
        setWebChromeClient(new MyWebChromeClient(this));
        setOnLongClickListener(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        addJavascriptInterface(new RendaVelJavaScriptInterface(this, this), JS_INTERFACE_NAME);
        mBridge.setVoiceRecorder(new VoiceRecordBackground(getContext()));
        mBridge.getVoiceRecorder().enableMaxRecordMills(true);
        // Caps a recording at 1000 × 60 × 3 = 180000 ms, three minutes.
        mBridge.getVoiceRecorder().setMaxRecordMills(1000 * 60 * 3);
        supportLongClick = true;
    }

    /**
     * Registers env.checkAppInstall, core.appenv and core.info.
     */
    private void registerCoreHandlers() {
        mBridge.registerHandler(MODULE_NAME_ENV, "checkAppInstall", (param, callback) -> {
            // Without a top activity the check is not performed and the handler returns false.
            Activity activity = AppLifeMgr.getInstance().getTopActivity();
            if (null == activity) {
                return false;
            }
            Param para = new Param();
            // Only the WeiXin app is actually checked; any other app name is reported as not
            // installed.
            if (param.getString(STR_APP).equals(WEI_XIN)) {
                boolean installed = WeiXinHelper.isWeiXinInstalled(getContext());
                para.put(STR_INSTALLED, installed);
            } else {
                para.put(STR_INSTALLED, false);
            }
            callback.onSuccess(para);
            return true;
        });
        mBridge.registerHandler(CORE, "appenv", (param, callback) -> {
            Param para = new Param();
            ServerUrlUtil util = ServerUrlUtil.INSTANCE;
            String env = "unknown";
            // The test environment is checked first; when neither test nor product matches,
            // "unknown" is sent.
            if (util.isTestEvn()) {
                env = "test";
            } else if (util.isProductEnv()) {
                env = "product";
            }
            para.put("env", env);
            callback.onSuccess(para);
            return true;
        });
        mBridge.registerHandler(CORE, "info", (param, callback) -> {
            JSONObject jsonObject = new JSONObject();
            IWebBridge.appendBaseInfo(jsonObject);
            try {
                // Lists the handler keys registered at call time, so handlers added later by the
                // routed service are included.
                jsonObject.put("methods", Arrays.asList(mBridge.getHandlers().keySet().toArray()));
                jsonObject.put("guest", AccountImpl.getImpl().isGuest());
                jsonObject.put("name", AccountImpl.getImpl().getName());
                jsonObject.put("avatar", AccountImpl.getImpl().getAvatar());
            } catch (JSONException e) {
                // A JSON error aborts the call with an unchecked exception instead of replying to
                // the page.
                throw new RuntimeException();
            }
            callback.onSuccess(Param.fromJson(jsonObject));
            return true;
        });
    }

    /**
     * Registers the dialog handlers (parent check, weekly gift, lift rate) and the course report
     * alert.
     */
    private void registerDialogHandlers() {
        mBridge.registerHandler(DIALOG, "parent", (param, callback) -> {
            // The stored flag defaults to true when unset; when it is false the check is skipped
            // and the page succeeds at once.
            if (AppKeyValueStore.getBoolean(OPEN_PARENT_CHECK, true)) {
                Activity activity = getActivityOwner();
                if (null == activity) {
                    callback.onError(new Error("dialog", "页面已关闭", 2));
                    return false;
                }
                new ParentCheckDlg().show(activity, false, s -> {
                    // A dialog result of 0 counts as passed; any other value is sent to the page
                    // as an error of type 2.
                    if (0 == s) {
                        callback.onSuccess(null);
                    } else {
                        callback.onError(new Error("dialog", "家长验证失败", 2));
                    }
                });
            } else {
                callback.onSuccess(null);
            }
            return true;
        });
        mBridge.registerHandler(DIALOG, "classGiftWeekly", (param, callback) -> {
            // When no service is found nothing is shown and the handler still returns true.
            ClassGiftWeeklyDialogService service = (ClassGiftWeeklyDialogService) ARouter.getInstance()
                    .build("/advertise/service/class/gift/weekly").navigation();
            if (null != service) {
                Activity activity = getActivityOwner();
                if (null == activity) {
                    callback.onError(new Error(DIALOG, "页面已关闭", 2));
                    return false;
                }
                try {
                    // The PARAMS value must be a JSON object string; a parse failure is sent back
                    // as an error of type 2.
                    JSONObject jsonObject = new JSONObject(param.getString(PARAMS));
                    service.showDialog(activity, jsonObject, (v) -> {
                        if (null != callback) {
                            callback.onSuccess(v);
                        }
                        return null;
                    });
                } catch (JSONException e) {
                    callback.onError(new Error(DIALOG, "数据解析异常", 2));
                }
            }
            return true;
        });
        mBridge.registerHandler(DIALOG, "liftrate", (param, callback) -> {
            // A null param is accepted silently with true.
            if (null == param) {
                return true;
            }
            try {
                JSONObject jsonObject = new JSONObject(param.getString(PARAMS));
                // The manager's return value becomes the handler's result, and it receives this
                // view and the callback to answer the page itself.
                return FinishClassProgressManager.INSTANCE.getServiceForView(jsonObject, this, callback);
            } catch (JSONException e) {
                callback.onError(new Error(DIALOG, "完课弹框数据解析异常", 2));
            }
            return true;
        });

        // Registers courseReport.alert, which shows a report share dialog from a JSON string under
        // PARAMS.
        mBridge.registerHandler(COURSEREPORT, ALERT, (param, callback) -> {
            StudyDiaryShareService service = (StudyDiaryShareService) ARouter.getInstance()
                    .build("/junior_afterclass/service/class/report/share").navigation();
            if (null != service) {
                Activity activity = getActivityOwner();
                if (null == activity) {
                    callback.onError(new Error(COURSEREPORT, "页面已关闭", 2));
                    return false;
                }
                try {
                    JSONObject jsonObject = new JSONObject(param.getString(PARAMS));
                    service.show(jsonObject, activity, (v) -> {
                        if (null != callback) {
                            callback.onSuccess(v);
                        }
                        return null;
                    });
                } catch (JSONException e) {
                    callback.onError(new Error(DIALOG, "课程报告数据解析异常", 2));
                }
            }
            return true;
        });
    }

    /**
     * Registers maintab.select, which switches the current tab when the live current activity is a
     * tab controller.
     */
    private void reginterMainTabBridge() {
        mBridge.registerHandler("maintab", "select", (param, callback) -> {
            // A missing idx selects tab 0.
            int idx = param.optInt("idx", 0);
            if (AppLifeMgr.getInstance().isActivityAlive(BaseApp.currentActivity)) {
                Activity activity = BaseApp.currentActivity;
                if (activity instanceof MainTabController) {
                    ((MainTabController) activity).setCurrentItem(idx);
                    callback.onSuccess(null);
                    return true;
                }
            }
            // When the current activity is gone or is not a tab controller, the handler returns
            // true without answering the callback.
            return true;
        });
    }

    /**
     * Registers core.packageDownload; success is reported right after downloadPackage returns.
     */
    private void reginterPackageDownloadBridge() {
        mBridge.registerHandler("core", "packageDownload", (param, callback) -> {
            String packageName = param.getString("packageName");
            PackageDownload.INSTANCE.downloadPackage(getContext(), packageName);
            callback.onSuccess(null);
            return true;
        });
    }

    /**
     * Permission handlers are registered by PermissionRegister, which gets this view.
     */
    private void registerPermissionHandlers() {
        PermissionRegister.registerPermissionHandler(this);
    }

    /**
     * Registers video.upload, which opens a single-video picker; the selection comes back through
     * onActivityResult under REQUEST_CODE_SELECT_VIDEO and is uploaded there.
     */
    private void registerVideoHandler() {
        mBridge.registerHandler(VIDEO, "upload", (param, callback) -> {
            Activity activity = getActivityOwner();
            if (null == activity) {
                callback.onError(new Error(VIDEO, "页面已关闭", 2));
                return false;
            }
            // Stored before the picker starts, so results from onActivityResult and the uploader
            // can reach the page.
            mUploadVideoCallBack = callback;
            LocalPictureSelectUtils utils = LocalPictureSelectUtils.INSTANCE;
            utils.startSelectPicture(activity, new LocalPictureSelectUtils.Builder()
                    .setSelectCount(1)
                    .setIsImage(false)
                    .setRequestCode(REQUEST_CODE_SELECT_VIDEO));
            return true;
        });
    }

    /**
     * Registers scheme.open, which opens a URL in another app through an ACTION_VIEW intent.
     */
    private void registerSchemaHandler() {
        mBridge.registerHandler(SCHEME, OPEN, (param, callback) -> {
            String url = param.getString("url");
            Intent intent = new Intent();
            intent.setData(Uri.parse(url));
            intent.setAction(Intent.ACTION_VIEW);
            // NEW_TASK is needed because the intent is started from the view's context, which need
            // not be an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // When no activity resolves the intent, the page receives an error of type 2 and the
            // handler returns false instead of throwing.
            if (AndroidPlatformUtil.queryIntentActivities(getContext().getPackageManager(), intent).isEmpty()) {
                callback.onError(new Error(SCHEME, "没有安装APP", 2));
                return false;
            } else {
                getContext().startActivity(intent);
                callback.onSuccess(new Param());
            }
            return true;
        });
    }

    /**
     * Registers social.systemshare, which shares the page's "text" value as plain text through the
     * system share sheet.
     */
    private void registerSystemShare() {
        mBridge.registerHandler(SOCIAL, "systemshare", (param, callback) -> {
            Activity activity = getActivityOwner();
            if (null == activity) {
                return false;
            }
            if (null != param) {
                // A missing "text" shares an empty string; a null param shares nothing but still
                // returns true.
                String msg = param.toJson().optString("text", "");
                SystemShareHelper systemShareHelper = new SystemShareHelper.Builder(activity)
                        .setContentType("text/plain")
                        .setTextContent(msg)
                        .build();
                systemShareHelper.shareBySystem();
            }
            return true;
        });
    }

    /**
     * Registers social.shareWeChat, which fills missing share fields from the page and passes them
     * to the share listener.
     */
    private void registerWeChatShare() {
        mBridge.registerHandler(SOCIAL, "shareWeChat", (param, callback) -> {
            // Missing fields fall back in order: title to the page title, url to the current URL,
            // description to the title; with an empty title on a page titled "Lesson", both become
            // "Lesson".
            String title = param.optString(TITLE, "");
            if (title.isEmpty()) {
                title = getTitle();
            }
            String url = param.optString(URL, "");
            if (url.isEmpty()) {
                url = getUrl();
            }
            String description = param.optString(DESCRIPTION, "");
            if (description.isEmpty()) {
                description = title;
            }
            String imageUrl = param.optString(IMAGE_URL, "");
            String avatar = param.optString(AVATAR, "");
            // Image and avatar fill each other, so a page that sends only image_url uses it for
            // both.
            if (avatar.isEmpty() && !imageUrl.isEmpty()) {
                avatar = imageUrl;
            }
            if (imageUrl.isEmpty() && !avatar.isEmpty()) {
                imageUrl = avatar;
            }
            int media = param.optInt(MEDIA_TYPE, 0);
            ViewModuleShare.WXMediaType mediaType = ViewModuleShare.WXMediaType.kWebPage;
            // media_type 1 shares an image; any other value, including a missing one, shares a web
            // page.
            if (media == 1) {
                mediaType = ViewModuleShare.WXMediaType.kImage;
            }
            // Copies into new locals because values used by the anonymous listener must be
            // effectively final.
            String finalTitle = title;
            String finalUrl = url;
            String finalDescription = description;
            String finalImageUrl = imageUrl;
            String finalAvatar = avatar;
            ViewModuleShare.WXMediaType finalMediaType = mediaType;
            // Without a share listener nothing happens and the callback is never answered.
            if (mOnJsShare != null) {
                mOnJsShare.onShareToWeChat(finalTitle, finalDescription, finalImageUrl, finalAvatar, finalUrl, finalMediaType, new OnShareReturnListener() {
                    @Override
                    public void onShareReturn(boolean success, int shareType) {
                        if (success) {
                            if (callback != null) {
                                Param param = new Param();
                                // The share type decides the channel name; any other type succeeds
                                // with an empty Param, and a failed share sends no reply.
                                if (shareType == SocialType.kWeiXinCircle.getValue()) {
                                    param.put(CHANNEL, "WeChatCircle");
                                } else if (shareType == SocialType.kWeiXin.getValue()){
                                    param.put(CHANNEL, "WeChatFriend");
                                }
                                callback.onSuccess(param);
                            }
                        }
                    }

                    @Override
                    public void onShareClick(int socialType) {

                    }
                });
            }
            return true;
        });
    }

    /**
     * Registers weixin.requestAuth, which asks WeiXinHelper for an auth code and returns the code
     * and appId.
     */
    private void registerWeiXinBridge() {
        mBridge.registerHandler(WEI_XIN, "requestAuth", (param, callback) -> {
            WeiXinHelper.getInstance().requestAuth("auth_code", new WeiXinHelper.AuthReqListener() {
                @Override
                public void onAuthReqGetFailed(String message) {
                    // Failures carry the helper's message with error type 0.
                    callback.onError(new Error(WEI_XIN, message, 0));
                }

                @Override
                public void onAuthReqGetSuccess(String code, String appId) {
                    Param result = new Param();
                    result.put(STR_CODE, code);
                    result.put("appId", appId);
                    callback.onSuccess(result);
                }
            });
            return true;
        });
    }

    /**
     * Registers localdata save and read, which store typed values under a page-given key in
     * AppKeyValueStore.
     */
    private void registerLocalDataHandler() {
        mBridge.registerHandler(MODULE_LOCAL_DATA, "save", (param, callback) -> {
            // Null or empty params, and any type other than string, int or boolean, return false
            // without a reply.
            if (null == param || param.toMap().isEmpty()) {
                return false;
            }
            String key = param.getString(LOCAL_DATA_KEY);
            String type = param.getString(TYPE);
            if (TYPE_STRING.equals(type)) {
                // Missing values are saved as "", 0 or false depending on the type.
                String value = param.optString(VALUE, "");
                AppKeyValueStore.putString(key, value);
                callback.onSuccess(new Param());
                return true;
            }

            if (TYPE_INT.equals(type)) {
                int value = param.optInt(VALUE, 0);
                AppKeyValueStore.putInt(key, value);
                callback.onSuccess(new Param());
                return true;
            }

            if (TYPE_BOOL.equals(type)) {
                boolean value = param.optBoolean(VALUE, false);
                AppKeyValueStore.putBoolean(key, value);
                callback.onSuccess(new Param());
                return true;
            }
            return false;
        });

        mBridge.registerHandler(MODULE_LOCAL_DATA, "read", (param, callback) -> {
            if (null == param || param.toMap().isEmpty()) {
                return false;
            }
            String key = param.getString(LOCAL_DATA_KEY);
            String type = param.getString(TYPE);
            if (TYPE_STRING.equals(type)) {
                Param p = new Param();
                // Falls back to the param's own field named by the key; with key "k", nothing
                // stored and param "k":"x", the value is "x".
                String value = AppKeyValueStore.getString(key, param.optString(key, ""));
                try {
                    // a stored JSON object is returned field by field, anything else as "value"
                    JSONObject object = new JSONObject(value);
                    JSONArray names = object.names();
                    for (int i = 0; names != null && i < names.length(); i++) {
                        String name = names.getString(i);
                        p.put(name, object.get(name));
                    }
                } catch (JSONException e) {
                    p.put(VALUE, value);
                }
                callback.onSuccess(p);
                return true;
            }

            if (TYPE_INT.equals(type)) {
                Param p = new Param();
                // Missing ints read as 0 and missing booleans as false, so a stored zero or false
                // cannot be told from an absent key.
                int value = AppKeyValueStore.getInt(key, 0);
                p.put(VALUE, value);
                callback.onSuccess(p);
                return true;
            }

            if (TYPE_BOOL.equals(type)) {
                Param p = new Param();
                boolean value = AppKeyValueStore.getBoolean(key, false);
                p.put(VALUE, value);
                callback.onSuccess(p);
                return true;
            }
            return false;
        });
    }

    /**
     * Initializes ResourceManager on each construction, then registers classroom.downloadResource
     * and classroom.progressalert.
     */
    private void registerDownloadResource() {
        ResourceManager.init(getContext(), null);
        mBridge.registerHandler("classroom", "downloadResource", (param, cb) -> {
            String url = param.getString("url");
            if (url != null && !url.isEmpty()) {
                ResourceManager manager = ResourceManager.instance();
                // The callback is built before the token exists, so it reads the token through
                // this holder once it is filled in.
                final ResourceManager.RequestToken[] tokenHolder = new ResourceManager.RequestToken[1];
                ResourceManager.RequestToken token = manager.downloadResourceCancellable(url,
                        new ResourceManager.OnDownloadResourceCallback() {
                            private void releaseToken() {
                                ResourceManager.RequestToken token = tokenHolder[0];
                                // The token can still be null here when the manager answers during
                                // downloadResourceCancellable itself, before the holder is set.
                                if (token != null) {
                                    resourceDownloadTokens.remove(token);
                                }
                            }

                            @Override
                            public void onSuccess(boolean loadFromCache, String url, String localUrl) {
                                releaseToken();
                                // An empty local URL is turned into a failure with code 200.
                                if (TextUtils.isEmpty(localUrl)) {
                                    onFail(url, 200, "local url is empty");
                                    return;
                                }

                                String localPath = localUrl.startsWith("file://")
                                        ? localUrl.substring(7) : localUrl;
                                File file = new File(localPath);
                                // Success needs an existing file with non-zero length; otherwise
                                // the failure message gives both checks.
                                if (file.exists() && file.length() > 0) {
                                    Param result = new Param();
                                    result.put("url", url);
                                    result.put("localUrl", localUrl);
                                    cb.onSuccess(result);
                                    return;
                                }
                                onFail(url, 200, "file exist : " + file.exists() + ", file size: " + file.length());
                            }

                            @Override
                            public void onFail(String url, int errorCode, String errorDsc) {
                                releaseToken();
                                Error error = new Error("classroom", errorDsc, errorCode);
                                cb.onError(error);
                            }
                        });
                // The token is tracked so release can cancel it; if the download already finished
                // during the call, it is no longer active and is removed again right away.
                tokenHolder[0] = token;
                resourceDownloadTokens.add(token);
                if (!token.isActive()) {
                    resourceDownloadTokens.remove(token);
                }
            } else {
                // A missing or empty url fails with code -1.
                Error error = new Error("classroom", "empty url", -1);
                cb.onError(error);
            }
            return true;
        });

        // Shows the classroom progress dialog with the whole param as JSON; returns false only
        // when the service exists but no activity hosts the view.
        mBridge.registerHandler("classroom", "progressalert", (param, cb) -> {
            ClassRoomProgressDialogService service = (ClassRoomProgressDialogService)
                    ARouter.getInstance().build("/classroom/class/progress/dialog").navigation();
            if (null != service && param != null) {
                Activity activity = getActivityOwner();
                if (null == activity) {
                    return false;
                }
                service.showDialog(activity, param.toJson(), v -> {
                    if (null != cb) {
                        cb.onSuccess(v);
                    }
                    return null;
                });
            }
            return true;
        });
    }

    /**
     * Cancels every download still tracked, used during release.
     */
    private void cancelResourceDownloads() {
        List<ResourceManager.RequestToken> tokens;
        // The copy and clear happen under the set's lock; cancelling runs afterwards so calls into
        // the manager do not hold that lock.
        synchronized (resourceDownloadTokens) {
            tokens = new ArrayList<>(resourceDownloadTokens);
            resourceDownloadTokens.clear();
        }
        if (tokens.isEmpty()) {
            return;
        }
        ResourceManager manager = ResourceManager.instance();
        for (ResourceManager.RequestToken token : tokens) {
            manager.cancelDownloadResource(token);
        }
    }

    /**
     * Looks up the same routed service as the constructor so its progress-download handler is
     * unregistered.
     */
    private void unregisterDownloadResourceWithProgress() {
        RendaVelWebViewService service = (RendaVelWebViewService) ARouter.getInstance()
                .build("/classroom/service/web").navigation();
        if (service != null) {
            service.unregisterDownloadResourceWithProgress();
        }
    }

    /**
     * Push and background listeners are active only while attached; onDetachedFromWindow and
     * release both remove them, and attaching again adds them back.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        PushMessageHandler.registerHandler(this, this);
        BackgroundObserver.getInstance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterObservers();
    }

    /**
     * Walks every ancestor on each event, not just the direct parent.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event != null) {
            int action = event.getActionMasked();
            // keep the parents from intercepting while a finger is down or moving
            boolean disallowIntercept = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
            for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
                parent.requestDisallowInterceptTouchEvent(disallowIntercept);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Offers save and, when a QR code is found, decode for a long-pressed image.
     */
    @Override
    public boolean onLongClick(View view) {
        if (!supportLongClick) {
            return false;
        }
        HitTestResult result = getHitTestResult();

        if (null == result) {
            return false;
        }

        // Only three hit-test types go on; any other returns false so the long press is not
        // consumed.
        if (result.getType() != 5 &&
                result.getType() != 6 &&
                result.getType() != 8) {
            return false;
        }

        // The image at the hit URL is loaded asynchronously; the sheet opens only if loading
        // succeeded and the view still has an activity.
        ImageLoadUtil.INSTANCE.getInstance().loadImage(result.getExtra(),
                (success, bitmap, url) -> {
                    if (success && bitmap != null) {
                        Result zxingResult;
                        Activity activity = getActivityOwner();
                        if (null != activity) {
                            final Bitmap bm = bitmap;
                            ArrayList<XCEditSheet.Item> items = new ArrayList<>();
                            items.add(
                                    new XCEditSheet.Item(0, getContext().getString(R.string.webview_save_picture))
                            );
                            // The decode item is added only when the bitmap contains a readable QR
                            // code.
                            zxingResult = ZxingUtil.handleQRCodeFormBitmap(bitmap);
                            if (zxingResult != null) {
                                items.add(
                                        new XCEditSheet.Item(1, getContext().getString(R.string.webview_decode_qr))
                                );
                            }
                            XCEditSheet.show(
                                    activity,
                                    null,
                                    items,
                                    ret -> {
                                        if (0 == ret) {
                                            // The file name is the current time in milliseconds
                                            // with a .jpg suffix, in the public image directory.
                                            File jpegFile = new File(AppStoragePaths.publicImageDir() + System.currentTimeMillis() + IMAGE_TYPE_JPG);
                                            // The gallery is updated and the toast shown only when
                                            // the JPEG was written.
                                            if (MediaFiles.writeBitmapAsJpeg(bm, jpegFile)) {
                                                MediaFiles.publishImageToGallery(getContext(), jpegFile);
                                                RendavelToastUtils.INSTANCE.showLENGTH_LONG(AndroidPlatformUtil.isChinese() ? "已保存到相册" : "Saved to gallery");
                                            }
                                        } else if (1 == ret && zxingResult != null) {
                                            final Activity activity2 = getActivityOwner();
                                            if (null != activity2) {
                                                boolean intercepted = false;
                                                String url1 = zxingResult.getText();
                                                Param param = new Param();
                                                param.put(METHOD, "openInBrowser");
                                                param.put(URL, url1);
                                                // The routed URL's result decides: true opens the QR
                                                // text in an external browser, false loads it in
                                                // this view.
                                                if (RouterConstants.INSTANCE.openUrl(activity2, "/app/web/open/in/browser", param).getResult()) {
                                                    intercepted = true;
                                                }

                                                if (intercepted) {
                                                    try {
                                                        AndroidPlatformUtil.openInBrowser(getContext(), url1);
                                                    } catch (Exception ignored) {
                                                    }
                                                } else {
                                                    loadUrl(url1);
                                                }
                                            }
                                        }
                                    });
                        }
                    }
                }
        );
        // Returns true once the hit type matched, before the image has loaded, so the press is
        // consumed even if nothing is shown.
        return true;
    }

    /**
     * Type 1 marks app-level foreground and background changes, unlike type 0 sent from onResume
     * and onPause.
     */
    @Override
    public void onAppTurnForeground() {
        if (mBridge.getResumeCallback() != null) {
            Param par = new Param();
            par.put(TYPE, 1);
            mBridge.getResumeCallback().onSuccess(par);
        }
    }

    @Override
    public void onAppTurnBackground() {
        if (mBridge.getPauseCallback() != null) {
            Param par = new Param();
            par.put(TYPE, 1);
            mBridge.getPauseCallback().onSuccess(par);
        }
    }

    /**
     * Push messages reach the page only for message types it registered a callback for.
     */
    @Override
    public void onMessage(int msgType, JSONObject msgData) {
        Callback callback = mBridge.getMessageCallback(msgType);
        if (callback != null) {
            Param param = new Param();
            param.put("msgtype", msgType);
            param.put("data", msgData);
            callback.onSuccess(param);
        }
    }

    /**
     * Builds share parameters with the same fallbacks as shareWeChat, plus action, route, show
     * type, share flag and mini-program data.
     */
    @Override
    public void shareWithConfig(Param jsonObject, OnShareReturnListener onShareReturnListener, int socialType) {
        String title;
        String description;
        String imageUrl;
        String targetUrl;
        String route;
        int showType;
        String avatar;
        int media;
        String miniImageUrl;

        title = jsonObject.optString(TITLE, "");
        if (title.isEmpty()) {
            title = getTitle();
        }

        targetUrl = jsonObject.optString(URL, "");
        if (targetUrl.isEmpty()) {
            targetUrl = getUrl();
        }

        description = jsonObject.optString(DESCRIPTION, "");
        if (description.isEmpty()) {
            description = title;
        }

        imageUrl = jsonObject.optString(IMAGE_URL, "");
        avatar = jsonObject.optString(AVATAR, "");
        if (avatar.isEmpty() && !imageUrl.isEmpty()) {
            avatar = imageUrl;
        }
        if (imageUrl.isEmpty() && !avatar.isEmpty()) {
            imageUrl = avatar;
        }
        String action = jsonObject.optString("action", "");
        // A missing show_type uses the large card value.
        showType = jsonObject.optInt("show_type", RendaVelCard.ShowType.kLargeCard.getValue());
        route = jsonObject.optString("route", "");
        media = jsonObject.optInt(MEDIA_TYPE, 0);
        ViewModuleShare.WXMediaType mediaType = ViewModuleShare.WXMediaType.kWebPage;
        if (media == 1) {
            mediaType = ViewModuleShare.WXMediaType.kImage;
        }
        // A missing rendavel_share_enable counts as true.
        boolean rendavelShareEnable = jsonObject.optBoolean("rendavel_share_enable", true);
        WXMiniProgramObject mpObj = WXProgramShareContent.fromParam(jsonObject);
        miniImageUrl= jsonObject.getString("miniprogram_image");

        // Without a share listener, onShareReturnListener is never called.
        if (mOnJsShare != null) {
            WebViewShareParams shareParams = new WebViewShareParams(
                    title,
                    description,
                    avatar,
                    SocialType.fromValue(socialType),
                    imageUrl,
                    targetUrl,
                    action,
                    route,
                    showType,
                    rendavelShareEnable);
            mOnJsShare.onShare(shareParams, null, mpObj, miniImageUrl, onShareReturnListener, mediaType);
        }
    }

    @Override
    public void orientationSetting(String s) {
        // default implementation ignored
    }

    /**
     * Does nothing here; back handling goes through canGoBack and onBackPressed.
     */
    @Override
    public void back() {
    }

    public void setWebPageLoadingListener(OnWebPageLoadListener listener) {
        mWebpageLoading = listener;
    }

    @Override
    public void setCustomRightBarButtons(List<String> list, Callback callback) {
        // default implementation ignored
    }

    /**
     * 1 shows the nav bar, 2 hides it, 3 switches to immersive mode; other values and a missing
     * nav bar action are ignored.
     */
    @Override
    public void setFullScreen(int visible) {
        if (null == onNavBarAction) {
            return;
        }
        if (visible == 1 || visible == 2) {
            onNavBarAction.setNavBarVisible(visible == 1);
        } else if (visible == 3) {
            onNavBarAction.setImmersiveMode();
        }
    }

    /**
     * The close button is visible only for 2; every other value hides it.
     */
    @Override
    public void setCloseButtonVisibility(int visible) {
        if (null == onNavBarAction) {
            return;
        }
        onNavBarAction.setNavBarCloseButtonVisible(visible == 2);
    }

    public void setOnJsShare(OnJsShareListener onJsShare) {
        mOnJsShare = onJsShare;
    }

    public IWebBridge getWebBridge() {
        return mBridge;
    }

    public void setOnPageFinished(OnPageFinished onPageFinished) {
        mOnPageFinished = onPageFinished;
    }

    /**
     * When the page configured sharing, asks its script to share document.shareObject and returns
     * false so the caller skips its own share.
     */
    public boolean canShare() {
        if (hasJsSetShare()) {
            mBridge.callJs("rendavel.shareRendaVel(JSON.stringify(document.shareObject))");
            return false;
        }
        return true;
    }

    @Override
    public boolean canGoBack() {
        // The page can disable back through the bridge, which also hides browser history from
        // callers.
        return mBridge.isBackEnabled() && super.canGoBack();
    }

    /**
     * Returns true only when back is enabled and the page registered a back callback, which then
     * handles the press.
     */
    public boolean onBackPressed() {
        if (mBridge.isBackEnabled() && mBridge.getBackCallback() != null) {
            Param par = new Param();
            mBridge.getBackCallback().onSuccess(par);
            return true;
        }
        return false;
    }

    public void disableLongClick() {
        supportLongClick = false;
    }

    /**
     * Type 0 marks the view's own pause and resume, unlike type 1 for app background changes.
     */
    @Override
    public void onPause() {
        super.onPause();
        Callback c = mBridge.getPauseCallback();
        if (c != null) {
            Param param = new Param();
            param.put(TYPE, 0);
            c.onSuccess(param);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBridge.getResumeCallback() != null) {
            Param param = new Param();
            param.put(TYPE, 0);
            mBridge.getResumeCallback().onSuccess(param);
        }
    }

    public boolean hasJsSetShare() {
        return mHasJsSetShare;
    }

    public void setJsShare(boolean isShare) {
        mHasJsSetShare = isShare;
    }

    /**
     * Same teardown as destroy().
     */
    public void clear() {
        release();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void disableJavaScript() {
        getSettings().setJavaScriptEnabled(false);
    }

    /**
     * The finally block drops the recorder reference even when cancel throws.
     */
    private void cancelVoiceRecording() {
        if (mBridge.getVoiceRecorder() != null) {
            try {
                mBridge.getVoiceRecorder().cancel();
            } finally {
                mBridge.setVoiceRecorder(null);
            }
        }
    }

    /**
     * The field is cleared before cancelling, so no later code reaches the cancelled task through
     * it.
     */
    private void cancelVideoUpload() {
        UploadTask uploadTask = mVideoUploadTask;
        mVideoUploadTask = null;
        if (uploadTask != null) {
            uploadTask.cancel();
        }
    }

    private void cancelPdfRequest() {
        PdfDocumentUtil.INSTANCE.cancelPdfRequest(this);
    }

    /**
     * Iterates backwards because removeViewAt shifts later children; removal sits in finally so a
     * failing release still detaches the view.
     */
    void releasePdfViews() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof PdfRendererView) {
                try {
                    ((PdfRendererView) child).release();
                } catch (RuntimeException e) {
                    logReleaseFailure(e);
                } finally {
                    removeViewAt(i);
                }
            }
        }
    }

    private void detachFromParent() {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
    }

    /**
     * Drops listeners and bridge callbacks so nothing outside keeps receiving events or holds
     * references through this view.
     */
    private void clearListenerReferences() {
        setOnLongClickListener(null);
        mOnPageFinished = null;
        mOnJsShare = null;
        mWebpageLoading = null;
        onNavBarAction = null;
        mBridge.setNavigationCallback(null);
        mBridge.setSocialCallback(null);
        mBridge.setNavigationCustomCallback(null);
        mBridge.setOnNavCloseListener(null);
    }

    @Override
    public void destroy() {
        release();
    }

    /**
     * Listed so observers stop first, then the view leaves its parent, loading stops and
     * JavaScript is off before callbacks, downloads, sessions, recorder and upload are dropped;
     * history, blank page, PDF views, children and listeners follow. destroyWebEngine and
     * logReleaseFailure are passed to the gate separately from the list.
     */
    private void release() {
        releaseGate.releaseOnce(Arrays.asList(
                this::unregisterObservers,
                this::detachFromParent,
                this::stopLoading,
                this::disableJavaScript,
                this::releaseCallbacks,
                this::cancelResourceDownloads,
                this::releaseAudioSessions,
                this::cancelVoiceRecording,
                this::cancelVideoUpload,
                this::unregisterDownloadResourceWithProgress,
                this::clearHistory,
                this::reset,
                this::cancelPdfRequest,
                this::releasePdfViews,
                this::removeAllViews,
                this::clearListenerReferences
        ), this::destroyWebEngine, this::logReleaseFailure);
    }

    /**
     * Deletes any pending camera file, closes the chooser owner, then drops the video callback and
     * the bridge's callbacks.
     */
    private void releaseCallbacks() {
        discardFileChooserLaunchState();
        fileChooserRequestOwner.close();
        resetCallbackReferences();
    }

    private void releaseAudioSessions() {
        AiAudioRegister.INSTANCE.releaseSession(audioRecorderSessionId);
        AiStreamRegister.INSTANCE.releaseSession(audioStreamSessionId);
        audioRecorderSessionId = -1L;
        audioStreamSessionId = -1L;
    }

    /**
     * Calls the engine's destroy directly, because destroy() on this class is routed to release.
     */
    private void destroyWebEngine() {
        super.destroy();
    }

    private void logReleaseFailure(RuntimeException e) {
        LogEx.error("RendaVelWebView release failed: " + e.getMessage());
    }

    private void unregisterObservers() {
        PushMessageHandler.unregisterHandler(this);
        BackgroundObserver.getInstance().removeListener(this);
    }

    /**
     * Switches a current request to picker mode; it clears earlier launch state without deleting
     * any camera file.
     */
    boolean prepareFilePicker(int requestCode) {
        if (!fileChooserRequestOwner.isCurrent(requestCode)) {
            return false;
        }
        clearFileChooserLaunchState();
        fileChooserAction = FILE_CHOOSER_ACTION_PICKER;
        fileChooserActionRequestCode = requestCode;
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Chooser results are handled first; video results only when the code is not the chooser's
        // current one.
        if (fileChooserRequestOwner.isCurrent(requestCode)) {
            Uri[] result = null;
            // The recorded action only applies when it was stored for this same request code.
            int action = fileChooserActionRequestCode == requestCode
                    ? fileChooserAction : FILE_CHOOSER_ACTION_NONE;
            // Camera path and URI are read before the state is cleared or discarded below.
            String cameraPath = pendingCameraPath;
            Uri cameraUri = pendingCameraUri;
            // Success clears the state and keeps the photo; any other result discards it, which
            // deletes a pending camera file.
            if (resultCode == Activity.RESULT_OK) {
                clearFileChooserLaunchState(requestCode);
            } else {
                discardFileChooserLaunchState(requestCode);
            }

            if (resultCode == Activity.RESULT_OK) {
                // For request 7 with camera state and RESULT_OK, the page gets the camera URI; a
                // cancelled request 7 gets null and the file is removed.
                if (action == FILE_CHOOSER_ACTION_CAMERA
                        && cameraPath != null && cameraUri != null) {
                    try {
                        // Gallery publishing errors are ignored so the page still receives the
                        // captured photo.
                        MediaFiles.publishImageToGallery(getContext(), new File(cameraPath));
                    } catch (RuntimeException ignored) {
                    }
                    result = new Uri[]{cameraUri};
                } else if (action == FILE_CHOOSER_ACTION_PICKER) {
                    result = selectedFileUris(data);
                }
            }
            // Every chooser result ends here, with null when nothing was selected, so the page
            // callback is always answered.
            fileChooserRequestOwner.complete(requestCode, result);
        } else if (REQUEST_CODE_SELECT_VIDEO == requestCode) {
            Activity activity = getActivityOwner();
            // Needs a successful result, data and a hosting activity; otherwise the page gets an
            // error with an empty message.
            if (resultCode == Activity.RESULT_OK && null != data && null != activity) {
                LocalPictureSelectUtils utils = LocalPictureSelectUtils.INSTANCE;
                utils.getSelectResultsPictures(getContext(), data, images -> {
                    if (!images.isEmpty()) {
                        Picture image = images.get(0);
                        // The progress HUD stays up until success or failure dismisses it.
                        XCProgressHUD.show(activity);
                        mVideoUploadTask = RendavelLargeFileUploader.getInstance().uploadPodcastVideo(
                                image.getPath(),
                                image.mimeType(),
                                new RendavelLargeFileUploader.OnVideoUploadListener() {
                                    @Override
                                    public void onProgress(int current, int max) {
                                        if (!WebActivityOwner.isUsable(activity)) {
                                            return;
                                        }
                                        // Shows sizes in whole megabytes: max 10,485,760 and
                                        // current 3,145,728 bytes display as 10 and 3.
                                        String content = activity.getString(R.string.webview_file_upload_format, (int) (max / MB_TO_B), (int) (current / MB_TO_B));
                                        XCProgressHUD.updateMessage(activity, content);
                                    }

                                    @Override
                                    public void onSuccess(UploadResult result) {
                                        setUploadedVideo(result.getUrl(), result.getUri());
                                        if (WebActivityOwner.isUsable(activity)) {
                                            XCProgressHUD.dismiss(activity);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Exception exception) {
                                        // The page receives the error even when the activity is no
                                        // longer usable; only the HUD and toast are skipped then.
                                        if (null != mUploadVideoCallBack) {
                                            mUploadVideoCallBack.onError(new Error(VIDEO, exception.getMessage(), 2));
                                        }
                                        if (!WebActivityOwner.isUsable(activity)) {
                                            return;
                                        }
                                        XCProgressHUD.dismiss(activity);
                                        Exception ran = exception;
                                        if (ran instanceof Uploader.FileTooLargeException) {
                                            // The size limit is shown in megabytes from the
                                            // exception's maximum size in bytes.
                                            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(activity.getString(R.string.webview_file_size_limit, ((Uploader.FileTooLargeException) ran).getMaxSize() / MB_TO_B));
                                        } else {
                                            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(exception.getMessage());
                                        }
                                    }

                                    @Override
                                    public void onVideoCompressProgress(float percent) {
                                        if (WebActivityOwner.isUsable(activity)) {
                                            // A fraction of 0.42 is shown as "42%".
                                            XCProgressHUD.updateMessage(activity, activity.getString(R.string.file_compressing, ((int) (percent * 100)) + "%"));
                                        }
                                    }
                                }
                        );
                    }
                    // Returns Unit because the Kotlin callback expects a value.
                    return Unit.INSTANCE;
                });
            } else if (null != mUploadVideoCallBack) {
                mUploadVideoCallBack.onError(new Error(VIDEO, "", 2));
            }
        }
    }

    public void setOnNavBarAction(@Nullable OnNavBarAction onNavBarAction) {
        this.onNavBarAction = onNavBarAction;
    }

    public void setOnNavCloseListener(OnNaClickListener onNaClickListener) {
        mBridge.setOnNavCloseListener(onNaClickListener);
    }

    public void setWebInterceptor(WebHttpInterceptor webInterceptor) {
        // default implementation ignored
    }

    /**
     * Records whether the page configured sharing and tells the share listener so it can update
     * its UI.
     */
    @Override
    public void setupNavigationBar(boolean isShare) {
        mHasJsSetShare = isShare;
        if (null != mOnJsShare) {
            mOnJsShare.onJsShareConfigured();
        }
    }

    /**
     * Lets outside code add handlers to this view's bridge.
     */
    public void registerWebBridgeHandler(@NonNull String module, @NonNull String method, @NonNull Handler handler) {
        mBridge.registerHandler(module, method, handler);
    }

    /**
     * Launches a chooser intent so its result reaches onActivityResult through the hosting
     * fragment or activity.
     */
    void startFileChooserActivityForResult(
            @NonNull Activity activity,
            @NonNull Intent intent,
            int requestCode) {
        Fragment parentFragment = null;
        try {
            // findFragment throws IllegalStateException when the view is not inside a fragment,
            // which leaves the activity path.
            parentFragment = FragmentManager.findFragment(this);
        } catch (IllegalStateException ignored) {
        }
        // start from the hosting fragment when it belongs to this activity, so it receives the result
        if (parentFragment != null && parentFragment.isAdded() && parentFragment.getActivity() == activity) {
            parentFragment.startActivityForResult(intent, requestCode);
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Discards the previous launch (deleting a stale camera file), replaces the owner's callback
     * and returns the new request's code.
     */
    int beginFileChooser(@NonNull ValueCallback<Uri[]> callback) {
        discardFileChooserLaunchState();
        return fileChooserRequestOwner.replace(callback::onReceiveValue).getRequestCode();
    }

    /**
     * Adapts a single-URI callback: null or empty results become null, otherwise the first URI is
     * passed.
     */
    int beginLegacyFileChooser(@NonNull ValueCallback<Uri> callback) {
        discardFileChooserLaunchState();
        return fileChooserRequestOwner.replace(uris -> callback.onReceiveValue(
                uris == null || uris.length == 0 ? null : uris[0])).getRequestCode();
    }

    boolean isFileChooserRequestActive(int requestCode) {
        return fileChooserRequestOwner.isCurrent(requestCode);
    }

    /**
     * Removes launch state for this code, deleting a pending camera file, then asks the owner to
     * cancel it.
     */
    boolean cancelFileChooser(int requestCode) {
        discardFileChooserLaunchState(requestCode);
        return fileChooserRequestOwner.cancel(requestCode);
    }

    /**
     * Lets the user choose camera or gallery for a current request; a missing activity or failure
     * building the sheet cancels it.
     */
    void showPhotoSelectDialog(final int requestCode) {
        if (!fileChooserRequestOwner.isCurrent(requestCode)) {
            return;
        }
        final Activity activity = getActivityOwner();
        if (null == activity) {
            cancelFileChooser(requestCode);
            return;
        }
        ArrayList<RendaVelSelectSheet.Item> items = new ArrayList<>();
        items.add(new RendaVelSelectSheet.Item(TAKE_PHOTO, activity.getString(R.string.webview_camera)));
        items.add(new RendaVelSelectSheet.Item(SELECT_PIC, activity.getString(R.string.webview_photo)));
        try {
            new RendaVelSelectSheet(activity, "", items, id -> {
                // Rechecks, because another chooser request may have replaced this one while the
                // sheet was open.
                if (!fileChooserRequestOwner.isCurrent(requestCode)) {
                    return;
                }
                if (id == TAKE_PHOTO) {
                    takePhoto(activity, requestCode);
                } else if (id == SELECT_PIC) {
                    launchImagePicker(requestCode);
                } else {
                    cancelFileChooser(requestCode);
                }
            }).show();
        } catch (RuntimeException e) {
            cancelFileChooser(requestCode);
        }
    }

    /**
     * Asks for camera permission, then starts the camera writing to a new file for this request.
     */
    private void takePhoto(Activity activity, final int requestCode) {
        try {
            PermissionUtil.INSTANCE.requestPermission(
                    activity,
                    Manifest.permission.CAMERA,
                    result -> {
                        if (!fileChooserRequestOwner.isCurrent(requestCode)) {
                            return null;
                        }
                        final Activity ownerAtResult = getActivityOwner();
                        // Cancels when permission was refused, the view moved to another activity,
                        // or the activity is no longer usable.
                        if (!result || ownerAtResult != activity || !WebActivityOwner.isUsable(activity)) {
                            cancelFileChooser(requestCode);
                            return null;
                        }
                        String savePath = createTakePhotoPath();
                        if (savePath == null) {
                            cancelFileChooser(requestCode);
                            return null;
                        }
                        try {
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            Uri photoUri;
                            File file = new File(savePath);
                            if (AndroidPlatformUtil.isSdkAtLeast(Build.VERSION_CODES.N)) {
                                String authority = BaseApp.getApplication().getPackageName() + ".fileProvider";
                                photoUri = FileProvider.getUriForFile(getContext(), authority, file);
                            } else {
                                photoUri = Uri.fromFile(file);
                            }
                            // State is stored before launching so onActivityResult can find the
                            // camera file for this request code.
                            fileChooserAction = FILE_CHOOSER_ACTION_CAMERA;
                            fileChooserActionRequestCode = requestCode;
                            pendingCameraPath = savePath;
                            pendingCameraUri = photoUri;
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                            // ClipData plus the grant flags give the camera app read and write
                            // access to the content URI.
                            ClipData clipData = ClipData.newRawUri(
                                    "rendavel-web-camera", photoUri);
                            cameraIntent.setClipData(clipData);
                            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            startFileChooserActivityForResult(activity, cameraIntent, requestCode);
                        } catch (RuntimeException e) {
                            cancelFileChooser(requestCode);
                        }
                        return null;
                    }, null);
        } catch (RuntimeException e) {
            cancelFileChooser(requestCode);
        }
    }

    /**
     * Starts a gallery pick for a current request; without an activity, or if the request is no
     * longer current, it cancels.
     */
    private void launchImagePicker(final int requestCode) {
        final Activity activity = getActivityOwner();
        if (null == activity || !prepareFilePicker(requestCode)) {
            cancelFileChooser(requestCode);
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            Intent chooserIntent = Intent.createChooser(intent, getContext().getString(R.string.webview_file_chooser));
            startFileChooserActivityForResult(activity, chooserIntent, requestCode);
        } catch (RuntimeException e) {
            cancelFileChooser(requestCode);
        }
    }

    /**
     * Sends the uploaded video's url and uri to the page when a video.upload callback is still
     * held.
     */
    private void setUploadedVideo(@NonNull String key, @NonNull String uri) {
        if (null != mUploadVideoCallBack) {
            Param p = new Param();
            p.put("url", key);
            p.put("uri", uri);
            mUploadVideoCallBack.onSuccess(p);
        }
    }

    /**
     * Returns null when no usable activity is found; callers treat that as the page being closed.
     */
    @Nullable
    Activity getActivityOwner() {
        return WebActivityOwner.fromAttached(this);
    }

    /**
     * Like releaseCallbacks, but calls cancelCurrent on the owner instead of close.
     */
    void resetCallbacks() {
        discardFileChooserLaunchState();
        fileChooserRequestOwner.cancelCurrent();
        resetCallbackReferences();
    }

    /**
     * Goes through the overridden loadUrl, so the blank page is requested with the app headers.
     */
    public void reset() {
        loadUrl("about:blank");
    }

    /**
     * The PDF view is always released; it is removed only when it is a child of this view.
     */
    public void removePdfView(@NonNull PdfRendererView view) {
        if (view.getParent() == this) {
            view.release();
            removeView(view);
        } else {
            view.release();
        }
    }

    /**
     * Releases and removes existing PDF children first, so only the new one remains.
     */
    public void replacePdfView(@NonNull PdfRendererView view) {
        releasePdfViews();
        addView(view);
    }

    /**
     * One flag sets both file-URL access settings together.
     */
    public void setAllowFileAccessFromFileURLs(boolean isAllow) {
        getSettings().setAllowUniversalAccessFromFileURLs(isAllow);
        getSettings().setAllowFileAccessFromFileURLs(isAllow);
    }

    private void resetCallbackReferences() {
        mUploadVideoCallBack = null;
        mBridge.clearCallbacks();
    }

    /**
     * Forgets the launch without deleting files; used when a result is being kept.
     */
    private void clearFileChooserLaunchState() {
        fileChooserAction = FILE_CHOOSER_ACTION_NONE;
        fileChooserActionRequestCode = -1;
        pendingCameraPath = null;
        pendingCameraUri = null;
    }

    /**
     * Does nothing unless the recorded launch belongs to this request code.
     */
    private void clearFileChooserLaunchState(int requestCode) {
        if (fileChooserActionRequestCode == requestCode) {
            clearFileChooserLaunchState();
        }
    }

    /**
     * Deletes the pending camera file only when the camera was launched; delete errors are ignored
     * before the state is cleared.
     */
    private void discardFileChooserLaunchState() {
        if (fileChooserAction == FILE_CHOOSER_ACTION_CAMERA && pendingCameraPath != null) {
            try {
                new File(pendingCameraPath).delete();
            } catch (RuntimeException ignored) {
            }
        }
        clearFileChooserLaunchState();
    }

    private void discardFileChooserLaunchState(int requestCode) {
        if (fileChooserActionRequestCode == requestCode) {
            discardFileChooserLaunchState();
        }
    }

    /**
     * Builds directory + "/" + milliseconds + ".jpg", so directory "/d" gives "/d/1234.jpg"; no
     * directory shows a toast and returns null.
     */
    @Nullable
    private String createTakePhotoPath() {
        String directory = AppStoragePaths.cameraCaptureDir();
        if (directory != null) {
            return directory + "/" + System.currentTimeMillis() + IMAGE_TYPE_JPG;
        }
        RendavelToastUtils.INSTANCE.showLENGTH_SHORT(R.string.permission_storage_take_photo);
        return null;
    }

    /**
     * Multiple selections come in ClipData; null entries are skipped and an empty list gives null;
     * otherwise the single data URI is used.
     */
    @Nullable
    private Uri[] selectedFileUris(@Nullable Intent data) {
        if (data == null) {
            return null;
        }
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            ArrayList<Uri> uris = new ArrayList<>();
            for (int index = 0; index < clipData.getItemCount(); index++) {
                Uri uri = clipData.getItemAt(index).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
            return uris.isEmpty() ? null : uris.toArray(new Uri[0]);
        }
        Uri uri = data.getData();
        return uri == null ? null : new Uri[]{uri};
    }
}

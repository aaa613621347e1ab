/*
 * Hosts the app's web pages and exposes native features to their JavaScript. Construction sets up
 * the WebView settings, its web and chrome clients, a JavaScript interface object, and a WebBridge
 * whose handlers are keyed by a module and a method name (navigator, social, audio, account, http,
 * analyze, push, env, log, weixin, business, video, core). Many handlers keep the page's callback
 * in a field, so that later native events can answer it: back presses, app background and
 * foreground changes, push messages, payment results, and file, photo or video picks delivered
 * through onActivityResult. Each finished page clears those page-scoped callbacks and asks the
 * page for its share data, which comes back through the JavaScript interface. clear or destroy
 * releases the bridge, the recorder and any running video upload.
 */
package cn.obvalia.talk.utils.web;

import a.a.a.c_2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.cydevex.MessageEvent;
import cn.cydevex.module.account.Account;
import cn.cydevex.net.upload.UploadCallbacks;
import cn.cydevex.net.upload.UploadResult;
import cn.cydevex.net.upload.UploadTask;
import cn.cydevex.ui.UiUtil;
import cn.cydevex.ui.widget.LoadingDialog;
import cn.cydevex.ui.widget.XCEditSheet;
import cn.cydevex.util.DeviceUtil;
import cn.cydevex.util.ToastUtil;
import cn.cydevex.util.image.BitmapUtil;
import cn.cydevex.util.permission.PermissionManager;
import cn.cydevex.web.data.WebParams;
import cn.cydevex.web.router.Router;
import cn.weldalor.media.audio.AudioUploadResult;
import cn.weldalor.media.audio.AudioUploader;
import cn.weldalor.push.core.PushManager;
import cn.obvalia.talk.R;
import cn.obvalia.talk.config.AppConfig;
import cn.obvalia.talk.config.AppInstances;
import cn.obvalia.talk.config.HttpApi;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.pay.api.PayApi;
import cn.obvalia.talk.module.pay.model.PayEvent;
import cn.obvalia.talk.module.pay.model.PayOrder;
import cn.obvalia.talk.module.pay.model.PayResult;
import cn.obvalia.talk.navigation.Navigation;
import cn.obvalia.talk.utils.analytics.Analytics;
import cn.obvalia.talk.utils.device.DeviceInfo;
import cn.obvalia.talk.utils.media.MediaNotifier;
import cn.obvalia.talk.utils.picture.LocalPicturesOptions;
import cn.obvalia.talk.utils.picture.PictureActivityHelper;
import cn.obvalia.talk.utils.picture.SelectLocalPicturesActivity;
import cn.obvalia.talk.utils.qrcode.QrCodeDecoder;
import cn.obvalia.talk.utils.share.ShareCallback;
import cn.obvalia.talk.utils.share.SharePanel;
import cn.obvalia.talk.utils.share.SharePlatform;
import cn.obvalia.talk.utils.share.WeiboHelper;
import cn.obvalia.talk.utils.share.WeixinHelper;
import cn.obvalia.talk.utils.share.content.MiniProgramBuilder;
import cn.obvalia.talk.utils.share.content.ShareCard;
import cn.obvalia.talk.utils.stat.EventTracker;
import cn.obvalia.talk.utils.voice.VoiceRecorder;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页展现控件
 */
public class RendaVelWebView extends WebView implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2,
        View.OnLongClickListener, View.OnTouchListener, PushManager.PushListener, PayApi.Listener {
  /**
   * Built against the application context and registered with SharePlatform.appId() in the
   * constructors. It is handed to PayApi.payByWeixin when a purchase uses method 2.
   */
  private final IWXAPI msgApi = WXAPIFactory.createWXAPI(AppConfig.getApplication(), null);

  // JavaScript和Java交互的对象名
  private final static String JS_INTERFACE_NAME = "rendavel";
  /**
   * Notified at the end of every MyWebViewClient.onPageFinished, after the callbacks are reset and
   * the share script is sent.
   */
  private OnPageFinished mOnPageFinished;
  private WebBridge mBridge;
  /**
   * Set by the social.share handler and by configShareData. doShare reads it to decide whether the
   * page can supply its own share data.
   */
  private boolean mHasJsSetShare = false;

  /**
   * URL of the image that was long-pressed most recently. It is overwritten on each image long
   * press.
   */
  private String saveImgUrl = "";

  private OnNaClickListener mOnNavClose;
  private OnWebPageLoadListener mWebpageLoading;

  /**
   * Pending result for the pre-Lollipop openFileChooser path. onActivityResult answers it once and
   * then sets it to null.
   */
  private ValueCallback<Uri> mUploadMessage;

  /**
   * Pending result for onShowFileChooser on API 21 and later. It is answered from the file chooser
   * result or from the camera result.
   */
  private ValueCallback<Uri[]> mUploadCallbackAboveFive;
  /**
   * Set by the first call to takePhotoPath and returned unchanged by every later call, so all
   * photos taken in this view share one target path.
   */
  private String _takePhotoPath;

  private WebChromeClient mWebChromeClient;

  /**
   * Created in configWebView with silence detection on and a three-minute limit. Several navigator
   * events cancel it, as do destroy and navigation.
   */
  private VoiceRecorder mVoiceRecorder;
  /**
   * The busstype and bussparam values from the latest audio.startRecord call. uploadAudio passes
   * both to AudioUploader.
   */
  private String mAudioRecordBussType;
  private String mOptionalParam;

  /**
   * The following callbacks are saved by bridge handlers and answered later by native events.
   * resetCallbacks clears all of them except mBusinessBuyCallBack.
   */
  private WebBridge.Callback mOnBackPressedCallBack;
  private WebBridge.Callback mOnBackgroundCallBack;
  private WebBridge.Callback mOnForegroundCallBack;
  private WebBridge.Callback mBusinessBuyCallBack;

  private WebBridge.Callback mAudioRecordTimeoutCallback;

  private WebBridge.Callback mUploadVideoCallBack;

  /**
   * Page-controlled switch set by navigator.enableBack. It gates both canGoBack and onBackPressed,
   * and it goes back to true after every page finish.
   */
  private boolean bCanGoBack = true;

  private OnJsShareListener mOnJsShare;

  /**
   * One JavaScript callback per push type. A second push.listen call for the same type replaces
   * the earlier callback, and onMessage looks callbacks up here.
   */
  private HashMap<Integer, WebBridge.Callback> mPushHandler = new HashMap<>();

  /**
   * Item ids for the camera-or-gallery sheet built in showPhotoSelectDialog.
   */
  private static final int TAKE_PHOTO = 1;
  private static final int SELECT_PIC = 2;
  /**
   * Request codes that onActivityResult tells apart. REQUEST_CODE_SELECT_VIDEO works out to 1002.
   */
  private static final int REQUEST_CODE_TAKE_PHOTO = 1001;
  private static final int REQUEST_CODE_SELECT_VIDEO = REQUEST_CODE_TAKE_PHOTO + 1;
  private static final int REQUEST_CODE_CHOOSE_FILE = 10000;

  /**
   * Bytes per megabyte (1048576). For example, a 52428800-byte maximum from FileTooLargeException
   * is shown as 50.
   */
  private static final long MB_TO_B = 1024 * 1024;
  /**
   * The method chosen by the last pay call: 1 uses PayApi.payByAlipay and 2 uses
   * PayApi.payByWeixin. It is passed again to checkSheetStatus.
   */
  private int mPayMethod;
  /**
   * The order that PayApi returned for the current purchase. Its order id is used when checking
   * the order status after the payment returns.
   */
  private PayOrder mPaySheet;
  /**
   * Turned on by configWebView and turned off by disableLongClick. onLongClick checks it first.
   */
  private boolean supportLongClick;

  /**
   * The video upload that is running, if any, so destroy can cancel it.
   */
  private UploadTask mVideoUploadTask;

  /**
   * Chains to the three-argument constructor with no attributes.
   */
  public RendaVelWebView(Context context) {
    this(context, null);
  }

  public RendaVelWebView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * msgApi is registered first. configWebView has to come before every register call because it
   * creates mBridge, which all the register methods use.
   */
  public RendaVelWebView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    msgApi.registerApp(SharePlatform.appId());

    configWebView();
    registerCoreHandler();
    registerNavigationHandlers();
    registerSocialHandlers();
    registerAudioRecordHandlers();
    registerUpdatePhoneNumberHandler();
    registerHttpHandlers();
    registerAnalyzeHandler();
    regiseterPushHandler();
    registerEnvHandler();
    registerLogHander();
    registerWeixinHandler();
    registerBusinessBuyHandler();
    registerVideoHandler();

    if (!c_2.a().b(this)) {
      c_2.a().a(this);
    }
  }

  /**
   * Runs the same setup as the three-argument constructor, for the API 21 superclass constructor.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public RendaVelWebView(Context context, AttributeSet attrs, int defStyleAttr, int
      defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);

    msgApi.registerApp(SharePlatform.appId());
    configWebView();
    registerCoreHandler();
    registerNavigationHandlers();
    registerSocialHandlers();
    registerAudioRecordHandlers();
    registerUpdatePhoneNumberHandler();
    registerHttpHandlers();
    registerAnalyzeHandler();
    regiseterPushHandler();
    registerEnvHandler();
    registerLogHander();
    registerWeixinHandler();
    registerBusinessBuyHandler();
    registerVideoHandler();

    if (!c_2.a().b(this)) {
      c_2.a().a(this);
    }
  }

  /**
   * Sets up JavaScript, DOM storage, databases, the app cache and viewport settings. It then
   * creates the bridge and the clients and attaches the JavaScript interface and the listeners to
   * this view.
   */
  private void configWebView() {
    WebSettings settings = this.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setDefaultTextEncodingName("UTF-8");
    settings.setDomStorageEnabled(true);
    settings.setDatabaseEnabled(true);

    // Below API 19 the database path is given explicitly, using a private "database" directory of
    // the context.
    if (Build.VERSION.SDK_INT < 19) {
      settings.setDatabasePath(getContext().getDir("database", 0).getPath());
    }
    //添加启用本地访问权限
    settings.setAllowFileAccess(true);
    //启用应用缓存
    settings.setAppCacheEnabled(true);
    //设置缓存路径
    String appCachePath = getContext().getCacheDir().getAbsolutePath() + "/webcache/";
    // The webcache directory under the app cache directory is created before its path is passed to
    // setAppCachePath.
    File appCacheFile = new File(appCachePath);
    if (!appCacheFile.exists()) {
      appCacheFile.mkdirs();
    }
    settings.setAppCachePath(appCachePath);
    settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    settings.setUseWideViewPort(true);
    settings.setLoadWithOverviewMode(true);
    settings.setBlockNetworkImage(false);
    // A fixed text zoom of 100 percent keeps page text from following the system font scale.
    settings.setTextZoom(100);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // On API 21 and later, compatibility mode lets a secure page load some insecure subresources
      // instead of blocking all of them.
      settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
    // 允许媒体无需用户手势即可播放
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      settings.setMediaPlaybackRequiresUserGesture(false);
    }

    // The bridge is created before any handler is registered. MyWebViewClient and the JavaScript
    // interface both reach it through this field.
    mBridge = new WebBridge(this);
    this.setWebViewClient(new MyWebViewClient(getContext()));
    setDownloadListener(new MyWebViewDownLoadListener(getContext()));

    // This has to run before setWebChromeClient, because it is what assigns mWebChromeClient.
    // Without it, a null client would be installed.
    initWebChromeClient();

    this.setWebChromeClient(mWebChromeClient);
    this.setOnLongClickListener(this);
    this.setOnTouchListener(this);
    this.setFocusable(true);
    this.setFocusableInTouchMode(true);
    // Exposed to page scripts as the global "rendavel". The scripts that doShare and
    // onPageFinished run call its shareRendaVel and configShareData methods.
    this.addJavascriptInterface(new RendaVelJavaScriptInterface(getContext(), this),
        JS_INTERFACE_NAME);

    // Falls back to a software layer on the devices that shouldDisableHardwareRenderInLayer
    // matches.
    if (shouldDisableHardwareRenderInLayer()) {
      this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    mVoiceRecorder = new VoiceRecorder(this.getContext());
    mVoiceRecorder.setDetectSilence(true);
    // The limit is 3 * 60 * 1000 = 180000 ms.
    mVoiceRecorder.setMaxDuration(3 * 60 * 1000);

    supportLongClick = true;
  }

  // 默认打开里面的长按事件
  public void disableLongClick() {
    supportLongClick = false;
  }

  /**
   * True only when the manufacturer is exactly "samsung", the SDK is 17 or 18, and a non-null
   * model contains one of the listed substrings.
   */
  private boolean shouldDisableHardwareRenderInLayer() {
    boolean isSamsung = Build.MANUFACTURER != null
        && Build.MANUFACTURER.equals("samsung");
    return isSamsung
        && (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2 || Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1)
        && Build.MODEL != null
        && (Build.MODEL.contains("") || Build.MODEL.contains("") || Build.MODEL.contains("") || Build.MODEL.contains("") || Build.MODEL.contains(""));
  }

  /**
   * Acts only on image hit types. It returns true at once, so the WebView's default long-press
   * handling is consumed while the bitmap is still loading. Other hit types return false.
   */
  @Override
  public boolean onLongClick(View v) {
    if (!supportLongClick) {
      return false;
    }
    HitTestResult result = ((WebView) v).getHitTestResult();
    if (null == result) {
      return false;
    }
    int type = result.getType();
    if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.IMAGE_ANCHOR_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
      // 获取图片的地址
      saveImgUrl = result.getExtra();
      // Loads the image asynchronously. The action sheet appears only after a successful load and
      // only when the context is an Activity.
      AppInstances.getImageLoader().loadBitmap(saveImgUrl, (success, bitmap, savePath) -> {
        if (success && null != bitmap) {
          if (getContext() instanceof Activity) {
            ArrayList<XCEditSheet.Item> items = new ArrayList<>();
            items.add(new XCEditSheet.Item(0, getContext().getString(R.string.save_picture)));

            // The "decode QR" item is added only when QrCodeDecoder returns a result for this
            // bitmap. Otherwise the sheet offers saving alone.
            com.c.c.j result1 = QrCodeDecoder.decode(bitmap);
            if (null != result1) {
              items.add(new XCEditSheet.Item(1, getContext().getString(R.string.decode_qr)));
            }

            XCEditSheet.show((Activity) getContext(),
                null, items,
                index -> {
                  if (index == 0) {
                    // The saved file is named after the current time in milliseconds with a .jpg
                    // extension, inside the app's image directory.
                    File file = new File(AppInstances
                        .getFileStorage().getImageDir()
                        + System.currentTimeMillis() + ".jpg");
                    if (null != file) {
                      BitmapUtil.save(bitmap, file);
                      new MediaNotifier(getContext(), file);
                      ToastUtil.show(
                          (DeviceUtil.isChinese() ? "" : "Saved to ")
                              + file.getAbsolutePath());
                    }
                  } else if (1 == index) {
                    // Choosing the second item loads the decoded content into this same WebView.
                    loadUrl(result1.a());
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
   * Records the last touch position. It returns false so the WebView still handles the touch
   * itself.
   */
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    downX = (int) event.getX();
    downY = (int) event.getY();
    return false;
  }

  /**
   * Registers the page navigation handlers: open, close and back, plus the back, background and
   * foreground hooks whose callbacks are answered later.
   */
  private void registerNavigationHandlers() {
    mBridge.registerHandler("navigator", "open",
        (WebParams data, WebBridge.Callback callback) -> {
          // Returning false here happens before the callback is touched, when the view is not
          // hosted by an Activity.
          if (!(getContext() instanceof Activity)) {
            return false;
          }

          Activity activity = (Activity) getContext();
          String url = data.getString("url");
          String fallback = data.getString("fallback");
          // Tries the url through the Router first. The fallback is used only if that fails and a
          // fallback was given. An http or https fallback is URL-encoded before it goes to the
          // router, while other fallbacks go unchanged.
          boolean success = Router.instance().open(activity, url);
          if (!success && fallback != null) {
            if (fallback.startsWith("http:") || fallback.startsWith("https:")) {
              try {
                fallback = "" + URLEncoder.encode(fallback, "utf-8");
              } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
              }
            }
            return Router.instance().open(activity, fallback);
          }

          return success;
        });

    mBridge.registerHandler("navigator", "close",
        (WebParams data, WebBridge.Callback callback) -> {
          // The page's callback is answered before the listener runs, so the page gets its reply
          // before the host reacts.
          callback.success(null);
          if (mOnNavClose != null) {
            mOnNavClose.onNavClose();
          }
          return true;
        });

    mBridge.registerHandler("navigator", "back",
        (WebParams data, WebBridge.Callback callback) -> {
          callback.success(null);
          if (mOnNavClose != null) {
            mOnNavClose.onNavBack();
          }
          return true;
        });

    mBridge.registerHandler("navigator", "onBackPressed",
        (WebParams data, WebBridge.Callback callback) -> {
          // Stored so that onBackPressed can hand back presses to the page. resetCallbacks clears
          // it when the next page finishes.
          mOnBackPressedCallBack = callback;
          return true;
        });

    mBridge.registerHandler("navigator", "enableBack",
        (WebParams data, WebBridge.Callback callback) -> {
          // Also affects canGoBack. onPageFinished sets it back to true through resetCallbacks.
          bCanGoBack = data.getBoolean("enable");
          return true;
        });

    mBridge.registerHandler("navigator", "onBackground",
        (WebParams data, WebBridge.Callback callback) -> {
          // Answered from onTrimMemory and onActivityPaused, with type 0 or type 1.
          mOnBackgroundCallBack = callback;
          return true;
        });

    mBridge.registerHandler("navigator", "onForeground",
        (WebParams data, WebBridge.Callback callback) -> {
          // Answered from onActivityResumed, with type 0 when returning from the background and 1
          // otherwise.
          mOnForegroundCallBack = callback;
          return true;
        });
  }

  /**
   * social.share either opens sharing through shareWithConfig or just tells the host that the page
   * has configured share data.
   */
  private void registerSocialHandlers() {
    mBridge.registerHandler("social", "share",
        (WebParams data, WebBridge.Callback callback) -> {
          mHasJsSetShare = true;

          boolean needPrompt = data.getBoolean("prompt");
          // With prompt set, sharing starts now, and the channel preference defaults to kAll. On
          // success the page receives the platform value as "channel". On failure it receives
          // error code 1.
          if (needPrompt) {
            shareWithConfig(data, new ShareCallback.Listener() {
              @Override
              public void onShareReturn(boolean succ, SharePlatform.Platform platform) {
                if (succ) {
                  WebParams params = new WebParams();
                  params.put("channel", platform.getValue());
                  callback.success(params);
                } else {
                  callback.failure(new WebBridge.Error("social", "share failure", 1));
                }
              }

              @Override
              public void onShareClick(SharePlatform.Platform platform) {
              }
            }, SharePlatform.Platform.fromValue(data.getInt("channel",
                SharePlatform.Platform.kAll.getValue())));
          } else {
            // Without prompt, only the listener is told that the page set its share data, and the
            // callback succeeds at once.
            if (mOnJsShare != null) {
              mOnJsShare.onJsShareConfigured();
            }

            callback.success(null);
          }
          return true;
        });
  }

  /**
   * The page can block history navigation through navigator.enableBack even when the WebView has
   * history.
   */
  @Override
  public boolean canGoBack() {
    return bCanGoBack && super.canGoBack();
  }

  /**
   * Returns true when the page has registered navigator.onBackPressed and back is enabled. The
   * page is then told of the press with empty params, and the caller is expected to skip its own
   * back handling.
   */
  @SuppressWarnings("unused")
  public boolean onBackPressed() {
    if (bCanGoBack && mOnBackPressedCallBack != null) {
      WebParams params = new WebParams();
      mOnBackPressedCallBack.success(params);
      return true;
    }

    return false;
  }

  /**
   * Registers the recording handlers. Whichever state listener was installed last decides which
   * callback receives the uploaded audio.
   */
  private void registerAudioRecordHandlers() {
    mBridge.registerHandler("audio", "registerRecordTimeout",
        (WebParams data, WebBridge.Callback callback) -> {
          // Used as the upload target when recording succeeds without stopRecord, such as when the
          // three-minute limit is reached.
          mAudioRecordTimeoutCallback = callback;
          return true;
        });

    mBridge.registerHandler("audio", "startRecord",
        (WebParams data, WebBridge.Callback callback) -> {
          // The business values are kept for uploadAudio. If the recorder reports an error, the
          // page gets that error's message and code, and no listener is installed.
          mAudioRecordBussType = data.getString("busstype");
          mOptionalParam = data.getString("bussparam");
          VoiceRecorder.RecordError error = mVoiceRecorder.getError();
          if (error != null) {
            callback.failure(new WebBridge.Error("audio", error.getMessage(), error.getCode()));
            return true;
          }
          // Uploads to mAudioRecordTimeoutCallback. If the page never called
          // registerRecordTimeout, uploadAudio returns without uploading.
          mVoiceRecorder.setStateListener(state -> {
            if (state == VoiceRecorder.RecordState.kRecordSucc) {
              uploadAudio(mAudioRecordTimeoutCallback);
            }
          });
          callback.success(new WebParams());
          return true;
        });

    mBridge.registerHandler("audio", "stopRecord",
        (WebParams data, WebBridge.Callback callback) -> {
          // The listener is replaced before stop is called, so a successful stop uploads to this
          // call's callback instead of the timeout callback.
          mVoiceRecorder.setStateListener(state -> {
            if (state == VoiceRecorder.RecordState.kRecordSucc) {
              uploadAudio(callback);
            }
          });
          // A non-null error from stop is reported right away. On success, the page is answered
          // only later, by uploadAudio.
          VoiceRecorder.RecordError error = mVoiceRecorder.stop();
          if (error != null) {
            callback.failure(new WebBridge.Error("audio", error.getMessage(), error.getCode()));
          }

          return true;
        });

    mBridge.registerHandler("audio", "cancelRecord",
        (WebParams data, WebBridge.Callback callback) -> {
          mVoiceRecorder.cancel();
          callback.success(null);
          return true;
        });

    // Succeeds when PermissionManager reports the permission as held. Otherwise it fails with code
    // 5, after showing the audio prompt if prompt is set.
    mBridge.registerHandler("audio", "checkPermission",
        (WebParams data, WebBridge.Callback callback) -> {
          Activity activity = UiUtil.findActivity(this);
          boolean prompt = data.getBoolean("prompt");
          boolean hasPermission = PermissionManager.getInstance().hasPermission(activity);
          if (hasPermission) {
            callback.success(null);
          } else {
            if (prompt) {
              PermissionManager.showPrompt(UiUtil.findActivity(this),
                  activity.getString(R.string.permission_grant_audio_prompt));
            }
            callback.failure(new WebBridge.Error("audio",
                activity.getString(R.string.permission_require),
                5));
          }
          return true;
        });
  }

  /**
   * Passes the event name and tag to EventTracker, then succeeds with no data.
   */
  private void registerAnalyzeHandler() {
    mBridge.registerHandler("analyze", "event",
        (WebParams data, WebBridge.Callback callback) -> {
          String event = data.getString("event");
          String tag = data.getString("tag");
          EventTracker.track(getContext(), event, tag);
          callback.success(null);
          return true;
        });
  }

  /**
   * Stores the callback under the integer type read from the params. onMessage answers it each
   * time a push of that type arrives, so one registration can receive many replies.
   */
  private void regiseterPushHandler() {
    mBridge.registerHandler("push", "listen",
        (WebParams data, WebBridge.Callback callback) -> {
          int type = data.getInt("");
          mPushHandler.put(type, callback);

          return true;
        });
  }

  /**
   * Registers checkAppInstall and openApp, which report on and launch the supported external apps.
   */
  private void registerEnvHandler() {
    mBridge.registerHandler("env", "checkAppInstall",
        (WebParams data, WebBridge.Callback callback) -> {
          WebParams params = new WebParams();
          String app = data.getString("app");
          // Only "weixin" and "weibo" are checked. Any other app name reports installed as false.
          switch (app) {
            case "weixin":
              params.put("installed", WeixinHelper.isInstalled((Activity) getContext()));
              break;
            case "weibo":
              params.put("installed", WeiboHelper.isInstalled((Activity) getContext()));
              break;
            default:
              params.put("installed", false);
              break;
          }
          callback.success(params);

          return true;
        });

    mBridge.registerHandler("env", "openApp",
        (WebParams data, WebBridge.Callback callback) -> {
          String app = data.getString("app");
          // weixin must be installed and opened successfully. weibo only needs openApp to succeed.
          // Failure gives code 1, and an unknown app gives code 2.
          switch (app) {
            case "weixin":
              if (WeixinHelper.isInstalled(getContext()) &&
                  WeixinHelper.openApp(getContext())) {
                callback.success(null);
              } else {
                callback.failure(new WebBridge.Error("env", "open app fail", 1));
              }
              break;
            case "weibo":
              if (WeiboHelper.openApp(getContext())) {
                callback.success(null);
              } else {
                callback.failure(new WebBridge.Error("env", "open app fail", 1));
              }
              break;
            default:
              callback.failure(new WebBridge.Error("env", "unsupport app", 2));
              break;
          }

          return true;
        });
  }

  /**
   * Returns the device id from DeviceInfo under the key "device".
   */
  private void registerCoreHandler() {
    mBridge.registerHandler("core", "device",
        (WebParams data, WebBridge.Callback callback) -> {
          WebParams params = new WebParams();
          params.put("device", DeviceInfo.get(
              AppConfig.getApplication()).getDeviceId());
          callback.success(params);
          return true;
        });
  }

  /**
   * Registers log handlers that forward page messages to Analytics and always succeed.
   */
  private void registerLogHander() {
    mBridge.registerHandler("log", "debug",
        (WebParams data, WebBridge.Callback callback) -> {
          // The debug message goes through String.valueOf, so a non-string msg value is turned
          // into text instead of being dropped.
          Analytics.debug(data.getString("module"), String.valueOf(data.get("msg")));
          callback.success(null);
          return true;
        });

    mBridge.registerHandler("log", "error",
        (WebParams data, WebBridge.Callback callback) -> {
          Analytics.error(data.getString("module"), data.getString("msg"));
          callback.success(null);
          return true;
        });

    mBridge.registerHandler("log", "behavior",
        (WebParams data, WebBridge.Callback callback) -> {
          // The event name and its "param" object are read from the JSON form of the params. Any
          // exception is swallowed, and the callback still succeeds.
          try {
            Analytics.behavior(data.toJson().optString("name"),
                WebParams.fromJson(data.toJson().optJSONObject("param")));
          } catch (Exception e) {
            com.c.a.a.a.a.a.a_2.a(e);
          }
          callback.success(null);
          return true;
        });
  }

  private void registerWeixinHandler() {
    // Starts the WeChat bind flow through WXBindOperator. An auth failure gives code 2, and a bind
    // failure gives code 3 with the error message.
    mBridge.registerHandler("weixin", "bind", (WebParams data, WebBridge
        .Callback callback) -> {
      WXBindOperator.instance().bindWx(new WXBindOperator.WXBindListner() {
        @Override
        public void onBindSucc() {
          callback.success(null);
        }

        @Override
        public void onAuthFail() {
          callback.failure(new WebBridge.Error("weixin", "auth fail", 2));
        }

        @Override
        public void onBindFail(String errMsg) {
          callback.failure(new WebBridge.Error("weixin", errMsg, 3));
        }
      });

      return true;
    });
  }

  /**
   * Handles business.buy, which starts a payment. Its result reaches the page later through
   * mBusinessBuyCallBack.
   */
  private void registerBusinessBuyHandler() {
    mBridge.registerHandler("business", "buy", (WebParams data, WebBridge
        .Callback callback) -> {
      // Params that are null or empty are refused by returning false, and no callback is stored.
      if (data == null || data.keys().isEmpty()) {
        return false;
      }

      // The callback is kept past page changes, because resetCallbacks does not clear it. It is
      // answered from pay, mHandler, onEventMainThread or the sheet status callbacks.
      mBusinessBuyCallBack = callback;
      int paytype = data.getInt("paytype");
      int amount = data.getInt("amount");

      // The params map onto pay's parameters by position: paytype becomes goodsPrice, amount
      // becomes count, and paycontext becomes goodsName.
      pay(data.getInt("paymethod"), paytype, amount,
          data.getString("paycontext"));

      return true;
    });
  }

  /**
   * Opens the local picker for one item with no camera option. The pick comes back in
   * onActivityResult under REQUEST_CODE_SELECT_VIDEO.
   */
  private void registerVideoHandler() {
    mBridge.registerHandler("video", "upload", (WebParams data, WebBridge
        .Callback callback) -> {
      mUploadVideoCallBack = callback;
      LocalPicturesOptions options = new LocalPicturesOptions();
      options.showCamera = false;
      options.maxCount = 1;

      SelectLocalPicturesActivity.start((Activity) getContext(), options,
          REQUEST_CODE_SELECT_VIDEO);
      return true;
    });
  }

  /**
   * Does nothing when the context is not an Activity. For methods 1 and 2 it creates an order
   * through PayApi. When creation succeeds, the order is stored so that the later status check can
   * use its id.
   */
  private void pay(int method, int goodsPrice, int count, String goodsName) {
    if (null == getContext() || !(getContext() instanceof Activity)) {
      return;
    }

    Activity activity = (Activity) getContext();

    mPayMethod = method;
    // Method 1 passes mHandler, which receives the payment result as message 1 or 2.
    if (mPayMethod == 1) {
      PayApi.payByAlipay(activity,
          goodsPrice, goodsName, 0, 0, count, mHandler,
          (sheet, succ, message) -> {
            if (succ) {
              mPaySheet = sheet;
            } else {
              if (activity != null) {
                LoadingDialog.dismiss(activity);
              }

              if (mBusinessBuyCallBack != null) {
                mBusinessBuyCallBack.failure(new WebBridge.Error("business", message, 1));
              }
            }
          });

    } else if (mPayMethod == 2) {
      // Method 2 passes msgApi, and its result comes back as a MessageEvent to onEventMainThread.
      // Any other method value starts no payment.
      PayApi.payByWeixin(activity, method, goodsPrice, goodsName, 0, 0, count,
          0,
          msgApi, (sheet, succ, message) -> {
            if (succ) {
              mPaySheet = sheet;
            } else {
              // If order creation fails, the loading dialog is dismissed and the page gets code 1
              // with PayApi's message.
              if (activity != null) {
                LoadingDialog.dismiss(activity);
              }

              if (mBusinessBuyCallBack != null) {
                mBusinessBuyCallBack.failure(new WebBridge.Error("business", message, 1));
              }
            }
          });
    }
  }

  /**
   * 上传录音数据，得到播放地址
   *
   * @param callback:上传的回调，成功的携带播放地址
   */
  private void uploadAudio(final WebBridge.Callback callback) {
    // A null callback skips the upload and leaves the recording file in place.
    if (callback == null) {
      return;
    }
    final String recordFile = mVoiceRecorder.getRecordPath();
    // The duration is rounded up with Math.ceil for both the upload data and the reply, so a
    // recording of 12.3 becomes 13.
    final double duration = mVoiceRecorder.getDuration();
    AudioUploader.upload(mOptionalParam, mAudioRecordBussType, new AudioUploadResult(recordFile,
        (int) (Math.ceil(duration))).toJson().toString(),
        new AudioUploader.AudioUploadListener() {
          @Override
          public void onAudioUploadSuccess(String ret) {
            // The local recording is deleted only after a successful upload. Failure leaves it on
            // disk and reports code 6.
            new File(recordFile).delete();
            AudioUploadResult uploadResult = new AudioUploadResult().parse(ret);

            WebParams params = new WebParams();
            params.put("url", uploadResult.getUrl());
            params.put("duration", (int) Math.ceil(duration));
            callback.success(params);
          }

          @Override
          public void onAudioUploadFailed(String msg) {
            callback.failure(new WebBridge.Error("audio", msg, 6));
          }
        });
  }

  /**
   * Registers http.post, which posts JSON to a url and relays the server's reply to the page.
   */
  private void registerHttpHandlers() {
    mBridge.registerHandler("http", "post",
        (WebParams data, WebBridge.Callback callback) -> {
          String url = data.getString("url");
          Map paramMap = (Map) data.get("param");
          // A missing "param" map becomes an empty JSON object.
          JSONObject param = paramMap == null ? new JSONObject() :
              WebParams.fromMap(paramMap);

          HttpApi.post(url, param,
              response -> {
                // On success the server's data goes back as the result. On failure the page gets
                // the server's message, an object holding its code, and bridge code 2.
                if (response.result.success) {
                  if (callback != null) {
                    callback.success(WebParams.fromJson(response.result.data));
                  }
                } else {
                  JSONObject result = new JSONObject();
                  try {
                    result.put("code", response.result.code);
                  } catch (JSONException e) {
                    com.c.a.a.a.a.a.a_2.a(e);
                  }

                  if (callback != null) {
                    callback.failure(new WebBridge.Error("http", response.result.getMessage(),
                        result, 2));
                  }
                }
              });

          return true;
        });
  }

  /**
   * Delivers a push to the callback registered for its type, with the type and the JSON data.
   * Pushes of types nobody listened for are dropped.
   */
  @Override
  public void onMessage(int type, JSONObject data) {
    WebBridge.Callback cb = mPushHandler.get(type);
    if (cb != null) {
      WebParams call = new WebParams();
      call.put("", type);
      call.put("data", data);

      cb.success(call);
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Push registration and the app callbacks are added here and removed in onDetachedFromWindow.
    // They are paired by attach and detach rather than by construction and destroy.
    PushManager.register(this, this);
    registerHomeListener();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    PushManager.unregister(this);
    unRegisterHomeListener();
  }

  /**
   * Reads phone, area, code and the password field, and passes them to Account.updatePhone.
   */
  private void registerUpdatePhoneNumberHandler() {
    mBridge.registerHandler("account", "updatePhone",
        (WebParams data, WebBridge.Callback callback) -> {
          String phone = data.getString("phone");
          String areaCode = data.getString("area");
          String captcha = data.getString("code");
          String password = data.getString("");

          AppInstances.getAccount().updatePhone(areaCode, phone, password, captcha,
              (Account.PhoneUpdateListener) (success, messageResult) -> {
                // On success the page gets the current user's token. On failure it gets code 2
                // with the account message.
                if (success) {
                  WebParams params = new WebParams();
                  params.put("token", AppInstances.getCurrentUser().getToken());
                  callback.success(params);
                } else {
                  callback.failure(new WebBridge.Error("account", messageResult, 2));
                }
              });

          return true;
        });
  }

  /**
   * Fills gaps before handing everything to mOnJsShare. An empty title becomes the page title, an
   * empty url becomes the current url, and an empty description becomes the resolved title.
   */
  public void shareWithConfig(WebParams data, ShareCallback.Listener listener, SharePlatform
      .Platform pref) {
    String title = data.getString("title", "");
    title = title.length() == 0 ? getTitle() : title;

    String url = data.getString("url", "");
    url = url.length() == 0 ? getUrl() : url;

    String description = data.getString("description", "");
    description = description.length() == 0 ? title : description;

    String imageUrl = data.getString("image_url", "");

    String avatar = data.getString("avatar", "");
    // image_url and avatar fill each other in. If only avatar is "a.png", both end up as "a.png".
    // If both are given, both stay as given.
    if (avatar.length() == 0 && imageUrl.length() > 0) {
      avatar = imageUrl;
    }

    if (imageUrl.length() == 0 && avatar.length() > 0) {
      imageUrl = avatar;
    }

    String action = data.getString("action");
    int showType = data.getInt("show_type", ShareCard.ShowType.kLargeCard.getValue());
    String route = data.getString("route");
    int pictureType = data.getInt("media_type", 0);

    SharePanel.ShareType shareType = SharePanel.ShareType.kWebPage;
    // media_type 1 shares an image, and any other value shares a web page. rendavel_share_enable
    // defaults to true.
    if (pictureType == 1) {
      shareType = SharePanel.ShareType.kImage;
    }

    boolean palfishshare = data.getBoolean("rendavel_share_enable", true);

    WXMiniProgramObject miniProgramObject = MiniProgramBuilder.build(data);
    String wxUrl = data.getString("miniprogram_image");


    // Without an mOnJsShare listener nothing is shared, and the given listener is never called.
    if (mOnJsShare != null) {
      mOnJsShare.onShare(action, imageUrl, showType, title, route,
          description, url, null, avatar, palfishshare, miniProgramObject,
          wxUrl, listener, pref, shareType);
    }
  }

  /**
   * Returns false when the page has not supplied share data, so the caller can fall back to its
   * own sharing.
   */
  public boolean doShare() {
    if (hasJsSetShare()) {
      // The page's document.shareObject is turned into JSON and passed to the interface's
      // shareRendaVel.
      mBridge.executeJsOnWebView("rendavel.shareRendaVel(JSON.stringify(document.shareObject))");
      return true;
    }

    return false;
  }


  /**
   * Runs on every page finish. A new page therefore does not receive back, background, foreground,
   * video or timeout events registered by the previous page. mBusinessBuyCallBack and mPushHandler
   * are left as they are.
   */
  private void resetCallbacks() {
    mOnBackgroundCallBack = null;
    mOnForegroundCallBack = null;
    mOnBackPressedCallBack = null;
    mUploadVideoCallBack = null;
    mAudioRecordTimeoutCallback = null;
    bCanGoBack = true;
  }


  /**
   * Receives the results that payByAlipay sends. Message 1 carries the result string, and message
   * 2 carries a status check result that is reported as a failure.
   */
  private Handler mHandler = new Handler() {
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
      if (null == getContext() || !(getContext() instanceof Activity)) {
        return;
      }
      Activity activity = (Activity) getContext();
      switch (msg.what) {
        case 1: {
          PayResult payResult = new PayResult((String) msg.obj);
          String resultInfo = payResult.getResultStatus();

          // Status 9000 leads to a server-side order check, which answers the page through
          // onSheetStatusSuccess or onSheetStatusFailed.
          if (TextUtils.equals(resultInfo, "9000")) {
            PayApi.checkSheetStatus(activity, 1, mPaySheet.getOrderId(), mPayMethod, RendaVelWebView.this);

          } else {
            String info;
            // resultStatus 非9000则代表可能支付失败
            // "8000"代表支付结果还在等待确认
            if (TextUtils.equals(resultInfo, "8000")) {
              info = DeviceUtil.isChinese() ? "支付结果确认中" : "Confirming";

            } else {
              info = DeviceUtil.isChinese() ? "" : "Failed";

            }

            if (null != mBusinessBuyCallBack) {
              mBusinessBuyCallBack.failure(new WebBridge.Error("business", info, 2));
            }
          }
          break;
        }

        case 2: {
          // The English prefix is replaced by the Chinese one when the device language is Chinese.
          // Either way, the page gets code 2.
          String obj = "Result :" + msg.obj;

          if (DeviceUtil.isChinese()) {
            obj = "检查结果为：" + msg.obj;

          }
          if (null != mBusinessBuyCallBack) {
            mBusinessBuyCallBack.failure(new WebBridge.Error("business", obj, 2));
          }

          break;
        }
        default: {
        }
        break;
      }
    }

  };


  // 处理微信支付返回的事件
  public void onEventMainThread(MessageEvent e) {

    if (PayEvent.kWeiXinPayReturn == e.getType()) {
      if (null == getContext() || !(getContext() instanceof Activity)) {
        return;
      }

      Activity activity = (Activity) getContext();
      BaseResp baseResp = (BaseResp) e.getData();
      if (null != baseResp) {
        // errCode 0 leads to the server-side order check for the stored order, with this view as
        // the listener.
        if (baseResp.errCode == 0) {
          PayApi.checkSheetStatus(activity, 1, mPaySheet.getOrderId(), mPayMethod, this);

        } else {
          String info = "";
          if (baseResp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
            info = DeviceUtil.isChinese() ? "" : "Authentication failed";

          } else if (baseResp.errCode == BaseResp.ErrCode.ERR_COMM) {

            if (DeviceUtil.isChinese()) {
              info = "";
            } else {
              info = "";
            }

          } else if (baseResp.errCode == BaseResp.ErrCode.ERR_SENT_FAILED) {
            if (DeviceUtil.isChinese()) {
              info = "";

            } else {
              info = "";

            }
          } else if (baseResp.errCode == BaseResp.ErrCode.ERR_UNSUPPORT) {
            if (DeviceUtil.isChinese()) {
              info = "";

            } else {
              info = "";

            }
          } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            if (DeviceUtil.isChinese()) {
              info = "";

            } else {
              info = "";

            }
          }

          // The page is told of a failure only when the message chosen for the error code is
          // non-empty. Codes not listed here leave it empty, and nothing is sent.
          if (!TextUtils.isEmpty(info) && null != mBusinessBuyCallBack) {
            mBusinessBuyCallBack.failure(new WebBridge.Error("business", info, 2));
          }
        }
      }
    }
  }


  @Override
  public void onSheetStatusSuccess(boolean succ, String messageResult) {
    // Shows a toast instead when no buy callback is stored.
    if (null == mBusinessBuyCallBack) {
      ToastUtil.show(messageResult);
      return;
    }

    // A confirmed order succeeds with no data. An unconfirmed one fails with code 2 and the server
    // message.
    if (succ) {
      mBusinessBuyCallBack.success(null);
    } else {
      mBusinessBuyCallBack.failure(new WebBridge.Error("business", messageResult, 2));
    }
  }

  @Override
  public void onSheetStatusFailed(String messageResult) {
    // Without a stored buy callback the message is only shown as a toast. Otherwise the page gets
    // code 2.
    if (null == mBusinessBuyCallBack) {
      ToastUtil.show(messageResult);
      return;
    }

    mBusinessBuyCallBack.failure(new WebBridge.Error("business", messageResult, 2));
  }

  /**
   * Reflects the latest social.share or configShareData result.
   */
  public boolean hasJsSetShare() {
    return mHasJsSetShare;
  }

  public void setJsShare(boolean jsShare) {
    mHasJsSetShare = jsShare;
  }

  public void setOnJsShare(OnJsShareListener listener) {
    this.mOnJsShare = listener;
  }

  public void setOnNavCloseListener(OnNaClickListener listener) {
    this.mOnNavClose = listener;
  }

  public void setWebPageLoadingListener(OnWebPageLoadListener listener) {
    this.mWebpageLoading = listener;
  }

  public void setOnPageFinished(OnPageFinished listener) {
    mOnPageFinished = listener;
  }

  /**
   * Reports the uploaded video's URL as "uri" to the page that asked through video.upload. Nothing
   * is sent if the callback was cleared by a page finish in the meantime.
   */
  private void setUploadedVideo(@NonNull String uri) {
    if (mUploadVideoCallBack != null) {
      WebParams params = new WebParams();
      params.put("uri", uri);
      mUploadVideoCallBack.success(params);
    }
  }

  /**
   * Builds the chrome client that reports loading progress and titles and handles file input
   * requests from the page.
   */
  private void initWebChromeClient() {

    mWebChromeClient = new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        // Each progress change also enables Bugly's JavaScript monitoring for this view and
        // reports the progress to the application.
        CrashReport.setJavascriptMonitor(RendaVelWebView.this, true);
        AppConfig.getApplication().reportWebProgress(view, newProgress);
        super.onProgressChanged(view, newProgress);
        if (view instanceof RendaVelWebView && null != mWebpageLoading) {
          mWebpageLoading.onProgressChanged(newProgress);
        }
      }

      @Override
      public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (null != mWebpageLoading) {
          mWebpageLoading.onReceivedTitle(title);
        }
      }

      // The one- and two-argument forms fill the missing values with empty strings and pass
      // everything to the three-argument form.
      @SuppressWarnings("unused")
      public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooser(uploadMsg, "", "");
      }

      @SuppressWarnings("unused")
      public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        openFileChooser(uploadMsg, acceptType, "");
      }

      /**
       * @param uploadMsg
       * @param acceptType
       * @param capture    包含"camera"时弹出拍照/选图对话框
       */
      @Override
      public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                  String capture) {
        // A capture value that contains "camera", in any letter case, offers camera or gallery
        // instead of the generic file picker.
        mUploadMessage = uploadMsg;
        if (capture != null && capture.toLowerCase().contains("camera")) {
          showPhotoSelectDialog();
          return;
        }
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        // An empty accept type opens the picker for any type.
        if (TextUtils.isEmpty(acceptType)) {
          i.setType("*/*");
        } else {
          i.setType(acceptType);
        }

        ((Activity) getContext()).startActivityForResult(Intent.createChooser(i,
            getContext().getString(R.string.file_chooser)), REQUEST_CODE_CHOOSE_FILE);
      }

      @TargetApi(21)
      @Override
      public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                       WebChromeClient.FileChooserParams fileChooserParams) {
        mUploadCallbackAboveFive = filePathCallback;
        if (fileChooserParams.isCaptureEnabled()) {
          showPhotoSelectDialog();
          return true;
        }
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        if (null == acceptTypes || acceptTypes.length == 0 || TextUtils.isEmpty(acceptTypes[0])) {
          i.setType("*/*");
        } else {
          i.setType(fileChooserParams.getAcceptTypes()[0]);
        }

        ((Activity) getContext()).startActivityForResult(Intent.createChooser(i,
            getContext().getString(R.string.file_chooser)), REQUEST_CODE_CHOOSE_FILE);

        // Returning true tells the WebView that the request is being handled and that
        // filePathCallback will be answered.
        return true;
      }
    };
  }

  /**
   * Offers taking a photo or picking an image. The gallery pick reuses REQUEST_CODE_CHOOSE_FILE,
   * so its result is handled like a normal file choice.
   */
  private void showPhotoSelectDialog() {
    if (null == getContext() || !(getContext() instanceof Activity)) {
      return;
    }
    Activity activity = (Activity) getContext();

    ArrayList<XCEditSheet.Item> items = new ArrayList<>();
    items.add(new XCEditSheet.Item(TAKE_PHOTO, activity.getString(R.string.im_camera)));
    items.add(new XCEditSheet.Item(SELECT_PIC, activity.getString(R.string.im_photo)));
    XCEditSheet.show(activity, "", items, index -> {
      if (index == TAKE_PHOTO) {
        takePhoto((Activity) getContext());

      } else if (index == SELECT_PIC) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        ((Activity) getContext()).startActivityForResult(Intent.createChooser(i,
            getContext().getString(R.string.file_chooser)), REQUEST_CODE_CHOOSE_FILE);
      }
    });
  }

  /**
   * With a BaseActivity, the capture intent starts at once when checkPermission returns true.
   * Otherwise it starts from the lambda that is given to checkPermission. Other activities start
   * the intent without a check.
   */
  private void takePhoto(Activity activity) {
    if (activity instanceof BaseActivity) {
      BaseActivity baseActivity = (BaseActivity) activity;
      if (baseActivity.checkPermission(() -> {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(takePhotoPath())));
        activity.startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
      })) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(takePhotoPath())));
        activity.startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
      }
    } else {
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(takePhotoPath())));
      activity.startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
    }
  }

  /**
   * Built on first use and then cached. It prefers DCIM/Camera on external storage, creating the
   * folder if needed, and falls back to the app's external cache directory. The file name is the
   * current time in milliseconds plus ".jpg".
   */
  private String takePhotoPath() {
    if (null == _takePhotoPath) {
      File sdcard = Environment.getExternalStorageDirectory();
      if (sdcard != null) {
        File takePhotoFolder = new File(sdcard.getPath() + "/DCIM/Camera");
        takePhotoFolder.mkdirs();
        _takePhotoPath = takePhotoFolder.getPath() + "/" + System.currentTimeMillis() + ".jpg";
      } else {
        _takePhotoPath = AppConfig.getApplication().getExternalCacheDir().getPath() + "/" +
            System.currentTimeMillis() + ".jpg";
      }
    }
    return _takePhotoPath;
  }

  /**
   * 销毁资源
   */
  @Override
  public void destroy() {
    super.destroy();
    if (null != mBridge) {
      mBridge.destroy();
    }
    if (null != mVoiceRecorder) {
      mVoiceRecorder.cancel();
    }
    if (c_2.a().b(this)) {
      c_2.a().c(this);
    }

    if (mVideoUploadTask != null) {
      mVideoUploadTask.cancel();
    }

    hasDestroy = true;
  }

  /**
   * Detaches the view from its parent, stops loading, turns off JavaScript, clears history, loads
   * a blank page, removes child views and then destroys the view.
   */
  public void clear() {
    ViewParent parent = getParent();
    if (parent != null) {
      ((ViewGroup) parent).removeView(this);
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

  private boolean hasDestroy;

  public boolean hasDestory() {
    return hasDestroy;
  }

  /**
   * Completes the pickers started from this view. Each branch is chosen by the request code.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    if (requestCode == REQUEST_CODE_CHOOSE_FILE) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // On API 21 and later, a cancelled or empty result delivers null. A multi-item ClipData
        // becomes one Uri per item, but a non-null data string replaces that array with a single
        // Uri. The callback is then cleared so that a later request can start over.
        if (null == mUploadCallbackAboveFive) {
          return;
        }
        Uri[] results = null;
        // Check that the response is a good one
        if (resultCode == Activity.RESULT_OK) {
          if (intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
              results = new Uri[clipData.getItemCount()];
              for (int i = 0; i < clipData.getItemCount(); i++) {
                ClipData.Item item = clipData.getItemAt(i);
                results[i] = item.getUri();
              }
            }
            if (dataString != null)
              results = new Uri[]{Uri.parse(dataString)};
          }
        }
        mUploadCallbackAboveFive.onReceiveValue(results);
        mUploadCallbackAboveFive = null;
      } else {
        if (null == mUploadMessage) {
          return;
        }
        // Before API 21, a single Uri is delivered, or null when the pick was cancelled or
        // returned no intent.
        Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
            : intent.getData();
        mUploadMessage.onReceiveValue(result);
        mUploadMessage = null;
      }

    } else if (REQUEST_CODE_TAKE_PHOTO == requestCode) {
      // The photo file is scanned into the media store. On RESULT_OK the page gets the Uri of the
      // cached photo path, and otherwise it gets null.
      if (mUploadCallbackAboveFive != null) {
        String[] filepaths = new String[1];
        filepaths[0] = takePhotoPath();
        MediaScannerConnection.scanFile(getContext(), filepaths, null, null);
        mUploadCallbackAboveFive.onReceiveValue(resultCode != Activity.RESULT_OK ? null
            : new Uri[]{Uri.fromFile(new File(takePhotoPath()))});
      }

    } else if (REQUEST_CODE_SELECT_VIDEO == requestCode) {
      // A cancelled pick or a missing intent ends here without answering the video callback.
      if (resultCode != Activity.RESULT_OK || intent == null) {
        return;
      }
      ArrayList<PictureActivityHelper.PictureItem> items = (ArrayList<PictureActivityHelper
          .PictureItem>) intent.getSerializableExtra("pics");
      // Only the first picked item is uploaded, matching the maxCount of 1 set by the video.upload
      // handler.
      PictureActivityHelper.PictureItem item = items.get(0);

      if (null == getContext() || !(getContext() instanceof Activity)) {
        return;
      }
      Activity activity = (Activity) getContext();
      if (item != null) {
        LoadingDialog.show(activity);
        // The loading dialog stays up during the upload. On success the URL goes to
        // setUploadedVideo. On failure a FileTooLargeException shows the size limit in MB, and
        // other failures show their message.
        mVideoUploadTask = AppInstances.getVideoUploader().upload(item.getPath(), item
            .getTitle(), new UploadCallbacks.Listener() {
          @Override
          public void onSuccess(UploadResult ret) {
            RendaVelWebView.this.setUploadedVideo(ret.getUrl());
            LoadingDialog.dismiss(activity);
          }

          @Override
          public void onFailure(Exception e) {
            LoadingDialog.dismiss(activity);
            if (e instanceof UploadCallbacks.FileTooLargeException) {
              ToastUtil.showError(activity.getString(R.string.file_too_large,
                  ((UploadCallbacks.FileTooLargeException) e).getMaxSize() / MB_TO_B));
            } else {
              ToastUtil.showError(e.getMessage());
            }
          }

          @Override
          public void onProgress(int uploaded, int size) {
            // Integer division gives whole megabytes. For example, 5500000 of 20971520 bytes shows
            // size 20 and uploaded 5.
            final int mb = 1024 * 1024;
            int mbUploaded = uploaded / mb;
            int mbSize = size / mb;
            String text = activity.getString(R.string.file_upload_format,
                mbSize, mbUploaded);
            LoadingDialog.showProgress(activity, text);
          }
        });
      }
    }
  }

  /**
   * Subscribes this view to app memory callbacks and to lifecycle events of every activity.
   * onAttachedToWindow calls it.
   */
  private void registerHomeListener() {
    AppConfig.getApplication().registerComponentCallbacks(this);
    AppConfig.getApplication().registerActivityLifecycleCallbacks(this);
  }

  public void unRegisterHomeListener() {
    AppConfig.getApplication().unregisterComponentCallbacks(this);
    AppConfig.getApplication().unregisterActivityLifecycleCallbacks(this);

  }

  /**
   * Set when the whole app UI is hidden and cleared on the next activity resume. It tells a return
   * from the background apart from switching between screens.
   */
  private boolean isInBackground = false;

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
  }

  @Override
  public void onLowMemory() {
  }

  @Override
  public void onTrimMemory(int level) {
    // TRIM_MEMORY_UI_HIDDEN arrives when all of the app's UI goes out of view. The page gets a
    // background event of type 0.
    if (level == TRIM_MEMORY_UI_HIDDEN) {
      if (null != mOnBackgroundCallBack) {
        WebParams params = new WebParams();
        params.put("type", 0);
        mOnBackgroundCallBack.success(params);
      }
      isInBackground = true;
    }
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle bundle) {
  }

  @Override
  public void onActivityStarted(Activity activity) {
  }

  @Override
  public void onActivityResumed(Activity activity) {
    // Only resumes of an activity with the same class as this view's context are reported. The
    // type is 0 when the app is coming back from the background and 1 otherwise. The flag is
    // cleared for any resumed activity.
    if (getContext().getClass() == activity.getClass() && null != mOnForegroundCallBack) {
      WebParams params = new WebParams();
      params.put("type", isInBackground ? 0 : 1);
      mOnForegroundCallBack.success(params);
    }
    isInBackground = false;

  }

  @Override
  public void onActivityPaused(Activity activity) {
    // A pause of the host's activity class while the app is still visible is reported as type 1.
    // Pauses caused by the app being hidden are covered by onTrimMemory instead.
    if (getContext().getClass() == activity.getClass() && !isInBackground &&
        null != mOnBackgroundCallBack) {
      WebParams params = new WebParams();
      params.put("type", 1);
      mOnBackgroundCallBack.success(params);
    }
  }

  @Override
  public void onActivityStopped(Activity activity) {
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
  }

  private int downX;
  private int downY;

  /**
   * Gives callers direct access to the bridge, for example to register more handlers or to run
   * script.
   */
  public WebBridge getWebBridge() {
    return mBridge;
  }

  /**
   * Implemented by the host to react to navigator.close and navigator.back.
   */
  public interface OnNaClickListener {
    void onNavClose();

    void onNavBack();
  }

  /**
   * Receives the chrome client's progress and title updates.
   */
  public interface OnWebPageLoadListener {
    void onProgressChanged(int progress);

    void onReceivedTitle(String title);
  }


  public interface OnPageFinished {
    void onPageFinished();
  }

  /**
   * Implemented by the host to show sharing with the fields that shareWithConfig resolved, and to
   * learn when the page has set its share data.
   */
  public interface OnJsShareListener {
    void onShare(String action, String imageUrl,
                 int showType, String title,
                 String route, String desc, String link,
                 Bitmap image, String avatar,
                 boolean palfishshare,
                 WXMiniProgramObject object,
                 String imageWxUrl,
                 ShareCallback.Listener listener,
                 SharePlatform.Platform pref, SharePanel.ShareType shareType);

    void onJsShareConfigured();
  }

  /**
   * Handles each download by opening its URL in an ACTION_VIEW activity, using the context given
   * at construction.
   */
  static class MyWebViewDownLoadListener implements DownloadListener {
    private Context mContext;

    public MyWebViewDownLoadListener(Context context) {
      this.mContext = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype, long contentLength) {

      Uri uri = Uri.parse(url);
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      mContext.startActivity(intent);
    }
  }

  /**
   * Sends the app's own link schemes to native navigation and runs the share and reset steps when
   * a page finishes.
   */
  class MyWebViewClient extends WebViewClient {
    private Context mContext;

    public MyWebViewClient(Context context) {
      this.mContext = context;
    }

    /**
     * 页面发生跳转时调用，主要是通过这个方法来处理url
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

      // Any recording in progress is cancelled on each navigation that reaches this method,
      // whatever the scheme.
      mVoiceRecorder.cancel();

      if (url.startsWith("rendavel-link://?json=")) {
        try {
          Navigation.open(mContext,
              new Navigation()
                  .parse(new JSONObject(URLDecoder.decode(url
                      .substring(url.indexOf("json=") + 5), "utf-8"))));
        } catch (JSONException e) {
          com.c.a.a.a.a.a.a_2.a(e);
        } catch (UnsupportedEncodingException e) {
          com.c.a.a.a.a.a.a_2.a(e);
        }
        return true;
      } else if (url.startsWith("weldalor://weldalor.com/applinks?")) {
        Navigation.openLink(mContext, Uri.parse(url));
        return true;
      } else if (url.startsWith("file:///")) {
        // Returning false lets the WebView load the URL itself.
        return false;
      }

      return false;
    }

    /**
     * 网页加载完成时，重置回调并配置需要分享页面的分享信息
     */
    @Override
    public void onPageFinished(WebView view, String url) {
      // Page-scoped callbacks are cleared before the share script runs, so callbacks that the new
      // page registers afterwards are kept.
      super.onPageFinished(view, url);
      resetCallbacks();
      // Asks the page to pass its document.shareObject to configShareData, which then updates
      // mHasJsSetShare.
      mBridge.executeJsOnWebView("rendavel.configShareData" +
          "(JSON.stringify(document.shareObject))");

      if (mOnPageFinished != null) {
        mOnPageFinished.onPageFinished();
      }
    }
  }

  /**
   * The methods of this class are called from the WebView's JavaScript thread, so each one posts
   * its work to the view's UI thread.
   */
  class RendaVelJavaScriptInterface {
    public static final String Tag = "RendaVelJavaScriptInterface";
    private Context mContext;
    private RendaVelWebView mWebView;

    public RendaVelJavaScriptInterface(Context context, RendaVelWebView webView) {
      this.mContext = context;
      this.mWebView = webView;
    }

    @JavascriptInterface
    public void shareRendaVel(String shareData) {
      mWebView.post(() -> {
        // null, empty and "undefined" payloads are ignored, and "undefined" is what arrives when
        // the page has no shareObject.
        if (shareData != null && shareData.length() > 0 && !shareData.equals("undefined")) {
          try {
            JSONObject data = new JSONObject(shareData);
            WebParams call = WebParams.fromJson(data);
            // An optional callback name in the payload is called with the share outcome. For
            // example, "onShared" produces the script onShared(true).
            final String callBack = data.optString("callback");

            mWebView.shareWithConfig(call, new ShareCallback.Listener() {
              @Override
              public void onShareReturn(boolean succ, SharePlatform.Platform platform) {
                if (!TextUtils.isEmpty(callBack)) {
                  String jsCode = callBack + "(" + succ + ")";
                  mBridge.executeJsOnWebView(jsCode);
                }
              }

              @Override
              public void onShareClick(SharePlatform.Platform platform) {
              }
            }, SharePlatform.Platform.kAll);
          } catch (JSONException e) {
            com.c.a.a.a.a.a.a_2.a(e);
          }
        }
      });
    }

    @JavascriptInterface
    public void configShareData(String jsonData) {
      mWebView.post(() -> {
        // Sets mHasJsSetShare to whether real data arrived, using the same test as shareRendaVel.
        // The listener is notified in both cases.
        if (jsonData != null && jsonData.length() > 0 && !jsonData.equals("undefined")) {
          mWebView.setJsShare(true);
        } else {
          mWebView.setJsShare(false);
        }
        if (mWebView.mOnJsShare != null) {
          mWebView.mOnJsShare.onJsShareConfigured();
        }
      });

    }


  }
}

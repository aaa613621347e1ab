/*
 * Starts up the Android app in stages and holds the Application and the latest BaseApp in statics,
 * next to build-variant checks that other code reads. The constructor stores the collaborators.
 * preInitApp does process-wide setup, and it calls initDelayed itself only when no privacy dialog
 * is due. doInit, reached through startInit or initApp, starts push, chat data and online resource
 * refreshes. The initRequested flag lets startInit and a later initApp share one doInit run.
 * BackgroundObserver callbacks then drive push foreground state, device-info upload and login
 * refresh.
 */
package com.obvalia.baselogic.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obvalia.utils.AppInstanceHelper;
import cn.cydevex.util.file.ClearFileTask;
import cn.weldalor.im.chat.ChatManager;
import cn.weldalor.im.chat.DependablePushMessageHandler;
import cn.weldalor.im.chat.data.ChatMessageType;
import cn.weldalor.im.chat.utils.MemberInfoManager;
import cn.weldalor.im.util.NotificationBuilder;
import cn.weldalor.push.client.PushManager;
import cn.weldalor.push.distribute.PushMessageHandler;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sydalin.autoinit.api.AutoInitialize;
import com.danikula.videocache.HttpProxyCacheServer;
import com.meituan.android.walle.WalleChannelReader;
import com.rendavel.web.resource.ResourceManager;
import com.tencent.tauth.Tencent;
import com.obvalia.account.AccountImpl;
import com.obvalia.autotracker.AutoTrackerEngine;
import com.obvalia.baselogic.arse.AreaByIPHelper;
import com.obvalia.baselogic.arse.PackageHelper;
import com.obvalia.baselogic.country.model.CountryDataManager;
import com.obvalia.baselogic.device.UpLoadDeviceInfoManager;
import com.obvalia.baselogic.serverconfig.OnlineConfig;
import com.obvalia.baselogic.serverconfig.OnlineResourceManager;
import com.obvalia.baselogic.social.wechat.OpenWeChatApp;
import com.obvalia.baselogic.utils.DebugHelper;
import com.obvalia.baselogic.utils.ExecutorPoolHelper;
import com.obvalia.baselogic.utils.PrivacyHelper;
import com.obvalia.baselogic.utils.VideoCacheFileNameGenerator;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.glide.ImageLoaderImpl;
import com.obvalia.image.glide.load.ImageLoadTask;
import com.obvalia.image.glide.load.ImageTaskCallback;
import com.obvalia.image.imageloader.GlideSettingUtils;
import com.obvalia.image.imageloader.ImageLoadEngineCallback;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.log.Param;
import com.obvalia.log.TKLog;
import com.obvalia.log.model.AppConfig;
import com.obvalia.log.model.DeviceConfig;
import com.obvalia.log.monitor.MonitorManager;
import com.obvalia.log.util.INetStatsCallback;
import com.obvalia.log.util.INetWorkLoggerCallback;
import com.obvalia.log.util.ITKLogReporter;
import com.obvalia.log.util.LoggerReporterUtils;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.network.hostswitcher.UploadSwitcher;
import com.obvalia.network.logger.NetStatsListener;
import com.obvalia.network.logger.NetWorkLoggerListener;
import com.obvalia.network.logger.NetworkLogManager;
import com.obvalia.network.tasks.DownloadTask;
import com.obvalia.network.tasks.UploadCrashTask;
import com.obvalia.network.util.ThreadPool;
import com.obvalia.talk.baselogic.R;
import com.obvalia.talk.baseservice.badge.BadgeMessageManager;
import com.obvalia.talk.baseservice.query.ServerUrlUtil;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.service.PushService;
import com.obvalia.talk.baseservice.service.ShanYanService;
import com.obvalia.talk.baseservice.service.ThirdPushService;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.talk.baseui.utils.BackgroundObserver;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.LogEx;
import com.obvalia.utils.TimeUtil;
import com.obvalia.utils.Util;
import com.obvalia.utils.cache.RemoteFileDiskCache;
import com.obvalia.utils.device.DeviceInfoUtil;
import com.obvalia.utils.helper.MiitHelper;
import com.obvalia.utils.storage.AppCacheDirectories;
import com.obvalia.utils.toast.ToastUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Executor;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class BaseApp implements IResourceUtil, IBaseRouteContainer, IExtraInit, BackgroundObserver.Listener {
    /**
     * Shared statically through getApplication and getRawApplication; it is null until a
     * constructor runs, and each new BaseApp overwrites it.
     */
    private static Application application;
    /**
     * The most recently constructed BaseApp; preInitApp and the pool task in initDelayed read
     * umengAppKey through it, so a constructor must have run first.
     */
    private static BaseApp instance;
    private final IResourceUtil resourceUtil;
    private final IBaseRoute baseRoute;
    private final IExtraInit extraInit;
    private OpenWeChatApp openWeChatApp;
    private PaySrcCreator paySrcCreator;
    private String umengAppKey;
    private String thirdPartyAppId;
    public static Activity currentActivity;
    /**
     * True between startInit and the next initApp; it tells initApp that doInit already ran, so
     * the work is not repeated.
     */
    private boolean initRequested;
    /**
     * Set to true only after a successful MiitHelper init; a failed attempt leaves it false, so a
     * later initMiit call tries again.
     */
    private boolean miitInitialized;
    /**
     * Created lazily by getProxyCacheServer on first use and reused after that.
     */
    private HttpProxyCacheServer proxyCacheServer;
    /**
     * Wall-clock millis when the app last went to background; 0 means there is no pending
     * background period, so the first foreground event after start skips the refresh branch.
     */
    protected long backgroundTime = 0;

    public static Application getApplication() {
        return application;
    }

    public static boolean isDebugMode() {
        return com.obvalia.utils.AppInstanceHelper.getInstance().isDebug();
    }

    public static boolean isGooglePlayChannel() {
        // Exact, case-sensitive match on the channel name; calling equals on the literal also
        // gives false for a null channel.
        return "googleplay".equals(PackageHelper.INSTANCE.getAppHelper().getChannel());
    }

    public static boolean isStandardRelease() {
        // Example: a non-debug parent build gives false, and so does any debug build. Only a
        // non-debug, non-parent build counts, and it gates third-party push and the device-info
        // upload on foreground.
        return !isDebugMode() && !isParentBuild();
    }

    public static boolean isPreRelease() {
        return com.obvalia.utils.AppInstanceHelper.getInstance().isPreRelease();
    }

    public static boolean isParentBuild() {
        return com.obvalia.utils.AppInstanceHelper.isParentApp();
    }

    public static boolean isJuniorApp() {
        return com.obvalia.utils.AppInstanceHelper.getInstance().isJuniorApp();
    }

    /** Parent builds ask why a teacher is blocked (the block screen holds their length rule). */
    public static boolean needBlackReason() {
        return isParentBuild();
    }

    /** The staff (manager) app, whose privileged accounts see teachers without their comments. */
    public static boolean isPrivilegedApp() {
        return com.obvalia.utils.AppInstanceHelper.isManagerApp();
    }

    /** An overseas build of the app; the project builds none, so this is always false. */
    public static boolean isOversea() {
        return false;
    }

    /** A reduced ("lite") build of the app; the project builds none, so this is always false. */
    public static boolean isLiteMode() {
        return false;
    }

    /** A build variant whose purchases skip the balance check; the project builds none, so the check always applies. */
    public static boolean isRechargeExempt() {
        return false;
    }

    /** A build variant whose recharge page shows the online config's tips; the project builds none of it. */
    public static boolean isRechargeTipsFromConfig() {
        return false;
    }

    /** The chat notify message on opening a chat belongs to a build variant the project builds none of. */
    public static boolean needSendChatNotify() {
        return false;
    }

    /** Video messages are offered in single chats; the server then says per chat whether they may be sent. */
    public static boolean isVideoMessageEnabled() {
        return true;
    }

    /** Voice-first chat input belongs to a build variant the project builds none of. */
    public static boolean isVoiceInputFirst() {
        return false;
    }

    public static boolean isJuniorVariantApp() {
        return com.obvalia.utils.AppInstanceHelper.getInstance().isJuniorVariant();
    }

    public static boolean isTeacherApp() {
        return com.obvalia.utils.AppInstanceHelper.getInstance().isTeacherApp();
    }

    public static boolean isStudentApp() {
        return com.obvalia.utils.AppInstanceHelper.getInstance().isStudentApp();
    }

    public static boolean isServicer() {
        return com.obvalia.utils.AppInstanceHelper.isServicer();
    }

    public static boolean isServicerApp() {
        return com.obvalia.utils.AppInstanceHelper.isServicerApp();
    }

    public static boolean isServerApp() {
        return com.obvalia.utils.AppInstanceHelper.isServerApp();
    }


    /**
     * Any collaborator may be null: the IResourceUtil getters then return 0 and doInit skips the
     * extra init. The static fields are written here, so getApplication and getInstance return
     * values only after construction.
     */
    public BaseApp(Application application,
                   IResourceUtil resourceUtil,
                   IBaseRoute baseRoute,
                   IExtraInit extraInit) {
        BaseApp.application = application;
        instance = this;
        this.resourceUtil = resourceUtil;
        this.baseRoute = baseRoute;
        this.extraInit = extraInit;
        openWeChatApp = null;
    }

    /**
     * Adds this object as a background listener so that onAppTurnBackground and
     * onAppTurnForeground fire; preInitApp calls this before any other setup.
     */
    private void registerBackgroundObserver() {
        BackgroundObserver.getInstance().register(getApplication());
        BackgroundObserver.getInstance().addListener(this);
    }

    /**
     * Picks the engine by flag (true gives Glide, false ImageLoader) and starts ImageLoadUtil with
     * analytics callbacks. It then plugs the shared HttpEngine into Glide for interceptors,
     * downloads and the cache directory, and last publishes the loader through AppInstanceHelper.
     */
    private void initImageEngine(Boolean isGlide) {
        String imageEngine = isGlide ?
                "Glide" :
                "ImageLoader";
        LogEx.d("imageEngine:" + imageEngine);
        ImageLoadUtil.INSTANCE.init(application, imageEngine, new ImageLoadEngineCallback() {
            @Override
            public void onLoadFailed(int engineType, String imageUrl, String msg) {
                JSONObject attachInfo = Util.buildJson(
                        "engine_type", engineType,
                        "error_message", msg,
                        "image_url", imageUrl,
                        "third_party_analytics_name", "App图片加载_图片加载失败"
                );
                // Every failed load is reported, whereas successes below are filtered by duration.
                UMAnalyticsHelper.reportEvent(BaseApp.getRawApplication(), false, 1,
                        attachInfo,
                        "1.2_Homepage_page.2_Default_area.2_A3370136_ele");
            }

            @Override
            public void onLoadSuccess(int engineType, String imageUrl, int imageSize, int duration) {
                // Loads with a duration of 2 or less are not reported. For example, duration 3
                // sends a success event with size and time, while duration 2 sends nothing.
                if (duration <= 2) {
                    return;
                }
                JSONObject attachInfo = Util.buildJson(
                        "engine_type", engineType,
                        "image_size", imageSize,
                        "load_time", duration,
                        "image_url", imageUrl,
                        "third_party_analytics_name", "App图片加载_图片加载成功"
                );
                UMAnalyticsHelper.reportEvent(BaseApp.getRawApplication(), false, 1,
                        attachInfo,
                        "1.2_Homepage_page.2_Default_area.2_A3550214_ele");
            }
        });
        // The provider is a Kotlin function. Invoking it yields the interceptor, which is added to
        // the shared HttpEngine, and Unit is returned to satisfy the Kotlin function type.
        GlideSettingUtils.INSTANCE.setNetworkInterceptor(interceptorProvider -> {
            HttpEngine.getInstance().addNetworkInterceptor(interceptorProvider.invoke());
            return Unit.INSTANCE;
        });
        GlideSettingUtils.INSTANCE.setImageLoadTask(new ImageLoadTask() {
            // Holds only the latest download: cancel stops that one, and each startDownload
            // overwrites the reference to any earlier task.
            private DownloadTask downloadTask;

            @Override
            public void cancel() {
                if (downloadTask != null) {
                    downloadTask.cancel();
                }
            }

            @Override
            public void startDownload(String url, int taskID, ImageTaskCallback callback) {
                // The download is written straight to the image loader's cache path for this URL,
                // so a success is read back from that same file.
                String filePath =
                        ImageLoaderImpl.Companion.getInstance().getCachePath(url);
                HttpTask.Listener listener = task -> {
                    if (task.result.isSuccess()) {
                        try {
                            // Opening the file can still fail if it is gone. That case goes to
                            // failed with the task's error code and the exception message.
                            callback.success(new FileInputStream(filePath));
                        } catch (FileNotFoundException e) {
                            callback.failed(task.result.errorCode, e.getMessage());
                        }
                    } else {
                        HttpEngine.Result result = task.result;
                        callback.failed(result.errorCode, result.errorMessage());
                    }
                };
                downloadTask = new DownloadTask(
                        url, HttpEngine.getInstance(), filePath, listener
                );
                downloadTask.execute();
            }
        });
        // Passed as a method reference, so the directory is looked up when Glide asks for it, not
        // now.
        GlideSettingUtils.INSTANCE.setCacheDir(AppCacheDirectories::glideDiskCacheRootDir);
        // Runs after ImageLoadUtil.init, so getInstance returns the loader just set up.
        AppInstanceHelper.init(
                new AppInstanceHelper.Builder()
                        .setImageLoader(ImageLoadUtil.INSTANCE.getInstance())
                        .build()
        );
    }

    /**
     * Only guest accounts get ShanYan, and only when the router finds the service. The lifecycle
     * listener removes itself after its first event, so controlOrientation runs once, on the first
     * activity event reported after init.
     */
    private void initShanYan() {
        if (AccountHelper.INSTANCE.getAccount().isGuest()) {
            ShanYanService shanYanService =
                    (ShanYanService)ARouter.getInstance()
                            .build("/shanyan/service").navigation();
            if (shanYanService != null && getShanYanAppKey() != null) {
                shanYanService.init(application, getShanYanAppKey());
                BackgroundObserver.getInstance().addActivityLifeCycleListener(new BackgroundObserver.ActivityLifeCycleListener() {
                    @Override
                    public void onActivityEvent(Activity activity, int event) {
                        shanYanService.controlOrientation(activity);
                        BackgroundObserver.getInstance().removeActivityLifeCycleListener(this);
                    }
                });
            }
        }
    }


    /**
     * Adapts the logger's callback to the network log manager's listener, forwarding each of the
     * four events unchanged. It returns Unit so initLogger can pass it as a Kotlin function by
     * method reference.
     */
    private Unit bindNetworkLogger(INetWorkLoggerCallback listener) {
        NetworkLogManager.INSTANCE.setNetWorkLoggerListener(new NetWorkLoggerListener() {
            @Override
            public void logAppError(Call call, Response response, int code, String message) {
                listener.logAppError(call, response, code, message);
            }

            @Override
            public void logConnectionError(long startTime, Call call, Request request, Connection connection, int code, IOException exception) {
                listener.logConnectionError(startTime, call, request, connection, code, exception);
            }

            @Override
            public void logDnsInfo(String url, List dnsConfig, int originType, String localAddress, String oversea_portrait, String abroad_portrait) {
                listener.logDnsInfo(url, dnsConfig, originType, localAddress, oversea_portrait, abroad_portrait);
            }

            @Override
            public void logHttpInfo(Call call, Response response, Connection connection, int code) {
                listener.logHttpInfo(call, response, connection, code);
            }
        });
        return Unit.INSTANCE;
    }

    /**
     * Forwards the stats listener's success and failure events to the given callback, and returns
     * Unit for the same Kotlin function type as bindNetworkLogger.
     */
    private Unit bindNetStatsLogger(INetStatsCallback callback) {
        NetworkLogManager.INSTANCE.setNetStatsListener(new NetStatsListener() {
            @Override
            public void onFail(String method, String relatedUrl, String errorMessage) {
                callback.onFail(method, relatedUrl, errorMessage);
            }

            @Override
            public void onSuccess(String method, String relatedUrl, String durationMs) {
                callback.onSuccess(method, relatedUrl, durationMs);
            }
        });
        return Unit.INSTANCE;
    }


    /**
     * Sets device info for TKLog at once and defers app info until the account is initialized. It
     * also installs the HTTP hooks the logging library uses to send reports, add headers, read
     * call start times, bind network loggers and upload monitor files.
     */
    private void initLogger() {
        String deviceId = DeviceInfoUtil.getPhoneDeviceID(getApplication());
        String macAddress = DeviceInfoUtil.getMacAddress(getApplication());
        String imsi = DeviceInfoUtil.getIMSI(getApplication());
        // An empty or null device id, MAC or IMSI becomes an empty string, so the config never
        // holds null for these three.
        DeviceConfig deviceConfig = new DeviceConfig(
                AndroidPlatformUtil.getDeviceModel(getApplication()),
                TextUtils.isEmpty(deviceId) ? "" : deviceId,
                TextUtils.isEmpty(macAddress) ? "" : macAddress,
                DeviceInfoUtil.netTypeMobile(getApplication()),
                TextUtils.isEmpty(imsi) ? "" : imsi
        );
        TKLog.initDeviceConfig(false, deviceConfig);
        // AppConfig needs the account uid, so it is built in a runnable registered as the
        // account's init listener instead of being built now.
        Runnable configRunnable = () -> {
            AppConfig item = new AppConfig(
                    AccountImpl.getImpl().getUid(),
                    com.obvalia.utils.AppInstanceHelper.getInstance().getSource(),
                    com.obvalia.utils.AppInstanceHelper.getInstance().getAppType(),
                    com.obvalia.utils.AppInstanceHelper.getInstance().getProductId(),
                    com.obvalia.utils.AppInstanceHelper.getInstance().getAppLabel(),
                    AppCacheDirectories.logCacheRootDir());
            TKLog.setAppConfig(item);
        };
        AccountHelper.INSTANCE.getAccount().addOnInitListener(configRunnable);

        // Gives log uploads the same headers the HTTP engine adds to its own requests.
        LoggerReporterUtils.INSTANCE.setHeaderGetter(headers -> {
            HttpEngine.getInstance().appendHeaders(headers);
            return Unit.INSTANCE;
        });

        LoggerReporterUtils.INSTANCE.setTkLogReporter(new ITKLogReporter() {
            @Override
            public void reportTKLog(String url, byte[] body, int timeOut, LinkedHashMap headers, Function1 onSuccess, Function3 onFailure) {
                HttpEngine.getInstance().postBytes(url, body, result -> {
                    if (result.success) {
                        onSuccess.invoke(result.data);
                    } else {
                        onFailure.invoke(result.errorCode, result.errorMessage(), result.responseText);
                    }
                }, timeOut, headers);
            }

            @Override
            public void reportTKLog(String url, JSONObject postData, Function1 onSuccess, Function3 onFailure) {
                HttpEngine.getInstance().postJson(url, postData, ret -> {
                    if (ret.success) {
                        onSuccess.invoke(ret.data);
                    } else {
                        onFailure.invoke(ret.errorCode, ret.errorMessage(), ret.responseText);
                    }
                });
            }
        });

        // Removes the entry as it reads it, so each call's start time is handed out once. A call
        // not in the map, or one asked for a second time, yields -1.
        LoggerReporterUtils.INSTANCE.setStartTimeGetter(call -> {
            if (HttpEngine.callStartTimes.containsKey(call)) {
                return HttpEngine.callStartTimes.remove(call);
            }
            return -1L;
        });

        LoggerReporterUtils.INSTANCE.setNetworkLogger(this::bindNetworkLogger);
        LoggerReporterUtils.INSTANCE.setNetStateLogger(this::bindNetStatsLogger);
        // Uploads only when the URL is non-empty and the file exists; otherwise it returns without
        // calling success or failure. Headers pass through appendHeaders, and the single file is
        // sent by UploadCrashTask.
        LoggerReporterUtils.INSTANCE.setMonitorFileUploader((serverUrl, file, fileName, headers, success, failure) -> {
            if (!TextUtils.isEmpty(serverUrl)) {
                if (file.exists()) {
                    HttpEngine.UploadFile uploadFile = new HttpEngine.UploadFile(file, fileName);
                    HttpTask.Listener listener = task -> {
                        if (task.result.success) {
                            success.invoke();
                        } else {
                            failure.invoke();
                        }
                    };
                    HttpTask httpTask = new UploadCrashTask(serverUrl,
                            HttpEngine.getInstance(),
                            Collections.singleton(uploadFile),
                            HttpEngine.getInstance().appendHeaders(headers),
                            listener);
                    httpTask.execute();
                }
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Routes badge-gain chat messages to BadgeMessageManager; initApp calls this, and destroyApp
     * undoes it.
     */
    private void registerBadgeHandler() {
        DependablePushMessageHandler.getInstance().registerHandler(
                ChatMessageType.kBadgeGainMessage,
                BadgeMessageManager.getInstance());
    }

    private void unregisterBadgeHandler() {
        DependablePushMessageHandler.getInstance().unregisterHandler(
                ChatMessageType.kBadgeGainMessage,
                BadgeMessageManager.getInstance());
    }

    /**
     * Package-private twin of getApplication, used by the image load callbacks above.
     */
    static Application getRawApplication() {
        return application;
    }

    public static BaseApp getInstance() {
        return instance;
    }

    public static String getSdkAppId() {
        return "rendavel-talk-kids";
    }

    public static String getAppType() {
        return "kids";
    }

    /**
     * Returns 2 for a parent build and 1 for every other build.
     */
    public static int getAppTypeCode() {
        if (isParentBuild()) {
            return 2;
        } else {
            return 1;
        }
    }

    // 闪验的 app id 按包名区分
    private String getShanYanAppKey() {
        // Any package not listed gives an empty string, not null.
        switch (getApplication().getPackageName()) {
            case "cn.obvalia.talk_junior":
                return "SHANYAN_APP_ID_1";
            case "cn.obvalia.talk_parent":
                return "SHANYAN_APP_ID_2";
            case "com.rendavel.sinology":
                return "SHANYAN_APP_ID_3";
            case "com.rendavel.junior":
               return "SHANYAN_APP_ID_4";
            default:
                return "";
        }
    }

    public int getAppStateFlag() {
        return appStateFlag;
    }

    private int appStateFlag = 0;

    @Override
    public int appIconResId() {
        // Each resource getter delegates to the injected IResourceUtil and returns 0, meaning no
        // resource, when none was given.
        return resourceUtil != null ? resourceUtil.appIconResId() : 0;
    }

    @Override
    public int appNotifyIconResId() {
        return resourceUtil != null ? resourceUtil.appNotifyIconResId() : 0;
    }

    @Override
    public int appRectIconResId() {
        return resourceUtil != null ? resourceUtil.appRectIconResId() : 0;
    }

    @Override
    public int appShareLogoRectResId() {
        return resourceUtil != null ? resourceUtil.appShareLogoRectResId() : 0;
    }

    @Override
    public int appShareLogoResId() {
        return resourceUtil != null ? resourceUtil.appShareLogoResId() : 0;
    }

    @Override
    public int appShareLogoRoundResId() {
        return resourceUtil != null ? resourceUtil.appShareLogoRoundResId() : 0;
    }

    @Override
    public int guidePageLogoResId() {
        return resourceUtil != null ? resourceUtil.guidePageLogoResId() : 0;
    }

    @Override
    public int shareCheckInLogo() {
        return resourceUtil != null ? resourceUtil.shareCheckInLogo() : 0;
    }

    @Override
    public int splashBackResourceId() {
        return resourceUtil != null ? resourceUtil.splashBackResourceId() : 0;
    }

    @Override
    public int splashBottomResId() {
        return resourceUtil != null ? resourceUtil.splashBottomResId() : 0;
    }

    @Override
    public int splashCenterImageResId() {
        return resourceUtil != null ? resourceUtil.splashCenterImageResId() : 0;
    }

    @Override
    public int sloganResId() {
        return resourceUtil != null ? resourceUtil.sloganResId() : 0;
    }

    @Override
    public IBaseRoute getBaseRoute() {
        return baseRoute;
    }

    /**
     * Starts push, then fetches self member info and chat messages on the shared thread pool.
     * After that it refreshes online resources and country data, and the injected extra init runs
     * last. initPush is also called from preInitApp.
     */
    @Override
    public void doInit() {
        initPush(getApplication());
        postToBackground(() -> {
            MemberInfoManager.getInstance().getSelfInfo();
            ChatManager.instance().requestMessage();
        });
        //在线参数信息
        OnlineResourceManager.getInstance().update();
        CountryDataManager.getInstance().update();

        if (extraInit != null) {
            extraInit.doInit();
        }
    }

    public void initMiit() {
        if (!miitInitialized) {
            // canCollectDeviceInfo is checked first. When it is false, MiitHelper.init is not
            // called and the attempt is reported as failed.
            boolean success = UpLoadDeviceInfoManager.canCollectDeviceInfo() &&
                    MiitHelper.init(application);
            miitInitialized = success;
            if (success) {
                TKLog.report("MiitHelper", "MiitHelper init success");
            } else {
                TKLog.report("MiitHelper", "MiitHelper init failed");
            }
        }
    }

    protected void initPush(Application application) {
        // Keep-alive comes from app config and defaults to true when the key is absent.
        PushManager.setKeepAlive(com.obvalia.baselogic.appconfig.AppConfig.INSTANCE.getBoolean("keepalive", true));
        // preInitApp calls ServerUrlUtil.preInit before calling this, so these URLs are built
        // after that step.
        String routeUrl = ServerUrlUtil.INSTANCE.httpsUrlWithSuffix("/route/route");
        String reportDeviceUrl = ServerUrlUtil.INSTANCE.httpsUrlWithSuffix("/route/installid");
        PushManager.init(application, application.getPackageName(), com.obvalia.utils.AppInstanceHelper.getInstance().getDeviceId(),
                routeUrl, reportDeviceUrl);
        PushManager.debugEnabled = false;
        try {
            // The main activity is loaded by name through reflection. If the class is missing, the
            // exception also skips the PushService init below, because both sit in the same try.
            PushMessageHandler.setNotificationConfig(Class.forName(BaseAppHelper.INSTANCE.getMainActivity()),
                    BaseApp.getInstance().appIconResId(),
                    getApplication().getString(R.string.app_name));
            PushService pushService =
                    (PushService) ARouter.getInstance()
                            .build("/app_common/service/push").navigation();
            if (pushService != null) {
                pushService.initPush(application);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs doInit unless startInit already did; either way the flag is cleared and the badge
     * handler is registered. Example: startInit then initApp runs doInit once, initApp alone runs
     * it once, and initApp twice in a row runs it twice.
     */
    public void initApp() {
        if (!initRequested) {
            doInit();
        }
        initRequested = false;
        registerBadgeHandler();
    }

    /**
     * Builds the video proxy cache with the generator's directory and its file naming;
     * getProxyCacheServer calls this on first use and keeps the result.
     */
    public HttpProxyCacheServer createProxyCacheServer() {
        return new HttpProxyCacheServer.Builder(getApplication())
                .cacheDirectory(VideoCacheFileNameGenerator.INSTANCE.getCacheDir(getApplication()))
                .fileNameGenerator(VideoCacheFileNameGenerator.INSTANCE)
                .build();
    }

    /**
     * First startup stage. It reads instance.umengAppKey, so it needs a constructed BaseApp and
     * any setUmengAppKey call made beforehand. Background tracking and accounts start first, and
     * the environment switch and server URL pre-init come before any URL is built. SDK steps go
     * through RouterConstants routes that take a method parameter.
     */
    public void preInitApp() {
        LogEx.setDebug(false);
        registerBackgroundObserver();
        AccountHelper.INSTANCE.init();
        boolean isMainProcess = AndroidPlatformUtil.isMainProcess(application);
        ExecutorPoolHelper.setSafeRejectedHandler(ThreadPool.getExecutor());
        DebugHelper.switchEnvironment(application);
        ServerUrlUtil.INSTANCE.preInit(application);
        // The umeng preInit route is opened only when a key was set; with no key the SDK is
        // skipped here and also in initDelayed.
        if (!TextUtils.isEmpty(instance.umengAppKey)) {
            Param param = new Param();
            param.put("method", "preInit");
            param.put("appKey", instance.umengAppKey);
            param.put("channel", WalleChannelReader.getChannel(application));

            RouterConstants.INSTANCE.openUrl(null, "/sdk_init/init/umeng", param);
        }
        // 预初始化X5内核，这里Activity传null
        Param x5Param = new Param();
        x5Param.put("method", "preInit");
        RouterConstants.INSTANCE.openUrl(null, "/sdk_init/init/tbs", x5Param);
        // While the privacy dialog is still due, initDelayed is not called here, so device-info,
        // logging and SDK setup wait until something else calls it.
        boolean needPrivacyDialog = PrivacyHelper.shouldShowPrivacyPolicy();
        if (!needPrivacyDialog) {
            initDelayed();
        }

        Param initParam = new Param();
        initParam.put("method", "init");
        RouterConstants.INSTANCE.openUrl(null, "/app_common/application/init", initParam);
        NotificationBuilder.Companion companion = NotificationBuilder.Companion;
        companion.initChannels(application, application.getPackageName());
        initPush(application);
        // Toasts, the remote file cache, web resources and the image engine are set up only in the
        // main process; other processes skip them.
        if (isMainProcess) {
            ToastUtil.init(application);
            RendavelToastUtils.INSTANCE.init(application);
            RemoteFileDiskCache.initialize(application, url -> {
                // The cache's downloader is a Kotlin function, which declares no IOException; a
                // failed fetch reaches the cache as an unchecked exception, which it catches.
                try {
                    return HttpEngine.with(application).fetchRemoteFile(url);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            });
            ResourceManager.init(application, null);
            initImageEngine(true);
        }

        // Sent last, after every branch above, as the app's init broadcast.
        getApplication().sendBroadcast(new Intent("com.rendavel.app.Intent.ACTION_INIT"));
    }

    /**
     * Marks the request so that the next initApp skips its own doInit.
     */
    public void startInit() {
        initRequested = true;
        doInit();
    }

    public void setOpenWeChatApp(OpenWeChatApp openWeChatApp) {
        this.openWeChatApp = openWeChatApp;
    }

    public void setThirdPartyAppId(String appId) {
        this.thirdPartyAppId = appId;
    }

    /**
     * Must be set before preInitApp for the preInit route to open; the pool task in initDelayed
     * reads it again.
     */
    public void setUmengAppKey(String appKey) {
        this.umengAppKey = appKey;
    }

    public boolean isStandardBuild() {
        return isStandardRelease();
    }

    /** Whether the system has Android 8's notification channels (API 26), which the notification prompt is for. */
    public boolean supportAndroid8() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O;
    }

    @Override
    public void onAppTurnBackground() {
        // Records the time so that onAppTurnForeground can measure how long the app was away.
        backgroundTime = System.currentTimeMillis();
        PushManager.setAppForeground(false);
    }

    /**
     * Second startup stage. On the calling thread it sets up device ids, logging, monitoring and
     * network routing. SDK init, config refresh and login refresh then move to the shared pool,
     * and ShanYan starts last on the calling thread.
     */
    public void initDelayed() {
        AutoInitialize.delayInitialize(application);
        initMiit();
        initLogger();
        MonitorManager.start(application, true, false);
        // The HTTP task cache launcher runs only on API 24 and above.
        if (AndroidPlatformUtil.isSdkAtLeast(24)) {
            HttpTaskCacheLauncher.launcherTaskCache(application);
        }
        // Passes the app-config flag forceCloseHttpDns, which is false when unset.
        ServerUrlUtil.INSTANCE.delayInit(
                getApplication(),
                com.obvalia.baselogic.appconfig.AppConfig.INSTANCE.getBoolean("forceCloseHttpDns", false));
        UploadSwitcher.getInstance().init(application);
        AreaByIPHelper.initAreaByIP();
        // The area check answers through a callback. An international area switches the HttpDNS
        // region to hk, any other area keeps the engine default, and both cases are logged.
        AreaByIPHelper.isInterArea(isInter -> {
            if (isInter) {
                HttpEngine.getInstance().setHttpDnsRegion("hk");
                TKLog.log("init", "setHttpDnsRegion-hk");
            } else {
                TKLog.log("init", "setHttpDnsRegion-default");
            }
            return Unit.INSTANCE;
        });

        // Third-party push starts only in standard releases, and only when the router finds the
        // service.
        if (isStandardRelease()) {
            ThirdPushService thirdPushService =
                    (ThirdPushService) ARouter.getInstance()
                            .build("/baseui/third/push/service").navigation();
            if (thirdPushService != null) {
                thirdPushService.initThirdPush(application);
            }
        }

        // Runs on the shared pool in this order: permission flag, device info manager, umeng init
        // if a key is set, crash-reporting and X5 init in the main process, online config, auto
        // tracker, and finally a login refresh.
        ThreadPool.getExecutor().execute(
                () -> {
                    Tencent.setIsPermissionGranted(true);
                    //手机信息采集
                    UpLoadDeviceInfoManager.getInstance(application);
                    //友盟
                    if (!TextUtils.isEmpty(instance.umengAppKey)) {
                        Param param = new Param();
                        param.put("method", "init");
                        param.put("appKey", BaseApp.getInstance().umengAppKey);
                        param.put("channel", WalleChannelReader.getChannel(application));

                        RouterConstants.INSTANCE.openUrl(null, "/sdk_init/init/umeng", param);
                    }
                    if (AndroidPlatformUtil.isMainProcess(application)) {
                        // 异常捕获
                        Param buglyParam = new Param();
                        buglyParam.put("method", "init");
                        RouterConstants.INSTANCE.openUrl(null, "/sdk_init/init/bugly", buglyParam);
                        // 腾讯x5内核
                        Param x5Param = new Param();
                        x5Param.put("method", "initX5Environment");
                        RouterConstants.INSTANCE.openUrl(null, "/sdk_init/init/tbs", x5Param);
                    }
                    OnlineConfig.getInstance().update();
                    AutoTrackerEngine.init(application, 0, com.obvalia.utils.AppInstanceHelper.getInstance().getVersionName(), "", false);
                    AccountHelper.INSTANCE.getAccount().refreshLogin((success, msg) -> {
                        // After a successful refresh for a non-guest account, the uid goes to the
                        // bugly route and device info is uploaded; a failed refresh or a guest
                        // account does neither.
                        if (success && !AccountHelper.INSTANCE.getAccount().isGuest()) {
                            Param param = new Param();
                            param.put("method", "setUid");
                            param.put("uid", AccountImpl.getImpl().getUid());
                            RouterConstants.INSTANCE.openUrl(null, "/sdk_init/init/bugly", param);
                            UpLoadDeviceInfoManager.getInstance(getApplication()).upload();
                        }
                    });
                });
        //初始化闪验
        initShanYan();
    }

    /**
     * If the app was away for more than 5 as measured by TimeUtil.getTimeInterval, this refreshes
     * login and, in standard releases, uploads device info. backgroundTime is then reset, so a
     * repeat foreground event without a background event in between triggers nothing extra.
     */
    @Override
    public void onAppTurnForeground() {
        if (backgroundTime > 0) {
            if (TimeUtil.getTimeInterval(System.currentTimeMillis(), backgroundTime) > 5) {
                if (isStandardRelease()) {
                    UpLoadDeviceInfoManager.getInstance(getApplication()).upload();
                }
                //主动刷新一次
                AccountHelper.INSTANCE.getAccount().refreshLogin(null);
            }
        }
        // Push is marked foreground on every call, whatever the interval was.
        PushManager.setAppForeground(true);
        backgroundTime = 0;
    }

    /**
     * Undoes registerBadgeHandler, clears the shared file cache, and sends the destroy method to
     * the same route that preInitApp sent init to.
     */
    public void destroyApp() {
        unregisterBadgeHandler();
        new ClearFileTask(AppCacheDirectories.sharedFileCacheRootDir(),
                7 * 24 * 60 * 60 * 1000).execute();
        Param param = new Param();
        param.put("method", "destroy");
        RouterConstants.INSTANCE.openUrl(null, "/app_common/application/init", param);
    }

    /**
     * Uses ThreadPool's executor, the same one initDelayed uses and whose rejection handler
     * preInitApp sets.
     */
    protected void postToBackground(final Runnable runnable) {
        final Executor executor =
                ThreadPool.getExecutor();
        executor.execute(runnable);
    }

    public OpenWeChatApp getOpenWeChatApp() {
        return openWeChatApp;
    }

    public int getPaySrc() {
        // When no creator is set, a fresh DefaultPaySrcCreator is built on each call.
        if (paySrcCreator == null) {
            return new DefaultPaySrcCreator().getPaySrc();
        } else {
            return paySrcCreator.getPaySrc();
        }
    }

    public HttpProxyCacheServer getProxyCacheServer(Context context) {
        // Builds the proxy on the first call and returns the same instance on every later call.
        if (proxyCacheServer == null) {
            proxyCacheServer = createProxyCacheServer();
        }
        return proxyCacheServer;
    }

    public String getThirdPartyAppId() {
        return thirdPartyAppId;
    }
}

/*
 * Implements the application lifecycle hook that sets up app-wide services when the process is
 * created. onAppCreate reads once whether it is running in the main process, and the queued
 * lambdas capture that flag. Some steps run inline: bridge registration, logging, web cache, push
 * filtering and screen adaptation. The other steps go to TaskExecutor as separate runnables, so
 * nothing shown fixes their order relative to each other. The private init helpers are only called
 * from onAppCreate or from those runnables. Each helper configures a library singleton rather than
 * keeping state in this class.
 */
package cn.obvalia.talk.component;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import cn.cydevex.ui.widget.AlertDlg;
import cn.cydevex.ui.widget.SDInputAlertDlg;
import cn.cydevex.ui.widget.XCActionSheet;
import cn.cydevex.ui.widget.XCEditSheet;
import cn.cydevex.ui.widget.XCTipsDlg;
import cn.cydevex.webview.WebViewSettings;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.common.bridge.AbnormalBridge;
import cn.obvalia.talk.common.bridge.CabinBridge;
import cn.obvalia.talk.common.bridge.CartoonVideoBridge;
import cn.obvalia.talk.common.bridge.CertificateBadgeBridge;
import cn.obvalia.talk.common.bridge.ClassroomBridge;
import cn.obvalia.talk.common.bridge.CourseBridge;
import cn.obvalia.talk.common.bridge.DistributeCenterBridge;
import cn.obvalia.talk.common.bridge.FansBridge;
import cn.obvalia.talk.common.bridge.LiveBridge;
import cn.obvalia.talk.common.bridge.MediaBridge;
import cn.obvalia.talk.common.bridge.MessageBridge;
import cn.obvalia.talk.common.bridge.NoteBridge;
import cn.obvalia.talk.common.bridge.OrderBridge;
import cn.obvalia.talk.common.bridge.ParentHomeBridge;
import cn.obvalia.talk.common.bridge.PodcastBridge;
import cn.obvalia.talk.common.bridge.PreviewBridge;
import cn.obvalia.talk.common.bridge.TeacherSchoolBridge;
import cn.obvalia.talk.common.bridge.TopicBridge;
import cn.obvalia.talk.common.bridge.UserBridge;
import cn.obvalia.talk.common.bridge.UserInfoBridge;
import cn.obvalia.talk.common.bridge.WebBridge;
import cn.obvalia.talk.common.bridge.WechatBridge;
import cn.obvalia.talk.module.appointment.bridge.AppointmentBridge;
import cn.obvalia.talk.module.badge.dialog.BadgeDetailDialog;
import cn.obvalia.talk.module.classroom.dialog.ShareTeacherAfterClassDialog;
import cn.obvalia.talk.module.message.dialog.CheckInRedPaperDialog;
import cn.obvalia.talk.module.profile.dialog.ServicerStatusDialog;
import cn.obvalia.talk.module.profile.servicer.ServicerManager;
import cn.obvalia.talk.module.settings.SettingsBridge;
import cn.obvalia.talk.module.web.WXBindOperator;
import cn.obvalia.talk.push.PushHelper;
import cn.obvalia.talk.push.PushReceiver;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.umeng.analytics.MobclickAgent;
import com.obvalia.pay.coupon.dialog.CouponDialog;
import com.obvalia.talk.baseui.base.AppApplicationLifecycle;
import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.utils.BaseServerHelper;
import com.obvalia.talk.baseui.utils.LifecycleWatcher;
import com.obvalia.talk.baseui.utils.PushEnv;
import com.obvalia.talk.baseui.utils.RouteUtils;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.ChannelManager;
import com.obvalia.utils.screen.AutoSizeStrategy;

import lib.core.bridge.web.BridgeRegistry;
import lib.core.cache.WebCache;
import lib.core.classroom.ClassRoomControl;
import lib.core.image.ImageModule;
import lib.core.image.view.ImageViewConfig;
import lib.core.resource.ResourceManager;
import lib.core.ui.ActivityUtil;
import lib.im.core.filter.rule.EventFilter;
import lib.im.core.filter.type.CommentType;
import lib.im.core.model.EventMessage;
import lib.im.core.model.EventType;
import lib.im.core.model.PushManager;
import lib.im.module.route.ModuleManager;
import lib.talk.app.ColorRes2;
import lib.talk.app.DrawableRes2;
import lib.talk.app.DrawableRes3;
import lib.talk.app.StringRes;
import lib.talk.app.module.base.preload.PreloadManager;
import lib.talk.app.module.base.startup.StartupManager;
import lib.talk.app.module.record.RecordTaskBridge;
import lib.talk.app.module.task.TaskCenterBridge;
import lib.talk.app.util.env.EnvironmentInit;
import lib.talk.app.util.trace.TraceLogger;

import util.common.account.AccountManager;
import util.common.account.AccountSettings;
import util.common.device.DeviceInfo;
import util.common.kit.ui.dialog.back.BackPressInterceptor;
import util.common.log.ClassRoomLogger;
import util.common.log.JsonResult;
import util.common.system.SystemMonitor;
import util.common.system.TaskExecutor;
import util.pay.app.bridge.ProductBridge;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.onAdaptListener;
import me.jessyan.autosize.utils.LogUtils;

import org.json.JSONObject;

public class TalkAllAppApplicationImpl implements AppApplicationLifecycle {
    /**
     * Reflectively gets the current ActivityThread and sets its boolean field
     * mHiddenApiWarningShown to true. If the class, method or field is missing, or access fails,
     * the exception is printed and startup carries on.
     */
    private void hideHiddenApiWarning() {
        try {
            Class clazz = Class.forName("android.app.ActivityThread");
            Method method = clazz.getDeclaredMethod("currentActivityThread");
            method.setAccessible(true);
            // currentActivityThread is static, so it is invoked with a null receiver.
            Object activityThread = method.invoke(null);
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 屏幕适配初始化
     **/
    private void initAutoSize(Application app) {
        // Uses the multi-process initializer, since onAppCreate calls this in every process and
        // not only the main one.
        AutoSize.initCompatMultiProcess(app);
        AutoSizeConfig.getInstance()
                .setOnAdaptListener(new onAdaptListener() {
                    @Override
                    public void onAdaptBefore(Object target, Activity activity) {

                        LogUtils.d(String.format(
                                Locale.ENGLISH, "%s onAdaptBefore!", target.getClass().getName())
                        );
                    }

                    @Override
                    public void onAdaptAfter(Object target, Activity activity) {

                        LogUtils.d(String.format(
                                Locale.ENGLISH, "%s onAdaptAfter!", target.getClass().getName())
                        );
                    }
                })

//        加入默认的适配策略类
                .setAutoAdaptStrategy(new AutoSizeStrategy())

//        忽略字体的大小设置
                .setExcludeFontScale(true);
    }

    /**
     * Builds a WebViewSettings.Style for the web view nav bar. The close icon is set only when the
     * app is not the junior app; otherwise closeIconRes keeps whatever the Style constructor gives
     * it.
     */
    private void initNavBar(Application app) {
        WebViewSettings.Style style = new WebViewSettings.Style();
        style.showProgress = false;
        if (!BaseApp.isJuniorApp()) {
            style.closeIconRes = DrawableRes2.direct_broadcasting_close2;
        }
        style.setBackIcon(DrawableRes3.icon_back_black);
        style.setShareIcon(DrawableRes3.img_navbar_share);
        style.setBackgroundColor(Color.WHITE);
        style.setTitleColor(ContextCompat.getColor(app, ColorRes2.text_color_22));
        style.showTitleShadow = false;
        style.showDivider = true;
        style.lightStatusBar = false;
        style.dividerColor = ContextCompat.getColor(app, ColorRes2.bg_divider);
        style.fullScreen = false;
    }

    /**
     * Every deferred step in onAppCreate goes through here to the shared TaskExecutor singleton.
     * When and on which thread the runnable runs is up to that executor.
     */
    private void executeInit(Runnable runnable) {
        TaskExecutor.getInstance().execute(runnable);
    }

    /**
     * Configures the PushManager singleton: logging off, accepted command types, accepted event
     * types, notification details and the filter. The init call comes last, so every setting is in
     * place before it.
     */
    private void initPushFilter() {
        PushManager pushManager = PushManager.getInstance();
        pushManager.setLogEnabled(false);
        // Only command types 1, 2 and 3 are passed; add to this list to accept another command id.
        List<Long> cmds = new ArrayList<>();
        cmds.add(1L);
        cmds.add(2L);
        cmds.add(3L);
        pushManager.setCommandTypes(cmds);
        List<EventType> eventTypes = new ArrayList<>();
        //播客回复
        eventTypes.add(EventType.kPodcastCommentMessage);
        //笔记回复
        eventTypes.add(EventType.kNoteCommentMessage);
        eventTypes.add(EventType.kProgramComment);
        //直播评论
        eventTypes.add(EventType.kDirectBroadcastingComment);
        //课程回复
        eventTypes.add(EventType.kCourseComment);
        //关注/取消关注
        eventTypes.add(EventType.kFollowMessage);
        //点赞
        eventTypes.add(EventType.kLikeMessage);
        //通用
        eventTypes.add(EventType.kGeneralComment);
        // The notification uses the app_name string as title and the app's notify icon. If the
        // main activity class name cannot be resolved, launchClass is left unset and init still
        // runs.
        PushManager.NotificationConfig ext = new PushManager.NotificationConfig();
        ext.title = BaseApp.getApplication().getString(StringRes.app_name);
        ext.iconRes = BaseApp.getInstance().appNotifyIconResId();
        try {
            ext.launchClass = Class.forName(RouteUtils.getMainActivityName());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // kGeneralComment is narrowed by its extension JSON. It passes only when "commenttype"
        // equals the mini-course or topic value; optInt yields 0 when the key is absent. Every
        // other event passes only if acceptType finds it among the eight listed types.
        EventFilter filter = new EventFilter() {
            @Override
            public boolean accept(EventMessage eventMessage, JSONObject extJSONObject) {
                if (eventMessage.getEventType() == EventType.kGeneralComment) {
                    int type = extJSONObject.optInt("commenttype");
                    return type == CommentType.kMiniCourse.getValue() || type == CommentType.kTopic.getValue();
                }
                return acceptType(eventMessage.getEventType());
            }

            @Override
            public boolean acceptType(EventType eventType) {
                // eventTypes is captured by the closure, so the list must not change after init.
                // kGeneralComment is in it, so acceptType alone accepts it without the commenttype
                // check done in accept.
                return eventTypes.contains(eventType);
            }
        };
        pushManager.init(BaseApp.getApplication(), PushEnv.Factory.create(), ext, filter);
    }

    /**
     * Registers a back-press handler that tries each dialog type's static dismiss in a fixed
     * order. It stops at the first one that returns true, so one back press closes at most one of
     * these dialogs. The listed order is their priority.
     */
    private void initDialogFilter() {
        BackPressInterceptor.register(activity -> {
            // The dismiss checks below receive the unwrapped activity.
            Activity rawActivity = ActivityUtil.unwrap(activity);

            if (CouponDialog.dismiss(rawActivity)) {
                return true;
            }
            if (BadgeDetailDialog.dismiss(rawActivity)) {
                return true;
            }
            if (ServicerStatusDialog.dismiss(rawActivity)) {
                return true;
            }
            if (AlertDlg.dismiss(rawActivity)) {
                return true;
            }
            if (XCActionSheet.dismiss(rawActivity)) {
                return true;
            }
            if (XCEditSheet.dismiss(rawActivity)) {
                return true;
            }

            if (SDInputAlertDlg.dismiss(rawActivity)) {
                return true;
            }
            if (XCTipsDlg.dismiss(rawActivity)) {
                return true;
            }
            if (CheckInRedPaperDialog.dismiss(rawActivity)) {
                return true;
            }

            // When no earlier dialog was dismissed, this last check's result is returned as the
            // handler's answer.
            return ShareTeacherAfterClassDialog.launcher.dismiss(activity);
        });
    }

    /**
     * Registers each H5 bridge in the BridgeRegistry singleton under a string key. A key is the
     * exact name the bridge is stored under, so renaming one changes that lookup.
     */
    private void registerH5Bridges() {
        BridgeRegistry supportBridges = BridgeRegistry.getInstance();

        //用户
        supportBridges.register("parentHome", new ParentHomeBridge());
        supportBridges.register("user", new UserBridge());
        supportBridges.register("web", new WebBridge());
        //课程
        supportBridges.register("course", new CourseBridge());
        //直播
        supportBridges.register("live", new LiveBridge());
        //音频课
        supportBridges.register("podcast", new PodcastBridge());
        //笔记
        supportBridges.register("note", new NoteBridge());
        //消息
        supportBridges.register("message", new MessageBridge());
        //购买
        supportBridges.register("product", new ProductBridge());
        //话题
        supportBridges.register("topic", new TopicBridge());
        //名师汇
        supportBridges.register("teacherschool", new TeacherSchoolBridge());

        //个人信息
        supportBridges.register("userinfo", new UserInfoBridge());
        //订单
        supportBridges.register("order", new OrderBridge());

        supportBridges.register("cabin", new CabinBridge());

        //预习
        supportBridges.register("preview", new PreviewBridge());
        //预约
        supportBridges.register("appointment", new AppointmentBridge());

        //课堂
        supportBridges.register("classroom", new ClassroomBridge());

        //媒体
        supportBridges.register("media", new MediaBridge());

        //异常
        supportBridges.register("abnoraml", new AbnormalBridge());

        //动画视频
        supportBridges.register("cartoonvideo", new CartoonVideoBridge());
        //任务中心
        supportBridges.register("taskcenter", new TaskCenterBridge());
        //跳转设置
        supportBridges.register("settings", new SettingsBridge());
        //跳转微信
        supportBridges.register("wechat", new WechatBridge());
        //跳转打卡任务
        supportBridges.register("recordtaskhomework", new RecordTaskBridge());
        supportBridges.register("fans", new FansBridge());
        //证书徽章
        supportBridges.register("certificatebadge", new CertificateBadgeBridge());

        supportBridges.register("distributecenter", new DistributeCenterBridge());
        // apply comes after every register call, so all bridges above are included in it.
        supportBridges.apply();
    }

    /**
     * Turns off Umeng's uncaught-exception capture and sets the normal scenario type. Device
     * checking is disabled only for the Google Play channel.
     */
    private void initUmeng(Application app) {
        MobclickAgent.setCatchUncaughtExceptions(false);
        MobclickAgent.setScenarioType(app, MobclickAgent.EScenarioType.E_UM_NORMAL);

        if (isGooglePlay()) {
            MobclickAgent.setCheckDevice(false);
        }
    }

    @Override
    public void onAppCreate(Application application) {
        // Bridges, the classroom logger, the web cache, the push filter and screen adaptation are
        // set up synchronously in every process. The rest is handed to executeInit, and the mainProcess
        // flag gates work meant only for the main process.
        registerH5Bridges();
        // Computed once here and captured by the runnables below, so every main-process check in
        // this method uses the same value.
        boolean mainProcess = AndroidVersion.isMainProcess(application);
        if (mainProcess) {
            // These two run inline and only in the main process, before any of the queued
            // runnables are submitted.
            AppInstances.getProcessInitializer().init();
            AppInstances.getStorageManager().init();
        }
        // The classroom logger is initialized in every process, with the server URL for an empty
        // path.
        ClassRoomLogger.init(application, BaseServerHelper.getInstance().getServerUrl(""));
        WebCache.init(application);

        // The push filter is set up inline in every process, not through executeInit.
        initPushFilter();

        executeInit(() -> {
            // Keeps event-bus observers receiving while their lifecycle is inactive, and turns off
            // automatic clearing.
            LiveEventBus.config().lifecycleObserverAlwaysActive(true).autoClear(false);
        });
        executeInit(() -> {
            TalkAllAppApplicationImpl.this.hideHiddenApiWarning();
        });
        executeInit(() -> {
            TalkAllAppApplicationImpl.this.initDialogFilter();
        });

        // StartupManager.prepare and the final flush run in every process; the block between them
        // runs only in the main process. The flush comes after the "launch" entry is logged, so in
        // the main process that entry is part of it.
        executeInit(() -> {
            StartupManager.prepare(application);
            if (mainProcess) {
                initPush(application);
                SystemMonitor.getInstance().init(application);
                TraceLogger.log("app init");
                ResourceManager.getInstance().init(application);
                EnvironmentInit.init(application);
                ClassRoomControl.setProduction(BaseServerHelper.getInstance().isProduction());
                // Despite its name, this builder configures image views: it takes the shared image
                // loader before ImageViewConfig.init is called with the built config.
                ImageViewConfig.Builder pushConfig = new ImageViewConfig.Builder();
                pushConfig.setImageLoader(AppInstances.getImageLoader());
                ImageViewConfig.init(pushConfig.build());
                AppInstances.getMessageManager().init();
                ClassRoomLogger.log("launch", new JsonResult());
            }
            ClassRoomLogger.flush();
        });
        executeInit(() -> {
            ImageModule.init(application);
            WXBindOperator.instance();
            ChannelManager.channel = AccountManager.create(new AccountSettings());

            if (mainProcess) {
                TalkAllAppApplicationImpl.this.initNavBar(application);
                ServicerManager servicer = AppInstances.getServicerManager();
                // The servicer profile is refreshed only for the servicer app, and only when
                // AppInstances returns a manager.
                if (BaseApp.isServicer() && null != servicer) {
                    servicer.refresh();
                }
                PreloadManager.instance.preload();
                LifecycleWatcher.getInstance().register(application);
            }
        });
        // Screen adaptation is set up inline in every process, after the earlier runnables are
        // only submitted.
        initAutoSize(application);
        // Device info is initialized in every process; Umeng setup only in the main process.
        executeInit(() -> {
            DeviceInfo.init();

            if (mainProcess) {
                TalkAllAppApplicationImpl.this.initUmeng(application);
            }

        });

        // Registers a factory for the "offline_package" module inline, as the last step of
        // onAppCreate.
        ModuleManager.register("offline_package", ClassRoomControl::createOfflinePackage);
    }

    /**
     * Nothing is done at app start; all setup is in onAppCreate.
     */
    @Override
    public void onAppStart(Application application) {

    }

    /**
     * Called only from the main-process part of a queued runnable in onAppCreate, and it is
     * protected so a subclass can replace it. The receiver and push helper are set up first. If
     * the main activity class cannot be found, only the setNotification call is skipped.
     */
    protected void initPush(Application application) {
        PushReceiver.registerDynamicReceiver(application);
        PushHelper.getInstance().init();
        try {
            ModuleManager.setNotification(Class.forName(RouteUtils.getMainActivityName()), BaseApp.getInstance().appIconResId(), BaseApp.getApplication().getString(StringRes.app_name));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    public boolean isGooglePlay() {
        // The literal is the receiver of equals, so a null channel gives false. The match is
        // case-sensitive: "GooglePlay" would not count.
        return "googleplay".equals(AppInstances.getAppInfo().getChannel());
    }
}

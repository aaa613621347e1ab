/*
 * Sets up app-wide services when reached through the ARouter route with method "init", and
 * unregisters the coupon message handler on "destroy". Work limited to the main process runs first
 * on the calling thread: it registers push handlers and a listener that reloads user services once
 * the account has initialised. Chat setup, the dialog back-press handler and the main-process
 * network checks then run as separate tasks on the shared thread pool. AutoSize is configured
 * last, on the calling thread, in every process. The coupon handler is registered only at the end
 * of the chat task, after chat initialisation.
 */
package com.rendavel.app.common.init;

import com.rendavel.app.common.push.PushMessageManager;
import android.app.Activity;
import android.app.Application;

import cn.cydevex.gray.GrayManager;
import cn.cydevex.ui.widget.SDInputAlertDlg;
import cn.cydevex.ui.widget.XCActionSheet;
import cn.cydevex.ui.widget.XCEditSheet;
import cn.cydevex.ui.widget.XCProgressHUD;
import cn.cydevex.ui.widget.XCTipsDlg;
import cn.weldalor.im.chat.ChatManager;
import cn.weldalor.im.chat.ChatMessage;
import cn.weldalor.im.chat.data.ChatMessageType;
import cn.weldalor.im.comment.Comment;
import cn.weldalor.im.comment.NoticeMessageManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.baselogic.base.AccountHelper;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.base.BaseAppHelper;
import com.obvalia.baselogic.constants.DialogBackPressedHandler;
import com.obvalia.baselogic.device.UpLoadDeviceInfoManager;
import com.obvalia.baselogic.service.ProfileService;
import com.obvalia.baselogic.utils.FunctionNotify;
import com.obvalia.baselogic.utils.thirdpartysitechecker.ThirdPartySiteChecker;
import com.obvalia.log.Param;
import com.obvalia.network.hostswitcher.HostSwitcher;
import com.obvalia.network.util.ThreadPool;
import com.obvalia.talk.baselogic.R;
import com.obvalia.talk.baseservice.route.RouteResult;
import com.obvalia.talk.baseservice.service.CouponMessageService;
import com.obvalia.talk.baseservice.service.RendaVelProvider;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.UiUtil;
import com.obvalia.utils.autosize.RendavelAdaptStrategy;
import com.obvalia.utils.dialog.SDAlertDlg;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.AutoSizeConfig;

import org.json.JSONObject;

@Route(path = "/app_common/application/init")
public class TalkAllAppApplicationImpl extends RendaVelProvider {

    /**
     * Left empty because startService chooses its action from getMethod() alone.
     */
    @Override
    public void parseData(Param param) {

    }

    /**
     * Any method other than "init" or "destroy", including null, returns a failed result, since
     * the literal is the receiver of equals.
     */
    @Override
    public RouteResult startService(Activity activity) {

        if ("init".equals(getMethod())) {
            initAppInBackground(BaseApp.getApplication());
            return new RouteResult(true, new JSONObject());
        }

        if ("destroy".equals(getMethod())) {
            unregisterCouponHandler();
            return new RouteResult(true, new JSONObject());
        }
        
        return new RouteResult(false, new JSONObject());
    }

    /**
     * Sizes are scaled against a 375x667 dp design in every process. Excluding font scale keeps
     * the system font size from changing layout scaling, and device size means the full screen is
     * used.
     */
    private void initAutoSize(Application application) {
        AutoSize.initCompatMultiProcess(application);
        AutoSizeConfig.getInstance()
                .setLog(false)
                .setAutoAdaptStrategy(new RendavelAdaptStrategy())
                .setDesignWidthInDp(375)  // 375是UI设计图的宽，单位dp
                .setDesignHeightInDp(667)  // 667是UI设计图的高，单位dp
                .setExcludeFontScale(true)
                .setUseDeviceSize(true);
    }

    /**
     * When the route resolves to no service, navigation returns null and nothing is unregistered.
     */
    private void unregisterCouponHandler() {
        CouponMessageService service = (CouponMessageService) ARouter.getInstance()
                .build("/pay/service/coupon/message")
                .navigation();
        if (service != null) {
            service.unRegisterMessageHandler();
        }
    }

    /**
     * Only queues the task, so callers return before it runs.
     */
    private void runInBackground(Runnable task) {
        ThreadPool.getExecutor().execute(task);
    }

    private void initAppInBackground(Application application) {
        // Read once and captured by the third background task, so it is not checked again on the
        // pool thread.
        boolean isMainProcess = AndroidPlatformUtil.isMainProcess(application);
        if (isMainProcess) {
            // Only adds a listener here; the reload runs later, when the account reports that it
            // has initialised.
            reloadUserServices();
            PushMessageManager.INSTANCE.registerHandlers();
        }

        // Each task is submitted separately, so the three may run in any order or at the same time;
        // none may depend on another having finished.
        runInBackground(this::initChatManager);
        runInBackground(this::initBackPressedHandler);
        runInBackground(() -> {
            if (isMainProcess) {
                // 初始化域名切换
                HostSwitcher.getInstance().init(application);
                ThirdPartySiteChecker.getInstance().check(new Param("reason", "app init"));
                // 初始化灰度
                GrayManager.getInstance().init(application);
            }
        });
        // May run before any of the queued tasks has started.
        initAutoSize(application);
    }

    /**
     * Configures the chat manager's top ids, its notification options and a notice filter, then
     * calls init with the current account. It registers coupon messages only after that init call.
     */
    private void initChatManager() {
        ChatManager manager = ChatManager.instance();

        manager.setShowMoment(false);
        List<Long> topids = new ArrayList<Long>();
        topids.add(1L);
        topids.add(2L);
        topids.add(3L);
        topids.add(4L);
        // Ids are taken as they stand; their meaning is not defined here.
        topids.add(3059704775L);
        manager.setTopIds(topids);

        List<ChatMessageType> t = new ArrayList<>();
        t.add(ChatMessageType.kPodcastCommentMessage);
        t.add(ChatMessageType.kNoteCommentMessage);
        t.add(ChatMessageType.kProgramComment);
        t.add(ChatMessageType.kDirectBroadcastingComment);
        t.add(ChatMessageType.kCourseComment);
        t.add(ChatMessageType.kFollowMessage);
        t.add(ChatMessageType.kLikeMessage);
        t.add(ChatMessageType.kGeneralComment);

        // The filter keeps this list for as long as it is in use, so its contents decide which
        // notice types pass acceptsType.
        final List<ChatMessageType> acceptTypes = t;

        ChatManager.NotifyOption option = new ChatManager.NotifyOption();
        option.setAppName(BaseApp.getApplication().getString(R.string.app_name));
        option.setSmallIcon(BaseApp.getInstance().appNotifyIconResId());
        // If the main activity class cannot be loaded, the trace is printed and no launch class is
        // set, but chat init still goes ahead.
        try {
            option.setLaunchClass(Class.forName(BaseAppHelper.INSTANCE.getMainActivity()));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        NoticeMessageManager.NoticeMessageFilter filter = new NoticeMessageManager.NoticeMessageFilter() {
            @Override
            public boolean acceptsType(ChatMessageType type) {
                return acceptTypes.contains(type);
            }

            @Override
            public boolean acceptsContent(ChatMessage message, JSONObject data) {
                // optInt returns 0 when "commenttype" is absent, so a general comment passes only
                // if its value equals the mini-course or topic value. Any other message type falls
                // back to the type list.
                if (message.type() == ChatMessageType.kGeneralComment) {
                    int commentType = data.optInt("commenttype");
                    return commentType == Comment.CommentType.kMiniCourse.getValue() || commentType == Comment.CommentType.kTopic.getValue();
                } else {
                    return acceptsType(message.type());
                }
            }
        };

        // Uses the account object as it is at this moment on the pool thread.
        manager.init(
                BaseApp.getApplication(),
                AccountHelper.INSTANCE.getAccount(),
                option,
                filter
        );

        // 聊天初始化完成后再注册 Coupon 消息
        CouponMessageService service =
                (CouponMessageService) ARouter.getInstance()
                        .build("/pay/service/coupon/message")
                        .navigation();
        if (service != null) {
            service.registerMessageHandler();
        }
    }

    private void initBackPressedHandler() {
        // Calls stop at the first dialog type that reports it consumed the back press, so this
        // order decides which dialog closes first. A null context returns false, meaning the press
        // was not handled.
        DialogBackPressedHandler.INSTANCE.setBaseBackPressedHandler(context -> {
            if (context == null) {
                return false;
            }
            Activity activity = UiUtil.getActivity(context);
            if (SDAlertDlg.handleBackPressed(activity)
                    || XCProgressHUD.handleBackPressed(activity)
                    || XCActionSheet.handleBackPressed(activity)) {
                return true;
            }

            return XCEditSheet.handleBackPressed(activity)
                    || SDInputAlertDlg.handleBackPressed(activity)
                    || XCTipsDlg.handleBackPressed(activity);
        });
    }


    private void reloadUserServices() {
        // Runs only when account init fires; guests skip all of the reloads below.
        AccountHelper.INSTANCE.getAccount().addOnInitListener(() -> {

            if (!AccountHelper.INSTANCE.getAccount().isGuest()) {

                ProfileService service = (ProfileService) ARouter.getInstance()
                        .build("/app_common/service/profile")
                        .navigation();

                // Profile reload is skipped when the profile route resolves to no service.
                if (service != null) {
                    service.getAccountProfile().reload();
                }

                ChatManager.instance().reload();
                FunctionNotify.getInstance().refresh();

                UpLoadDeviceInfoManager.getInstance(BaseApp.getApplication())
                        .upload();
            }
        });

    }
}

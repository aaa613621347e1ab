/*
 * Base screen for a live classroom that joins an RTC engine, a web view, local camera capture,
 * face effects and media playback into one activity, and answers the many bridge callbacks the web
 * page and engine raise. onCreate sets up immersion, monitors and content, then asks the subclass
 * for data through initData; only if that succeeds does it register for events and build views and
 * listeners. Most bridge calls are passed to static controller helpers together with the shared
 * rtcEngine, webBridgeRegister and video-source fields, so those fields act as common state.
 * destroyResource releases everything once, guarded by a flag, and onDestroy calls it before
 * releasing the web view.
 */
package com.rendavel.classroom.newroom;

import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.CallSuper;
import androidx.fragment.app.FragmentActivity;

import cn.cydevex.ResourcesUtils;
import cn.cydevex.ui.ViewUtil;
import cn.weldalor.push.distribute.PushMessageHandler;

import com.airbnb.lottie.LottieAnimationView;
import com.rendavel.classroom.R;
import com.rendavel.classroom.base.bridge.AiClassRoomRegister;
import com.rendavel.classroom.base.bridge.AlertDialogRegister;
import com.rendavel.classroom.base.bridge.ClassRoomActionRegister;
import com.rendavel.classroom.base.bridge.MediaPlayerRegister;
import com.rendavel.classroom.base.bridge.UserViewRegister;
import com.rendavel.classroom.base.bridge.WebBridgeRegister;
import com.rendavel.classroom.base.bridge.callback.ActionCallback;
import com.rendavel.classroom.base.bridge.callback.AlertDialogCallback;
import com.rendavel.classroom.base.bridge.callback.AudioMixCallback;
import com.rendavel.classroom.base.bridge.callback.AudioRecordCallback;
import com.rendavel.classroom.base.bridge.callback.AudioSwitchCallback;
import com.rendavel.classroom.base.bridge.callback.CameraCallback;
import com.rendavel.classroom.base.bridge.callback.MoveVideoViewCallback;
import com.rendavel.classroom.base.bridge.callback.OnARSelectedCallback;
import com.rendavel.classroom.base.bridge.callback.OptionalFunctionCallback;
import com.rendavel.classroom.base.bridge.callback.PanelCallback;
import com.rendavel.classroom.base.bridge.callback.RoomCallback;
import com.rendavel.classroom.base.bridge.callback.SliderCallback;
import com.rendavel.classroom.base.bridge.callback.UserViewCallback;
import com.rendavel.classroom.base.helper.NewClassRoomHelper;
import com.rendavel.classroom.base.manager.AudioRouteManager;
import com.rendavel.classroom.base.model.AlertDialogInfo;
import com.rendavel.classroom.base.model.SliderInfo;
import com.rendavel.classroom.base.model.UserViewStyle;
import com.rendavel.classroom.base.player.callback.MediaPlayerCallBack;
import com.rendavel.classroom.base.widgets.ClassRoomSliderView;
import com.rendavel.classroom.faceunity.manager.OnFaceUnityControlManager;
import com.rendavel.classroom.helper.ClassRoomDialogHelper;
import com.rendavel.classroom.helper.HttpInterceptor;
import com.rendavel.classroom.helper.KeyboardObserver;
import com.rendavel.classroom.monitor.BlueScreenMonitor;
import com.rendavel.classroom.network.UserNetworkBean;
import com.rendavel.classroom.newroom.calback.ClassroomMediaPlayerCallback;
import com.rendavel.classroom.newroom.controller.AudioMixingController;
import com.rendavel.classroom.newroom.controller.BaseAudioController;
import com.rendavel.classroom.newroom.controller.BaseBridgeRegisterController;
import com.rendavel.classroom.newroom.controller.BaseDestroyController;
import com.rendavel.classroom.newroom.controller.BaseResourceCleanupController;
import com.rendavel.classroom.newroom.controller.BaseRtcEventController;
import com.rendavel.classroom.newroom.controller.BaseShareAndOfflineController;
import com.rendavel.classroom.newroom.controller.BaseVideoSourceController;
import com.rendavel.classroom.newroom.controller.BaseVideoStateController;
import com.rendavel.classroom.newroom.controller.TeacherStatusController;
import com.rendavel.classroom.newroom.interfaces.IClassroomMediaPlayer;
import com.rendavel.classroom.newroom.interfaces.IVideoFrameUploader;
import com.rendavel.classroom.performance.AbnormalityMonitor;
import java.util.HashMap;
import com.rendavel.face.entity.Effect;
import com.rendavel.face.interfaces.IEffectSelectListener;
import com.rendavel.face.interfaces.IFaceLogListener;
import com.rendavel.face.interfaces.IFaceRender;
import com.rendavel.face.interfaces.ISystemErrorListener;
import com.rendavel.profile.domain.ServicerStatus;
import com.rendavel.rtc.callback.RtcCallback;
import com.rendavel.rtc.rtc.OnDataCollectedCallback;
import com.rendavel.rtc.rtc.RTCEngine;
import com.rendavel.rtc.rtc.RTCEventHandler;
import com.rendavel.rtc.rtc.model.RtcEngineOptions;
import com.rendavel.video.callback.OnFirstLocalVideoFrameCallback;
import com.rendavel.video.callback.OpenCameraFailureCallback;
import com.rendavel.videosource.BaseVideoSource;
import com.rendavel.videosource.render.FISORenderView;
import com.rendavel.web.callback.Callback;
import com.rendavel.web.callback.OnNaClickListener;
import com.rendavel.web.callback.OnShareReturnListener;
import com.rendavel.web.callback.OnWebPageLoadListener;
import com.rendavel.web.callback.WebHttpInterceptor;
import com.rendavel.web.javasrcipt.WebJSInterceptor;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.obvalia.baselogic.base.AccountHelper;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.constants.BaseEventType;
import com.obvalia.baselogic.share.ViewModuleShare;
import com.obvalia.baselogic.utils.permission.PermissionUtil;
import com.obvalia.log.Param;
import com.obvalia.log.TKLog;
import com.obvalia.log.lifecycle.AppLifeMgr;
import com.obvalia.network.HttpEngine;
import com.obvalia.router.Route;
import com.obvalia.talk.baseservice.course.CourseType;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseui.utils.ImmersionUtil;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.Event;
import com.obvalia.utils.permission.PermissionHelper;
import com.obvalia.web.RendaVelWebView;
import com.obvalia.web.WebViewShareParams;
import com.obvalia.web.callbacks.OnJsShareListener;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.internal.CancelAdapt;
import me.jessyan.autosize.internal.CustomAdapt;

import okhttp3.Interceptor;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ClassRoomBaseActivity
        extends FragmentActivity
        implements OnARSelectedCallback,
        HttpEngine.NetworkInterceptor, OnNaClickListener, WebHttpInterceptor,
        WebJSInterceptor, AudioMixCallback, CameraCallback,
        PanelCallback, RoomCallback, OptionalFunctionCallback, AudioSwitchCallback, ActionCallback,
        AlertDialogCallback, AudioRecordCallback, MoveVideoViewCallback, UserViewCallback, IEffectSelectListener,
        ISystemErrorListener, IFaceLogListener, RTCEventHandler, OpenCameraFailureCallback,
        OnFirstLocalVideoFrameCallback, PushMessageHandler.MessageHandler2, OnDataCollectedCallback,
        OnJsShareListener, SliderCallback, KeyboardObserver.OnKeyboardStateChangedListener, CustomAdapt,
        OnWebPageLoadListener, MediaPlayerCallBack {
    //教室名称
    protected String classroomName;

    //课程类型
    protected int roomType = 0;

    /**
     * Room identifiers kept for subclasses; channelId and userId are also read by the blue-screen
     * monitor built in onCreate.
     */
    protected String roomName;
    protected String sessionId;
    protected long channelId;

    protected String extraInfo;

    /**
     * Untyped list cleared and set to null in destroyResource, so code that runs after teardown
     * must null-check it.
     */
    protected List cachedItems = new ArrayList<>();

    protected long userId;

    //accountId
    protected long accountId;

    /**
     * Root layout looked up in getViews; initViews adds the loading overlay to it and updateSlider
     * places slider views in it, so both need getViews to have run first.
     */
    FrameLayout container;

    RendaVelWebView webView;

    /**
     * Untyped map of slider views keyed by slider id, filled by updateSlider and read back with
     * casts by setSliderEnabled and updateSlider.
     */
    protected Map viewMap = new HashMap<>();
    //存储使用者渲染
    protected Map<Long, View> renderViewMap = new java.util.HashMap<>();

    /**
     * Loading overlay created in initViews and removed from container once the web page reports
     * 100 percent progress.
     */
    private FrameLayout loadingLayout;

    /**
     * Bound to the main looper, so everything posted here runs on the UI thread; destroyResource
     * clears all of its pending callbacks, including the heartbeat and the blue-screen monitor.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());

    protected String tag;

    /**
     * Set by onParamAction and read by openRouteFromParam, which opens the "route" value it
     * carries.
     */
    protected Param launchParam;

    protected IFaceRender faceRender;

    protected IVideoFrameUploader frameUploader;

    protected IClassroomMediaPlayer classroomMediaPlayer;

    /**
     * Unlike the other registers this one is final, made per activity with newInstance, and not
     * reassigned on release; it receives the player state, position and error events below.
     */
    private final MediaPlayerRegister mediaPlayerRegister = MediaPlayerRegister.newInstance();
    /**
     * The public registers are replaced by whatever the matching BaseDestroyController release
     * method returns in destroyResource, so callers must read them fresh rather than cache them.
     */
    public WebBridgeRegister webBridgeRegister = WebBridgeRegister.getInstance();
    public UserViewRegister userViewRegister = UserViewRegister.newInstance();
    public ClassRoomActionRegister classRoomActionRegister = ClassRoomActionRegister.getInstance();
    public AlertDialogRegister alertDialogRegister = AlertDialogRegister.getInstance();
    public AiClassRoomRegister aiClassRoomRegister = AiClassRoomRegister.getInstance();

    /**
     * 本地客户端的视频源
     */
    BaseVideoSource videoSource;
    View placeholderView;
    /**
     * Passed to the video-state controller on each updateVideoState call.
     */
    boolean localVideoEnabled;
    /**
     * The engine and register are passed as method references, so the controller reads the current
     * rtcEngine and webBridgeRegister at call time and sees values assigned after this field is
     * built.
     */
    private final AudioMixingController audioMixingController = new AudioMixingController(
            this::getActiveRtcEngine,
            this::getWebBridgeRegister
    );
    private final BaseVideoStateController videoStateController = new BaseVideoStateController();

    /**
     * Checked in onFirstLocalVideoFrame: in the servicer app the local render view is only made
     * visible when this equals 1.
     */
    public int displayMode;

    /**
     * Chooses between background-music and audio-effect paths in sendFunctionList and the audio
     * controller calls.
     */
    protected boolean isPlayingMusic;

    /**
     * Written only through setRatio, which onDataCollected passes to the RTC event controller as a
     * callback.
     */
    protected double ratio;

    /**
     * Set on the first destroyResource call so later calls return at once; isDestroyed2 exposes
     * it.
     */
    private boolean destroyed;

    /**
     * Last effect chosen; held while no local frame has rendered and compared by id afterwards to
     * skip reapplying the same effect.
     */
    private Effect selectedEffect;

    private boolean firstFrameRendered;

    private KeyboardObserver keyboardObserver;

    /**
     * Forwards the permission result to both permission helpers and to the engine when one exists;
     * the engine is skipped while rtcEngine is still null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.getInstance().onRequestPermissionsResult(permissions, grantResults);
        PermissionUtil.INSTANCE.permissionRequestResult(permissions, grantResults, requestCode);
        if (rtcEngine != null) {
            rtcEngine.permissionRequestResult(permissions, grantResults);
        }
    }

    /**
     * Builds route arguments from the launch Param; only classtype 0 and 5 lead anywhere, any
     * other value opens nothing.
     */
    private void routeToClassRoom(Param param) {
        int classType = param.getInt("classtype");
        Param article = new Param();
        article.put("lessonId", param.getLong("lessonid"));
        article.put("extra", param.getString("extra", ""));

        // Type 0 opens from this activity, while type 5 opens from the current foreground
        // activity, because enterClassRoom has already finished this one before the delayed call
        // runs.
        if (classType == 0) {
            article.put("courseType", CourseType.kSingleClass.getValue());
            article.put("isParent", param.getBoolean("isparent", false));
            RouterConstants.INSTANCE.openUrl(this, "/classroom/service/classroom/builder", article);
        } else if (classType == 5) {
            article.put("previewId", param.getLong("prepareid"));
            article.put("classroomType", 5);
            RouterConstants.INSTANCE.openUrl(AppLifeMgr.getInstance().getCurrentActivity(), "/classroom/service/open/classroom", article);
        }
    }

    /**
     * Adapter that lets the video-source controller read and write this activity's faceRender and
     * videoSource fields; each call returns a new object, but all of them point at the same two
     * fields.
     */
    protected BaseVideoSourceController.VideoSourceState createVideoSourceState() {
        return new BaseVideoSourceController.VideoSourceState() {
            @Override
            public void setFaceRender(IFaceRender value) {
                faceRender = value;
            }

            @Override
            public void setVideoSource(BaseVideoSource value) {
                videoSource = value;
            }

            @Override
            public BaseVideoSource getVideoSource() {
                return videoSource;
            }

            @Override
            public IFaceRender getFaceRender() {
                return faceRender;
            }
        };
    }

    /**
     * Hook for subclasses: returning true consumes the back press; the default false lets the
     * normal back behaviour run.
     */
    protected boolean onBackNavigationRequested() {
        return false;
    }

    // 在主线程执行并等待结果，出错时返回默认值
    protected final Object callOnMainThread(Callable callable, Object defaultValue) {
        // On the main thread the callable runs inline, since posting and then waiting on the main
        // thread would block it forever.
        if (isMainThread()) {
            try {
                return callable.call();
            } catch (Exception e) {
                TKLog.logError("classroom", "callOnMainThread error" + ": " + e.getMessage());
                return defaultValue;
            }
        }

        // Failures inside the callable are caught here, so the task itself completes with
        // defaultValue instead of an exception.
        FutureTask futureTask = new FutureTask<>(() -> {
            try {
                return callable.call();
            } catch (Exception e) {
                TKLog.logError("classroom", "callOnMainThread async error" + ": " + e.getMessage());
                return defaultValue;
            }
        });

        // The calling thread blocks on get() until the main looper gets to this task; if the main
        // thread is busy the caller waits that long too.
        mainHandler.post(futureTask);

        try {
            return futureTask.get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller, then falls through to return
            // defaultValue.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            TKLog.logError("classroom", "callOnMainThread wait error" + ": " + e.getMessage());
        }

        return defaultValue;
    }

    /**
     * Runs inline on the main thread; from other threads it posts and returns immediately, so the
     * work happens later and nothing waits for it.
     */
    protected final void runOnMainThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
            return;
        }
        mainHandler.post(runnable);
    }

    private RTCEngine getRtcEngine() {
        return rtcEngine;
    }

    /**
     * Supplied to AudioMixingController as a lazy getter so it always reads the current rtcEngine
     * field.
     */
    private RTCEngine getActiveRtcEngine() {
        return rtcEngine;
    }

    private WebBridgeRegister getWebBridgeRegister() {
        return webBridgeRegister;
    }

    private void setRatio(double value) {
        ratio = value;
    }

    public abstract int getLayoutResId();

    public abstract boolean initData();

    /**
     * Checked for null across the activity: when no engine is set, calls such as switchCamera and
     * muteUserAudio return -1 and setCameraMirror returns false.
     */
    protected RTCEngine rtcEngine;

    protected boolean isScreenLandscape() {
        return getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Full screen is skipped on tablets unless the app is a standard release; in every other case
     * immersion is applied.
     */
    protected void applyFullScreen() {
        if (!BaseApp.isStandardRelease() && AndroidPlatformUtil.isTablet(this)) {
            return;
        }
        ImmersionUtil.INSTANCE.setFullScreen(this);
    }

    protected boolean showBlackStatusBar() {
        return true;
    }

    protected boolean hideStatusBar() {
        return false;
    }

    /**
     * Registered in onCreate with the activity as lifecycle owner so it is removed automatically
     * on destroy.
     */
    private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (onBackNavigationRequested()) {
                return;
            }

            // Disabling itself before re-dispatching lets the next callback or the default
            // activity back action handle the press; without this the dispatcher would call this
            // callback again in a loop.
            setEnabled(false);
            try {
                getOnBackPressedDispatcher().onBackPressed();
            } finally {
                setEnabled(true);
            }
        }
    };

    /**
     * Resets record and play volumes through the audio controller using the same two keys that
     * setAudioMode and getAudioVolume use.
     */
    protected void resetVolumes() {
        BaseAudioController.resetVolumes(rtcEngine, "classroom_record_volume", "classroom_play_volume");
    }

    /**
     * Order matters: immersion and account data are set before super.onCreate, views after
     * setContentView, and listeners only after initData succeeds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Resets shared helper state for the new room; destroyResource calls resetState on the
        // same helper when the room ends.
        NewClassRoomHelper.background = false;
        ImmersionUtil.INSTANCE.setImmersion(this, showBlackStatusBar(), hideStatusBar());

        accountId = AccountHelper.INSTANCE.getAccount().getUid();
        // General router pushes are turned off while the classroom is open and turned back on in
        // onDestroy.
        RouterConstants.INSTANCE.setEnableGeneralRouterPush(false);

        super.onCreate(savedInstanceState);

        // Uses the activity as lifecycle owner, so the callback stops receiving presses once the
        // activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);

        // The monitor is built from channelId and userId as they stand at this point, before
        // initData runs, and first runs five seconds later on the main handler.
        blueScreenMonitor = new BlueScreenMonitor(channelId, userId);
        if (mainHandler != null) {
            mainHandler.postDelayed(blueScreenMonitor, 5000);
            mainHandler.postDelayed(heartbeatRunnable, 60000);
        }

        if (classroomName != null) {
            TKLog.log("classroom", classroomName + " create");
        }

        // The layout must be set before initData and getViews, because both may look up views in
        // it.
        setContentView(getLayoutResId());

        // When the subclass reports failure, the activity finishes right away and skips event
        // registration, views and listeners.
        boolean initResult = initData();
        if (!initResult) {
            finish();
            return;
        }

        // Keyboard tracking is optional; subclasses turn it on through needMonitorKeyboard, and
        // destroyResource releases the observer.
        if (needMonitorKeyboard()) {
            keyboardObserver = new KeyboardObserver(this);
            keyboardObserver.observe(this, isScreenLandscape());
        }

        // Registration here is matched by the unregister call in onDestroy; onEventMainThread
        // receives the events.
        EventBus.getDefault().register(this);

        // The status read here is passed back by setServicerOnline both when marking online now
        // and when marking offline in destroyResource.
        servicerStatus = fetchServicerStatus();
        setServicerOnline(true);

        // getViews must run before initViews, which adds the loading overlay to container.
        getViews();
        initViews();
        registerListeners();
        // Publishes the subclass room type to the shared helper for code outside this activity.
        NewClassRoomHelper.classType = getClassRoomType();
    }

    /**
     * Binds the web view and the root container by resource id; subclasses may override this to
     * bind more views.
     */
    protected void getViews() {
        webView = findViewById(R.id.J2);
        container = findViewById(R.id.b1);
    }

    public abstract int getClassRoomType();

    protected boolean needMonitorKeyboard() {
        return false;
    }

    @Override
    public void onKeyboardStateChange(boolean shown) {

    }

    /**
     * A roomType of 1 marks a one-on-one room; the default 0 does not.
     */
    public boolean isOneOnOneRoom() {
        return roomType == 1;
    }

    /**
     * Decides whether the media player callback is created with shared/offline support; by default
     * this follows the controller's player check.
     */
    protected boolean needShareAndOffline() {
        return BaseShareAndOfflineController.shouldUseExoPlayer();
    }

    protected boolean allowBackgroundPlayback() {
        return true;
    }

    /**
     * Builds the media player callback before the overlay; it gets the engine through a method
     * reference, so it sees later engine changes.
     */
    protected void initViews() {
        classroomMediaPlayer = new ClassroomMediaPlayerCallback(this,
                this::getRtcEngine, needShareAndOffline(), allowBackgroundPlayback(), this);
        // Overlay size comes from two dimension resources and is centred in container.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)getResources().getDimension(R.dimen.d)
                ,(int)getResources().getDimension(R.dimen.a));
        params.gravity = Gravity.CENTER;

        //加载中布局
        loadingLayout = new FrameLayout(this);
        FrameLayout.LayoutParams loadingParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        //Lottie动画
        LottieAnimationView loadingLottie = new LottieAnimationView(this);
        // The loading animation loops without end until onProgressChanged removes the whole
        // overlay.
        loadingLottie.setAnimation(R.raw.b);
        loadingLottie.setRepeatCount(ValueAnimator.INFINITE);
        loadingLottie.playAnimation();
        loadingLayout.addView(loadingLottie, loadingParams);
        FrameLayout.LayoutParams loadingTipParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingTipParams.bottomMargin = (int) getResources().getDimension(R.dimen.r);
        TextView tvLoading = new TextView(this);
        tvLoading.setText(getResources().getString(R.string.u0));
        tvLoading.setTextColor(ResourcesUtils.getColor(this, R.color.O));
        tvLoading.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourcesUtils.getDimension(this, R.dimen.t));
        loadingTipParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        loadingLayout.addView(tvLoading, loadingTipParams);


        // Added last so the overlay sits above the views the layout already put in container.
        container.addView(loadingLayout, params);
    }

    /**
     * Hands all registers and the media player to one controller, so it must run after initViews
     * has created classroomMediaPlayer.
     */
    protected void registerListeners() {
        BaseBridgeRegisterController.register(this, webView, webBridgeRegister, userViewRegister,
                classRoomActionRegister, alertDialogRegister, aiClassRoomRegister, mediaPlayerRegister,
                classroomMediaPlayer);
    }

    /**
     * Created in onCreate and posted with a delay; stopMonitor removes it if the room finishes or
     * a page event arrives before it runs.
     */
    private BlueScreenMonitor blueScreenMonitor;

    // 每分钟触发一次日志刷新
    private final Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            // Flushes buffered log output, then re-posts itself every 60 seconds for as long as
            // mainHandler exists; destroyResource stops the chain by clearing the handler.
            TKLog.flush();
            Handler handler = mainHandler;
            if (handler != null) {
                handler.postDelayed(this, 60 * 1000);
            }
        }
    };

    /**
     * Every HTTP request from the shared engine goes through the same classroom interceptor
     * singleton.
     */
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        return HttpInterceptor.getInstance().intercept(chain);
    }

    @Override
    public void setAudioRoute(int audioRoute) {
        AudioRouteManager.setAudioRoute(this, audioRoute);
    }

    @Override
    public void pauseAllEffects() {
        BaseAudioController.pauseAllEffects();
    }

    /**
     * Passes pauseAllEffects as a callback, so the controller can pause effects as part of
     * stopping them, depending on isPlayingMusic.
     */
    @Override
    public int stopAllEffects() {
        return BaseAudioController.stopAllEffects(isPlayingMusic, rtcEngine, this::pauseAllEffects);
    }

    @Override
    public void playEffect(int i, RtcCallback rtcCallback) {
        BaseAudioController.playEffect(i, rtcEngine, rtcCallback);
    }

    @Override
    public void playEffectWithOptions(int effectId, String file, boolean isLocalOnly, boolean loopBack, RtcCallback callback) {
        BaseAudioController.playEffectWithOptions(isPlayingMusic, rtcEngine, effectId, file, isLocalOnly, loopBack, callback, webBridgeRegister, this::playBackgroundMusic);
    }

    @Override
    public int playEffectAdvanced(int effectId, String file, boolean loopBack, boolean replace, RtcCallback callback) {
        return BaseAudioController.startAudioMixing(effectId, rtcEngine, file, loopBack, replace, callback, webBridgeRegister, audioMixingController);
    }

    /**
     * The function list itself is not read; a fixed bundled track is played as background music
     * while music is playing, otherwise as an audio effect.
     */
    @Override
    public void sendFunctionList(JSONArray jsonArray, RtcCallback rtcCallback) {
        if (isPlayingMusic) {
            playBackgroundMusic("/assets/star_music.mp3", rtcCallback);
        } else {
            playAudioEffect("/assets/star_music.mp3", rtcCallback);
        }
    }

    @Override
    public void playBackgroundMusic(String file, RtcCallback callback) {
        BaseAudioController.playBackgroundMusic(file, callback);
    }

    public void playAudioEffect(String file, RtcCallback callback) {
        BaseAudioController.playAudioEffect(isPlayingMusic, rtcEngine, file, callback, webBridgeRegister, this::playBackgroundMusic);
    }

    @Override
    public int pauseEffect(int effectId) {
        return BaseAudioController.pauseEffect(rtcEngine, effectId);
    }

    /**
     * The force flag is ignored; muteUserAudio decides between local and remote muting from the
     * uid.
     */
    @Override
    public int setAudioMute(long uid, boolean mute, boolean force) {
        return muteUserAudio(uid, mute);
    }

    /**
     * The long device id is narrowed to an int audio route and the call always reports 0.
     */
    @Override
    public int switchAudioDevice(long deviceId, boolean platformApiCall) {
        setAudioRoute((int) deviceId);
        return 0;
    }

    @Override
    public int stopEffect(int effectId) {
        return BaseAudioController.stopEffect(rtcEngine, effectId);
    }

    @Override
    public void playEffectFile(int i, String s, boolean b, RtcCallback rtcCallback) {
        playEffectWithOptions(i, s, b, false, rtcCallback);
    }

    @Override
    public int stopEffectById(int effectId) {
        return BaseAudioController.stopEffectById(rtcEngine, effectId);
    }

    @Override
    public int getAudioVolume(int rate) {
        return BaseAudioController.setPlayVolume(rtcEngine, "classroom_play_volume", rate);
    }

    @Override
    public int setAudioMode(int audioMode) {
        return BaseAudioController.setRecordVolume(rtcEngine, "classroom_record_volume", audioMode);
    }

    public int getRemoteStreamState(int localAudioStream) {
        return BaseShareAndOfflineController.getRemoteStreamState(rtcEngine, localAudioStream);
    }

    @Override
    public int getPlayPosition() {
        return BaseAudioController.getAudioMixingPosition(rtcEngine);
    }

    @Override
    public int getMixVolume() {
        return BaseAudioController.getAudioMixingVolume(rtcEngine);
    }

    /**
     * State is tracked by the mixing controller from onAudioMixingStateChanged and
     * onAudioMixingFinished rather than read from the engine.
     */
    @Override
    public int getMixState() {
        return audioMixingController.getState();
    }

    @Override
    public int setMusicVolume(int rate) {
        return BaseAudioController.adjustAudioMixingVolume(rtcEngine, rate);
    }

    @Override
    public void onAudioMixingFinished() {
        audioMixingController.onFinished();
    }

    @Override
    public void onAudioMixingStateChanged(int state, int reason) {
        audioMixingController.onStateChanged(state, reason);
    }

    @Override
    public void setRecordEnabled(long recordId, boolean closeRecord) {

    }

    /**
     * Recording is done by registering the callback with the engine for the given duration;
     * stopRecord unregisters the same callback.
     */
    @Override
    public void startRecord(RtcCallback rtcCallback, long duration) {
        BaseRtcEventController.registerRtcCallback(rtcEngine, rtcCallback, duration);
    }

    @Override
    public void stopRecord(RtcCallback rtcCallback) {
        BaseRtcEventController.unregisterRtcCallback(rtcEngine, rtcCallback);
    }

    @Override
    public long getMusicLength() {
        return BaseShareAndOfflineController.getEngineStreamId(rtcEngine);
    }

    @Override
    public long getMusicPosition() {
        return BaseShareAndOfflineController.getEngineSessionId(rtcEngine);
    }

    @Override
    public long getPanelId() {
        return 0L;
    }

    /**
     * Empty hook passed to the video-state controller as the preview-ready callback in
     * updateVideoState.
     */
    protected void onPreviewReady() {
    }

    protected void onResumeHook() {
    }

    @Override
    public void removeUserView(long userId) {
    }

    @Override
    public void showPanel(long userId) {
    }

    @Override
    public void hidePanel() {
    }

    @Override
    public void onPanelMessage(String message) {
    }

    @Override
    public void showMessage(String notice) {
    }

    @Override
    public void showTip(String event) {
    }

    @Override
    public void setFunctionText(long functionId, String content) {

    }

    @Override
    public void setFunctionSelected(long functionId, boolean selected) {

    }

    @Override
    public void setFunctionVisible(long functionId, boolean visible) {

    }

    @Override
    public void setFunctionLocked(long functionId, boolean locked) {

    }

    @Override
    public void setFunctionLevel(long functionId, int level) {

    }

    @Override
    public void onRectChanged(long first, long second, long third, long fourth) {
    }

    @Override
    public boolean setCameraMirror(boolean isMirror) {
        // isMirror is not used. This toggles the camera and reports true when the engine returns
        // 0; before the engine exists it reports false.
        return rtcEngine != null && rtcEngine.switchCamera() == 0;
    }

    /**
     * Returns -1 when no engine exists, otherwise the engine's own result code.
     */
    @Override
    public int switchCamera(boolean isFront) {
        return rtcEngine == null ? -1 : rtcEngine.switchCamera(isFront);
    }

    /**
     * The controller works out the final degree and calls back into rotateVideo, which always uses
     * a non-mirrored rotation for that camera.
     */
    void applyVideoRotation(int cameraIndex, int clockwiseRotationInDegrees) {
        BaseVideoSourceController.applyVideoRotation(
                cameraIndex,
                clockwiseRotationInDegrees,
                degree -> rotateVideo(cameraIndex, degree)
        );
    }

    private void rotateVideo(int cameraIndex, int clockwiseRotationInDegrees) {
        setVideoRotation(cameraIndex, false, clockwiseRotationInDegrees);
    }

    /**
     * Hands the rotation to the controller with a fresh state adapter so it can reach the current
     * video source and face render.
     */
    @Override
    public void setVideoRotation(int cameraIndex, boolean mirror, int angle) {
        BaseVideoSourceController.applyScreenRotation(this, createVideoSourceState(), cameraIndex, mirror, angle);
    }

    /**
     * The controller gets this activity as listener for face logs, system errors and effect
     * selection, plus a getter for the face-unity manager.
     */
    public IFaceRender createFaceRender(boolean changed) {
        return BaseVideoSourceController.createFaceRender(new BaseVideoSourceController.FaceRenderParams(
                this,
                createVideoSourceState(),
                changed,
                frameUploader,
                this,
                this,
                this,
                this::getFaceUnityManager
        ));
    }

    /**
     * Returns null by default; subclasses that support face-unity control override it.
     */
    public OnFaceUnityControlManager getFaceUnityManager() {
        return null;
    }

    /**
     * Builds parameters from the current engine and accountId, so the engine should be set before
     * calling this.
     */
    public void initVideoSource(RtcEngineOptions options) {
        BaseVideoSourceController.startLocalCamera(createVideoSourceParams(options));
    }

    protected BaseVideoSourceController.VideoSourceParams createVideoSourceParams(RtcEngineOptions options) {
        return new BaseVideoSourceController.VideoSourceParams(this, createVideoSourceState(), options, rtcEngine,
                accountId, this, this);
    }

    /**
     * Stops the local camera through the shared state adapter; destroyResource calls it first
     * during teardown.
     */
    void releaseVideoSource() {
        BaseVideoSourceController.stopLocalCamera(createVideoSourceState());
    }

    @Override
    public void onEffectSelected(Effect effect) {
        // 首帧渲染前只记录特效，待首帧后再应用
        if (!firstFrameRendered) {
            // Example: an effect chosen before the first frame is only stored here;
            // onFirstLocalVideoFrame applies it once a frame arrives.
            selectedEffect = effect;
            return;
        }
        // A null effect or a missing face render leaves the stored selection unchanged.
        if (effect != null && faceRender != null) {
            // Reselecting the same id is a no-op; for example choosing A, A, B applies A once and
            // then B.
            if (selectedEffect == null || !TextUtils.equals(selectedEffect.getId(), effect.getId())) {
                // The servicer app records the choice but does not apply it to the face render.
                if (!BaseApp.isServicerApp()) {
                    NewClassRoomHelper.applyEffect(faceRender, effect);
                }
                selectedEffect = effect;
            }
        }
    }

    /**
     * Picks are only reported to the web page through the bridge, tagged with accountId; nothing
     * is applied locally here.
     */
    @Override
    public void onEffectPicked(Effect aiMode) {
        if (webBridgeRegister != null) {
            webBridgeRegister.notifyEffectSelected(accountId, aiMode);
        }
    }

    /**
     * Camera open failures are passed on to the web bridge when it still exists.
     */
    @Override
    public void onOpenCameraFailure(Throwable throwable) {
        if (webBridgeRegister != null) {
            webBridgeRegister.notifyCameraError(throwable);
        }
    }

    /**
     * Marks the first frame so later onEffectSelected calls apply effects at once.
     */
    @Override
    public void onFirstLocalVideoFrame(int width, int height) {
        firstFrameRendered = true;
        // Applies the effect stored before the first frame; this path does not check for the
        // servicer app.
        if (selectedEffect != null && faceRender != null) {
            NewClassRoomHelper.applyEffect(faceRender, selectedEffect);
        }
        // renderViewMap is null after destroyResource, and the local view is looked up by
        // accountId.
        if (renderViewMap != null) {
            View view = renderViewMap.get(accountId);
            // Only a FISORenderView is made visible; any other view type under accountId is left
            // as it is.
            if (view instanceof FISORenderView) {
                if (BaseApp.isServicerApp()) {
                    // In the servicer app the view is shown only when displayMode is 1; in other
                    // apps it is always shown.
                    if (1 == displayMode) {
                        ViewUtil.setVisible(true, view);
                    }
                } else {
                    ViewUtil.setVisible(true, view);
                }
            }
        }
    }

    @Override
    public int setCameraMode(boolean front, int mode) {
        return 0;
    }

    /**
     * Returns -1 without an engine; otherwise the engine's result code.
     */
    public int muteUserAudio(long uid, boolean mute) {
        if (rtcEngine != null) {
            // For the local user the microphone is switched with setAudioEnabled, so mute true
            // disables audio; other uids are muted remotely.
            if (accountId == uid) {
                return rtcEngine.setAudioEnabled(!mute);
            }
            return rtcEngine.muteRemoteAudio(uid, mute);
        }
        return -1;
    }

    @Override
    public void setUserViewPinned(long userId, boolean isPinned) {

    }

    @Override
    public void setUserViewStyle(long userId, UserViewStyle userViewStyle) {

    }

    @Override
    public void setUserViewAudio(long userId, boolean isPublish) {
    }

    @Override
    public void updateUserViewExtra(long userId, JSONObject extra) {

    }

    @Override
    public void setUserViewVideo(long userId, boolean isSmallStream) {

    }

    @Override
    public void setUserViewMuted(long userId, boolean isMuted) {

    }

    @Override
    public void setUserViewLabel(long userId, String s, double v) {

    }

    @Override
    public void setUserViewSpeaking(long userId, boolean isCapture) {

    }

    @Override
    public void setUserViewHandUp(long userId, boolean raiseHand) {

    }

    @Override
    public void setUserViewHighlight(long userId, boolean isVideoMuted) {

    }

    @Override
    public void moveUserView(long userId, double x, double y) {

    }

    /**
     * Shows or hides the view stored under this id in viewMap.
     */
    @Override
    public void setSliderEnabled(long userId, boolean isEnabled) {
        ViewUtil.setVisible(isEnabled, (View) viewMap.get(userId));
    }

    /**
     * Updates the slider in place when its id is already known, otherwise creates one in
     * container, wires its click to the user-view register and stores it.
     */
    @Override
    public void updateSlider(long sliderId, SliderInfo info) {
        ClassRoomSliderView sliderView = (ClassRoomSliderView) viewMap.get(sliderId);
        // When the id is present the update returns early, so the click listener is attached only
        // once, at creation.
        if (sliderView != null) {
            sliderView.update(container, info);
            return;
        }
        View newSliderView = ClassRoomSliderView.create(container, info);
        newSliderView.setOnClickListener(view -> onUserViewClick(sliderId, view));
        viewMap.put(sliderId, newSliderView);
    }

    @Override
    public void onButtonClicked(int buttonId) {

    }

    /**
     * Opens the url and then finishes this classroom.
     */
    @Override
    public void onTextAction(String url) {
        RouterConstants.INSTANCE.openUrl(this, url, new Param());
        finish();
    }

    /**
     * Passes the current engine, video source and local flag on every call, so the controller
     * always works with the latest values.
     */
    public int updateVideoState(long uid, boolean enabled, boolean force) {
        return videoStateController.updateVideoState(
                accountId,
                uid,
                enabled,
                force,
                rtcEngine,
                videoSource,
                localVideoEnabled,
                this::onPreviewReady
        );
    }

    /**
     * Both helpers force a state change for the local account; onPause and onResume use them
     * through the video-state controller.
     */
    private void pauseLocalVideo() {
        updateVideoState(accountId, false, true);
    }

    private void resumeLocalVideo() {
        updateVideoState(accountId, true, true);
    }

    @Override
    public void onVideoViewMove(boolean isFullScreen) {

    }

    /**
     * Forwards slider clicks by id to the user-view register when it still exists.
     */
    private void onUserViewClick(long l, View view) {
        if (userViewRegister != null) {
            userViewRegister.notifyUserViewClick(l);
        }
    }

    /**
     * No listener is passed; the dialog reports back through alertDialogRegister.
     */
    @Override
    public void showAlertDialog(AlertDialogInfo alertDialogInfo) {
        ClassRoomDialogHelper.INSTANCE.showDialog(
                this,
                alertDialogInfo,
                null,
                alertDialogRegister
        );
    }

    /**
     * Closes the current room first, then routes to the new one a second later.
     */
    @Override
    public void enterClassRoom(Param param) {
        onNavClose();
        // Posted on a new Handler rather than mainHandler, so the callback clearing in
        // destroyResource does not cancel this route.
        new Handler(Looper.getMainLooper()).postDelayed(() -> routeToClassRoom(param), 1000L);
    }

    @Override
    public void reenterClassRoom() {
    }

    @Override
    public void getOfflinePackageUrl(int type, Callback callback) {
        BaseShareAndOfflineController.downloadOfflinePackage(type, callback);
    }

    public void setOfflineMode(boolean enabled) {
        BaseShareAndOfflineController.toggleProgressHud(this, enabled);
    }

    protected void onUserNetworkChanged(UserNetworkBean bean) {
    }

    /**
     * Does nothing when no launch Param was received, its JSON form is null, or its "route" value
     * is empty.
     */
    protected void openRouteFromParam() {
        if (launchParam != null) {
            JSONObject json = launchParam.toJSONObject();
            if (json != null) {
                String route = json.optString("route");
                if (!TextUtils.isEmpty(route)) {
                    Route.instance().openUrl(this, route, launchParam);
                }
            }
        }
    }

    /**
     * Teardown runs once; the flag makes repeated calls from onDestroy or subclasses safe to make.
     */
    public void destroyResource() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        // Stops the camera before clearing faceRender, while the state adapter can still reach the
        // current video source and renderer.
        releaseVideoSource();
        setServicerOnline(false);
        if (keyboardObserver != null) {
            keyboardObserver.release();
            keyboardObserver = null;
        }
        if (faceRender != null) {
            faceRender.clearEffect();
            faceRender.destroyRender();
            faceRender.setFaceLogListener(null);
            faceRender = null;
        }
        if (renderViewMap != null) {
            renderViewMap.clear();
            // The map is set to null, not just cleared, so later frame callbacks skip the view
            // lookup.
            renderViewMap = null;
        }
        if (mainHandler != null) {
            // Cancels everything pending on the main handler, including the heartbeat and
            // blue-screen monitor.
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (cachedItems != null) {
            cachedItems.clear();
            cachedItems = null;
        }
        selectedEffect = null;
        // Effects are paused before the mixing controller and registers are released.
        pauseAllEffects();
        audioMixingController.release();
        // Each register field takes the value returned by its release call, which is what later
        // null checks in callbacks test.
        alertDialogRegister = BaseDestroyController.releaseAlertDialogRegister(alertDialogRegister);
        webBridgeRegister = BaseDestroyController.releaseWebBridgeRegister(webBridgeRegister);
        userViewRegister = BaseDestroyController.releaseUserViewRegister(userViewRegister);
        classRoomActionRegister = BaseDestroyController.releaseActionRegister(classRoomActionRegister);
        aiClassRoomRegister = BaseDestroyController.releaseAiClassRoomRegister(aiClassRoomRegister);
        BaseDestroyController.releaseMediaPlayerRegister(mediaPlayerRegister);
        if (classroomMediaPlayer != null) {
            classroomMediaPlayer.destroyResource();
        }
        // Clears the shared helper state that onCreate and this activity set.
        NewClassRoomHelper.resetState();
        BaseDestroyController.releaseActivity(this);
    }

    /**
     * super.onDestroy runs first, then teardown, event unregistering and the web view release.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyResource();
        // Matches the register in onCreate.
        EventBus.getDefault().unregister(this);
        RouterConstants.INSTANCE.setEnableGeneralRouterPush(true);
        if (classroomName != null) {
            TKLog.log("classroom", classroomName + " destroy");
        }
        // The field takes the value returned by the cleanup controller, so onPause and onResume
        // null checks see it.
        webView = BaseResourceCleanupController.releaseWebView(webView);
    }

    /**
     * Subclasses that override must call super so the close-all event still finishes this
     * activity.
     */
    @CallSuper
    public void onEventMainThread(@NotNull Event event) {
        if (BaseEventType.DESTROY_ALL_ACTIVITIES == event.getType()) {
            finish();
        }
    }

    /**
     * Removes only the pending blue-screen monitor, leaving the heartbeat running.
     */
    private void stopMonitor() {
        if (mainHandler != null) {
            mainHandler.removeCallbacks(blueScreenMonitor);
        }
    }

    /**
     * Starts offline and is replaced in onCreate by the status read from the teacher status
     * controller.
     */
    private ServicerStatus servicerStatus = ServicerStatus.kOffline;

    private ServicerStatus fetchServicerStatus() {
        return TeacherStatusController.getStatus();
    }

    /**
     * Sends the stored status along with the new online flag; true in onCreate, false in
     * destroyResource.
     */
    private void setServicerOnline(boolean isOnline) {
        TeacherStatusController.updateStatus(servicerStatus, isOnline);
    }

    /**
     * Pauses the web view, then lets the video-state controller decide from the window whether to
     * turn local video off.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (webView != null) {
            webView.onPause();
        }

        // pauseLocalVideo forces the local video state off through updateVideoState.
        videoStateController.turnOffLocalVideo(getWindow(), this::pauseLocalVideo);
    }

    /**
     * Resumes the web view and runs the subclass hook before local video is turned back on.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (webView != null) {
            webView.onResume();
        }

        onResumeHook();

        // resumeLocalVideo forces the local video state on, mirroring onPause.
        videoStateController.turnOnLocalVideo(getWindow(), this::resumeLocalVideo);
    }

    /**
     * Full screen is applied again each time the window regains focus, since system bars can
     * reappear while focus is lost.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            applyFullScreen();
        }
    }

    /**
     * Player callbacks are passed through the media player register, keyed by player id.
     */
    @Override
    public void onStateChanged(long playerId, int state) {
        if (mediaPlayerRegister != null) {
            mediaPlayerRegister.notifyStateChanged(playerId, state);
        }
    }

    @Override
    public void onPositionChanged(long playerId, int position) {
        if (mediaPlayerRegister != null) {
            mediaPlayerRegister.notifyPosition(playerId, position);
        }
    }

    @Override
    public void onPlayerError(long playerId, String errMsg) {
        if (mediaPlayerRegister != null) {
            mediaPlayerRegister.notifyError(playerId, errMsg);
        }
    }

    @Override
    public void onMessage(int action, JSONObject data) {
    }

    /**
     * Both the room-finished and page-event callbacks stop the pending blue-screen check and
     * nothing else.
     */
    public void onRoomFinished(String reason) {
        stopMonitor();
    }

    public void onPageEvent(String pageId, String pageEvent, Param param) {
        stopMonitor();
    }

    @Override
    public void onFaceLog(String level, String msg) {
        TKLog.log(level, msg);
    }

    @Override
    public void onSystemError(int errorCode, String errorMsg) {
        NewClassRoomHelper.reportFaceUnityError(errorCode, errorMsg, webBridgeRegister);
    }

    /**
     * Stores the Param for openRouteFromParam; a later call replaces the earlier one.
     */
    @Override
    public void onParamAction(Param param) {
        launchParam = param;
    }

    /**
     * The RTC event controller may update ratio through setRatio and report network changes
     * through onUserNetworkChanged.
     */
    @Override
    public void onDataCollected(String event, int code, Param param) {
        BaseRtcEventController.dispatchRtcEvent(event, code, param, accountId, webBridgeRegister, this::setRatio,
                this::onUserNetworkChanged);
    }

    /**
     * The fatal flag is not used; every error goes to the room-exit handler, which may call
     * finish.
     */
    @Override
    public void onError(boolean fatal, int errorCode, String errorMsg) {
        BaseRtcEventController.handleRoomExit(this, errorCode, errorMsg, this::finish);
    }

    @Override
    public void onJoinRoom() {
    }

    /**
     * Stops this activity receiving engine events once the room is left.
     */
    @Override
    public void onLeaveRoom() {
        if (rtcEngine != null) {
            rtcEngine.removeEventHandler(this);
        }
    }

    @Override
    public void onPeerEnter(long uid) {
    }

    @Override
    public void onAudioQuality(long uid, int quality, short delay, short lost) {
    }

    @Override
    public void onNetworkQuality(long uid, long time, int txQuality, int rxQuality) {
    }

    @Override
    public void onLocalVideoStats(int sentBitrate, int sentFrameRate) {
    }

    @Override
    public void onRemoteVideoStarted(long uid, int width, int height) {
    }

    @Override
    public void onRemoteVideoStats(long uid, int width, int height, int bitrate) {
    }

    @Override
    public void onVideoSizeChanged(long uid, int width, int height) {
    }

    @Override
    public void onNavBack() {
    }

    /**
     * Logs a close event and clears abnormality info before finishing; enterClassRoom reuses this
     * as its first step.
     */
    @Override
    public void onNavClose() {
        Param param = new Param();
        param.put("action", "classroom close");
        TKLog.logEvent("classroom", param);
        // Clearing the monitor info here keeps it from carrying over past this room.
        AbnormalityMonitor.Companion.clearInfo();
        finish();
    }

    /**
     * Progress below 100 keeps the overlay; at 100 or above it is removed from container.
     */
    @Override
    public void onProgressChanged(int progress) {
        if (progress >= 100) {
            container.removeView(loadingLayout);
        }
    }

    @Override
    public void onReceivedTitle(String title) {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void onJsShareConfigured() {
    }

    @Override
    public void onShare(WebViewShareParams params, Bitmap bitmap, WXMiniProgramObject miniProgramObject, String s,
            OnShareReturnListener listener, ViewModuleShare.WXMediaType type) {
        BaseShareAndOfflineController.shareWebViewContent(this, params, bitmap, miniProgramObject, s, listener, type);
    }

    @Override
    public void onShareToWeChat(String s, String s1, String s2, String s3, String s4, ViewModuleShare.WXMediaType type,
            OnShareReturnListener listener) {
        BaseShareAndOfflineController.shareMedia(this, s, s1, s2, s3, s4, type, listener);
    }

    /**
     * Compares the current thread's looper with the main looper; a thread with no looper gives
     * null and counts as not main.
     */
    protected final boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * True once destroyResource has begun; this is separate from the platform's
     * Activity.isDestroyed.
     */
    protected boolean isDestroyed2() {
        return destroyed;
    }

    /**
     * Every resource lookup is adapted here: the density is either reset or converted through
     * CustomAdapt, and the font scale is forced back to 1 either way.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Pages marked CancelAdapt, or a stopped global adapter, use the unadapted density.
        if (this instanceof CancelAdapt || AutoSizeConfig.getInstance().isStop()) {
            //如果此页面需要屏蔽适配
            AutoSizeCompat.cancelAdapt(resources);
            // Font scale is reset on both branches so the system font-size setting never changes
            // classroom text size.
            resetFontScale(resources);
            return resources;
        } else {
            AutoSizeCompat.autoConvertDensityOfCustomAdapt(resources, this);
            resetFontScale(resources);
            return resources;
        }
    }

    /**
     * Writes into the live configuration and updates the resources only when the scale differs
     * from 1, so repeated lookups do little work.
     */
    private void resetFontScale(Resources resources) {
        if (resources.getConfiguration().fontScale != 1) {//非默认值
            resources.getConfiguration().fontScale = 1;
            resources.updateConfiguration(resources.getConfiguration(), resources.getDisplayMetrics());
        }
    }

    /**
     * Design size in dp for the adapter: 375 on the side chosen by isBaseOnWidth.
     */
    @Override
    public float getSizeInDp() {
        return 375;
    }

    /**
     * Reads orientation from super.getResources so the adapter's own getResources override is not
     * entered again; portrait adapts on width, landscape on height.
     */
    @Override
    public boolean isBaseOnWidth() {
        return super.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
    }
}

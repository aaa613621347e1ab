/*
 * Runs a class room whose page lives in a web view, while native code supplies real-time audio and
 * video, movable user and video views, pickers, dialogs and teardown. initData reads the launch
 * intent and builds the page address, onCreate loads it, and registerListeners makes this activity
 * the target of the page's bridge calls, which then install views, join the RTC room and push
 * lesson data. Much of the work goes to static controller classes through parameter objects built
 * afresh on each call, many holding getter and setter references so a controller can read and
 * replace this activity's fields. Views are kept in maps keyed by user id.
 */
package com.rendavel.classroom.newroom;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import cn.cydevex.ResourcesUtils;
import cn.cydevex.diagnostics.ping.Ping;
import cn.cydevex.diagnostics.ping.PingResult;
import cn.cydevex.offlinepackage.OPEmergencyListener;
import cn.cydevex.offlinepackage.OfflinePkgManager;
import cn.cydevex.ui.ViewUtil;
import cn.weldalor.im.chat.Chat;
import cn.weldalor.im.chat.ChatManager;
import cn.weldalor.im.chat.data.ChatEventType;
import cn.weldalor.im.chat.data.ChatMessageType;
import cn.obvalia.picture.callback.OnBigPictureSelected;
import cn.obvalia.picture.callback.OnCoursePhotoSelected;
import cn.obvalia.picture.local.SelectLocalCallback;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.classroom.R;
import com.rendavel.classroom.base.bridge.callback.AfterClassInfoCallback;
import com.rendavel.classroom.base.bridge.callback.InitClassLessonInfoCallback;
import com.rendavel.classroom.base.bridge.callback.InitDragVideoCallback;
import com.rendavel.classroom.base.bridge.callback.InitUserVideoCallback;
import com.rendavel.classroom.base.bridge.callback.InitUserViewCallback;
import com.rendavel.classroom.base.bridge.callback.JoinRoomParams;
import com.rendavel.classroom.base.bridge.callback.OpenHelpDialogCallback;
import com.rendavel.classroom.base.bridge.callback.OpenMyCoursewareCallback;
import com.rendavel.classroom.base.bridge.callback.OpenReportDialogCallback;
import com.rendavel.classroom.base.bridge.callback.RemindClassCallback;
import com.rendavel.classroom.base.bridge.callback.SelectImageCallback;
import com.rendavel.classroom.base.bridge.callback.SelectPdfCallback;
import com.rendavel.classroom.base.helper.NewClassRoomHelper;
import com.rendavel.classroom.base.model.DragAreaInfo;
import com.rendavel.classroom.base.model.UserViewStyle;
import com.rendavel.classroom.base.player.MediaPlayer;
import com.rendavel.classroom.dialog.AttentionDialog;
import com.rendavel.classroom.dialog.TeacherAbnormalDialog;
import com.rendavel.classroom.faceunity.ar.ARControlView;
import com.rendavel.classroom.faceunity.manager.OnFaceUnityControlManager;
import com.rendavel.classroom.helper.ClassRoomDialogHelper;
import com.rendavel.classroom.helper.ScreenCaptureHelper;
import com.rendavel.classroom.listener.ViewClickListener;
import com.rendavel.classroom.listener.ViewTouchListener;
import com.rendavel.classroom.model.LessonInfo;
import com.rendavel.classroom.model.NetWorkStatus;
import com.rendavel.classroom.model.VirtualBackground;
import com.rendavel.classroom.network.UserNetworkBean;
import com.rendavel.classroom.newroom.calback.ClassRoomCallback;
import com.rendavel.classroom.newroom.controller.BaseShareAndOfflineController;
import com.rendavel.classroom.newroom.controller.BaseVideoSourceController;
import com.rendavel.classroom.newroom.controller.NewRoomAbnormalController;
import com.rendavel.classroom.newroom.controller.NewRoomActivityResultController;
import com.rendavel.classroom.newroom.controller.NewRoomDialogActionController;
import com.rendavel.classroom.newroom.controller.NewRoomDragUserViewController;
import com.rendavel.classroom.newroom.controller.NewRoomFragmentController;
import com.rendavel.classroom.newroom.controller.NewRoomImageSelectController;
import com.rendavel.classroom.newroom.controller.NewRoomInitController;
import com.rendavel.classroom.newroom.controller.NewRoomInputPanelController;
import com.rendavel.classroom.newroom.controller.NewRoomLifecycleController;
import com.rendavel.classroom.newroom.controller.NewRoomNavigationController;
import com.rendavel.classroom.newroom.controller.NewRoomPdfSelectController;
import com.rendavel.classroom.newroom.controller.NewRoomRegisterController;
import com.rendavel.classroom.newroom.controller.NewRoomRtcJoinController;
import com.rendavel.classroom.newroom.controller.NewRoomScreenCaptureReportController;
import com.rendavel.classroom.newroom.controller.NewRoomUserViewBasicController;
import com.rendavel.classroom.newroom.controller.NewRoomUserViewFlowController;
import com.rendavel.classroom.newroom.controller.NewRoomUserViewInstallController;
import com.rendavel.classroom.newroom.controller.NewRoomUserViewVisibilityController;
import com.rendavel.classroom.newroom.controller.NewRoomVideoSetupController;
import com.rendavel.classroom.newroom.controller.NewRoomVideoSizeChangedController;
import com.rendavel.classroom.newroom.controller.NewRoomVideoUserJudgeController;
import com.rendavel.classroom.newroom.controller.params.ScreenCaptureParams;
import com.rendavel.classroom.newroom.helper.SendStarHelper;
import com.rendavel.classroom.newroom.helper.SystemMemoryHelper;
import com.rendavel.classroom.newroom.helper.TeacherBackgroundCheckUploader;
import com.rendavel.classroom.newroom.helper.TrialStudentFaceUploader;
import com.rendavel.classroom.newroom.interfaces.SelectLocalImageCallback;
import com.rendavel.classroom.newroom.model.Abnormal;
import com.rendavel.classroom.newroom.model.ClassroomIdManager;
import com.rendavel.classroom.newroom.operation.ClassRoomHelpOperation;
import com.rendavel.classroom.newroom.utils.CloseIMPanelFragmentTransactor;
import com.rendavel.classroom.newroom.utils.VolumeUtils;
import com.rendavel.classroom.newroom.viewmodel.ClassroomViewModel;
import com.rendavel.classroom.performance.PingHelper;
import com.rendavel.classroom.presenter.ClassroomPresenter;
import com.rendavel.classroom.resourcemanage.ClassCourseLevelDataManager;
import com.rendavel.classroom.userview.ClassRoomUserView;
import com.rendavel.classroom.userview.base.ClassRoomUserViewBase;
import java.util.HashMap;
import com.rendavel.classroom.widgets.ClassRoomDragView;
import com.rendavel.rtc.callback.RtcCallback;
import com.rendavel.rtc.rtc.ISoundCaptureCallback;
import com.rendavel.rtc.rtc.JoinRoomState;
import com.rendavel.rtc.rtc.RTCEngine;
import com.rendavel.rtc.rtc.model.RtcEngineOptions;
import com.rendavel.rtc.rtc.utils.ClassRoomEvent;
import com.rendavel.videosource.BaseVideoSource;
import com.rendavel.web.callback.Callback;
import com.obvalia.account.image.InnerPhoto;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.fragment.FragmentTransactor;
import com.obvalia.baselogic.fragment.FragmentTransactorOwner;
import com.obvalia.baselogic.popup.IPopupTypeJudge;
import com.obvalia.baselogic.utils.LocalPictureSelectUtils;
import com.obvalia.log.Param;
import com.obvalia.log.TKLog;
import com.obvalia.talk.baseservice.course.ClassCourseLevel;
import com.obvalia.talk.baseservice.picture.Picture;
import com.obvalia.talk.baseservice.course.CourseType;
import com.obvalia.talk.baseservice.course.KidDefinition;
import com.obvalia.talk.baseservice.query.ServerUrlUtil;
import com.obvalia.talk.baseservice.service.HighLightService;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.Event;
import com.obvalia.utils.storage.AppKeyValueStore;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新教室，进入教室的容器
 */
@Route(path = "/onlineclass/classroom/1v1")
public class ClassRoomNewActivity extends ClassRoomBaseActivity implements RemindClassCallback, SelectImageCallback,
        SelectPdfCallback, OpenHelpDialogCallback, OpenReportDialogCallback, AfterClassInfoCallback, ClassRoomDragView.Callback, ClassRoomUserView.OnChangeLevelClick,
        IPopupTypeJudge, InitClassLessonInfoCallback, InitDragVideoCallback, InitUserVideoCallback, InitUserViewCallback, FragmentTransactorOwner,
        OnCoursePhotoSelected, SelectLocalImageCallback, SelectLocalCallback, OnBigPictureSelected, ISoundCaptureCallback, OpenMyCoursewareCallback {
    View userViewContainer;
    RecyclerView listView;
    ARControlView faceUnityControlView;
    TextView debugTextView;
    //当前可拖动区域信息
    private DragAreaInfo dragAreaInfo;
    /**
     * Built in initData around viewClickListener; installDragArea hands it each newly parsed drag
     * area, and video setup receives it with the click listener.
     */
    protected ViewTouchListener viewTouchListener;
    //教室业务请求数据接受者
    private ClassroomPresenter classroomPresenter;
    private LessonInfo lessonInfo;
    /**
     * Read from the "parent" extra, cleared by enterClassRoom when a live lesson replaces the
     * page, and forwarded on re-entry and when navigating to another lesson.
     */
    protected boolean isParentEntry;
    /**
     * Both ping handles stay null in playback mode because initData creates them only when
     * isPlayingMusic is false. Only the first is started, in registerListeners; teardown reads and
     * replaces both through the ping state objects.
     */
    private Ping baiduPing;
    private Ping googlePing;
    /**
     * Last values from onAfterClassInfo; onNavClose passes both to the close handling.
     */
    private long lastTimestamp;
    private int lastCode;
    private String teacherNickname;
    /**
     * Once an attention dialog has been shown this stays true, which makes canEnterRoom false, so
     * requestAttention fetches and shows at most one such dialog per activity.
     */
    private boolean attentionDialogShown;
    private String levelTitle;
    /**
     * Set to true when leaveClassroomOnClose reports it acted, and passed back in on every later
     * close request.
     */
    private boolean navCloseHandled;
    /**
     * Result of the last ping evaluation; NewRoomAbnormalController.update receives the previous
     * value and returns its replacement.
     */
    private Abnormal abnormal;
    private Handler handler;
    /**
     * Once-only guards: resourceDestroyed for destroyResource (also read by canEnterRoom),
     * destroyHandled for the tail of onDestroy, and exitRequested so leaveRoom is sent once per
     * joined session; joinRoom resets exitRequested.
     */
    private boolean resourceDestroyed;
    private boolean destroyHandled;
    private boolean exitRequested;
    private NetWorkStatus netWorkStatus;
    private TeacherAbnormalDialog teacherAbnormalDialog;
    private ClassroomViewModel classroomViewModel;
    private NewRoomFragmentController fragmentController;
    /**
     * Fallback ratio handed to drag handling next to videoRatioMap; setVideoRatio with a uid of
     * zero or below replaces it, e.g. setVideoRatio(0, 0.25f) turns the starting 0.2 into 0.25.
     */
    private float defaultVideoRatio = 1 / 5f;
    /**
     * Ratios for positive user ids only; setVideoRatio(42, 0.3f) stores 0.3 under 42 and leaves
     * the fallback unchanged.
     */
    private final Map<Long, Float> videoRatioMap = new HashMap<>();
    /**
     * Maps from user id to view, shared by reference with the flow, drag and video controllers.
     * destroyResource sets both to null, which is why findUserView and hideAllUserViews check for
     * null.
     */
    protected Map<Long, ClassRoomDragView> dragViews = new HashMap<>();
    protected Map<Long, ClassRoomUserView> userViews = new HashMap<>();
    /**
     * Square flag that createDragContext exposes through a small get/set object, so the drag
     * controller can both read and change it.
     */
    private boolean dragSquareSelected;
    /**
     * 用户信息点击事件监听器
     */
    protected ViewClickListener viewClickListener = new ViewClickListener();
    /**
     * Handed with every size change to the delayed video-size update; keyed by user id.
     */
    private final Map<Long, Runnable> videoSizeListeners = new HashMap<>();

    /**
     * Registered against the offline package named classroomName in loadClassRoomUrl, outside
     * playback mode; any reported error reopens the class room through reenterClassRoom.
     */
    private final OPEmergencyListener emergencyListener = error -> {
        reenterClassRoom();
    };
    /**
     * Holds the lookClass flag given to the join controller's setLookClass and is passed to
     * applyVideoSetup when render views are built.
     */
    private boolean cameraEnabled;
    /**
     * Saved by the join controller; isRendaVelCameraEngineUsed is false while it is null, so
     * camera engine work waits until a join has stored options.
     */
    private RtcEngineOptions rtcEngineOptions;
    /**
     * Holds preview, order, section, sheet, homework and teacher ids; openReportDialog stores
     * section and sheet here so reportScreenCapture can read them after the capture completes.
     */
    protected ClassroomIdManager classroomIdManager = new ClassroomIdManager();
    /**
     * Result of loading the page in onCreate; copied into each RoomState built by
     * createUserViewFlowParams.
     */
    private boolean lifecycleReady = false;
    /**
     * Shared by the report dialog path, the capture permission result and onCaptureScreen, so each
     * of these captures ends in reportScreenCapture.
     */
    private final ScreenCaptureHelper.ScreenCaptureCompletionCallback screenCaptureCallback = this::reportScreenCapture;
    /**
     * Read and written by the image select controller through MutableDisplayImmediatelyState.
     */
    private boolean displayImmediately = false;
    /**
     * Per-user drag states handed by reference to every DragContext, so changes made by the
     * controller persist between calls.
     */
    private final Map<Long, Boolean> dragStates = new HashMap<>();

    @Override
    public int getLayoutResId() {
        return R.layout.activity_class_room_new;
    }

    /**
     * The base runs first, then the user container, list, AR control panel and debug label used by
     * later steps are looked up.
     */
    @Override
    protected void getViews() {
        super.getViews();
        userViewContainer = findViewById(R.id.user_view_container);
        listView = findViewById(R.id.list_view);
        faceUnityControlView = findViewById(R.id.ar_control_view);
        debugTextView = findViewById(R.id.tv_debug_info);
    }

    /**
     * Reads launch extras and builds the page address into roomName. Returns true only when a
     * non-blank address was built, though the two builders report opposite ways: loadPreviewUrl
     * returns true for a non-blank address, while loadClassRoomUrl returns true for a blank one,
     * so an empty class room address makes this return false.
     */
    @Override
    public boolean initData() {
        // The stored switch defaults to on, so without a saved value displayMode is 1; a saved
        // false gives 0. The value later goes into the class room address.
        displayMode = AppKeyValueStore.getBoolean("class_room_video_default_open", true) ? 1 : 0;
        classroomName = getIntent().getStringExtra("project_name");
        extraInfo = getIntent().getStringExtra("project_path");
        tag = getIntent().getStringExtra("extra");
        // The "roomId" extra lands in userId and "lessonId" in channelId; both are -1 when absent,
        // while previewId defaults to 0.
        userId = getIntent().getLongExtra("roomId", -1);
        channelId = getIntent().getLongExtra("lessonId", -1);
        classroomIdManager.setPreviewId(getIntent().getLongExtra("previewId", 0));
        isPlayingMusic = getIntent().getBooleanExtra("playback", false);
        classroomPresenter = new ClassroomPresenter();
        // The name arrives through the callback; until it does teacherNickname is null, and
        // onChangeLevelClick passes whatever value is current.
        classroomPresenter.fetchTeacherName(channelId, nickName -> {
            teacherNickname = nickName;
            return null;
        });
        // Pings are skipped in playback mode, so both handles stay null and registerListeners
        // starts nothing.
        if (!isPlayingMusic) {
            baiduPing = PingHelper.Companion.ping("www.baidu.com", 0, webBridgeRegister);
            googlePing = PingHelper.Companion.ping("www.google.com", 0, webBridgeRegister);
        }
        viewTouchListener = new ViewTouchListener(this, viewClickListener);
        viewClickListener.setUserViewRegister(userViewRegister);
        viewClickListener.setWebBridgeRegister(webBridgeRegister);
        // A previewId above zero selects preview mode: the helper gets the id and only the preview
        // address is built, skipping room type, order id, global ids and help data.
        if (classroomIdManager.getPreviewId() > 0) {
            NewClassRoomHelper.previewId = classroomIdManager.getPreviewId();
            return loadPreviewUrl();
        } else {
            NewClassRoomHelper.classType = getClassRoomType();
            isParentEntry = getIntent().getBooleanExtra("parent", false);
            roomType = getIntent().getIntExtra("classroomVersion", 0);
            classroomIdManager.setOrderId(getIntent().getLongExtra("orderid", 0));
            // Turns the boolean extra into 1 or 0 for the address builder.
            int popupHighlight = getIntent().getBooleanExtra("popup_highlight", false) ? 1 : 0;
            //保存最新的直播生产信息到全局对象
            NewClassRoomHelper.setLessonAndRoomId(channelId, userId);
            //更新直播接口请求时间
            ClassRoomDialogHelper.INSTANCE.updateLastReportTime();
            // True here means the built address is blank, so initData reports failure and help
            // data is not loaded.
            boolean urlInvalid = loadClassRoomUrl(displayMode, popupHighlight);
            if (urlInvalid) {
                return false;
            } else {
                ClassRoomHelpOperation.Companion.get().setHelpListData();
                return true;
            }
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The debug label shows only in the test environment; isVendorSupported writes the capture
        // modes into it during a join.
        if (ServerUrlUtil.INSTANCE.isTestEvn()) {
            debugTextView.setVisibility(View.VISIBLE);
        } else {
            debugTextView.setVisibility(View.GONE);
        }
        // Top padding equal to the status bar height keeps the content below it, since onCreate
        // applies full screen.
        findViewById(R.id.content_container).setPadding(0, AndroidPlatformUtil.getStatusBarHeight(this), 0, 0);
        webView.disableLongClick();
        // Preview mode and class mode use different web view background colors, chosen by whether
        // previewId is above zero.
        webView.setBackgroundColor(ResourcesUtils.getColor(this, classroomIdManager.getPreviewId() > 0 ? R.color.preview_background : R.color.classroom_background));
    }

    /**
     * Asks the helper whether the new camera engine is on for this vendor version and device type;
     * the join controller reaches it through isVendorSupported.
     */
    protected boolean isVendorVersionSupported(int version) {
        return NewClassRoomHelper.isNewCameraEngineEnabled(version, AndroidPlatformUtil.getDeviceType(this));
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        // Makes this activity the handler for each listed bridge callback kind, so page calls for
        // these actions arrive at the methods below.
        new NewRoomRegisterController(webBridgeRegister)
                .setOpenMyCoursewareCallback(this)
                .setOpenReportDialogCallback(this)
                .setInitUserViewCallback(this)
                .setInitUserVideoCallback(this)
                .setInitDragVideoCallback(this)
                .setInitClassLessonInfoCallback(this)
                .setSelectImageCallback(this)
                .setRemindClassCallback(this)
                .setOpenHelpDialogCallback(this)
                .setAfterClassInfoCallback(this)
                .setSelectPdfCallback(this);
        // Only the first ping is started; its result goes to onPingResult. The handle is null in
        // playback mode.
        if (baiduPing != null) {
            baiduPing.doPing(this::onPingResult);
        }
    }

    @Override
    protected boolean needMonitorKeyboard() {
        return true;
    }

    /**
     * Section and sheet are stored first because the capture finishes later in
     * reportScreenCapture, which reads them back. The permission dialog uses request code 3001,
     * one of the codes onActivityResult hands to the result controller.
     */
    @Override
    public void openReportDialog(long sectionId, long sheetId) {
        classroomIdManager.setSectionId(sectionId);
        classroomIdManager.setSheetId(sheetId);
        NewRoomDialogActionController.showScreenCapturePermissionDialog(this, alertDialogRegister,
                3001, this::startScreenCapture);
    }

    public long getChatDialogId() {
        // Opens the IM panel for the current lesson and returns the id the controller reports;
        // lessonInfo is null until setLessonInfo has run.
        return NewRoomInputPanelController.openImPanelForLesson(getFragmentController(), lessonInfo);
    }

    @Override
    public void selectLocalImage() {
        NewRoomImageSelectController.switchToLocalPicture(createImageSelectParams());
    }

    @Override
    public void openPdfSelector() {
        NewRoomPdfSelectController.pickPdf(createPdfSelectParams());
    }

    @Override
    public void openMyCourseware(final int sectionId) {
        getFragmentController().openMyCoursewareFragment(sectionId, channelId, webBridgeRegister);
    }

    public void openFaceUnityPanel() {
        NewRoomDialogActionController.showArTips(this, faceUnityControlView);
    }

    @Override
    public void showHelpDialog() {
        // The help dialog gets the presenter with account, room, lesson and teacher ids so it can
        // act for this room.
        NewRoomDialogActionController.showHelpDialog(this, classroomPresenter, accountId, userId, channelId,
                classroomIdManager.getTeacherUid());
    }

    @Override
    public void onAfterClassInfo(int code, long timestamp) {
        lastCode = code;
        lastTimestamp = timestamp;
    }

    @Override
    public OnFaceUnityControlManager getFaceUnityManager() {
        return faceUnityControlView;
    }

    /**
     * Parses the lesson; when it is a math trial and this is the teacher app, the level dialog
     * opens for the first non-teacher key met in userViews and the loop stops there. HashMap order
     * is not defined, so with several students which one is picked is not fixed.
     */
    @Override
    public void setLessonInfo(JSONObject data) {
        lessonInfo = LessonInfo.parse(data);
        if (lessonInfo.ismathtrail && BaseApp.isTeacherApp()) {
            //老师进入试听课，默认选择学生级别
            for (Long uid : userViews.keySet()) {
                if (uid == classroomIdManager.getTeacherUid()) {
                    continue;
                }
                ClassRoomUserViewBase view = findUserView(uid);
                if (view != null) {
                    onChangeLevelClick(view.getUserInfo());
                }
                return;
            }
        }
    }

    /**
     * Fetches together info for uid only while canEnterRoom holds; the reply is handled by
     * showAttentionDialog.
     */
    public void requestAttention(long uid) {
        ClassroomPresenter presenter = classroomPresenter;
        if (canEnterRoom() && presenter != null) {
            presenter.fetchTogetherInfo(uid, channelId, this::showAttentionDialog);
        }
    }

    /**
     * Re-checks canEnterRoom, then shows the dialog only when the requested uid equals the target
     * uid in the reply and that user has a view. Example: request 42 with target 42 and a view
     * shows the dialog and sets attentionDialogShown; target 43 shows nothing.
     */
    private Unit showAttentionDialog(Long requestUidLong, Integer result, Boolean collected, Long targetUid) {
        if (!canEnterRoom()) {
            return null;
        }
        ClassRoomUserViewBase targetUserView = Objects.equals(requestUidLong, targetUid) ? findUserView(requestUidLong) : null;
        if (targetUserView != null && canEnterRoom()) {
            attentionDialogShown = true;
            AttentionDialog.show(this, targetUserView.getUserInfo(), collected);
        }
        return null;
    }

    @Override
    public void setUserAvatar(long uid, String avatarUrl) {
        NewRoomUserViewBasicController.setUserAvatar(uid, avatarUrl, this::findUserView);
    }

    @Override
    public void onImagesPicked(JSONArray images) {
        NewRoomImageSelectController.openRemotePicture(createImageSelectParams(), images);
    }

    @Override
    public void onImagesSelected(JSONArray images, int count) {
        NewRoomImageSelectController.openBigPicture(createImageSelectParams(), images, count);
    }

    /**
     * After the base handles the first local frame and volume is checked, the teacher app
     * reapplies the saved virtual background when the render supports one and the lesson is not a
     * trial course.
     */
    @Override
    public void onFirstLocalVideoFrame(int width, int height) {
        super.onFirstLocalVideoFrame(width, height);
        VolumeUtils.INSTANCE.checkVolume(this, true);
        if (BaseApp.isTeacherApp() && supportsVirtualBackground()) {
            //老师虚拟背景播放
            if (!KidDefinition.INSTANCE.isTrialCourse(NewClassRoomHelper.kid)) {
                setVirtualBackgroundName(VirtualBackground.Companion.getSavedVirtualBackgroundName());
            }
        }
    }

    /**
     * Starts the video source only when the RendaVel camera engine is in use; otherwise the
     * preview needs no extra work here.
     */
    @Override
    protected void onPreviewReady() {
        if (!isRendaVelCameraEngineUsed()) {
            return;
        }
        BaseVideoSourceController.VideoSourceParams videoSourceParams = createVideoSourceParams(rtcEngineOptions);
        startVideoSource(videoSourceParams);
    }

    /**
     * Enabling picks entry min(size - 2, backgroundIndex): with six backgrounds index 9 gives
     * entry 4 and index 2 stays 2. Disabling passes an empty name to the same setter. Both paths
     * return 0.
     */
    public int switchVirtualBackground(boolean enabled, int backgroundIndex) {
        if (enabled) {
            //虚拟背景切换
            List<VirtualBackground> virtualBackgroundList = VirtualBackground.Companion.getVirtualBackgroundList(this);
            setVirtualBackgroundName(virtualBackgroundList.get(Math.min(virtualBackgroundList.size() - 2, backgroundIndex)).getName());
            return 0;
        } else {
            setVirtualBackgroundName("");
            return 0;
        }
    }

    /**
     * Builds the preview address into roomName and returns true when it is not blank.
     */
    private boolean loadPreviewUrl() {
        roomName = NewRoomInitController.buildPreViewUrl(getIntent(), extraInfo, channelId,
                classroomIdManager.getPreviewId(), tag);
        return !NewRoomInitController.isBlankString(roomName);
    }

    /**
     * Builds the class room address from the launch fields into roomName, logs it, and registers
     * the offline package emergency listener outside playback mode. Returns true when the address
     * is blank, meaning failure; the parameters shadow the displayMode field.
     */
    protected boolean loadClassRoomUrl(int displayMode, int popupHighlight) {
        roomName = NewRoomInitController.buildClassRoomUrl(new NewRoomInitController.ClassRoomUrlParams(
                this,
                getIntent(),
                extraInfo,
                classroomName,
                tag,
                isOneOnOneRoom(),
                isParentEntry,
                isPlayingMusic,
                userId,
                channelId,
                classroomIdManager.getOrderId(),
                displayMode,
                popupHighlight));
        TKLog.info("ClassRoomNewActivity", "classroom url = " + roomName);
        if (!isPlayingMusic) {
            OfflinePkgManager.registerEmergencyListener(classroomName, emergencyListener);
        }
        return NewRoomInitController.isBlankString(roomName);
    }

    private void navigateToLesson(long lessonId, CourseType courseType, boolean parent) {
        NewRoomNavigationController.openClassroomBuilder(lessonId, courseType, parent);
    }

    protected void onSquareViewChanged(long uid, boolean show) {
    }

    /**
     * Only with the RendaVel camera engine: with no video source yet, a face render is set and the
     * source created; with a source that is not ready, it is restarted. A ready source is left
     * alone.
     */
    @Override
    protected void onResumeHook() {
        if (isRendaVelCameraEngineUsed()) {
            BaseVideoSourceController.VideoSourceParams params = createVideoSourceParams(rtcEngineOptions);
            if (videoSource == null) {
                rtcEngine.setFaceRender(createFaceRender(true));
                initVideoSource(rtcEngineOptions);
            } else if (!BaseVideoSourceController.isVideoSourceReady(params)) {
                startVideoSource(params);
            }
        }
    }

    /**
     * The face render is set first when missing, so the restarted camera has a render to feed; the
     * restart result goes to applyCameraState.
     */
    private void startVideoSource(BaseVideoSourceController.VideoSourceParams sourceParams) {
        if (faceRender == null) {
            rtcEngine.setFaceRender(createFaceRender(true));
        }
        BaseVideoSourceController.restartLocalCamera(sourceParams, this::applyCameraState);
    }

    /**
     * Turns the camera on only when the restart reported true, the engine exists and the activity
     * is not destroyed; a false result leaves the camera as it was.
     */
    private void applyCameraState(boolean z) {
        if (z && rtcEngine != null && !isDestroyed2()) {
            rtcEngine.setCameraEnabled(true);
        }
    }

    /**
     * Clears exitRequested so the next exitRoom can leave again, then hands the join to the
     * controller with runtime ids and an Actions object through which the controller reads
     * settings and writes the engine, options, look-class flag and userId back into this activity.
     */
    @Override
    public void joinRoom(JoinRoomParams joinRoomParams, Callback callback) {
        exitRequested = false;
        NewRoomRtcJoinController.joinRoom(new NewRoomRtcJoinController.Params(
                this,
                joinRoomParams,
                callback,
                new NewRoomRtcJoinController.RuntimeParams(
                        userId,
                        accountId,
                        sessionId,
                        this,
                        this),
                new NewRoomRtcJoinController.Actions() {
                    // Preview is enabled for one-on-one rooms only.
                    @Override
                    public boolean isPreviewEnabled() {
                        return ClassRoomNewActivity.this.isOneOnOneRoom();
                    }

                    @Override
                    public void bindEngine(RTCEngine engine) {
                        rtcEngine = engine;
                    }

                    @Override
                    public void setLookClass(boolean lookClass) {
                        cameraEnabled = lookClass;
                    }

                    @Override
                    public boolean isTeacherRole() {
                        return ClassRoomNewActivity.this.isScreenLandscape();
                    }

                    // Once the controller has an engine, local video and render setup run through
                    // joinRtcEngine.
                    @Override
                    public void onEngineCreated(RTCEngine engine, RtcEngineOptions rtcEngineOptions) {
                        joinRtcEngine(joinRoomParams, engine, rtcEngineOptions);
                    }

                    @Override
                    public void saveOptions(RtcEngineOptions rtcEngineOptions) {
                        ClassRoomNewActivity.this.rtcEngineOptions = rtcEngineOptions;
                    }

                    // The room id reported by the controller is written into userId, which
                    // exitRoom and the screen capture report use as the room.
                    @Override
                    public void setRoomId2(long roomId) {
                        userId = roomId;
                    }

                    // Besides answering, writes a two-part capture description to the debug label:
                    // one part chosen by the vendor check and the capture-in-SDK flag, the other
                    // by the extra audio capture flag.
                    @Override
                    public boolean isVendorSupported(int vendor) {
                        boolean supportFU = ClassRoomNewActivity.this.isVendorVersionSupported(vendor);
                        boolean captureInSdk = NewClassRoomHelper.isFaceUnityCameraEnabled();
                        boolean voiceCapture = NewClassRoomHelper.isExtraAudioCaptureEnabled();
                        debugTextView.setText((supportFU ? (captureInSdk ? "FaceUnitySdk视频采集" : "Rtc视频自采集") : "视频SDK采集")
                                + "; "
                                + (voiceCapture ? "声音外部采集" : "声音SDK采集"));
                        return supportFU;
                    }

                    @Override
                    public void onBeforeJoin() {
                        ClassRoomNewActivity.this.resetVolumes();
                    }

                    @Override
                    public void prepareRoom() {
                        ClassRoomNewActivity.this.initFaceUploader();
                    }

                    @Override
                    public int getSessionType() {
                        return getClassRoomType();
                    }
                }));
    }

    /**
     * A look-class join skips all local camera work: face render, video source, initial rotation,
     * virtual-background views and the rotate-camera hook. Both kinds then build the core render
     * views with the saved cameraEnabled flag.
     */
    private void joinRtcEngine(JoinRoomParams joinRoomParams, RTCEngine engine, RtcEngineOptions options) {
        if (!joinRoomParams.isLookClass()) {
            engine.setFaceRender(createFaceRender(options.useRendaVelCameraEngine()));
            initVideoSource(options);
            // The current display rotation is applied once now; setupRotation then installs a
            // callback that applies later rotations through rotateVideo.
            applyVideoRotation(joinRoomParams.getVendor(), getWindowManager().getDefaultDisplay().getRotation());
            setupVideo();
            setupRotation(joinRoomParams.getVendor());
        }
        applyVideoSetup(engine, options);
    }

    private void setupRotation(int vendor) {
        NewRoomVideoSetupController.setupRotateCamera(createVideoSetupParams(), vendor,
                rotation -> rotateVideo(vendor, rotation));
    }

    private void rotateVideo(int vendor, int rotation) {
        setVideoRotation(vendor, false, rotation);
    }

    /**
     * Combines the low-memory check, average latency, loss rate, ratio and the latest network
     * status into a new Abnormal, replacing the previous value.
     */
    private void onPingResult(Ping pingResult) {
        boolean memoryFewLowPhones = SystemMemoryHelper.Companion.isMemoryFew(this);
        abnormal = NewRoomAbnormalController.update(
                abnormal,
                memoryFewLowPhones,
                pingResult.averageMs,
                pingResult.lossRate,
                ratio,
                netWorkStatus);
    }

    /**
     * On collapse the user view location is reset through both bridge registers.
     */
    private void dispatchMemberInfo(MemberInfo memberInfo) {
        NewRoomDragUserViewController.resetUserViewLocation(memberInfo, webBridgeRegister, userViewRegister);
    }

    private void setupVideo() {
        NewRoomVideoSetupController.setupUserViewsForVirtualBackground(createVideoSetupParams());
    }

    protected void applyVideoSetup(RTCEngine rtcEngine, RtcEngineOptions rtcEngineOptions) {
        NewRoomVideoSetupController.setupCoreVideoRenderViews(createVideoSetupParams(), rtcEngine, rtcEngineOptions, cameraEnabled);
    }

    /**
     * Needs a face render; then true when the course type of NewClassRoomHelper.kid is 3, whatever
     * the render reports, or when the render itself supports a virtual background.
     */
    private boolean supportsVirtualBackground() {
        return faceRender != null && (KidDefinition.INSTANCE.getCourseType(NewClassRoomHelper.kid) == 3 || faceRender.supportVirtualBackground());
    }

    /**
     * setVirtualBackground2 is passed so the teacher background uploader learns whether a
     * background is active.
     */
    private void setVirtualBackgroundName(String backgroundName) {
        NewRoomVideoSetupController.setBackgroundImage(this, new NewRoomVideoSetupController.VirtualBackgroundFaceRenderParams(
                faceRender, this::setVirtualBackground2), backgroundName);
    }

    /**
     * Switches the page to another room on a bridge request. Name, path and url are stored before
     * the empty-url check, so an empty url leaves those fields changed but loads nothing. Type 0
     * resets ids and flags for a live lesson, type 5 sets a preview id, and any other type only
     * updates the three fields.
     */
    @Override
    public void enterClassRoom(Param param) {
        int classType = param.getInt("classtype");
        classroomName = param.getString("project_name");
        extraInfo = param.getString("project_path");
        roomName = param.getString("url");
        if (TextUtils.isEmpty(roomName)) {
            return;
        }
        if (classType == 0) {
            // Media player resources are released and the global lesson and room ids updated
            // before the converted file address is loaded.
            classroomMediaPlayer.destroyResource();
            //以下代码保存最新的直播生产信息到全局对象
            channelId = param.getLong("lessonid");
            userId = param.getLong("roomid");
            isParentEntry = false;
            isPlayingMusic = false;
            classroomIdManager.setOrderId(0);
            NewClassRoomHelper.setLessonAndRoomId(channelId, userId);
            //更新直播接口请求时间
            ClassRoomDialogHelper.INSTANCE.updateLastReportTime();
            roomName = NewRoomNavigationController.toFileUrl(roomName);
            webView.loadUrl(roomName);
        } else if (classType == 5) {
            // Preview switch keeps userId and the parent and playback flags; only the preview id
            // and lesson id change.
            classroomIdManager.setPreviewId(param.getLong("prepareid"));
            channelId = param.getLong("lessonid");
            classroomMediaPlayer.destroyResource();
            roomName = NewRoomNavigationController.toFileUrl(roomName);
            webView.loadUrl(roomName);
        }
    }

    /**
     * Leaves only while the engine reports JOINED, and exitRequested drops a second call in the
     * same session. Leaving also releases the frame uploader, clears the global lesson and room
     * ids and releases the video source; callback may be null, as both teardown paths pass.
     */
    @Override
    public void exitRoom(Callback callback) {
        if (rtcEngine != null && rtcEngine.getRoomState() == JoinRoomState.JOINED) {
            if (exitRequested) {
                return;
            } else {
                exitRequested = true;
            }
            // The leave callback receives account, room, the engine log path and the class room
            // type along with the caller's callback.
            rtcEngine.leaveRoom(userId, new ClassRoomCallback(this, accountId, userId, rtcEngine.getLogPath(), true, getClassRoomType(), callback));
            if (frameUploader != null) {
                frameUploader.release();
            }
            //清空本地保存的最新的直播生产信息
            NewClassRoomHelper.setLessonAndRoomId(0, 0);
            releaseVideoSource();
        }
    }

    @Override
    public void finishActivity() {
        NewRoomImageSelectController.cancelBigPicture(createImageSelectParams());
    }

    @Override
    public void onTakePhotoFailed() {
        NewRoomImageSelectController.closeLocalPicture(createImageSelectParams());
    }

    @Override
    public void onSinglePhotoSelected(InnerPhoto result, int target) {
        NewRoomImageSelectController.onRemotePictureSelected(createImageSelectParams(), result, target);
    }

    @Override
    public void onBigPictureSelected(ArrayList<Picture> path, boolean forCutting) {
        NewRoomImageSelectController.onBigPictureSelected(createImageSelectParams(), path, forCutting);
    }

    @Override
    public void onSelectLocalPictures(ArrayList<Picture> localPictures) {
        NewRoomImageSelectController.uploadLocalPictures(createImageSelectParams(), localPictures);
    }

    @Override
    public void onImageSelectError(int requestCode) {
        NewRoomImageSelectController.closeLocalPicture(createImageSelectParams());
    }

    @Override
    public void onPermissionFailed() {
        NewRoomImageSelectController.closeLocalPicture(createImageSelectParams());
    }

    /**
     * PDF results are tried first; then the result controller gets the OK and cancel codes,
     * request codes 3000, 3001, 3002, 14325 and 2, and the actions below. The base class sees the
     * result only when neither claims it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (NewRoomPdfSelectController.handlePdfResult(createPdfSelectParams(), requestCode, resultCode, data)) {
            return;
        }
        if (NewRoomActivityResultController.handle(requestCode, resultCode, data, new NewRoomActivityResultController.ResultCodes(RESULT_OK, RESULT_CANCELED), new NewRoomActivityResultController.RequestCodes(3000, 3001, 3002, 14325, 2), new NewRoomActivityResultController.ResultActions() {
            @Override
            public void onCourseLevelSelected(Intent resultData) {
                // The level changes only when a level came back and lessonInfo exists; when the
                // presenter finishes, the page is told to refresh its course level.
                ClassCourseLevel level = (ClassCourseLevel) resultData.getSerializableExtra("selected_course_level");
                if (level != null && lessonInfo != null) {
                    classroomPresenter.changeLevel(lessonInfo.userId, channelId, level.getLevel(),
                            () -> onWebBridgeRefresh());
                }
            }

            @Override
            public void onPictureSelectResult(Intent resultData) {
                // Selected paths are read from the result intent and passed on as local pictures
                // through onLocalPicturesSelected.
                LocalPictureSelectUtils.INSTANCE.getSelectResultsPictures(ClassRoomNewActivity.this, resultData,
                        paths -> onLocalPicturesSelected(paths));
            }

            @Override
            public void onChatResult(Intent resultData) {
                getFragmentController().dispatchChatActivityResult(requestCode, resultCode, resultData);
            }

            @Override
            public void onScreenCaptureResult(Intent resultData) {
                ScreenCaptureHelper.handleCaptureResult(ClassRoomNewActivity.this, resultData, screenCaptureCallback);
            }

            @Override
            public void onLocalPictureResult(Intent resultData) {
                getFragmentController().dispatchLocalPictureActivityResult(requestCode, resultCode, resultData);
            }

            @Override
            public void onCaptureScreen() {
                ScreenCaptureHelper.capture(webView, userViews, screenCaptureCallback);
            }
        })) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies the list into an ArrayList because onSelectLocalPictures takes that type.
     */
    private Unit onLocalPicturesSelected(List<Picture> selectedPaths) {
        onSelectLocalPictures(new ArrayList<>(selectedPaths));
        return Unit.INSTANCE;
    }

    /**
     * Sends the refresh event only when the bridge register exists.
     */
    private Unit onWebBridgeRefresh() {
        if (webBridgeRegister != null) {
            webBridgeRegister.sendEvent("refreshCourseLevel", new Param());
        }
        return null;
    }

    /**
     * Returns false when the user has no view, no user info or no chat. Otherwise sends a large
     * image card with a route built from the current channelId, shows a toast, uploads an
     * operation log and returns true.
     */
    @Override
    public boolean shouldRemindClass(long uid, String title, String content, String urlImg) {
        ClassRoomUserViewBase targetUserView = findUserView(uid);
        if (targetUserView == null || targetUserView.getUserInfo() == null) {
            return false;
        }
        Chat chat = ChatManager.instance().getChatWithMember(targetUserView.getUserInfo());
        if (chat != null) {
            String downloadUrl = NewClassRoomHelper.buildRouteJson("/onlineclass/enter/" + channelId, title, content, urlImg);
            chat.sendShareMessage(ChatMessageType.kLargeImageCard, true, downloadUrl, 1);
            RendavelToastUtils.INSTANCE.showLENGTH_SHORT(getString(R.string.remind_sent));
            ClassroomPresenter.uploadOperationLog(accountId, channelId, userId, "老师", 51, null);
            return true;
        }
        return false;
    }

    /**
     * Looks up the highlight service by route through ARouter and casts it; the popup receives
     * lesson, room, record and user ids.
     */
    public void showHighLight(long uid, long lessonId, long roomId, long recordId) {
        ((HighLightService) ARouter.getInstance().build("/junior_afterclass/service/hightlight").navigation())
                .popUpHighLight(this, lessonId, roomId, recordId, uid);
    }

    /**
     * Runs once. Class room actions stop before the base teardown, then the controller receives
     * the presenter state, both view maps, both pings and exitRoomCallback; the maps are nulled
     * last, so later lookups through findUserView return null.
     */
    @Override
    public void destroyResource() {
        if (resourceDestroyed) return;
        resourceDestroyed = true;
        NewRoomLifecycleController.stopClassRoomActions(classRoomActionRegister);
        super.destroyResource();
        NewRoomLifecycleController.releaseResources(new NewRoomLifecycleController.DestroyResourceParams(
                isPlayingMusic,
                classroomName,
                createPresenterState(),
                dragViews,
                userViews,
                baiduPing,
                googlePing,
                this::exitRoomCallback));
        dragViews = null;
        userViews = null;
    }

    private void exitRoomCallback() {
        exitRoom(null);
    }

    @Override
    public void reenterClassRoom() {
        // The controller performs the re-entry; its callback navigates to the lesson it names,
        // carrying the parent flag.
        NewRoomNavigationController.reenterClassAfterFinish(this, channelId, isParentEntry,
                (lessonId, courseType, parent) -> navigateToLesson(lessonId, courseType, parent));
    }

    /**
     * The current navCloseHandled value is passed in, and the flag is set when the controller
     * reports it left the class room; the base close runs in every case.
     */
    @Override
    public void onNavClose() {
        NewRoomNavigationController.NavCloseParams params = new NewRoomNavigationController.NavCloseParams(
                isPlayingMusic,
                navCloseHandled,
                classroomIdManager.getPreviewId(),
                classroomIdManager.getHomeworkId(),
                channelId,
                userId,
                classroomIdManager.getTeacherUid(),
                lastCode,
                lastTimestamp);
        if (NewRoomNavigationController.leaveClassroomOnClose(params)) {
            navCloseHandled = true;
        }
        super.onNavClose();
    }

    @Override
    public void onMessage(int type, JSONObject data) {
        // Type 30002 shows the set-level dialog for the message's uid, but only when its roomid
        // equals userId; messages for other rooms are ignored.
        if (type == 30002) {
            if (data.optLong("roomid") == userId) {
                long uid = data.optLong("uid");
                SendStarHelper.showSetLevelDialog(this, userViews, userViewContainer, listView, uid, null,
                        ClassCourseLevelDataManager.INSTANCE.getLeveList(NewClassRoomHelper.kid));
            }
        } else if (type == 11001) {
            // finish() runs first; a new Handler on the calling thread's looper then navigates to
            // the message's lessonid 1500 ms later, always as a single class with the current
            // parent flag.
            finish();
            new Handler().postDelayed(() -> navigateToLesson(data.optLong("lessonid"), CourseType.kSingleClass, isParentEntry), 1500);
        }
    }

    @Override
    public void onChangeLevelClick(MemberInfo memberInfo) {
        NewRoomDialogActionController.showSelectLevelDialog(this, memberInfo, lessonInfo, teacherNickname, levelTitle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Full screen is applied before super.onCreate; afterwards the fragment controller is
        // bound with the current channelId and bridge register, and the page load result is kept
        // in lifecycleReady.
        applyFullScreen();
        super.onCreate(savedInstanceState);
        getFragmentController().bindCallbacks(this, this,
                this, this, channelId, webBridgeRegister);
        lifecycleReady = NewRoomLifecycleController.loadClassRoomPage(this, isPlayingMusic, webView, roomName);
    }

    /**
     * Created on first use; onDestroy releases and nulls it, so a call after that builds a fresh
     * controller.
     */
    private NewRoomFragmentController getFragmentController() {
        if (fragmentController == null) {
            fragmentController = new NewRoomFragmentController(this, getSupportFragmentManager());
        }
        return fragmentController;
    }

    public int getPopupType() {
        return 200;
    }

    /**
     * Of the popup types, only 201 is allowed while this screen reports its own type 200.
     */
    @Override
    public boolean allowType(int popupType) {
        return popupType == 201;
    }

    @Override
    public void onPause() {
        super.onPause();
        NewRoomLifecycleController.onEnterRoom();
    }

    @Override
    public void onResume() {
        super.onResume();
        NewRoomLifecycleController.onLeaveRoom();
    }

    /**
     * The fragment controller is released on every call, while the rest of teardown is guarded to
     * run once and receives exitRoomQuietly to leave the room.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //资源释放
        if (fragmentController != null) {
            fragmentController.releaseResource();
            fragmentController = null;
        }
        if (destroyHandled) return;
        destroyHandled = true;
        NewRoomLifecycleController.destroyRoom(new NewRoomLifecycleController.DestroyParams(
                createHandlerState(), createPingState(), createSecondaryPingState(), this::exitRoomQuietly));
    }

    private void exitRoomQuietly() {
        exitRoom(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A null answer means the controller did not handle the key, so the base decides;
        // otherwise the controller's answer is returned.
        Boolean handled = NewRoomInputPanelController.onVolumeKeyPressed(createKeyDownParams(keyCode));
        if (handled == null) {
            return super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected boolean onBackNavigationRequested() {
        // Back is consumed only when the controller returns TRUE; null and false both let back
        // navigation proceed.
        return Boolean.TRUE.equals(NewRoomInputPanelController.onBackKeyPressed(createKeyDownParams(KeyEvent.KEYCODE_BACK)));
    }

    /**
     * A user without a view is checked as null user info.
     */
    private boolean isVideoUser(long uid) {
        ClassRoomUserViewBase userView = findUserView(uid);
        return NewRoomVideoUserJudgeController.isRemoteAvailableVideoUser(userView != null ? userView.getUserInfo() : null);
    }

    @Override
    public int getSoundCaptureBufferSize() {
        // Buffer size reported to the sound capture, in the unit the capture callback expects.
        return 400;
    }

    /**
     * Only the local account's level is shown: the captured uid string is compared with accountId
     * as text, so "1001" matches account 1001 and any other uid is ignored.
     */
    @Override
    public void onSoundCaptured(String uid, int vol) {
        if (Objects.equals(uid, String.valueOf(accountId))) {
            ClassRoomUserView view = findUserView(accountId);
            if (view != null) {
                view.setVoiceLevel(vol);
            }
        }
    }

    @Override
    public int getClassRoomType() {
        return 0;
    }

    @Override
    protected void onUserNetworkChanged(UserNetworkBean userNetworkBean) {
        // The controller works out the status and stores it through setNetWorkStatus, so the next
        // onPingResult uses it.
        NewRoomVideoSetupController.updateNetworkStatus(createVideoSetupParams(), userNetworkBean, this::setNetWorkStatus);
    }

    /**
     * After the base, posts a first-frame event carrying uid, checks volume, forwards the size and
     * stops that user's loading animation if the view exists.
     */
    @Override
    public void onRemoteVideoStarted(long uid, int width, int height) {
        super.onRemoteVideoStarted(uid, width, height);
        Event event = new Event(ClassRoomEvent.ReceiveFirstFrameEvent);
        event.setData(uid);
        EventBus.getDefault().post(event);
        VolumeUtils.INSTANCE.checkVolume(this, true);
        onVideoSizeChanged(uid, width, height);
        ClassRoomUserView targetUserView = findUserView(uid);
        if (targetUserView != null) {
            targetUserView.stopLoadingAnimation();
        }
    }

    @Override
    public void onVideoSizeChanged(long uid, int width, int height) {
        // dragViews may already be null after destroyResource, in which case no drag view is
        // passed.
        Map<Long, ClassRoomDragView> dragViewMap = dragViews;
        NewRoomVideoSizeChangedController.updateVideoContainerVideoSizeDelayed(uid, width, height, dragViewMap != null ? dragViewMap.get(uid) : null,
                videoSizeListeners);
    }

    @Override
    public void setVideoRatio(long uid, float videoRatio) {
        if (uid > 0) {
            videoRatioMap.put(uid, videoRatio);
        } else {
            this.defaultVideoRatio = videoRatio;
        }
    }

    /**
     * Each call builds a new transactor whose action closes the IM panel.
     */
    @Override
    public FragmentTransactor getFragmentTransactor() {
        return new CloseIMPanelFragmentTransactor(this::closeInputPanel);
    }

    private Unit closeInputPanel() {
        NewRoomInputPanelController.closeImPanel(getFragmentController());
        return Unit.INSTANCE;
    }

    @Override
    public void onEventMainThread(@NotNull Event event) {
        super.onEventMainThread(event);
        // Class room chat messages are ignored while the chat panel is open; otherwise the page is
        // notified only when the message belongs to the current lesson's dialog.
        if (event.getType() == ChatEventType.kReceiveClassRoomChatMessage) {
            if (getFragmentController().isChatPanelOpened()) {
                return;
            }
            // Both sides are turned into strings so a numeric dialog id and event data of another
            // boxed type still compare, e.g. long 77 matches event data 77.
            if (lessonInfo != null && TextUtils.equals(String.valueOf(lessonInfo.dialogId), String.valueOf(event.getData()))) {
                if (webBridgeRegister != null) {
                    webBridgeRegister.sendEvent("newChatMessage", new Param());
                }
            }
        }
    }

    /**
     * Only the student app with a positive count sets the result, so the caller receives starCount
     * with RESULT_OK; zero or negative counts set nothing.
     */
    public void setStarCount(int starCount) {
        if (!BaseApp.isTeacherApp() && starCount > 0) {
            Intent intent = new Intent();
            intent.putExtra("starCount", starCount);
            setResult(RESULT_OK, intent);
        }
    }

    @Override
    public void sendFunctionList(JSONArray stars, RtcCallback callback) {
        // The base gets a null callback; the caller's callback goes to SendStarHelper, which sends
        // the stars to the user views.
        super.sendFunctionList(stars, null);
        SendStarHelper.sendStarsToUsers(userViews, container, stars, callback, R.id.star_container);
    }

    /**
     * Thin wrappers over localVideoEnabled and videoSource for MutableLocalVideoState and video
     * setup.
     */
    private boolean isCameraOn() {
        return localVideoEnabled;
    }

    private void setCameraOn(Boolean cameraOn) {
        localVideoEnabled = cameraOn;
    }

    private BaseVideoSource getVideoSource() {
        return videoSource;
    }

    /**
     * Created on first use with this activity as owner and reused afterwards.
     */
    private ClassroomViewModel getClassroomViewModel() {
        if (classroomViewModel == null) {
            classroomViewModel = RendaVelViewModel.Companion.instance(getApplication(), this, ClassroomViewModel.class, this);
        }
        return classroomViewModel;
    }

    /**
     * The student app gets the trial face uploader, the teacher app the background check uploader;
     * for any other app frameUploader is left as it was.
     */
    private void initFaceUploader() {
        if (BaseApp.isStudentApp()) {
            frameUploader = new TrialStudentFaceUploader(
                    this,
                    getClassroomViewModel(),
                    getClassRoomType(),
                    isPlayingMusic);
        } else if (BaseApp.isTeacherApp()) {
            frameUploader = new TeacherBackgroundCheckUploader(
                    this,
                    getClassroomViewModel(),
                    getClassRoomType(),
                    isPlayingMusic);
        }
    }

    /**
     * Only the teacher background uploader tracks the virtual background; other uploaders ignore
     * the change.
     */
    private void setVirtualBackground2(boolean enabled) {
        if (frameUploader instanceof TeacherBackgroundCheckUploader) {
            ((TeacherBackgroundCheckUploader) frameUploader).setVirtualBackground(enabled);
        }
    }

    /**
     * Each state object wraps a getter and setter pair, so lifecycle teardown can read and replace
     * the presenter, handler and ping fields; the secondary ping state points at googlePing.
     */
    private NewRoomLifecycleController.PresenterState createPresenterState() {
        return new NewRoomLifecycleController.MutablePresenterState(this::getClassroomPresenter, this::setClassroomPresenter);
    }

    private NewRoomLifecycleController.HandlerState createHandlerState() {
        return new NewRoomLifecycleController.MutableHandlerState(this::getHandlerState, this::setHandlerState);
    }

    private NewRoomLifecycleController.PingState createPingState() {
        return new NewRoomLifecycleController.MutablePingState(this::getBaiduPing, this::setBaiduPing);
    }

    private NewRoomLifecycleController.PingState createSecondaryPingState() {
        return new NewRoomLifecycleController.MutablePingState(this::getGooglePing, this::setGooglePing);
    }

    /**
     * Built afresh on each call; this activity fills four callback roles plus the
     * display-immediately state.
     */
    private NewRoomImageSelectController.Params createImageSelectParams() {
        return new NewRoomImageSelectController.Params(
                this,
                getFragmentController(),
                webBridgeRegister,
                this,
                this,
                this,
                this,
                new NewRoomImageSelectController.MutableDisplayImmediatelyState(this::isDisplayImmediately, this::setDisplayImmediately));
    }

    private NewRoomPdfSelectController.Params createPdfSelectParams() {
        return new NewRoomPdfSelectController.Params(this, webBridgeRegister);
    }

    /**
     * Includes onNavClose so a back key handled by the input panel controller can still close the
     * class room.
     */
    private NewRoomInputPanelController.KeyDownParams createKeyDownParams(int keyCode) {
        return new NewRoomInputPanelController.KeyDownParams(
                this,
                keyCode,
                userViewContainer,
                classroomIdManager,
                getFragmentController(),
                webBridgeRegister,
                this::onNavClose);
    }

    /**
     * Built afresh on each call; local view and camera state are passed as getter and setter pairs
     * so the controller can replace them in this activity.
     */
    private NewRoomVideoSetupController.Params createVideoSetupParams() {
        return new NewRoomVideoSetupController.Params(
                this,
                accountId,
                userViews,
                renderViewMap,
                new NewRoomVideoSetupController.MutableLocalVideoState(
                        this::getLocalView,
                        this::setLocalView,
                        this::isCameraOn,
                        this::setCameraOn),
                this::getVideoSource,
                new NewRoomVideoSetupController.ListenerParams(viewTouchListener, viewClickListener),
                new NewRoomVideoSetupController.VirtualBackgroundAction() {
                    @Override
                    public boolean isSupported() {
                        return ClassRoomNewActivity.this.supportsVirtualBackground();
                    }

                    @Override
                    public void setVirtualBackground(String backgroundName) {
                        // A background name is applied only when a face render exists.
                        if (faceRender != null) {
                            ClassRoomNewActivity.this.setVirtualBackgroundName(backgroundName);
                        }
                    }
                });
    }

    /**
     * lifecycleReady and the other room flags are copied as they are now, while the view maps go
     * by reference, so views installed by the controller land in this activity's maps.
     */
    private NewRoomUserViewFlowController.Params createUserViewFlowParams() {
        NewRoomUserViewFlowController.ViewState viewState = new NewRoomUserViewFlowController.ViewState(
                this,
                container,
                userViewContainer,
                dragViews,
                userViews);
        NewRoomUserViewFlowController.RoomState roomState = new NewRoomUserViewFlowController.RoomState(
                accountId,
                lifecycleReady,
                isPlayingMusic,
                isOneOnOneRoom(),
                classroomIdManager,
                classroomMediaPlayer);
        NewRoomUserViewFlowController.Actions actions = new NewRoomUserViewFlowController.Actions(
                this,
                this,
                this::setSessionId,
                this::bindUserVideoView,
                this::registerUserView,
                this::setLevelTitle);
        return new NewRoomUserViewFlowController.Params(viewState, roomState, actions);
    }

    /**
     * dragAreaInfo and defaultVideoRatio are copied at build time, while the ratio map and drag
     * states go by reference; each caller builds a new context, so later changes are seen.
     */
    private NewRoomDragUserViewController.DragContext createDragContext() {
        return new NewRoomDragUserViewController.DragContext(
                this,
                dragAreaInfo,
                defaultVideoRatio,
                videoRatioMap,
                dragStates,
                new NewRoomDragUserViewController.DragSquareState() {
                    @Override
                    public void setSquare(boolean squareSelected) {
                        dragSquareSelected = squareSelected;
                    }

                    @Override
                    public boolean get() {
                        return dragSquareSelected;
                    }
                });
    }

    /**
     * Returns 0 when drag data was parsed and -1 for null data; off the main thread the work is
     * posted there, with -1 passed alongside.
     */
    @Override
    public int installDragView(JSONObject data) {
        if (isMainThread()) {
            return installDragArea(data);
        } else {
            return (Integer) callOnMainThread(() -> installDragAreaJson(data), -1);
        }
    }

    private int installDragArea(JSONObject data) {
        if (data != null) {
            dragAreaInfo = DragAreaInfo.parse(data);
            viewTouchListener.setDragArea(dragAreaInfo);
            return 0;
        }
        return -1;
    }

    private Integer installDragAreaJson(JSONObject data) {
        return installDragArea(data);
    }

    /**
     * This and the following bridge callbacks share one rule: view work runs directly on the main
     * thread and is posted there from any other thread.
     */
    @Override
    public void onPositionChanged2(long uid, Point point) {
        if (isMainThread()) {
            moveDragViewAction(uid, point);
        } else {
            runOnMainThread(() -> moveDragViewAction(uid, point));
        }
    }

    @Override
    public void onDragEnd(MemberInfo memberInfo, int x, int y) {
        if (isMainThread()) {
            dragMember(memberInfo, x, y);
        } else {
            runOnMainThread(() -> dragMember(memberInfo, x, y));
        }
    }

    @Override
    public void onCollapsed(MemberInfo memberInfo) {
        if (isMainThread()) {
            dispatchMemberInfo(memberInfo);
        } else {
            runOnMainThread(() -> dispatchMemberInfo(memberInfo));
        }
    }

    @Override
    public void updateUserViewLocation(long uid, JSONObject data) {
        if (isMainThread()) {
            updateDragViewFromJson(uid, data);
        } else {
            runOnMainThread(() -> updateDragViewFromJson(uid, data));
        }
    }

    @Override
    public int installVideoView(JSONObject videoItem) {
        if (isMainThread()) {
            return installVideoView2(videoItem);
        } else {
            return (Integer) callOnMainThread(() -> installVideoViewResult(videoItem), -1);
        }
    }

    /**
     * Both branches end in installUserViewJson.
     */
    @Override
    public void updateVideoView(JSONObject videoItem) {
        if (isMainThread()) {
            installUserViewJson(videoItem);
        } else {
            runOnMainThread(() -> updateUserView(videoItem));
        }
    }

    /**
     * Skips maps that teardown has already nulled; hiding also hides each user view's avatar.
     */
    public void hideAllUserViews(boolean hide) {
        if (userViews != null) {
            for (Map.Entry<Long, ClassRoomUserView> entry : userViews.entrySet()) {
                ViewUtil.setVisible(!hide, entry.getValue());
                entry.getValue().setShowAvatarView(!hide);
            }
        }
        if (dragViews != null) {
            for (ClassRoomDragView view : dragViews.values()) {
                ViewUtil.setVisible(!hide, view);
            }
        }
    }

    public void setDragViewVisibility(long uid, boolean visible) {
        if (isMainThread()) {
            setDragViewVisible(uid, visible);
        } else {
            runOnMainThread(() -> setDragViewVisible(uid, visible));
        }
    }

    public void setDragViewSquare(long uid, boolean visible) {
        // Applies the square state with a fresh drag context, the user's drag view and the user
        // view.
        NewRoomDragUserViewController.applySquareState(uid, visible, createDragContext(), dragViews.get(uid), findUserView(uid));
    }

    public void moveDragViewTo(long uid, double x, double y) {
        if (isMainThread()) {
            moveDragViewLocation(uid, x, y);
        } else {
            runOnMainThread(() -> dragViewMove(uid, x, y));
        }
    }

    @Override
    public int installUserView(JSONObject userItem) {
        if (isMainThread()) {
            return installUserViewFromJson(userItem);
        } else {
            return (Integer) callOnMainThread(() -> installUserViewFromJsonResult(userItem), -1);
        }
    }

    /**
     * Given to the video container install as the way to install each user array.
     */
    private int installUserViewArray(JSONArray userItems, boolean withDefaultPadding) {
        return NewRoomUserViewFlowController.installUserArray(userItems, withDefaultPadding, createUserViewFlowParams());
    }

    /**
     * The controller decides with isVideoUser and calls back into setUserViewVisible or
     * updateDragViewMode.
     */
    public void setVideoViewVisible(long uid, boolean visible) {
        NewRoomUserViewVisibilityController.setUserViewVisible(uid, visible, this::isVideoUser, this::findUserView,
                this::setUserViewVisible, this::updateDragViewMode);
    }

    /**
     * The drag view mode change reports back through onSquareViewChanged, which is empty here for
     * subclasses to override.
     */
    public void updateDragViewMode(long uid, boolean visible) {
        NewRoomUserViewVisibilityController.setUserVideoViewVisible(uid, visible, dragViews.get(uid), this::findUserView,
                this::isVideoUser, this::onSquareViewChanged);
    }

    @Override
    public void setUserViewVisible(long uid, boolean visible) {
        NewRoomUserViewVisibilityController.setUserInfoViewVisible(uid, visible, this::findUserView);
    }

    public void setForbidOperate(long uid, boolean forbid) {
        ClassRoomUserView userView = findUserView(uid);
        if (userView != null) {
            userView.setShowForbidOperate(forbid);
        }
    }

    @Override
    public void setUserViewStyle(long uid, UserViewStyle userViewStyle) {
        NewRoomDragUserViewController.applyUserViewStyle(findUserView(uid), userViewStyle);
    }

    /**
     * True only while the activity is alive, local video is on, an engine exists and the saved
     * options request the RendaVel camera engine.
     */
    private boolean isRendaVelCameraEngineUsed() {
        return !isDestroyed2()
                && (localVideoEnabled
                && rtcEngine != null
                && rtcEngineOptions != null
                && rtcEngineOptions.useRendaVelCameraEngine());
    }

    private View getLocalView() {
        return placeholderView;
    }

    private void setLocalView(View localView) {
        this.placeholderView = localView;
    }

    private void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    private ClassroomPresenter getClassroomPresenter() {
        return classroomPresenter;
    }

    private void setClassroomPresenter(ClassroomPresenter classroomPresenter) {
        this.classroomPresenter = classroomPresenter;
    }

    private Handler getHandlerState() {
        return handler;
    }

    private void setHandlerState(Handler handler) {
        this.handler = handler;
    }

    private Ping getBaiduPing() {
        return baiduPing;
    }

    private void setBaiduPing(Ping baiduPing) {
        this.baiduPing = baiduPing;
    }

    private Ping getGooglePing() {
        return googlePing;
    }

    private void setGooglePing(Ping googlePing) {
        this.googlePing = googlePing;
    }

    private Abnormal getAbnormal() {
        return abnormal;
    }

    private void setAbnormal(Abnormal abnormal) {
        this.abnormal = abnormal;
    }

    private Handler getHandler() {
        return handler;
    }

    private void setHandler(Handler handler) {
        this.handler = handler;
    }

    private TeacherAbnormalDialog getTeacherAbnormalDialog() {
        return teacherAbnormalDialog;
    }

    private void setTeacherAbnormalDialog(TeacherAbnormalDialog teacherAbnormalDialog) {
        this.teacherAbnormalDialog = teacherAbnormalDialog;
    }

    private void setNetWorkStatus(NetWorkStatus netWorkStatus) {
        this.netWorkStatus = netWorkStatus;
    }

    private void setLevelTitle(String levelTitle) {
        this.levelTitle = levelTitle;
    }

    /**
     * Forwards a user view click to the register when it exists.
     */
    private void registerUserView(long uid) {
        if (userViewRegister != null) {
            userViewRegister.notifyUserViewClick(uid);
        }
    }

    /**
     * Returns null when the user has no view or after destroyResource has nulled the map.
     */
    private ClassRoomUserView findUserView(long uid) {
        return userViews != null ? userViews.get(uid) : null;
    }

    private void setDragAreaInfo(DragAreaInfo dragAreaInfo) {
        this.dragAreaInfo = dragAreaInfo;
    }

    private void updateDragViewFromJson(long uid, JSONObject data) {
        NewRoomDragUserViewController.applyLocationInfo(data, findUserView(uid), dragViews.get(uid));
    }

    /**
     * A null member passes null drag and user views.
     */
    private void dragMember(MemberInfo memberInfo, int x, int y) {
        NewRoomDragUserViewController.placeUserViewAt(memberInfo, x, y, createDragContext(),
                memberInfo == null ? null : dragViews.get(memberInfo.uid()),
                memberInfo == null ? null : findUserView(memberInfo.uid()));
    }

    private void moveDragViewAction(long uid, Point point) {
        NewRoomDragUserViewController.onUserViewDragged(uid, point, dragAreaInfo, webBridgeRegister, userViewRegister,
                findUserView(uid));
    }

    private void moveDragViewLocation(long uid, double x, double y) {
        NewRoomDragUserViewController.updateScaledLocation(uid, x, y, createDragContext(), findUserView(uid), dragViews.get(uid));
    }

    private int installUserViewFromJson(JSONObject data) {
        return NewRoomUserViewFlowController.installSingleUser(data, createUserViewFlowParams());
    }

    private void setDragViewVisible(long uid, boolean visible) {
        ViewUtil.setVisible(visible, dragViews.get(uid));
    }

    private void dragViewMove(long uid, double x, double y) {
        moveDragViewLocation(uid, x, y);
    }

    /**
     * Only video users are bound: the player for videoUid supplies the surface, which goes into
     * uid's user view and renderViewMap under uid. Missing player, surface or view leaves nothing
     * bound.
     */
    private void bindUserVideoView(long uid, long videoUid, boolean isVideo) {
        if (isVideo) {
            MediaPlayer player = classroomMediaPlayer.getMediaPlayer(videoUid);
            if (player != null) {
                SurfaceView surfaceView = player.getSurfaceView();
                if (surfaceView != null) {
                    ClassRoomUserView userView = findUserView(uid);
                    if (userView != null) {
                        userView.setUpVideoView(surfaceView);
                        renderViewMap.put(uid, surfaceView);
                    }
                }
            }
        }
    }

    /**
     * False once resources are destroyed, the activity is finishing or destroyed, the presenter is
     * gone, or an attention dialog was already shown.
     */
    private boolean canEnterRoom() {
        return !resourceDestroyed && !isFinishing() && !isDestroyed() && classroomPresenter != null && !attentionDialogShown;
    }

    private Integer installUserViewFromJsonResult(JSONObject data) {
        return installUserViewFromJson(data);
    }

    private Integer installVideoViewResult(JSONObject data) {
        return installVideoView2(data);
    }

    /**
     * The controller reads the container info, stores the drag area through setDragAreaInfo and
     * installs users through installUserViewArray.
     */
    private int installVideoView2(JSONObject videoInfo) {
        return NewRoomUserViewInstallController.installUserViewsContainer(videoInfo, viewTouchListener,
                this::setDragAreaInfo, this::installUserViewArray);
    }

    private void updateUserView(JSONObject data) {
        installUserViewJson(data);
    }

    /**
     * Updates a user's video info using the current drag area, lesson and playback flag.
     */
    private void installUserViewJson(JSONObject data) {
        NewRoomUserViewInstallController.updateUserVideoInfoByUserId(data, this::findUserView, dragAreaInfo, lessonInfo, isPlayingMusic);
    }

    private boolean isDisplayImmediately() {
        return displayImmediately;
    }

    private void setDisplayImmediately(Boolean displayImmediately) {
        this.displayImmediately = displayImmediately;
    }

    /**
     * Captures the web view together with the user views; the result goes to reportScreenCapture.
     */
    private void startScreenCapture() {
        ScreenCaptureHelper.capture(webView, userViews, screenCaptureCallback);
    }

    /**
     * Reports the capture outcome with the section and sheet stored by openReportDialog; the
     * controller toggles the progress HUD through handleBooleanResult.
     */
    private void reportScreenCapture(boolean success, String s) {
        NewRoomScreenCaptureReportController.reportScreenCapture(new ScreenCaptureParams(
                this,
                classroomPresenter,
                channelId,
                accountId,
                classroomIdManager.getSectionId(),
                classroomIdManager.getSheetId(),
                userId),
                success,
                s,
                this::handleBooleanResult);
    }

    /**
     * Shows or hides the progress HUD according to the flag the report controller passes.
     */
    private Unit handleBooleanResult(Boolean it) {
        BaseShareAndOfflineController.toggleProgressHud(this, it);
        return null;
    }
}

/*
 * Runs a live classroom screen: it reads a Lesson from the launching intent, chooses a portrait or
 * landscape layout, builds a ClassRoomController for the room and adds one ClassRoomUserView per
 * teacher and student, whose video surfaces the controller renders into. The controller then
 * drives the screen through the listener interfaces implemented here, covering user state, video
 * size, floating-video positions, whiteboard readiness, stars, chat, popups and network status.
 * Servicer builds get teacher controls (stars, mute-all, dragging videos onto the whiteboard), and
 * other builds get a camera toggle. A main-thread handler runs a 500 ms room-info refresh and star
 * reminders, and releaseResources stops them when the room is left.
 */
package cn.obvalia.talk.module.classroom.classroom;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.LoadingProgress;
import cn.cydevex.ui.widget.SimpleAlertDialog;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.classroom.classroom.api.ClassRoomUserNames;
import cn.obvalia.talk.module.classroom.classroom.control.ClassRoomController;
import cn.obvalia.talk.module.classroom.classroom.control.ErrorInfo;
import cn.obvalia.talk.module.classroom.classroom.control.RoomEvent;
import cn.obvalia.talk.module.classroom.classroom.control.listener.CameraDefaultListener;
import cn.obvalia.talk.module.classroom.classroom.control.listener.ChatListener;
import cn.obvalia.talk.module.classroom.classroom.control.listener.CourseWareSelectListener;
import cn.obvalia.talk.module.classroom.classroom.control.listener.LiveInfoListener;
import cn.obvalia.talk.module.classroom.classroom.control.listener.NetworkListener;
import cn.obvalia.talk.module.classroom.classroom.control.listener.PopupListener;
import cn.obvalia.talk.module.classroom.classroom.control.listener.RoomEventListener;
import cn.obvalia.talk.module.classroom.classroom.control.listener.RoomLifecycleListener;
import cn.obvalia.talk.module.classroom.classroom.control.listener.RoomStateListener;
import cn.obvalia.talk.module.classroom.classroom.control.listener.SignalListener;
import cn.obvalia.talk.module.classroom.classroom.control.listener.StarAnimationListener;
import cn.obvalia.talk.module.classroom.classroom.control.listener.StarRewardListener;
import cn.obvalia.talk.module.classroom.classroom.control.listener.UserPositionListener;
import cn.obvalia.talk.module.classroom.classroom.control.listener.VideoMoveListener;
import cn.obvalia.talk.module.classroom.classroom.control.listener.VideoSizeListener;
import cn.obvalia.talk.module.classroom.classroom.control.listener.VideoViewListener;
import cn.obvalia.talk.module.classroom.classroom.control.listener.WhiteBoardListener;
import cn.obvalia.talk.module.classroom.classroom.control.listener.WhiteBoardVisibilityListener;
import cn.obvalia.talk.module.classroom.classroom.helper.ClassRoomDialogHelper;
import cn.obvalia.talk.module.classroom.classroom.helper.ClassRoomErrorHandler;
import cn.obvalia.talk.module.classroom.classroom.helper.ClassRoomLayoutHelper;
import cn.obvalia.talk.module.classroom.classroom.helper.ClassRoomLayoutUtil;
import cn.obvalia.talk.module.classroom.classroom.helper.ClassRoomLessonTimer;
import cn.obvalia.talk.module.classroom.classroom.helper.ClassRoomViewHelper;
import cn.obvalia.talk.module.classroom.classroom.helper.NetWorkListener;
import cn.obvalia.talk.module.classroom.classroom.helper.StarAnimationHelper;
import cn.obvalia.talk.module.classroom.classroom.helper.UserViewClickListener;
import cn.obvalia.talk.module.classroom.classroom.helper.UserViewTouchListener;
import cn.obvalia.talk.module.classroom.classroom.prompt.ClassRoomEnterDialog;
import cn.obvalia.talk.module.classroom.classroom.prompt.ClassRoomEnterPrompt;
import cn.obvalia.talk.module.classroom.classroom.whiteboard.ClassRoomWhiteBoardControllerView;
import cn.obvalia.talk.module.classroom.classroom.whiteboard.manager.CourseWareManager;
import cn.obvalia.talk.module.classroom.classroom.whiteboard.manager.CourseWareSyncManager;
import cn.obvalia.talk.module.classroom.classroom.whiteboard.manager.WebCourseWareLoader;
import cn.obvalia.talk.module.classroom.classroom.widgets.ClassroomColorButton;
import cn.obvalia.talk.module.classroom.classroom.widgets.ClassroomStarView;
import cn.obvalia.talk.module.classroom.dialog.AskForHelpDialog;
import cn.obvalia.talk.module.classroom.dialog.ChangeLevelHelper;
import cn.obvalia.talk.module.classroom.dialog.SetCourseLevelDialog;
import cn.obvalia.talk.module.classroom.rtc.RTCEngineFactory;
import cn.obvalia.talk.module.course.detail.multiple.ordinary.SelectCourseWareActivity;
import cn.obvalia.talk.module.course.model.ClassType;
import cn.obvalia.talk.module.course.model.CourseInfo;
import cn.obvalia.talk.module.course.model.CourseLevel;
import cn.obvalia.talk.module.course.ware.CourseWare;

import com.alibaba.android.arouter.launcher.ARouter;
import com.faceunity.ar.ARControlView;
import com.faceunity.render.FURenderer;
import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.service.ClassRoomService;
import com.obvalia.talk.baseui.utils.EventDispatcher;
import com.obvalia.talk.baseui.utils.whiteboard.model.CourseWarePage;
import com.obvalia.talk.baseui.utils.whiteboard.model.WhiteBoardSettings;
import com.obvalia.utils.Event;
import com.obvalia.utils.ImageUtils;
import com.obvalia.utils.SdkVersion;
import com.obvalia.utils.toast.ToastUtil;

import talk.app.core.R;
import talk.app.core.module.classroom.camera.AgoraCameraSource;
import talk.app.core.module.classroom.camera.CameraErrorListener;
import talk.app.core.module.classroom.camera.FaceUnityCameraSource;
import talk.app.core.module.classroom.course.CourseManager;
import talk.app.core.module.classroom.model.Lesson;
import talk.app.core.module.classroom.model.NetworkStatus;
import talk.app.core.module.lesson.api.LessonApi;
import talk.app.core.util.log.TrackEvent;
import talk.app.core.util.stat.TrackerUtil;
import talk.app.core.util.tracker.TrackerHelper;
import talk.base.DimenUtils;
import talk.base.ui.drawable.DrawableUtils;
import talk.chat.core.model.ChatParams;
import talk.chat.core.session.ChatEventType;
import talk.chat.core.session.RoomIdProvider;

import lib.common.account.Account;
import lib.common.account.AccountEvent;
import lib.common.data.CoursePhoto;
import lib.common.data.MemberInfo;
import lib.common.kit.core.config.DeviceConfig;
import lib.common.kit.core.image.model.ImageInfo;
import lib.common.log.Logger;
import lib.live.manager.LiveInfoCallback;
import lib.live.manager.LiveManager;
import lib.live.model.LiveInfo;

import io.agora.rtc.mediaio.AgoraDefaultSource;
import io.agora.rtc.mediaio.CaptureParameters;
import io.agora.rtc.mediaio.MediaIO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.jessyan.autosize.internal.CustomAdapt;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity object is registered as almost every controller and whiteboard listener in
 * registerListeners and initViews, so callbacks from all those sources share the fields below.
 * CustomAdapt lets the screen-size adaptation library scale this screen against a 375 dp design
 * size.
 */
public class ClassRoomActivity extends BaseActivity implements RoomStateListener, CourseWareSelectListener,
        StarRewardListener, ClassRoomWhiteBoardControllerView.ControlButtonListener, RoomEventListener,
        ChatListener, ClassRoomWhiteBoardControllerView.PhotoAudioListener,
        ClassRoomWhiteBoardControllerView.PhotoTagListener, ClassRoomUserView.VideoFloatListener,
        FloatingVideoView.OnCloseFloatingVideoListener, FloatingVideoView.OnFloatingVideoMoveListener,
        PopupListener, RoomLifecycleListener, VideoSizeListener, VideoMoveListener,
        NetworkListener, StarAnimationListener, CameraDefaultListener,
        SignalListener,
        WhiteBoardListener, VideoViewListener, UserPositionListener,
        LiveInfoListener, FURenderer.OnFaceUnityListener, LiveInfoCallback,
        ClassRoomWhiteBoardControllerView.CourseWareChangeListener, CustomAdapt {

    /**
     * Holds a dimension resource id, not a pixel value, so any user must resolve it through the
     * resources before using it as a size.
     */
    public static final int spaceSize = R.dimen.space_3;
    /**
     * Request codes that onActivityResult keys on; each result branch there reads the extras of
     * the screen started with the matching code.
     */
    private static final int REQUEST_CODE_SELECT_PHOTO = 1000;
    private static final int REQUEST_CODE_CHANGE_LEVEL = 1002;
    private static final int REQUEST_CODE_CLASS_ROOM_CHAT = 1003;
    private static final int REQUEST_CODE_ISSUE_REPORT = 1004;
    private ClassRoomController roomController;
    private ImageView backButton;
    private TextView titleText;
    private TextView timeText;
    private ImageView muteButton;
    private ImageView cameraButton;
    private ViewGroup userViewContainer;
    private ViewGroup contentContainer;
    private RelativeLayout materialContainer;
    private ImageView starButton;
    private ImageView bottomView;
    private ClassroomStarView starView;
    private ClassRoomWhiteBoardControllerView whiteBoardView;
    private ViewGroup whiteBoardContainer;
    private ImageView redPointView;
    private ViewGroup chatContainer;
    private ViewGroup starContainer;
    private View levelContainer;
    private ListView levelList;
    /**
     * Shared with ClassRoomErrorHandler through a getter lambda and a setter lambda in
     * onLoadError, so the helper reads and writes this same flag; initData resets it to false.
     */
    private boolean isLoading;
    private Lesson lesson;
    private CourseManager courseManager;
    private String title;
    private ImageView stickerButton;
    private FURenderer faceRenderer;
    private ARControlView faceUnityControl;
    private TextView helpText;
    private TextView remarkText;
    private ImageView remarkImage;
    private ImageView voicePlayButton;
    private ImageView zoomButton;
    private ClassroomColorButton paintButton;
    private ImageView refreshButton;
    private ImageView selectPictureButton;
    private LinearLayout colorsLayout;
    private LinearLayout arrowLayout;

    /**
     * Local camera frame size, set once by onVideoSizeChanged. While either value is zero,
     * onVideoFloat returns at once and onUserPositionChanged does not move a docked video onto the
     * whiteboard.
     */
    private int videoWidth;
    private int videoHeight;

    private CourseWareManager whiteBoardManager;
    private Account accountManager = AppInstances.account();
    /**
     * Keyed by user id and filled by addUserView during initViews; setupVideoViews and
     * onUserStateChanged iterate its keys, and getUserView returns null for an id not in it.
     */
    private HashMap<Long, ClassRoomUserView> userViews = new HashMap<>();
    /**
     * Created lazily, one per user, in onVideoFloat; no code in this class removes an entry, so a
     * user reuses the same floating view each time their video floats.
     */
    private HashMap<Long, FloatingVideoView> floatingVideoViews = new HashMap<>();
    /**
     * Filled asynchronously by loadNextUserName, one id at a time, and handed to
     * UserViewClickListener in initViews.
     */
    private HashMap<Long, String> userNames = new HashMap<>();

    private View networkStatusView;
    private TextView networkStatusText;

    /**
     * Written by UserViewTouchListener through its callback. While true, a servicer's newly
     * floated video gets a default position that is sent to the room in onVideoFloat.
     */
    private boolean isDragging = false;
    /**
     * True while the chat screen opened from chatContainer is showing, which stops incoming chat
     * messages from showing the red dot; it is reset only when that screen returns RESULT_OK.
     */
    private boolean chatOpened = false;
    /**
     * Blocks repeated star taps until onStarRewardFinished clears it.
     */
    private boolean isStarSending = false;
    /**
     * Remembered when a user view's change-level click opens the level picker, so the
     * REQUEST_CODE_CHANGE_LEVEL result knows whose level to update.
     */
    private MemberInfo changeLevelUser = null;

    /**
     * Bound to the main looper, so every runnable posted here, including the delayed enter prompt,
     * runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ClassRoomLessonTimer classTimer = null;

    private View.OnClickListener userClickListener = null;
    private View.OnTouchListener userTouchListener = null;
    private NetWorkListener networkListener;

    /**
     * Repeats every four minutes while the teacher has not yet reached 5 points, highlighting the
     * star button each time.
     */
    private Runnable starReminderRunnable = new Runnable() {
        @Override
        public void run() {
            // Drops any other pending copy of itself before deciding whether to schedule again.
            handler.removeCallbacks(this);
            // Only servicer builds keep the loop going, and only while points stay below 5.
            // Example: with 3 points the star button is highlighted and the next run is due in
            // 240,000 ms; with 5 points nothing is posted and the loop ends.
            if (BaseApp.isServicer() && roomController.getPoints() < 5) {
                TrackerHelper.trackView(ClassRoomActivity.this, starButton, 3);
                handler.postDelayed(this, 4 * 60 * 1000);
            }
        }
    };

    /**
     * Checks once a minute until the lesson start time has passed, then hands over to
     * starReminderRunnable with a four-minute delay; a non-servicer build hands over at its first
     * run.
     */
    private Runnable starCheckRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            if (BaseApp.isServicer() && !hasClassStarted()) {
                handler.postDelayed(this, 60000);
            } else {
                handler.postDelayed(starReminderRunnable, 4 * 60 * 1000);
            }
        }
    };

    private void updateCameraIcon(boolean showVideo) {
        cameraButton.setImageResource(showVideo ? R.drawable.class_close_camera : R.drawable.class_open_camera);
    }

    /**
     * Design size for the CustomAdapt hook: 375 dp measured along the axis that isBaseOnWidth
     * picks, width in portrait and height otherwise.
     */
    @Override
    public float getSizeInDp() {
        return 375;
    }

    /**
     * Always applies show to the local video through setSelfVideo; only when sendToServer is true
     * is userId's state also sent, with the negated flag. Callers are the class timer, the user
     * click listener, the student camera button (id 0, no send) and onCameraDefaultChange.
     */
    private void setUserVideoState(long userId, boolean show, boolean sendToServer) {
        roomController.setSelfVideo(show);
        if (sendToServer) {
            roomController.setUserVideo(userId, !show);
        }
    }

    /**
     * Redraws the time and title every 500 ms; initViews starts it and releaseResources stops it.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            updateRoomInfo();
            // Removing before posting again keeps a single pending copy, even if the runnable has
            // been posted from somewhere else as well.
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, 500);
        }
    };

    /**
     * Posts to the UI thread before touching views; any camera failure shows a toast, logs the
     * message (or a fixed text when the error is null) and closes the classroom.
     */
    private CameraErrorListener cameraErrorCallback = error -> runOnUiThread(() -> {
        ToastUtil.show(getResources().getString(R.string.open_camera_error));
        Logger.error("classroom", error == null ? "open camera error" : error.getLocalizedMessage());
        finish();
    });

    /**
     * Needs the local user's view and both video dimensions. It is called from onVideoViewReady
     * and from onVideoSizeChanged, so the layout is applied whichever of the two arrives last.
     */
    private void refreshSelfVideoLayout() {
        runOnUiThread(() -> {
            ClassRoomUserView view = userViews.get(AppInstances.account().getUserId());
            if (view != null) {
                ClassRoomLayoutHelper.helper.layoutSelfVideo(this, view, lesson, videoWidth, videoHeight);
            }
        });
    }

    /**
     * Must run after all user views exist. It gives the controller a map from user id to each
     * view's surface, and the cast assumes every user view holds a SurfaceView as its video view.
     */
    private void setupVideoViews() {
        Set<Long> keySet = userViews.keySet();
        Map<Long, SurfaceView> map = new HashMap<>();
        for (Long key : keySet) {
            map.put(key, (SurfaceView) getUserView(key).getVideoView());
        }
        roomController.setVideoViews(map);
    }

    /**
     * Milliseconds set by onCoursePopupSchedule and read through a supplier by
     * ClassRoomLessonTimer, so the timer sees later updates; it stays 0 until a popup schedule
     * arrives.
     */
    private long lessonEndMillis = 0;

    /**
     * Opens the report dialog with the current courseware title and whiteboard content id
     * attached; info carries text handed back from an earlier report result, or null for a fresh
     * report.
     */
    private void reportIssue(String info) {
        ClassRoomDialogHelper.helper.showReportIssueDialog(this, getString(R.string.report_issue_title),
                getString(R.string.report_issue_hint), getString(R.string.report_issue_tip), roomController, lesson,
                info, whiteBoardManager.getCourseWareInfo().getTitle(),
                whiteBoardView.getCurrentContent().getContentId());
    }

    /**
     * The null check covers layouts without remark views. While the text is shown, the image
     * switches to the hide icon so the next tap hides it.
     */
    private void showRemark(@NonNull String triggerSource) {
        if (remarkText == null) {
            return;
        }
        TrackerUtil.track(this, "Mini_Classroom", triggerSource);
        remarkText.setVisibility(View.VISIBLE);
        remarkImage.setImageResource(R.drawable.course_ware_remark_hide);
    }

    /**
     * Uses the lesson's own started flag, unlike hasClassStarted, which compares the start time
     * with the device clock.
     */
    private boolean isClassStarted() {
        return lesson.isStarted();
    }

    private void showPhotoCourseWare(ImageInfo image) {
        if (image != null) {
            ClassRoomViewHelper.helper.showPhoto(this, image, whiteBoardView, whiteBoardManager);
        }
    }

    private LiveInfo lastRoomInfo = null;

    private void releaseFaceUnity() {
        if (isFaceUnityEnabled() && faceRenderer != null) {
            faceRenderer.release();
        }
    }

    /**
     * Creates the video surface from the RTC engine, wraps it in a user view, adds it to the
     * container and records it under the user's id. The surface's tag is set to this user view.
     * Callers are the layout helper's addTeacherViews and addStudentViews.
     */
    private ClassRoomUserView addUserView(@NonNull MemberInfo user) {
        SurfaceView surfaceView = RTCEngineFactory.getInstance().getEngine().createSurfaceView();
        ClassRoomUserView userView = ClassRoomUserView.create(this, userViewContainer, surfaceView);
        surfaceView.setTag(userView);
        userViewContainer.addView(userView);
        userViews.put(user.getId(), userView);
        userView.setOnVideoFloatListener(this);
        // Stores the clicked user before the picker opens; if no level is found for the lesson's
        // course, the picker stays closed but changeLevelUser has still been replaced.
        userView.setChangeLevelClick(user1 -> {
            CourseLevel course = courseManager.getLevel(lesson.getCourseId());
            changeLevelUser = user1;
            if (course != null) {
                ChangeLevelHelper.show(user1, title, courseManager.getLevels(), course, this,
                        REQUEST_CODE_CHANGE_LEVEL, null);
            }
        });
        userView.setUser(user);
        // Servicer builds put the touch listener on both the surface and the view so a drag can
        // start on either; other builds only get tap handling.
        if (BaseApp.isServicer()) {
            surfaceView.setOnTouchListener(userTouchListener);
            userView.setOnTouchListener(userTouchListener);
        } else {
            userView.setOnClickListener(userClickListener);
        }
        return userView;
    }

    /**
     * Portrait screens adapt by width, other orientations by height.
     */
    @Override
    public boolean isBaseOnWidth() {
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * Attaches the rendered video to the user's tile and tags the video with that tile; for the
     * local user the self-video layout is redone, and a servicer build also asks the controller to
     * start that user's video.
     */
    @Override
    public void onVideoViewReady(View surfaceView, View videoView, long userId) {
        ClassRoomUserView userView = getUserView(userId);
        if (userView != null) {
            userView.setUpVideoView(videoView);
            videoView.setTag(userView);
        }
        if (AppInstances.account().getUserId() == userId) {
            refreshSelfVideoLayout();
        }
        if (BaseApp.isServicer()) {
            roomController.startUserVideo(userId);
        }
    }

    /**
     * Stops timers and detaches the controller first, then after 500 ms shows a prompt that enters
     * automatically for userId; a lesson without class info shows nothing.
     */
    @Override
    public void onRoomEnterPrompt(long userId) {
        releaseResources();
        handler.postDelayed(() -> {
            if (lesson.getClassInfo() == null) {
                return;
            }
            ClassRoomEnterPrompt prompt = new ClassRoomEnterPrompt(userId, lesson.getClassInfo().getClassType());
            prompt.setAutoEnter(true);
            new ClassRoomEnterDialog(this, prompt).show();
        }, 500);
    }

    /**
     * Lesson is read from the intent extra here, so this must run before initData, which returns
     * false when the extra is missing. The portrait or landscape layout is chosen from the lesson.
     */
    @Override
    protected int getLayoutResId() {
        lesson = (Lesson) getIntent().getSerializableExtra("ExtraKeyLesson");
        return ClassRoomLayoutHelper.helper.isPortrait(lesson) ? R.layout.activity_class_course_room_portrait
                : R.layout.activity_class_course_room;
    }

    /**
     * The remark, voice, zoom, paint, refresh, select-picture, colors and arrow views can be null
     * when the inflated layout lacks them; the methods using them check for null, except the click
     * wiring in registerListeners, which runs only in portrait.
     */
    @Override
    protected void getViews() {
        backButton = (ImageView) findViewById(R.id.imvBack);
        bottomView = (ImageView) findViewById(R.id.img_bottom_things);
        helpText = (TextView) findViewById(R.id.tvHelp);
        titleText = (TextView) findViewById(R.id.tvTitle);
        timeText = (TextView) findViewById(R.id.tvTime);
        userViewContainer = (FrameLayout) findViewById(R.id.vgUserViews);
        contentContainer = (ViewGroup) findViewById(R.id.content);
        materialContainer = (RelativeLayout) findViewById(R.id.rlMaterialContent);
        cameraButton = (ImageView) findViewById(R.id.imvCameraHandle);
        muteButton = (ImageView) findViewById(R.id.ivMute);
        starButton = (ImageView) findViewById(R.id.ivStar);
        redPointView = (ImageView) findViewById(R.id.ivRedPoint);
        chatContainer = (ViewGroup) findViewById(R.id.vgChat);
        starView = (ClassroomStarView) findViewById(R.id.baStars);
        starContainer = (ViewGroup) findViewById(R.id.starContent);
        levelContainer = findViewById(R.id.vgLevel);
        levelList = (ListView) findViewById(R.id.lvLevels);
        stickerButton = (ImageView) findViewById(R.id.imvSticker);
        faceUnityControl = (ARControlView) findViewById(R.id.faceUnityControl);
        networkStatusView = findViewById(R.id.vgNetworkStatus);
        networkStatusText = (TextView) findViewById(R.id.tvNetworkStatus);
        whiteBoardView = (ClassRoomWhiteBoardControllerView) findViewById(R.id.vgWhiteBoard);
        whiteBoardView.setUmengEvent("Mini_Classroom");
        whiteBoardContainer = (ViewGroup) findViewById(R.id.vgWhiteBoardContainer);
        ImageView backgroundView = (ImageView) findViewById(R.id.imvBackGround);
        backgroundView.setImageDrawable(DrawableUtils.getDrawable(this, R.color.class_room_bg));
        remarkText = findViewById(R.id.text_remark);
        remarkImage = findViewById(R.id.img_remark);
        voicePlayButton = findViewById(R.id.img_voice_play);
        zoomButton = findViewById(R.id.img_white_board_control_zoom);
        paintButton = findViewById(R.id.ccb_white_board_control_paint);
        refreshButton = findViewById(R.id.img_white_board_control_refresh);
        selectPictureButton = findViewById(R.id.img_white_board_control_select_picture);
        colorsLayout = findViewById(R.id.ll_white_board_colors_outer);
        arrowLayout = findViewById(R.id.ll_classroom_whiteboard_control_arrow);
    }

    /**
     * When the signed-in user is the lesson's teacher, the status is shown on the teacher's own
     * tile; everyone else sees the full-width network banner instead.
     */
    @Override
    public void onNetworkChanged(NetworkStatus status) {
        if (lesson.getTeacherId() == accountManager.getUserId()) {
            ClassRoomUserView myUserView = getUserView(lesson.getTeacherId());
            if (myUserView != null) {
                myUserView.setNetworkStatus(status);
            }
        } else {
            updateNetworkStatus(status);
        }
    }

    /**
     * Only portrait lessons show the level list, anchored on the user's tile; picking a level
     * calls updateCourseLevel for that user.
     */
    @Override
    public void onLevelChanged(long userId, CourseLevel level) {
        if (!ClassRoomLayoutHelper.helper.isPortrait(lesson)) {
            return;
        }
        ClassRoomUserView userView = userViews.get(userId);
        if (userView != null) {
            ClassRoomDialogHelper.helper.showLevelList(this, userView, levelContainer, levelList,
                    courseManager.getLevels(), level, (l, changeLevel) -> {
                        updateCourseLevel(l, changeLevel);
                        return null;
                    });
        }
    }

    /**
     * On success the returned lesson replaces the current one and the whiteboard manager reloads
     * its courseware for it; on failure only a toast shows the message.
     */
    private void updateCourseLevel(long userId, CourseLevel level) {
        LessonApi.updateCourseLevel(lesson.getLessonId(), userId, level.getLevelId(), new LessonApi.LevelCallback() {
            @Override
            public void onSuccess(Lesson retLesson) {
                lesson = retLesson;
                whiteBoardManager.setLesson(lesson);
                whiteBoardManager.loadCourseWare(true, true, false);
            }

            @Override
            public void onError(String message) {
                ToastUtil.show(message);
            }
        });
    }

    @Override
    public void onRoomClosed(String reason) {
        ToastUtil.show(reason);
        finish();
    }

    /**
     * Compares the device clock with the start time. Example: a start time 60,000 ms in the future
     * gives -60,000, so the class has not started; one millisecond past the start gives 1 and
     * true. A missing lesson counts as not started.
     */
    private boolean hasClassStarted() {
        if (lesson == null) {
            return false;
        }
        long timeTillBeginning = System.currentTimeMillis() - lesson.getStartTime();
        return timeTillBeginning > 0;
    }

    /**
     * Runs from onRoomEnterPrompt and from onDestroy, so it can run twice; removing callbacks
     * twice has no further effect.
     */
    private void releaseResources() {
        if (BaseApp.isServicer()) {
            AppInstances.appState().setInClassRoom(false);
        }
        handler.removeCallbacks(refreshRunnable);
        if (classTimer != null) {
            classTimer.cancel();
        }
        handler.removeCallbacks(starReminderRunnable);
        handler.removeCallbacks(starCheckRunnable);
        if (roomController != null) {
            roomController.setCallback(null);
            // The default source replaces any camera source set in initCamera, and the null
            // callback stops the controller from calling back into this activity.
            roomController.setVideoSource(new AgoraDefaultSource());
        }
        // Clears the whiteboard room id that onWhiteBoardReady stored.
        WhiteBoardSettings.instance().setRoomId(null);
        TrackEvent.end();
    }

    /**
     * Returns false when no lesson came with the intent. Otherwise it starts event tracking for
     * the room (ended in releaseResources), creates the controller and courseware manager and
     * starts loading courseware and names.
     */
    @Override
    protected boolean initData() {
        if (lesson == null) {
            return false;
        }
        TrackEvent.start(lesson.getRoomId());
        courseManager = CourseManager.instance();
        isLoading = false;
        roomController = new ClassRoomController(lesson.getRoomId(), lesson.getTeacherId(), lesson.getMemberCount());
        WebCourseWareLoader loader =
                WebCourseWareLoader.create("classroom photo");
        loader.setRoomId(lesson.getRoomId());
        whiteBoardManager = new CourseWareManager(this, lesson, loader);
        whiteBoardManager.loadCourseWare(true, false, true);
        whiteBoardManager.setLogTag("classroom photo");
        // A copy of the student id list is passed because loadNextUserName removes entries as it
        // goes.
        loadNextUserName(new ArrayList<>(lesson.getStudentIds()));
        ClassRoomLayoutUtil.helper.init(this);
        return true;
    }

    @Override
    public void hideProgress() {
        LoadingProgress.dismiss(this);
    }

    @Override
    public void showToast(String text) {
        ToastUtil.show(text);
    }

    /**
     * Fetches names one at a time, each request starting only after the previous one answers.
     * Example: [7, 9] fetches 7, stores it, leaves [9], fetches 9, leaves [] and stops. A null or
     * empty list does nothing.
     */
    private void loadNextUserName(List<Long> userIds) {
        if (userIds == null || userIds.size() == 0) {
            return;
        }
        ClassRoomUserNames.fetchName(userIds.get(0), new ClassRoomUserNames.NameCallback() {
            @Override
            public void onSuccess(String name) {
                userNames.put(userIds.get(0), name);
                userIds.remove(0);
                loadNextUserName(userIds);
            }

            @Override
            public void onFail(String reason) {
                // A failed lookup is skipped, so one bad id does not stop the remaining ones.
                userIds.remove(0);
                loadNextUserName(userIds);
            }
        });
    }

    /**
     * Same null check as showRemark; the image switches back to the show icon.
     */
    private void hideRemark(@NonNull String triggerSource) {
        if (remarkText == null) {
            return;
        }
        TrackerUtil.track(this, "Mini_Classroom", triggerSource);
        remarkText.setVisibility(View.INVISIBLE);
        remarkImage.setImageResource(R.drawable.course_ware_remark_show);
    }

    /**
     * Order matters: classTimer must exist before the click listener, whose callback starts it;
     * the touch listener is built after the click listener because it forwards taps to it; user
     * views are laid out and added before setupVideoViews hands their surfaces to the controller.
     */
    @Override
    protected void initViews() {
        // The end time is passed as a supplier, so the timer reads lessonEndMillis when it needs
        // it rather than the zero it holds now.
        classTimer = new ClassRoomLessonTimer(this, userViews, lesson, roomController, handler,
                () -> lessonEndMillis,
                (l, b1, b2) -> {
                    setUserVideoState(l, b1, b2);
                    return null;
                });
        userClickListener = new UserViewClickListener(
                this, roomController, lesson, userNames,
                () -> {
                    if (classTimer != null) {
                        classTimer.startTimer();
                    }
                    return null;
                },
                (l, b1, b2) -> {
                    setUserVideoState(l, b1, b2);
                    return null;
                }
        );
        // Reports drag state through the isDragging setter and passes plain taps on to
        // userClickListener.
        userTouchListener = new UserViewTouchListener(
                whiteBoardContainer,
                lesson,
                b -> {
                    isDragging = b;
                    return null;
                },
                (view) -> {
                    userClickListener.onClick(view);
                    return null;
                }
        );
        whiteBoardView.setTKLogTag("classroom photo");
        whiteBoardView.setRoomId(lesson.getRoomId());
        whiteBoardView.setOnPhotoTagAction(this);
        whiteBoardView.setOnClickChangePhoto(this);
        whiteBoardView.setOnPhotoAudioAction(this);
        whiteBoardView.setOnCourseWareChangeListener(this);
        LiveManager.getInstance().setCallback(this);
        ClassRoomViewHelper.helper.setupBottomImage(this, lesson, bottomView);
        // Teacher control buttons on the whiteboard appear only for a servicer build in landscape;
        // portrait uses its own buttons wired in registerListeners.
        boolean showControlButtons = BaseApp.isServicer() && !ClassRoomLayoutHelper.helper.isPortrait(lesson);
        whiteBoardView.setShowControlButtonsForTeacher(showControlButtons);
        if (paintButton != null) {
            paintButton.setPaintColor(WhiteBoardSettings.instance()
                    .getPaintColor(AppInstances.account().getUserId(), BaseApp.getCate()));
        }
        // The containers are sized before any user view is added, and updateVideoLayout then fits
        // the whiteboard into the remaining space.
        ClassRoomLayoutHelper.helper.layoutUserViews(this, lesson, userViewContainer, materialContainer);
        updateVideoLayout();
        ClassRoomLayoutHelper.helper.addTeacherViews(this, lesson, this::addUserView);
        ClassRoomLayoutHelper.helper.addStudentViews(this, lesson, this::addUserView);
        setupVideoViews();
        updateRoomInfo();
        // The help text and teacher tip appear only once the lesson is flagged as started.
        boolean isStarted = lesson.isStarted();
        if (isStarted) {
            helpText.setVisibility(View.VISIBLE);
            roomController.showTeacherTip();
        } else {
            helpText.setVisibility(View.GONE);
        }
        if (isFaceUnityEnabled() && BaseApp.isServicer()) {
            stickerButton.setVisibility(View.VISIBLE);
        } else {
            stickerButton.setVisibility(View.GONE);
        }
        // Servicer controls: mute-all is shown only before the start, the star button only after
        // it; the camera button is always hidden.
        if (BaseApp.isServicer()) {
            if (lesson.isStarted()) {
                muteButton.setVisibility(View.GONE);
            } else {
                muteButton.setVisibility(View.VISIBLE);
            }
            cameraButton.setVisibility(View.GONE);
            if (isClassStarted()) {
                starButton.setVisibility(View.VISIBLE);
            } else {
                starButton.setVisibility(View.GONE);
            }
            // isStarSending ignores taps until the reward finishes, and each star pushes the next
            // reminder four minutes out.
            starButton.setOnClickListener(view -> {
                if (isStarSending) {
                    return;
                }
                isStarSending = true;
                roomController.sendStar();
                handler.removeCallbacks(starReminderRunnable);
                handler.postDelayed(starReminderRunnable, 4 * 60 * 1000);
            });
            muteButton.setOnClickListener(view -> {
                // The tracking label is chosen from the state before the toggle, so it names the
                // action being taken.
                if (roomController.isAllMuted()) {
                    TrackerUtil.track(this, "Mini_Classroom", "全部开麦按钮点击");
                } else {
                    TrackerUtil.track(this, "Mini_Classroom", "全部关麦按钮点击");
                }
                roomController.toggleAllMute();
            });
        } else {
            // Student controls: the star counter appears after the start, the camera button only
            // before it, and mute and star buttons stay hidden.
            if (isClassStarted()) {
                starView.setVisibility(View.VISIBLE);
            }
            if (lesson.isStarted()) {
                cameraButton.setVisibility(View.GONE);
            } else {
                cameraButton.setVisibility(View.VISIBLE);
            }
            muteButton.setVisibility(View.GONE);
            starButton.setVisibility(View.GONE);
            // Toggles only the local video; id 0 is passed with no send, so setUserVideoState only
            // calls setSelfVideo.
            cameraButton.setOnClickListener(view -> {
                if (getUserView(AppInstances.account().getUserId()) != null) {
                    setUserVideoState(0, !getUserView(AppInstances.account().getUserId()).getShowVideo(), false);
                }
            });
        }
        whiteBoardView.setWhiteBoardManager(whiteBoardManager);
        whiteBoardView.setNeedCorner(!ClassRoomLayoutHelper.helper.isPortrait(lesson));
        // First refresh is 500 ms away; updateRoomInfo has already run once above.
        handler.postDelayed(refreshRunnable, 500);
        // Opening chat marks it open and clears the unread dot; chatOpened is reset when the chat
        // screen returns RESULT_OK.
        chatContainer.setOnClickListener(onClickListener -> {
            chatOpened = true;
            TrackerUtil.track(this, "Mini_Classroom", "点击消息按钮");
            ClassRoomChatActivity.start(this, ClassRoomLayoutHelper.helper.isPortrait(lesson),
                    new ChatParams(lesson.getChatId()), lesson.getChatMembers(), REQUEST_CODE_CLASS_ROOM_CHAT);
            redPointView.setVisibility(View.GONE);
        });
    }

    @Override
    protected void registerListeners() {
        // Servicer builds open the issue report; other builds open the ask-for-help dialog.
        helpText.setOnClickListener(view -> {
            TrackerUtil.track(this, "Mini_Classroom", "帮助弹框弹出");
            if (BaseApp.isServicer()) {
                reportIssue(null);
            } else {
                ClassRoomDialogHelper.helper.showAskForHelpDialog(this, getString(R.string.ask_for_help_title),
                        getString(R.string.ask_for_help_hint),
                        getString(R.string.ask_for_help_toast),
                        roomController, lesson);
            }
        });
        roomController.setRoomStateListener(this);
        roomController.setCourseWareSelectListener(this);
        roomController.setStarRewardListener(this);
        roomController.setWhiteBoardListener(this);
        roomController.setVideoViewListener(this);
        roomController.setSignalListener(this);
        roomController.setVideoSizeListener(this);
        roomController.setStarAnimationListener(this);
        roomController.setChatListener(this);
        roomController.setPopupListener(this);
        roomController.setLifecycleListener(this);
        roomController.setVideoMoveListener(this);
        roomController.setRoomEventListener(this);
        roomController.setUserPositionListener(this);
        roomController.setCameraDefaultListener(this);
        roomController.setNetworkListener(this);
        roomController.setLiveInfoListener(this);
        // Forwards whiteboard show and hide to the view, skipping the call when the view is
        // missing.
        roomController.setWhiteBoardVisibilityListener(new WhiteBoardVisibilityListener() {
            @Override
            public void onShow() {
                if (whiteBoardView != null) {
                    whiteBoardView.onShow();
                }
            }

            @Override
            public void onHide() {
                if (whiteBoardView != null) {
                    whiteBoardView.onHide();
                }
            }
        });

        backButton.setOnClickListener(view -> onBackPressed());
        if (remarkImage != null) {
            remarkImage.setOnClickListener(view -> {
                if (remarkText.getVisibility() == View.VISIBLE) {
                    hideRemark("TG 按钮点击");
                } else {
                    showRemark("TG 按钮点击");
                }
            });
        }
        // These buttons are called without null checks, so they must exist in the portrait layout.
        if (ClassRoomLayoutHelper.helper.isPortrait(lesson)) {
            selectPictureButton.setOnClickListener(
                    view -> whiteBoardView.selectPicture()
            );
            refreshButton.setOnClickListener(
                    view -> whiteBoardView.refresh()
            );
            voicePlayButton.setOnClickListener(
                    view -> whiteBoardView.togglePlay()
            );
            paintButton.setOnClickListener(
                    view -> {
                        // Keeps drawing mode on and flips the color panel: a visible panel is
                        // closed and a hidden one is opened.
                        setWhiteBoardMode(true, colorsLayout.getVisibility() != View.VISIBLE);
                    }
            );
            zoomButton.setOnClickListener(
                    view -> {
                        TrackerUtil.track(this, "Mini_Classroom", "放大按钮点击");
                        // Zoom mode turns drawing off and closes the color panel.
                        setWhiteBoardMode(false, false);
                    }
            );
        }
    }

    /**
     * x and y are fractions of the whiteboard container. The view is centered horizontally on x,
     * and its top sits floatHeight minus half floatWidth above y. Example: container 1000 by 600,
     * float 200 by 260, x = y = 0.5 gives animateX = 500 - 100 = 400 and animateY = 300 - (260 -
     * 100) = 140. A null view does nothing.
     */
    private void moveFloatingView(View video,
                                  float x,
                                  float y) {
        if (video == null) {
            return;
        }
        int floatWidth = ClassRoomLayoutUtil.helper.getFloatingWidth(whiteBoardView);
        int floatHeight = ClassRoomLayoutUtil.helper.getFloatingHeight(this, whiteBoardView);
        float animateX = x * (whiteBoardContainer.getWidth()) - floatWidth / 2;
        // floatWidth / 2 is integer division, done before the float arithmetic, so an odd width
        // loses half a pixel.
        float animateY = y * (whiteBoardContainer.getHeight()) - (floatHeight - floatWidth / 2);
        video.animate()
                .setDuration(200)
                .x((int) animateX)
                .y((int) animateY)
                .start();
    }

    /**
     * Lessons with more than one member keep the layout from the XML; single-member lessons get a
     * fixed, centered board size in portrait, and in landscape the space left after the user views
     * and a margin.
     */
    private void updateVideoLayout() {
        if (lesson.getMemberCount() > 1) {
            return;
        }
        if (ClassRoomLayoutHelper.helper.isPortrait(lesson)) {
            int width = ClassRoomLayoutUtil.helper.getPortraitBoardWidth();
            int height = ClassRoomLayoutUtil.helper.getPortraitBoardHeight();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            params.gravity = Gravity.CENTER;
            whiteBoardContainer.setLayoutParams(params);
            return;
        }
        int boardHeight = ClassRoomLayoutUtil.helper.getBoardHeight(this, lesson.getMemberCount() > 1);
        int space = (int) DimenUtils.getDimension(this, R.dimen.space_15);
        int totalWidth = ClassRoomLayoutUtil.helper.getBoardWidth(this, lesson.getMemberCount() > 1);
        int boardWidth = totalWidth - ClassRoomLayoutHelper.helper.getUserViewsWidth(this, lesson,
                lesson.getMemberCount()) - space;
        // the board is at most 4:3 wide
        int maxWidth = boardHeight * 4;
        // Example: boardHeight 300 gives maxWidth 1200; boardWidth 500 makes 1500 > 1200, so width
        // becomes 400, while boardWidth 350 gives 1050 and stays 350.
        int width = boardWidth * 3 > maxWidth ? maxWidth / 3 : boardWidth;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, boardHeight);
        params.gravity = Gravity.CENTER;
        whiteBoardContainer.setLayoutParams(params);
    }

    /**
     * Submits the class record through the classroom service found by its router path, then
     * decides whether the caller gets a star count back.
     */
    public void submitClassResult() {
        ((ClassRoomService) ARouter.getInstance().build("/talk/service/classroom").navigation())
                .submitClassRecord(lesson.getLessonId(), lesson.getRoomId(), lesson.getTeacherId(),
                        roomController.getPoints(), lesson.getLessonType(),
                        new CourseInfo(lesson.getCourseName(), lesson.getCourseCategory()));
        long elapsedSeconds = (System.currentTimeMillis() - lesson.getStartTime()) / 1000L;
        int starCount = roomController.getStarCount();
        // A result is set only for the junior app, at least 1,500 seconds after the scheduled
        // start, and with at least one star. Example: 1,600,000 ms since the start gives 1,600 s,
        // so a star count of 2 is returned with RESULT_OK.
        if (BaseApp.isJuniorApp() && elapsedSeconds >= 1500L && starCount > 0) {
            Intent intent = new Intent();
            intent.putExtra("starCount", starCount);
            setResult(RESULT_OK, intent);
        }
    }

    /**
     * Good hides the banner; bad and lost show their own text and report a network event to the
     * room. Any other status leaves the banner as it is.
     */
    public void updateNetworkStatus(NetworkStatus status) {
        if (status == NetworkStatus.good) {
            networkStatusView.setVisibility(View.GONE);
        } else if (status == NetworkStatus.bad) {
            networkStatusView.setVisibility(View.VISIBLE);
            networkStatusText.setText(R.string.class_room_bad_network);
            if (roomController != null) {
                // The event time is sent in units of 100 ms; for example 12,345 ms becomes 123.
                roomController.sendRoomEvent(new RoomEvent(
                        AppInstances.account().getUserId(),
                        RoomIdProvider.instance().roomId(),
                        RoomEvent.EventType.NetworkEvent,
                        System.currentTimeMillis() / 100,
                        (new ErrorInfo(ErrorInfo.ErrorType.AgoraErr, "声网：网络不稳定", "")).build()));
            }
        } else if (status == NetworkStatus.lost) {
            networkStatusView.setVisibility(View.VISIBLE);
            networkStatusText.setText(R.string.class_room_network_lost);
            if (roomController != null) {
                roomController.sendRoomEvent(new RoomEvent(
                        AppInstances.account().getUserId(),
                        RoomIdProvider.instance().roomId(),
                        RoomEvent.EventType.NetworkEvent,
                        System.currentTimeMillis() / 100,
                        (new ErrorInfo(ErrorInfo.ErrorType.AgoraErr, "声网：网络连接失败", "")).build()));
            }
        }
    }

    /**
     * Called once from initViews and then every 500 ms by refreshRunnable.
     */
    void updateRoomInfo() {
        ClassRoomViewHelper.helper.refreshRoomInfo(this, lesson, roomController, timeText, titleText);
    }

    /**
     * Only switches the mute-all icon between the on and off images; the controller's mute state
     * is not changed here.
     */
    @Override
    public void setMicOn(boolean open) {
        if (open) {
            muteButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_mike_on));
        } else {
            muteButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_mike_off));
        }
    }

    /**
     * The color is sent to the room only when sendToServer is true, so a color applied from saved
     * settings is not sent again; the color panel closes and the paint button takes the new color.
     */
    @Override
    public void onPaintColorSelected(int color, boolean sendToServer) {
        if (roomController != null && sendToServer) {
            roomController.setPaintColor(color);
        }
        if (colorsLayout != null) {
            colorsLayout.setVisibility(View.GONE);
            arrowLayout.setVisibility(View.GONE);
        }
        if (paintButton != null) {
            paintButton.setPaintColor(color);
        }
    }

    /**
     * The start point adds the left offsets of the nested containers; for the top, portrait uses
     * the content container and landscape the helper's computed user-view top, plus the user
     * container's own top.
     */
    @Override
    public void showStarAnimation(long userId, int reward, boolean show) {
        ClassRoomUserView fromView = getUserView(userId);
        Point point = fromView.getStarPosition(
                contentContainer.getLeft() + materialContainer.getLeft() + userViewContainer.getLeft(),
                (ClassRoomLayoutHelper.helper.isPortrait(lesson) ? contentContainer.getTop() :
                        ClassRoomLayoutUtil.helper.getUserViewsTop(this, lesson.getMemberCount() > 1))
                        + userViewContainer.getTop());
        StarAnimationHelper.helper.playStarAnimation(this, fromView, starView,
                starContainer, getMRootView(), point, reward, show);
    }

    @Override
    public void onStarRewardFinished() {
        // Clearing the flag lets the star button send again.
        isStarSending = false;
        if (roomController != null) {
            roomController.playAudio("/assets/star_music.mp3", true);
        }
    }

    @Override
    public void onCoursePictureChanged(CoursePhoto picture) {
        roomController.addCoursePicture(picture);
    }

    @Override
    public void writeLog(String tag, String message) {
        Logger.info(tag, message);
    }

    /**
     * Positions are fractions of the whiteboard; a zero left or top means hidden. A user who
     * already has a floating video is hidden or moved; otherwise a docked video is reset and
     * moved, which needs a non-zero position and a known video size.
     */
    @Override
    public void onUserPositionChanged(long userId, float left, float top) {
        ClassRoomUserView userView = getUserView(userId);
        FloatingVideoView floatingVideoView = floatingVideoViews.get(userId);
        if (floatingVideoView != null && floatingVideoView.getVideoView() != null) {
            // A product of zero catches either coordinate being zero.
            if (left * top == 0) {
                floatingVideoView.hide();
            } else {
                moveFloatingView(floatingVideoView, left, top);
            }
            return;
        }
        if (userView != null && userView.getVideoView() != null &&
                left * top != 0 && videoWidth * videoHeight != 0) {
            isDragging = false;
            userView.resetVideoView();
            // If no floating view exists yet for this user, the lookup is null and
            // moveFloatingView returns without doing anything.
            moveFloatingView(floatingVideoViews.get(userId), left, top);
        }
    }

    /**
     * Turns the dropped position into fractions of the whiteboard, adding the title height to y.
     * Example: point (0, 50), title 40, container 1000 by 600 gives x = 0 and y = 90 / 600 = 0.15,
     * then x is raised to 0.002 before sending.
     */
    @Override
    public void onFloatingVideoMoved(long userId, Point point) {
        float x = point.x * 1.0F / whiteBoardContainer.getWidth();
        float y = (point.y + ClassRoomLayoutUtil.helper.getTitleHeight(this)) * 1.0F
                / whiteBoardContainer.getHeight();
        // A fraction below 0.002 is raised to 0.002, because a zero product reads as hide in
        // onUserPositionChanged.
        float left = x < 0.002F ? 0.002F : x;
        float top = y < 0.002F ? 0.002F : y;
        roomController.setFloatPosition(userId, left, top);
    }

    /**
     * Turns the servicer's own video off only when the lesson is started, more than 30 s remain
     * before the start time, and the stored preference turns default video off; every other case
     * turns it on, and both cases send the state.
     */
    @Override
    public void onCameraDefaultChange() {
        long currentTimeMillis = System.currentTimeMillis();
        long timeTillBeginning = lesson.getStartTime() - currentTimeMillis;
        // Example: start time 45,000 ms away gives 45,000 - 30,000 = 15,000 > 0, so the
        // early-start case can apply; 20,000 ms away gives -10,000 and the video is turned on.
        timeTillBeginning -= 30 * 1000;
        if (BaseApp.isServicer() && lesson.isStarted() && timeTillBeginning > 0 &&
                !AppInstances.preferences().getBoolean("class_room_video_default_open", true)
                && roomController != null) {
            setUserVideoState(AppInstances.account().getUserId(), false, true);
            if (classTimer != null) {
                classTimer.startTimer();
            }
            return;
        }
        setUserVideoState(AppInstances.account().getUserId(), true, true);
    }

    /**
     * Both hooks return the values of isBaseOnWidth and getSizeInDp, so the two adaptation
     * interfaces agree.
     */
    @Override
    public boolean checkIsBaseOnWidth() {
        return isBaseOnWidth();
    }

    @Override
    public float getBaseSizeInDP() {
        return getSizeInDp();
    }

    /**
     * Each swatch keeps its own color value and hands it to the whiteboard view when tapped.
     */
    private class ColorClickListener implements View.OnClickListener {

        private int colorValue;

        ColorClickListener(int colorValue) {
            this.colorValue = colorValue;
        }

        @AutoClick
        @Override
        public void onClick(View view) {
            ClickTracker.trackClick(view);
            whiteBoardView.choosePaintColor(colorValue);
        }
    }

    /**
     * Builds the swatches only while the colors layout is empty, so the first non-empty list wins
     * and later lists are ignored; a null or empty list adds nothing and a later call can still
     * build it.
     */
    @Override
    public void setColorList(ArrayList<Integer> colorList) {
        if (colorsLayout == null) {
            return;
        }
        if (colorsLayout.getChildCount() <= 0) {
            if (colorList != null && colorList.isEmpty() == false) {
                colorsLayout.removeAllViews();
                for (int color : colorList) {
                    ImageView colorImage = new ImageView(this);
                    colorImage.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    int paddingSize = (int) DimenUtils.getDimension(this, R.dimen.space_5);
                    colorImage.setPadding(paddingSize, 0, paddingSize, 0);
                    colorImage.setScaleType(ImageView.ScaleType.CENTER);
                    // mutate gives each swatch its own drawable state so tinting one does not
                    // change the others. OR-ing 0xff000000 forces full opacity, e.g. 0x00FF0000
                    // becomes 0xFFFF0000.
                    Drawable drawable = DrawableUtils.tint(getResources().getDrawable(R.drawable.classroom_color_selector).mutate(), 0xff000000 | color);
                    colorImage.setImageDrawable(drawable);
                    colorImage.setOnClickListener(new ColorClickListener(color));
                    colorsLayout.addView(colorImage);
                }
            }
        }
    }

    /**
     * Returns null for an id with no tile, and several callers check for that.
     */
    protected ClassRoomUserView getUserView(long id) {
        return userViews.get(id);
    }

    /**
     * Needs the video size, an enabled renderer and a non-empty JSON string in the junior app;
     * malformed JSON is only printed.
     */
    @Override
    public void onLiveInfoUpdate(String liveInfo) {
        if (isSizeReady && isFaceUnityEnabled() && faceRenderer != null && !TextUtils.isEmpty(liveInfo) && BaseApp.isJuniorApp()) {
            try {
                LiveInfo info = LiveInfo.parse(new JSONObject(liveInfo));
                // The same live info id arriving again is ignored; a different one releases the
                // previous renderer before the new one starts.
                if (lastRoomInfo != null && lastRoomInfo.getId().equals(info.getId())) {
                    return;
                }
                if (lastRoomInfo != null) {
                    faceRenderer.release();
                }
                lastRoomInfo = info;
                LiveManager.getInstance().startLive(info, () -> faceRenderer.updateLiveInfo(info));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the live info to the room as its JSON text.
     */
    @Override
    public void onLiveInfoReceived(LiveInfo info) {
        roomController.sendMessage(info.toJson().toString());
    }

    @Override
    public void onShowMessage(String message) {
        ClassRoomDialogHelper.helper.showMessageDialog(this, message);
    }

    /**
     * Zero or negative minutes show nothing; a positive count shows a dialog that cannot be
     * dismissed by back.
     */
    @Override
    public void onLateMinutes(int lateMinutes) {
        if (lateMinutes > 0) {
            SimpleAlertDialog dialog = SimpleAlertDialog.show(getString(R.string.class_room_late_minute, lateMinutes), this, null);
            dialog.setCancelable(false);
            dialog.setConfirmColor(R.color.main_green);
            dialog.setConfirmText(getString(R.string.dialog_button_i_see));
        }
    }

    @Override
    public void setVoicePlayVisible(boolean isVisible) {
        if (voicePlayButton == null) {
            return;
        }
        if (isVisible) {
            voicePlayButton.setVisibility(View.VISIBLE);
        } else {
            voicePlayButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void setVoicePlaying(boolean isPlay) {
        if (voicePlayButton == null) {
            return;
        }
        if (isPlay) {
            voicePlayButton.setImageResource(R.drawable.classroom_whiteboard_control_pause);
        } else {
            voicePlayButton.setImageResource(R.drawable.classroom_whiteboard_control_play);
        }
    }

    /**
     * For servicer builds, mute-all also hides every floating video and returns the board to
     * drawing mode with the color panel closed.
     */
    @Override
    public void onAllMuteToggled() {
        if (BaseApp.isServicer()) {
            for (FloatingVideoView floating : floatingVideoViews.values()) {
                floating.hide();
            }
            setWhiteBoardMode(true, false);
        }
    }

    /**
     * Returns when the portrait paint or zoom button is missing. The color panel and arrow are
     * always hidden first, and they reappear only when drawing is on and isColorsDrawOut is true;
     * the two buttons show which mode is selected.
     */
    public void setWhiteBoardMode(boolean canDraw, boolean isColorsDrawOut) {
        if (paintButton == null || zoomButton == null) {
            return;
        }
        whiteBoardView.setCanDrawLines(canDraw);
        colorsLayout.setVisibility(View.GONE);
        arrowLayout.setVisibility(View.GONE);
        if (canDraw) {
            zoomButton.setImageResource(R.drawable.classroom_whiteboard_control_zoom_unselected);
            paintButton.setBackgroundResource(R.drawable.classroom_whiteboard_control_paint_selected);
            paintButton.setSelected(true);
            if (isColorsDrawOut) {
                colorsLayout.setVisibility(View.VISIBLE);
                arrowLayout.setVisibility(View.VISIBLE);
            }
        } else {
            zoomButton.setImageResource(R.drawable.classroom_whiteboard_control_zoom_selected);
            paintButton.setBackgroundResource(R.drawable.classroom_whiteboard_control_paint_unselected);
            paintButton.setSelected(false);
        }
    }

    /**
     * true shows the clean icon and false the refresh icon; nothing happens when the layout has no
     * refresh button.
     */
    @Override
    public void setRefreshIcon(boolean isRefresh) {
        if (refreshButton != null) {
            if (isRefresh) {
                refreshButton.setImageResource(R.drawable.classroom_whiteboard_control_clean);
            } else {
                refreshButton.setImageResource(R.drawable.classroom_whiteboard_control_refresh);
            }
        }
    }

    /**
     * New remark text starts hidden; the toggle image appears only for non-empty text, so an empty
     * remark leaves nothing to tap.
     */
    @Override
    public void setRemarkText(String remarkText) {
        if (this.remarkText == null) {
            return;
        }
        this.remarkText.setVisibility(View.INVISIBLE);
        this.remarkText.setText(remarkText);
        if (!TextUtils.isEmpty(remarkText)) {
            remarkImage.setVisibility(View.VISIBLE);
            remarkImage.setImageResource(R.drawable.course_ware_remark_show);
        } else {
            remarkImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Becomes true on the first video size and stays true; onLiveInfoUpdate also waits for it.
     */
    private boolean isSizeReady = false;

    /**
     * Only the first size report counts. Portrait keeps the reported height and width, and
     * landscape swaps them, e.g. a report of height 480, width 640 stores videoHeight 640 and
     * videoWidth 480 in landscape. Rendering starts only after the size is known.
     */
    @Override
    public void onVideoSizeChanged(int height, int width) {
        if (isSizeReady) {
            return;
        }
        isSizeReady = true;
        if (ClassRoomLayoutHelper.helper.isPortrait(lesson)) {
            videoHeight = height;
            videoWidth = width;
        } else {
            videoHeight = width;
            videoWidth = height;
        }
        if (roomController != null) {
            roomController.startRender();
        }
        refreshSelfVideoLayout();
    }

    /**
     * Returns at once until the local video size is known. The floating view for the user is
     * created on first use, then resized and given the video.
     */
    @Override
    public void onVideoFloat(View videoView, MemberInfo user, double top, double left) {
        if (videoWidth * videoHeight == 0) {
            return;
        }
        FloatingVideoView videoFloatingView = floatingVideoViews.get(user.getId());
        int width = ClassRoomLayoutUtil.helper.getFloatingWidth(whiteBoardView);
        int height = ClassRoomLayoutUtil.helper.getFloatingHeight(this, whiteBoardView);
        if (videoFloatingView == null) {
            videoFloatingView = new FloatingVideoView(this);
            videoFloatingView.setOnCloseFloatingVideo(this);
            videoFloatingView.setOnFloatingVideoMove(this);
            videoFloatingView.setShowCloseButton(BaseApp.isServicer());
            floatingVideoViews.put(user.getId(), videoFloatingView);
            // Inserting at the network banner's index places the video below the banner in drawing
            // order; if the banner is not a child, the index is -1 and the view is appended.
            whiteBoardContainer.addView(videoFloatingView,
                    whiteBoardContainer.indexOfChild(networkStatusView));
            if (BaseApp.isServicer()) {
                videoFloatingView.setOnTouchListener(userTouchListener);
            }
        }
        Bitmap drawable = ImageUtils.drawableToBitmap(getResources().getDrawable(R.drawable.round_white));
        videoFloatingView.setCornerBitmap(width / 2, drawable);
        int w = 0;
        int h = 0;
        // Only the local video gets a scaled size that fills the float width; other users get 0 by
        // 0. Example: width 120 with video 640 by 480 gives w 160, h 120; with 480 by 640 it gives
        // w 120, h 160.
        if (AppInstances.account().getUserId() == user.getId()) {
            if (videoWidth > videoHeight) {
                w = videoWidth * width / videoHeight;
                h = width;
            } else {
                w = width;
                h = videoHeight * width / videoWidth;
            }
        }

        videoFloatingView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        videoFloatingView.setVideo(videoView, user, w, h);
        if (videoView != null) {
            videoView.setTag(videoFloatingView);
        }
        // Sends the position for which moveFloatingView places the view at the container's
        // top-left corner: x*W - width/2 = 0 and y*H - (height - width/2) = 0.
        if (BaseApp.isServicer() && isDragging) {
            float x = width * 1.0f / 2.0f / whiteBoardContainer.getWidth();
            float y = 1.0f * (height - width / 2) / whiteBoardContainer.getHeight();
            roomController.setFloatPosition(user.getId(), x, y);
        }
    }

    /**
     * tillEnd is in seconds and stored in milliseconds, e.g. 120 becomes 120,000 for the class
     * timer; the popup is reported to the room before the dialog shows.
     */
    @Override
    public void onCoursePopupSchedule(String content, long tillEnd) {
        TrackerUtil.track(this, "Mini_Classroom", "两分钟后有课弹框弹出");
        lessonEndMillis = tillEnd * 1000L;
        if (roomController != null && lesson != null) {
            roomController.sendPopup(lesson.getLessonId(), 1);
        }
        ClassRoomDialogHelper.helper.showCoursePopup(content, this, roomController, lesson);
    }

    private boolean isFaceUnityEnabled() {
        return false;
    }

    /**
     * When enabled, API 23 and later use the capture source at 640 by 480, 15 fps, I420 frames in
     * byte arrays with face tracking on and the blocked-model flag for this device; older versions
     * use the other camera source at the same size without tracking.
     */
    private void initCamera() {
        if (isFaceUnityEnabled()) {
            LiveManager.getInstance().setCallback(this);
            if (SdkVersion.isAtLeast(Build.VERSION_CODES.M)) {
                int type = BaseApp.isJuniorApp() ? 1 : 2;
                CaptureParameters parameters = new CaptureParameters();
                parameters.width = 640;
                parameters.height = 480;
                parameters.fps = 15;
                parameters.pixelFormat = MediaIO.PixelFormat.I420.intValue();
                parameters.bufferType = MediaIO.BufferType.BYTE_ARRAY.intValue();
                FURenderer.Builder builder = new FURenderer.Builder(this);
                builder.setOnFaceUnityListener(this);
                builder.setLiveInfo(LiveInfo.getDefault());
                builder.setTracking(true);
                faceRenderer = builder.build();
                AgoraCameraSource cameraSource = new AgoraCameraSource(this, parameters, faceRenderer, type,
                        DeviceConfig.instance().getBlockedModels().contains(Build.MODEL));
                cameraSource.setErrorListener(cameraErrorCallback);
                cameraSource.useFrontCamera(true);
                roomController.setVideoSource(cameraSource);
            } else {
                FURenderer.Builder builder = new FURenderer.Builder(this);
                builder.setOnFaceUnityListener(this);
                builder.setLiveInfo(LiveInfo.getDefault());
                builder.setTracking(false);
                faceRenderer = builder.build();
                FaceUnityCameraSource cameraSource = new FaceUnityCameraSource(this,
                        640, 480, faceRenderer);
                cameraSource.setErrorListener(cameraErrorCallback);
                roomController.setVideoSource(cameraSource);
            }
            // The sticker button is wired for servicer builds, and the effects panel starts hidden
            // until it is tapped.
            faceUnityControl.setOnFaceUnityControlListener(faceRenderer);
            if (BaseApp.isServicer()) {
                stickerButton.setVisibility(View.VISIBLE);
                stickerButton.setOnClickListener(view -> {
                    TrackerUtil.track(this, "Mini_Classroom", "点击特效");
                    faceUnityControl.show();
                });
                faceUnityControl.hide();
            }
        }
    }

    /**
     * Only RESULT_OK and RESULT_CANCELED are handled; super is called last for every result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            if (requestCode == REQUEST_CODE_SELECT_PHOTO) {
                CoursePhoto course = (CoursePhoto) data.getSerializableExtra("selected_course_ware_photo");
                CourseWare courseWare = (CourseWare)
                        data.getSerializableExtra("selected_course_ware");
                // A page index of 0 or more selects that page of the returned courseware; -1 (no
                // extra) falls back to the single photo.
                int pageIndex = data.getIntExtra("selected_course_ware_position", -1);
                if (pageIndex >= 0) {
                    whiteBoardManager.selectCourseWare(courseWare,
                            (CourseWarePage) courseWare.getPages().get(pageIndex),
                            pageIndex);
                } else {
                    // Material photos are shown as an image; any other photo replaces the
                    // courseware URL and the change is synced to the room.
                    if (course.isMaterial()) {
                        showPhotoCourseWare(new ImageInfo(course.getUrl()));
                    } else {
                        if (whiteBoardView != null) {
                            whiteBoardView.setCourseWare(course.getUrl(), course.getIndex());
                        }
                        whiteBoardManager.changeCourseWare(false, null, null, null,
                                CourseWarePage.from(course),
                                whiteBoardManager.getCourseWareInfo().getId(),
                                CourseWareSyncManager.SyncType.ChangeAction.kChangeUrl);
                    }
                }
            } else if (REQUEST_CODE_CHANGE_LEVEL == requestCode) {
                if (data != null) {
                    CourseLevel level = (CourseLevel) data.getSerializableExtra("selected_course_level");
                    if (changeLevelUser != null && level != null) {
                        updateCourseLevel(changeLevelUser.getId(), level);
                    }
                }
            } else if (requestCode == REQUEST_CODE_CLASS_ROOM_CHAT) {
                // Only an OK result from chat reopens the red dot for new messages.
                chatOpened = false;
            } else if (requestCode == REQUEST_CODE_ISSUE_REPORT) {
                // The report helper reads the result and can reopen the report with the message it
                // passes back.
                ClassRoomDialogHelper.helper.handleReportResult(this, data, message -> {
                    this.reportIssue(message);
                    return null;
                });
            }
        } else if (resultCode == RESULT_CANCELED) {
            // Cancelling the report screen reopens a fresh report dialog.
            if (requestCode == REQUEST_CODE_ISSUE_REPORT) {
                this.reportIssue(null);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Refreshes every tile from the controller: online state, background, video, audio, paint
     * state and color. A floating video is hidden when its user is offline and otherwise follows
     * the video-on state; the local user's camera icon follows the tile.
     */
    @Override
    public void onUserStateChanged(ClassRoomController controller) {
        for (Long userId : userViews.keySet()) {
            boolean isOnline = roomController.isOnline(userId);
            FloatingVideoView floatingVideoView = floatingVideoViews.get(userId);
            if (floatingVideoView != null && floatingVideoView.getVideoView() != null) {
                if (!isOnline) {
                    floatingVideoView.hide();
                } else {
                    floatingVideoView.setVideoOn(roomController.isVideoOn(userId));
                }
            }
            ClassRoomUserView userView = getUserView(userId);
            userView.setEntered(roomController.isEntered());
            userView.setOnLine(isOnline);
            userView.setBackground(roomController.getUserBackground(userId));
            userView.setShowVideo(roomController.isShowVideo(userId));
            if (userId == AppInstances.account().getUserId()) {
                updateCameraIcon(userView.getShowVideo());
            }
            userView.setAudioClosed(roomController.isAudioClosed(userId));
            userView.setPaintClosed(roomController.isPaintClosed(userId));
            userView.setPaintColor(roomController.getPaintColor(userId));
        }
        if (whiteBoardView != null) {
            whiteBoardView.setColorList(roomController.getColorList());
        }
    }

    /**
     * roomController is assigned only in initData, so a null here means no lesson was passed and
     * nothing else should start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (roomController == null) {
            return;
        }
        networkListener = new NetWorkListener(roomController);
        EventDispatcher.getInstance().register(networkListener);
        LoadingProgress.show(this, getString(R.string.class_room_connecting));
        // The loading progress stays up until hideProgress is called.
        roomController.enterRoom();
        if (BaseApp.isServicer()) {
            AppInstances.appState().setInClassRoom(true);
        }
        // Servicer builds start star reminders at once if the start time has passed, otherwise the
        // once-a-minute check; the lesson title fetched here is used when the change-level picker
        // opens, and a failed fetch leaves it null.
        if (BaseApp.isServicer()) {
            if (hasClassStarted()) {
                handler.postDelayed(starReminderRunnable, 4 * 60 * 1000);
            } else {
                handler.postDelayed(starCheckRunnable, 60000);
            }
            ClassRoomUserNames.fetchTitle(lesson.getLessonId(),
                    new ClassRoomUserNames.TitleCallback() {

                        @Override
                        public void onSuccess(String title) {
                            ClassRoomActivity.this.title = title;
                        }

                        @Override
                        public void onFail(String reason) {
                        }
                    });
        }
    }

    /**
     * Unregisters the network listener registered in onCreate, then runs the same teardown as the
     * enter prompt, plus whiteboard and live-callback release.
     */
    @Override
    protected void onDestroy() {
        EventDispatcher.getInstance().unregister(networkListener);
        LoadingProgress.dismiss(this);
        releaseResources();
        releaseFaceUnity();
        if (whiteBoardView != null) {
            whiteBoardView.release();
        }
        LiveManager.getInstance().setCallback(null);
        super.onDestroy();
    }

    @Override
    public void onEventMainThread(@NotNull Event event) {
        super.onEventMainThread(event);
        // A chat message shows the unread dot only while the chat screen is closed; logging out
        // closes the classroom.
        if (event.getType() == ChatEventType.kReceiveClassRoomChatMessage) {
            if (!chatOpened) {
                redPointView.setVisibility(View.VISIBLE);
            }
        } else if (AccountEvent.kLoggedOut == event.getType()) {
            finish();
        }
    }

    /**
     * Back does nothing further while the help dialog, the level dialog or the level list is
     * showing. Otherwise an open alert is closed, a servicer past 25 minutes of a started or demo
     * lesson gets the report dialog, a servicer before the start time leaves directly, and
     * everyone else gets the exit dialog.
     */
    @Override
    public void onBackPressed() {
        if (!AskForHelpDialog.dismissDialog(this)
                && !SetCourseLevelDialog.isShowing(this)
                && levelContainer.getVisibility() != View.VISIBLE) {
            long elapse = roomController.getElapsedSeconds();
            // Example: elapsed 1,600 s in a started lesson exceeds 1,500 s, so a servicer sees the
            // report dialog.
            boolean shouldShowReport = BaseApp.isServicer() && (lesson.isStarted() || lesson.isDemo()) &&
                    elapse > 25 * 60;
            if (SimpleAlertDialog.isShowing(this)) {
                super.onBackPressed();
            } else {
                if (shouldShowReport) {
                    ClassRoomDialogHelper.helper.showReportDialog(this, lesson);
                } else {
                    long elapseMillis = System.currentTimeMillis() - lesson.getStartTime();
                    if (BaseApp.isServicer()
                            && elapseMillis < 0) {
                        super.onBackPressed();
                    } else {
                        ClassRoomDialogHelper.helper.showExitDialog(this, lesson, roomController);
                    }
                }
            }
        }
    }

    /**
     * Stores the whiteboard room id for later cleanup, lets a student draw unless their paint is
     * closed, and applies the saved paint color without sending it to the room.
     */
    @Override
    public void onWhiteBoardReady(ClassRoomController controller, int state, String message) {
        WhiteBoardSettings.instance().setRoomId(roomController.getWhiteBoardRoomId());
        whiteBoardManager.setWhiteBoardState(state, message);
        if (!BaseApp.isServicer()) {
            if (whiteBoardView != null && roomController != null) {
                whiteBoardView.setCanDrawLines(!roomController.isPaintClosed(AppInstances.account().getUserId()));
            }
        }
        if (whiteBoardView != null) {
            whiteBoardView.setPaintColor(WhiteBoardSettings.instance()
                    .getPaintColor(AppInstances.account().getUserId(), BaseApp.getCate()), false);
        }
    }

    /**
     * Any Throwable during camera setup goes to the same error path, which closes the classroom.
     */
    @Override
    public void startCamera() {
        try {
            initCamera();
        } catch (Throwable error) {
            cameraErrorCallback.onError(error);
        }
    }

    /**
     * Fixes the orientation to the lesson's layout and keeps the screen on while visible; onPause
     * clears the flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (ClassRoomLayoutHelper.helper.isPortrait(lesson)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (whiteBoardView != null) {
            whiteBoardView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (whiteBoardView != null) {
            whiteBoardView.onPause();
        }
    }

    @Override
    public void onReconnect() {
        roomController.reconnect();
    }

    /**
     * The error helper gets the loading flag through a getter and setter so it can avoid handling
     * the same load twice.
     */
    @Override
    public void onLoadError(int code, String msg) {
        ClassRoomErrorHandler.helper.handle(this, code, msg, roomController, handler, hasClassStarted(),
                () -> isLoading,
                (l) -> {
                    isLoading = l;
                    return null;
                });
    }

    /**
     * The last argument is true when the lesson has no class info or its class type is not an
     * official class.
     */
    @Override
    public void selectCourseWare() {
        SelectCourseWareActivity.startForResult(
                this, lesson.getCourseWareId(), whiteBoardManager.getCourseWareInfo(),
                REQUEST_CODE_SELECT_PHOTO,
                true,
                !ClassRoomLayoutHelper.helper.isPortrait(lesson),
                lesson.getClassInfo() == null || lesson.getClassInfo().getClassType() != ClassType.kOfficialClass);
    }
}

/*
 * Runs one live classroom screen. It reads a Lesson from the launch intent, builds a ClassRoom
 * session and a WhiteBoardManager from it, and creates one ClassRoomUserView per member. It then
 * relays room callbacks (user state, draw state, stars, floating video, network, errors) into view
 * updates. The userViews and floatingViews maps, keyed by user id, are the shared state that room
 * callbacks read. Timed work runs through mainHandler and is cancelled in releaseClassResources.
 * Parent builds (BaseApp.isParentBuild) and other builds take different branches for buttons,
 * touch handling, prompts and the teacher busy status.
 */
package com.rendavel.classroom.old;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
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
import androidx.recyclerview.widget.RecyclerView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import cn.cydevex.ResourcesUtils;
import cn.cydevex.ui.widget.XCProgressHUD;
import cn.weldalor.im.base.Group;
import cn.weldalor.im.chat.data.ChatEventType;
import cn.weldalor.im.chat.utils.LocalIdCreator;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.classroom.R;
import com.rendavel.classroom.faceunity.ar.ARControlView;
import com.rendavel.classroom.faceunity.manager.ARStickerManager;
import com.rendavel.classroom.level.SelectClassCourseLevelDialog;
import com.rendavel.classroom.model.NetWorkStatus;
import com.rendavel.classroom.old.classroomtasks.ClassroomActivityBaseInterface;
import com.rendavel.classroom.old.classroomtasks.ClassroomBackgroundObserver;
import com.rendavel.classroom.old.classroomtasks.ClassroomDialogUtils;
import com.rendavel.classroom.old.classroomtasks.ClassroomErrorUtils;
import com.rendavel.classroom.old.classroomtasks.ClassroomOpenCameraCountDownTask;
import com.rendavel.classroom.old.classroomtasks.ClassroomScreenUtils;
import com.rendavel.classroom.old.classroomtasks.ClassroomStarAnimationUtils;
import com.rendavel.classroom.old.classroomtasks.ClassroomUserViewUtils;
import com.rendavel.classroom.old.classroomtasks.ClassroomViewUpdateUtils;
import com.rendavel.classroom.old.classroomtasks.StudentViewClickListener;
import com.rendavel.classroom.old.classroomtasks.StudentViewTouchListener;
import com.rendavel.classroom.old.listeners.OnPhotoAudioStatusChanged;
import com.rendavel.classroom.old.manager.ClassRoom;
import com.rendavel.classroom.old.manager.WVCoursewareManager;
import com.rendavel.classroom.old.manager.WhiteBoardManager;
import com.rendavel.classroom.old.model.ClassroomAction;
import com.rendavel.classroom.old.model.ClassroomNetworkErr;
import com.rendavel.classroom.old.model.Lesson;
import com.rendavel.classroom.old.operation.ClassroomOperation;
import com.rendavel.classroom.old.whiteboard.WhiteBoardDrawStateControlLoop;
import com.rendavel.classroom.old.widgets.ClassRoomFloatingView;
import com.rendavel.classroom.old.widgets.ClassRoomUserView;
import com.rendavel.classroom.old.widgets.ClassRoomWhiteBoardControllerView;
import cn.obvalia.talk.module.classroom.classroom.widgets.ClassroomColorButton;
import cn.obvalia.talk.module.classroom.classroom.widgets.ClassroomStarView;
import com.rendavel.classroom.resourcemanage.ClassCourseLevelDataManager;
import com.rendavel.classroom.statistics.RendaVelStatistics;
import com.rendavel.face.component.FaceRenderProvider;
import com.rendavel.face.entity.Effect;
import com.rendavel.face.interfaces.IFaceRender;
import com.rendavel.rtc.rtc.RTCEngineFactory;
import com.rendavel.video.callback.OpenCameraFailureCallback;
import com.obvalia.account.Account;
import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.InnerPhoto;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.constants.BaseEventType;
import com.obvalia.baselogic.utils.BackNavigation;
import com.obvalia.baselogic.whiteboard.model.InnerContent;
import com.obvalia.baselogic.whiteboard.model.UserColors;
import com.obvalia.course.base.CoursePurchase;
import com.obvalia.course.courseware.CourseWare;
import com.obvalia.course.courseware.SelectCourseWareActivity;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.log.Param;
import com.obvalia.log.TKLog;
import com.obvalia.talk.baseservice.course.ClassCourseLevel;
import com.obvalia.talk.baseservice.course.CourseType;
import com.obvalia.talk.baseservice.picture.Picture;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.service.ClassRoomService;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.talk.baseui.utils.BackgroundObserver;
import com.obvalia.talk.baseui.utils.ImmersionUtil;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.Event;
import com.obvalia.utils.bitmap.BitmapUtil;
import com.obvalia.utils.dialog.SDAlertDlg;
import com.obvalia.utils.storage.AppKeyValueStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;

import me.jessyan.autosize.internal.CustomAdapt;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassRoomActivity extends BaseBindingActivity<RendaVelViewModel, ViewDataBinding> implements ClassroomActivityBaseInterface, CustomAdapt {
    /**
     * Returns null for any id that addUserView never registered, so callers other than
     * updateRoomUi and bindVideoViews check the result before use.
     */
    protected ClassRoomUserView getUserView(long userId) {
        return this.userViews.get(userId);
    }

    public static final int CONTROL_SPACING_RES = R.dimen.j;

    /**
     * Milliseconds taken from the last onRoomStopAlert countdown. It stays 0 until that alert
     * arrives and is read by the open-camera countdown task through getStopAlertTimeMs.
     */
    private long stopAlertTimeMs = 0;
    /**
     * The effect most recently passed to the sticker loader; applyEffectJson compares ids against
     * it so the same effect is not loaded twice in a row.
     */
    private Effect currentEffect = null;
    private Lesson lesson;
    private ClassRoom classRoom;
    /**
     * Filled only by addUserView with the member id as key and a non-null view as value. Every key
     * therefore maps to a view when updateRoomUi and bindVideoViews iterate the key set.
     */
    private final HashMap<Long, ClassRoomUserView> userViews = new HashMap();
    /**
     * Entries are added lazily in showFloatingVideo and reused on later calls for the same user.
     * Closing a floating view in updateRoomUi or onResetFloatingVideos leaves its entry in the
     * map.
     */
    private final HashMap<Long, ClassRoomFloatingView> floatingViews = new HashMap();
    private ClassroomBackgroundObserver backgroundObserver;
    private WhiteBoardManager whiteBoardManager;
    private ViewGroup whiteBoardContainer;
    private ClassRoomWhiteBoardControllerView whiteBoardController;
    private ViewGroup userViewContainer;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView undoButton;
    private ImageView redoButton;
    private LinearLayout drawToolsLayout;
    private LinearLayout colorListLayout;
    private ImageView drawModeButton;
    private ImageView paintModeButton;
    private ClassroomColorButton colorButton;
    private ImageView backButton;
    private ImageView allMicButton;
    private ImageView promptButton;
    private ImageView selfVideoButton;
    /**
     * Level strings per student id, filled one request at a time by fetchUserLevelsSequentially
     * and shared by reference with StudentViewClickListener. Students whose request failed have no
     * entry.
     */
    private final HashMap<Long, String> userLevelMap = new HashMap<>();
    /**
     * Stays null until the remark request started in onCreate succeeds (parent builds only);
     * showChangeLevelDialog passes whatever value it holds at that moment.
     */
    private String userRemark;
    /**
     * Set through setFloatingMoving by the student touch listener. It is cleared before a floating
     * video starts in onFloatingLocationChanged, and read by showFloatingVideo to decide whether
     * to push a default location to the room.
     */
    private boolean floatingVideoMoving = false;
    /**
     * Local camera frame size, swapped for landscape in onFirstLocalVideoFrame. Both are 0 until
     * the first frame, and a product of 0 blocks showFloatingVideo and the start-floating branch
     * of onFloatingLocationChanged.
     */
    private int localVideoWidth;
    private int localVideoHeight;
    private ClassroomStarView starView;
    private boolean chatOpened = false;
    /**
     * Guards onStarPromptClick so a second tap cannot award stars again until onStarAnimationEnd
     * clears it.
     */
    private boolean starPromptBusy = false;
    /**
     * The member whose level the dialog in showChangeLevelDialog is changing. It is read back in
     * onActivityResult for request code 1002, since the dialog result carries only the chosen
     * level.
     */
    private MemberInfo levelChangeTarget = null;
    /**
     * Read and written only through getRoomReady and setRoomReady, which onRoomError hands to
     * ClassroomErrorUtils. initData resets it to false for each new room.
     */
    private boolean roomReady;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Refreshes the title every 500 ms. Removing its own callbacks before reposting keeps at most
     * one pending copy on mainHandler, even if it is also posted from elsewhere.
     */
    private final Runnable titleRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            ClassRoomActivity.this.refreshTitle();
            mainHandler.removeCallbacks(this);
            mainHandler.postDelayed(this, 500L);
        }
    };
    private ClassroomOpenCameraCountDownTask openCameraCountDown = null;
    private View.OnClickListener studentClickListener = null;
    private View.OnTouchListener studentTouchListener = null;
    private ViewGroup outerContainer;
    private RelativeLayout userContainerLayout;
    private ViewGroup starAnimationLayer;
    private ViewGroup chatButtonContainer;
    private ImageView messageBadge;
    private ViewGroup immersionContainer;
    private ImageView bottomActionIcon;
    private TextView helpButton;
    private View networkWarningView;
    private TextView networkWarningText;
    private View dialogOverlay;
    private RecyclerView studentListView;
    /**
     * Repeats every 240000 ms (4 minutes) only while the build is a parent build and the biggest
     * star count is below 5; once that fails the loop stops without reposting. Each run plays the
     * prompt animation on promptButton with a count of 3.
     */
    private final Runnable starPromptRunnable = new Runnable() {
        @Override
        public void run() {
            mainHandler.removeCallbacks(this);
            if (BaseApp.isParentBuild() && classRoom.getBiggestStarCount() < 5) {
                ClassroomStarAnimationUtils.INSTANCE.startPromptAnimation(ClassRoomActivity.this, promptButton, 3);
                mainHandler.postDelayed(this, 240000L);
            }
        }
    };
    /**
     * Polls once a minute until isClassStarted becomes true. It then hands over to
     * starPromptRunnable with a 4-minute delay, and after that it does not repost itself.
     */
    private final Runnable busyCheckRunnable = new Runnable() {
        @Override
        public void run() {
            mainHandler.removeCallbacks(this);
            if (BaseApp.isParentBuild() && !isClassStarted()) {
                mainHandler.postDelayed(this, 60000L);
            } else {
                mainHandler.postDelayed(starPromptRunnable, 240000L);
            }
        }
    };
    private ImageView effectButton;
    private ARControlView arControlView;
    private IFaceRender faceRender;
    private final Account account = AccountImpl.getImpl();
    private TextView tgHintView;
    private ImageView tgHintIcon;
    /**
     * Becomes true on the first local frame and never resets. It gates both the one-time size
     * capture in onFirstLocalVideoFrame and applyEffectJson.
     */
    private boolean cameraFirstFrameReceived = false;

    @Override
    public float getBaseSizeInDP() {
        // Delegates to getSizeInDp, so both size hooks of the screen-adapt library report the same
        // 375 dp design size.
        return this.getSizeInDp();
    }

    @Override
    public float getSizeInDp() {
        return 375.0F;
    }

    @Override
    public boolean checkIsBaseOnWidth() {
        return this.isBaseOnWidth();
    }

    @Override
    public void hideRoomLoading() {
        XCProgressHUD.dismiss(this);
    }

    @Override
    public void logMessage(String tag, String message) {
        TKLog.info(tag, message);
    }

    @Override
    public void showToast(String message) {
        RendavelToastUtils.INSTANCE.showLENGTH_LONG(message);
    }

    private ClassRoomUserView addUserView(MemberInfo memberInfo) {
        // Each member gets a fresh render view from the default RTC engine. The render view and
        // the user view both reference each other via tags, which later lets touch and float
        // handlers go from either view to the ClassRoomUserView.
        View view = RTCEngineFactory.getInstance().getDefaultEngine().createRenderView(false, false);
        ClassRoomUserView userView = ClassRoomUserView.create(this, userViewContainer, view);
        view.setTag(userView);
        this.userViewContainer.addView(userView);
        userViews.put(memberInfo.getId(), userView);
        userView.setOnVideoFloatListener(this);
        userView.setChangeLevelClick((member) -> showChangeLevelDialog(member));
        userView.setUser(memberInfo);
        // Parent builds route touches on both the render view and the card to
        // studentTouchListener, which can start a drag or fall back to a click. Other builds only
        // get the click listener. Both fields must already be set when this runs.
        if (BaseApp.isParentBuild()) {
            view.setOnTouchListener(this.studentTouchListener);
            userView.setOnTouchListener(this.studentTouchListener);
        } else {
            userView.setOnClickListener(this.studentClickListener);
        }

        return userView;
    }

    /**
     * This adapter and the ones below match the function parameters of the helper tasks and
     * listeners built in initViews. They forward to instance methods and return null where a Unit
     * result is declared.
     */
    private Unit onOpenCameraStateChanged(Long userId, Boolean open, Boolean isScheduled) {
        this.setUserVideoState(userId, open, isScheduled);
        return null;
    }

    private Unit triggerOpenCameraCountDown() {
        // The countdown only exists after initViews, so calls before that are ignored.
        if (this.openCameraCountDown != null) {
            this.openCameraCountDown.setCountDown();
        }

        return null;
    }

    private Unit onStudentVideoStateChanged(Long userId, Boolean open, Boolean isScheduled) {
        this.setUserVideoState(userId, open, isScheduled);
        return null;
    }

    private Unit setFloatingMoving(Boolean moving) {
        this.floatingVideoMoving = moving;
        return null;
    }

    private Unit onStudentClick(View v) {
        this.studentClickListener.onClick(v);
        return null;
    }

    @Override
    protected void getViews() {
        this.immersionContainer = this.findViewById(R.id.B1);
        this.backButton = this.findViewById(R.id.Y);
        this.bottomActionIcon = this.findViewById(R.id.J);
        this.helpButton = this.findViewById(R.id.W1);
        this.subtitleView = this.findViewById(R.id.h2);
        this.titleView = this.findViewById(R.id.g2);
        this.userViewContainer = this.findViewById(R.id.v2);
        this.outerContainer = this.findViewById(R.id.s);
        this.userContainerLayout = this.findViewById(R.id.Z0);
        this.selfVideoButton = this.findViewById(R.id.a0);
        this.allMicButton = this.findViewById(R.id.w0);
        this.promptButton = this.findViewById(R.id.A0);
        this.messageBadge = this.findViewById(R.id.y0);
        this.chatButtonContainer = this.findViewById(R.id.q2);
        this.starView = this.findViewById(R.id.e);
        this.starAnimationLayer = this.findViewById(R.id.l1);
        this.dialogOverlay = this.findViewById(R.id.r2);
        this.studentListView = this.findViewById(R.id.M0);
        this.effectButton = this.findViewById(R.id.r0);
        this.arControlView = this.findViewById(R.id.C);
        this.networkWarningView = this.findViewById(R.id.t2);
        this.networkWarningText = this.findViewById(R.id.c2);
        this.whiteBoardController = this.findViewById(R.id.w2);
        this.whiteBoardController.setUmengEvent("Mini_Classroom");
        this.whiteBoardContainer = this.findViewById(R.id.x2);
        ((ImageView) this.findViewById(R.id.Z)).setImageDrawable(BitmapUtil.createColorDrawable(this, R.color.F));
        this.tgHintView = this.findViewById(R.id.y1);
        this.tgHintIcon = this.findViewById(R.id.P);
        this.drawModeButton = this.findViewById(R.id.S);
        this.paintModeButton = this.findViewById(R.id.V);
        this.colorButton = this.findViewById(R.id.m);
        this.redoButton = this.findViewById(R.id.T);
        this.undoButton = this.findViewById(R.id.U);
        this.colorListLayout = this.findViewById(R.id.L0);
        this.drawToolsLayout = this.findViewById(R.id.I0);
    }

    @Override
    protected boolean initData() {
        if (lesson == null) {
            return false;
        } else {
            RendaVelStatistics.reportRoomId(lesson.getRoomId());
            this.roomReady = false;
            this.classRoom = new ClassRoom(this, this.lesson.getRoomId(), this.lesson.getTeacherId(), this.lesson.getStudentCount());
            WVCoursewareManager courseWareManager = WVCoursewareManager.obtain("classroom photo");
            courseWareManager.setRoomId(this.lesson.getRoomId());
            this.whiteBoardManager = new WhiteBoardManager(this, this.lesson, courseWareManager);
            this.whiteBoardManager.loadCourseWare(true, false, true);
            this.whiteBoardManager.setTKLogTag("classroom photo");
            // A copy is passed because fetchUserLevelsSequentially removes entries from the list
            // it receives as each request completes.
            this.fetchUserLevelsSequentially(new ArrayList(this.lesson.getStudentIds()));
            ClassroomScreenUtils.INSTANCE.calculatePortraitModeScales(this);
            ClassCourseLevelDataManager.INSTANCE.fetchLevelList(this.lesson.getCourseId());
            return true;
        }
    }

    @Override
    protected void initViews() {
        // Portrait layouts offset the top container by the full status bar height and landscape
        // ones by half of it; for a 48 px status bar that gives 48 px in portrait and 24 px in
        // landscape.
        int heightRatio = ClassroomUserViewUtils.INSTANCE.isPortraitMode(this.lesson) ? 1 : 2;
        ViewGroup.MarginLayoutParams params;
        if (this.immersionContainer != null) {
            params = (ViewGroup.MarginLayoutParams) this.immersionContainer.getLayoutParams();
            if (ImmersionUtil.INSTANCE.supportImmersion()) {
                params.topMargin = AndroidPlatformUtil.getStatusBarHeight(this) / heightRatio;
            } else {
                params.topMargin = AndroidPlatformUtil.dpToPx(0.0F, this);
            }

            this.immersionContainer.setLayoutParams(params);
        }

        // These three objects are created before any user view. addUserView reads
        // studentClickListener and studentTouchListener when it wires each view, so moving the
        // view creation above this block would attach null listeners.
        this.openCameraCountDown = new ClassroomOpenCameraCountDownTask(this,
                this.userViews,
                this.lesson,
                this.classRoom,
                this.mainHandler,
                this::getStopAlertTimeMs,
                this::onOpenCameraStateChanged);
        this.studentClickListener = new StudentViewClickListener(this,
                this.classRoom,
                this.lesson,
                this.userLevelMap,
                this::triggerOpenCameraCountDown,
                this::onStudentVideoStateChanged);
        this.studentTouchListener = new StudentViewTouchListener(this.whiteBoardContainer,
                this.lesson,
                this::setFloatingMoving,
                this::onStudentClick);
        this.whiteBoardController.setTKLogTag("classroom photo");
        this.whiteBoardController.setRoomId(this.lesson.getRoomId());
        this.whiteBoardController.setOnPhotoTagAction(this);
        this.whiteBoardController.setOnClickChangePhoto(this);
        this.whiteBoardController.setOnPhotoAudioAction(this);
        this.whiteBoardController.setOnCourseWareChangeListener(this);
        ClassroomViewUpdateUtils.INSTANCE.initBottomThings(this, this.lesson, this.bottomActionIcon);
        // Teacher control buttons on the white board appear only for parent builds in landscape
        // layouts.
        this.whiteBoardController.setShowControlButtonsForTeacher(BaseApp.isParentBuild() && !ClassroomUserViewUtils.INSTANCE.isPortraitMode(this.lesson));
        if (this.colorButton != null) {
            this.colorButton.setPaintColor(UserColors.instance().getSpecifiedColor(AccountImpl.getImpl().getUserId(), BaseApp.getAppTypeCode()));
        }

        ClassroomUserViewUtils.INSTANCE.setUserViewContainer(this, this.lesson, this.userViewContainer, this.userContainerLayout);
        // The white board size is fixed before user views are added so it is already in place when
        // they are laid out next to it.
        this.layoutSingleStudentView();
        ClassroomUserViewUtils.INSTANCE.initTeacherUserView(this, this.lesson, (member) -> this.addUserView(member));
        ClassroomUserViewUtils.INSTANCE.initStudentUserViews(this, this.lesson, (member) -> this.addUserView(member));
        // Runs after both init calls so the room receives a surface for every user view, teacher
        // included.
        this.bindVideoViews();
        this.refreshTitle();
        if (this.lesson.isSingleClass()) {
            this.helpButton.setVisibility(View.VISIBLE);
            this.classRoom.fetchProblemTypes();
        } else {
            this.helpButton.setVisibility(View.GONE);
        }

        // The effect button and AR controls are set up only when face effects are enabled and the
        // build is a parent build; otherwise the button is hidden.
        if (this.isFaceUnityEnabled() && BaseApp.isParentBuild()) {
            this.effectButton.setVisibility(View.VISIBLE);
            this.effectButton.setOnClickListener((v) -> {
                this.onEffectButtonClick(v);
            });
            this.arControlView.setup();
        } else {
            this.effectButton.setVisibility(View.GONE);
        }

        // Parent builds show the all-mic button only for multi-student lessons and the star prompt
        // button only for single classes, and never the self-video toggle. Other builds show the
        // self-video toggle for multi-student lessons and the star view for single classes.
        if (BaseApp.isParentBuild()) {
            if (this.lesson.isSingleClass()) {
                this.allMicButton.setVisibility(View.GONE);
            } else {
                this.allMicButton.setVisibility(View.VISIBLE);
            }

            this.selfVideoButton.setVisibility(View.GONE);
            if (this.isSingleClass()) {
                this.promptButton.setVisibility(View.VISIBLE);
            } else {
                this.promptButton.setVisibility(View.GONE);
            }

            this.promptButton.setOnClickListener((v) -> {
                this.onStarPromptClick(v);
            });
            this.allMicButton.setOnClickListener((v) -> {
                this.onAllMicClick(v);
            });
        } else {
            if (this.isSingleClass()) {
                this.starView.setVisibility(View.VISIBLE);
            }

            if (this.lesson.isSingleClass()) {
                this.selfVideoButton.setVisibility(View.GONE);
            } else {
                this.selfVideoButton.setVisibility(View.VISIBLE);
            }

            this.allMicButton.setVisibility(View.GONE);
            this.promptButton.setVisibility(View.GONE);
            this.selfVideoButton.setOnClickListener((v) -> {
                this.onSelfVideoClick(v);
            });
        }

        this.whiteBoardController.setWhiteBoardManager(this.whiteBoardManager);
        this.whiteBoardController.setNeedCorner(!ClassroomUserViewUtils.INSTANCE.isPortraitMode(this.lesson));
        // Starts the 500 ms title refresh loop, which runs until releaseClassResources removes it.
        this.mainHandler.postDelayed(this.titleRefreshRunnable, 500L);
        this.chatButtonContainer.setOnClickListener((v) -> {
            this.onChatButtonClick(v);
        });
    }

    @Override
    public void onRoomDrawState(ClassRoom room, int userId, String state) {
        UserColors.instance().setUserColors(this.classRoom.getUserColors());
        this.whiteBoardManager.onServiceDrawState(userId, state);
        if (!BaseApp.isParentBuild() && this.whiteBoardController != null && this.classRoom != null) {
            this.whiteBoardController.setCanDrawLines(!this.classRoom.isPenClosed(AccountImpl.getImpl().getUserId()));
        }

        if (this.whiteBoardController != null) {
            this.whiteBoardController.updatePaintColor(UserColors.instance().getSpecifiedColor(AccountImpl.getImpl().getUserId(), BaseApp.getAppTypeCode()), false);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Apart from clearing chatOpened for 1003, cancelled results are passed straight to
        // super.
        if (1003 == requestCode) {
            this.chatOpened = false;
        }
        if (RESULT_OK == resultCode) {
            InnerContent content;
            CourseWare courseWare;
            // Course ware picker result. A non-negative position selects a page of the returned
            // course ware; a position of -1 (the default) means a single photo was picked instead.
            if (1000 == requestCode) {
                InnerPhoto photo = (InnerPhoto) data.getSerializableExtra("selected_course_ware_photo");
                courseWare = (CourseWare) data.getSerializableExtra("selected_course_ware");
                int index = data.getIntExtra("selected_course_ware_position", -1);
                if (index >= 0) {
                    content = courseWare.getCourseWares().get(index);
                    this.whiteBoardManager.showContent(courseWare, content, index);
                } else if (photo.isPicture()) {
                    this.updateWhiteBoardPicture(new Picture(photo.getUrl()));
                } else {
                    if (this.whiteBoardController != null) {
                        this.whiteBoardController.showPhoto(photo.getUrl(), photo.getAudioUrl());
                    }

                    InnerContent innerContent = InnerContent.fromPhoto(photo);
                    this.whiteBoardManager.addDrawState(false, null, null, null, innerContent, this.whiteBoardManager.getCourseWare().getLessonId(),
                            WhiteBoardDrawStateControlLoop.WhiteBoardDrawStateToSend.DrawStateChangeType.kChangeUrl);
                }
            } else if (1002 == requestCode) {
                // Level picker result started by showChangeLevelDialog with code 1002. Nothing is
                // sent unless both the stored target member and the returned level are present.
                if (data != null) {
                    ClassCourseLevel level = (ClassCourseLevel) data.getSerializableExtra("selected_course_level");
                    if (this.levelChangeTarget != null && level != null) {
                        ClassroomOperation.changeClassCourseLevel(this, this.lesson.getLessonId(), this.levelChangeTarget.getId(), level.getValue(), new ClassroomOperation.OnChangeClassCourseLevel() {
                            @Override
                            public void onChangeLevelFailed(String error) {
                                RendavelToastUtils.INSTANCE.showLENGTH_LONG(error);
                            }

                            @Override
                            public void onChangeLevelSucceeded(Lesson lesson) {
                                // On success the returned lesson replaces the current one, and
                                // course ware is reloaded for it, because a level change can
                                // change the lesson's material.
                                ClassRoomActivity.this.lesson = lesson;
                                ClassRoomActivity.this.whiteBoardManager.setLesson(ClassRoomActivity.this.lesson);
                                ClassRoomActivity.this.whiteBoardManager.loadCourseWare(true, true, false);
                            }
                        });
                    }
                }
            } else if (1003 == requestCode) {
                this.chatOpened = false;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean onBackNavigationRequested() {
        if (this.dialogOverlay.getVisibility() == View.VISIBLE) {
            return true;
        }
        long elapsedSeconds = this.classRoom.getTotalElapse();
        // teachers leaving a long enough single or official class get the ordinary-teacher exit alert
        boolean alertOrdinaryTeacher = BaseApp.isParentBuild()
                && (this.lesson.isSingleClass() || this.lesson.isOfficialClass()) && elapsedSeconds > 1500L;
        if (SDAlertDlg.isShowing(this)) {
            return false;
        }
        if (alertOrdinaryTeacher) {
            ClassroomDialogUtils.INSTANCE.exitAlertToOrdinaryTeacher(this, this.lesson);
            return true;
        }
        long sinceStart = System.currentTimeMillis() - this.lesson.getStartTimeLocalMs();
        if (BaseApp.isParentBuild() && sinceStart < 0L) {
            return false;
        }
        ClassroomDialogUtils.INSTANCE.exitAlertToOfficialTeacher(this, this.lesson, this.classRoom);
        return true;
    }

    @Override
    protected int getLayoutResId() {
        // The layout is chosen here, so this is also where lesson is first read from the intent;
        // initData and initViews rely on that value.
        Lesson data = (Lesson) getIntent().getSerializableExtra("ExtraKeyLesson");
        this.lesson = data;
        return ClassroomUserViewUtils.INSTANCE.isPortraitMode(data) ? R.layout.e : R.layout.a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // classRoom is only assigned in initData, so a null here means no room was built and
        // nothing is started, observed or scheduled.
        if (this.classRoom != null) {
            this.backgroundObserver = new ClassroomBackgroundObserver(this.classRoom);
            BackgroundObserver.getInstance().addListener(this.backgroundObserver);
            XCProgressHUD.show(this, this.getString(R.string.B));
            this.classRoom.startRoom();
            // Parent builds mark the teacher as busy through the router; releaseClassResources
            // sends the matching status false.
            if (BaseApp.isParentBuild()) {
                Param locationArgs = new Param();
                locationArgs.put("method", "setBusy");
                locationArgs.put("status", true);
                RouterConstants.INSTANCE.openUrl(BaseApp.currentActivity, "/teacher_home/service/teacher/status", locationArgs);
            }

            if (BaseApp.isParentBuild()) {
                // If the class has already started, the star prompt is scheduled directly in 4
                // minutes; otherwise busyCheckRunnable polls each minute until it has.
                if (this.isClassStarted()) {
                    this.mainHandler.postDelayed(this.starPromptRunnable, 240000L);
                } else {
                    this.mainHandler.postDelayed(this.busyCheckRunnable, 60000L);
                }

                // A failed remark request is ignored, leaving userRemark null for the level
                // dialog.
                ClassroomOperation.getUserRemark(this, this.lesson.getLessonId(), new ClassroomOperation.OnGetUserRemarkListener() {
                    @Override
                    public void onUserRemarkFailed(String error) {
                    }

                    @Override
                    public void onUserRemarkLoaded(String remark) {
                        ClassRoomActivity.this.userRemark = remark;
                    }
                });
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Resources are released before the white board controller and face render are torn down,
        // so the room exits and timers stop while those views still exist.
        BackgroundObserver.getInstance().removeListener(this.backgroundObserver);
        XCProgressHUD.dismiss(this);
        this.releaseClassResources();
        this.clearFaceEffect();
        if (this.whiteBoardController != null) {
            this.whiteBoardController.release();
        }

        if (this.faceRender != null) {
            this.faceRender.setFaceLogListener(null);
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The screen may sleep again while the activity is paused.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (this.whiteBoardController != null) {
            // Pausing the white board controller here is undone by resume() in onResume.
            this.whiteBoardController.pause();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The orientation is reapplied on every resume to match the chosen layout.
        if (ClassroomUserViewUtils.INSTANCE.isPortraitMode(this.lesson)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (this.whiteBoardController != null) {
            this.whiteBoardController.resume();
        }

    }

    @Override
    public void setupSelfVideo() {
        // Example: a single class starting in 60 s gives 60000 - 30000 = 30000 > 0, so with the
        // stored default set to false the camera stays closed and the countdown opens it later. A
        // start 20 s away gives -10000, so the camera opens now.
        long currentTime = System.currentTimeMillis();
        long millisecondsUntilStart = this.lesson.getStartTimeLocalMs() - currentTime;
        // more than 30 seconds before a single class and camera not opened by default: open it later by count down
        if (BaseApp.isParentBuild() && this.lesson.isSingleClass() && millisecondsUntilStart - 30000L > 0L
                && !AppKeyValueStore.getBoolean("class_room_video_default_open", true) && this.classRoom != null) {
            this.setUserVideoState(AccountImpl.getImpl().getUserId(), false, true);
            if (this.openCameraCountDown != null) {
                this.openCameraCountDown.setCountDown();
            }
        } else {
            this.setUserVideoState(AccountImpl.getImpl().getUserId(), true, true);
        }

    }

    private void setUserVideoState(long userId, boolean open, boolean updateAudioState) {
        // The room's own video flag is set whatever userId is given; userId is only used to mute
        // or unmute audio, and only when updateAudioState is true.
        this.classRoom.setVideoOpen(open);
        if (updateAudioState) {
            this.classRoom.muteUserAudio(userId, !open);
        }

    }

    @Override
    public void onRoomStopAlert(String content, long startCountDown) {
        UMAnalyticsHelper.reportEvent(this, "Mini_Classroom", "两分钟后有课弹框弹出");
        this.stopAlertTimeMs = startCountDown * 1000L;
        if (this.classRoom != null && this.lesson != null) {
            this.classRoom.reportLessonState(this.lesson.getLessonId(), 1);
        }

        ClassroomDialogUtils.INSTANCE.showRoomStopAlertDialog(content, this, this.classRoom, this.lesson);
    }

    @Override
    public void onRoomError(int error, String reason) {
        // Room readiness is passed as getter and setter rather than a value so the error helper
        // can read and change it after this call returns.
        ClassroomErrorUtils.INSTANCE.onRoomError(this, error, reason, this.classRoom, this.mainHandler,
                this.isClassStarted(),
                this::getRoomReady,
                this::setRoomReady);
    }

    @Override
    protected void registerListeners() {
        this.helpButton.setOnClickListener((v) -> {
            this.onHelpButtonClick(v);
        });
        this.classRoom.setWhiteBoardListener(this);
        this.classRoom.setLateMinutesListener(this);
        this.classRoom.setErrorListener(this);
        this.classRoom.setTimeAlertListener(this);
        this.classRoom.setUserUpdateListener(this);
        this.classRoom.setNewStarListener(this);
        this.classRoom.setAudioListener(this);
        this.classRoom.setFloatingVideoListener(this);
        this.classRoom.setChangeTeacherListener(this);
        this.classRoom.setReserveCanceledListener(this);
        this.classRoom.setStateChangeListener(this);
        this.classRoom.setArSetListener(this);
        this.classRoom.setNetworkStatusListener(this);
        this.classRoom.setMonitorMessageListener(this);
        this.classRoom.setFirstVideoFrameListener(this);
        this.classRoom.setStartLevelListener(this);
        this.classRoom.setJoinRoomListener(this);
        this.classRoom.setPhotoAudioListener(new OnPhotoAudioStatusChanged() {
            @Override
            public void onPhotoAudioStarted() {
                if (ClassRoomActivity.this.whiteBoardController != null) {
                    ClassRoomActivity.this.whiteBoardController.showPhotoAudioPlaying();
                }

            }

            @Override
            public void onPhotoAudioStopped() {
                if (ClassRoomActivity.this.whiteBoardController != null) {
                    ClassRoomActivity.this.whiteBoardController.showPhotoAudioStopped();
                }

            }
        });
        this.backButton.setOnClickListener((view) -> this.onBackButtonClick(view));
        if (this.tgHintIcon != null) {
            this.tgHintIcon.setOnClickListener((v) -> {
                this.onTgButtonClick(v);
            });
        }

        // Undo, redo and drawing-tool buttons are wired only in portrait layouts. Here
        // drawModeButton toggles the eraser, colorButton enables drawing and toggles the panels,
        // and paintModeButton turns drawing off.
        if (ClassroomUserViewUtils.INSTANCE.isPortraitMode(lesson)) {
            this.undoButton.setOnClickListener((v) -> {
                this.onUndoButtonClick(v);
            });
            this.redoButton.setOnClickListener((v) -> {
                this.onRedoButtonClick(v);
            });
            this.drawModeButton.setOnClickListener((v) -> {
                this.onEraserClick(v);
            });
            this.colorButton.setOnClickListener((v) -> {
                this.onDrawModeClick(v);
            });
            this.paintModeButton.setOnClickListener((v) -> {
                this.onEraserModeClick(v);
            });
        }

    }

    @Override
    public void onStarsAwarded(int leftStar) {
        if (leftStar > 0) {
            SDAlertDlg.showAlert(this.getString(R.string.I, new Object[]{leftStar}), this, null).setCancelable(false).setConfirmTextColor(R.color.G).setConfirmText(this.getString(R.string.B0));
        }

    }

    @Override
    public void onVideoViewReady(View videoCard, View surfaceView, long userId) {
        ClassRoomUserView userView = this.getUserView(userId);
        if (userView != null) {
            userView.setUpVideoView(surfaceView);
            surfaceView.setTag(userView);
        }

        if (AccountImpl.getImpl().getUserId() == userId) {
            this.refreshMeVideoScaleOnUi();
        }

        if (BaseApp.isParentBuild()) {
            this.classRoom.resetFloatingVideo(userId);
        }

    }

    @Override
    public void setRedoIcon(boolean available) {
        if (this.redoButton != null) {
            if (available) {
                this.redoButton.setImageResource(R.drawable.n);
            } else {
                this.redoButton.setImageResource(R.drawable.t);
            }
        }

    }

    @Override
    public void setColorList(ArrayList list) {
        // The list is built only once: an already filled layout, a null list or an empty list
        // leaves it untouched. Later color lists from updateRoomUi are therefore ignored here.
        if (this.colorListLayout != null && this.colorListLayout.getChildCount() <= 0 && list != null && !list.isEmpty()) {
            this.colorListLayout.removeAllViews();
            for (Integer colorValue : (ArrayList<Integer>) list) {
                int color = colorValue;
                ImageView colorImage = new ImageView(this);
                colorImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                int padding = (int) ResourcesUtils.getDimension(this, R.dimen.n);
                colorImage.setPadding(padding, 0, padding, 0);
                colorImage.setScaleType(ImageView.ScaleType.CENTER);
                // OR-ing with 0xFF000000 forces full alpha, so a color passed without an alpha
                // byte still tints the swatch opaquely.
                colorImage.setImageDrawable(BitmapUtil.tintDrawable(ResourcesUtils.getDrawable(this, R.drawable.m).mutate(), 0xFF000000 | color));
                colorImage.setOnClickListener(new ColorSelector(color));
                this.colorListLayout.addView(colorImage);
            }
        }

    }

    @Override
    public void onStarAnimationEnd() {
        // Clearing the flag here re-enables the star prompt button once the animation is over.
        this.starPromptBusy = false;
        if (this.classRoom != null) {
            this.classRoom.playAudioFile("/assets/star_music.mp3", true);
        }

    }

    @Override
    public void updateRoomUi(ClassRoom room) {
        for (Long uid : this.userViews.keySet()) {
            boolean online = this.classRoom.isUserOnline(uid);
            ClassRoomFloatingView floatingView = this.floatingViews.get(uid);
            if (floatingView != null && floatingView.getVideoView() != null) {
                if (!online) {
                    floatingView.close();
                } else {
                    floatingView.setVideoOn(this.classRoom.isOpenVideo(uid));
                }
            }

            ClassRoomUserView userView = this.getUserView(uid);
            userView.setEntered(this.classRoom.isEnterSucceeded());
            userView.setOnLine(online);
            userView.setBackground(this.classRoom.isBackground(uid));
            userView.setShowVideo(this.classRoom.isUserVideoShown(uid));
            if (uid == AccountImpl.getImpl().getUserId()) {
                this.setSelfVideoIcon(userView.getShowVideo());
            }

            userView.setAudioClosed(this.classRoom.isAudioClosed(uid));
            userView.setPaintClosed(this.classRoom.isPenClosed(uid));
            userView.setPaintColor(this.classRoom.getPaintColor(uid));
        }

        if (this.whiteBoardController != null) {
            this.whiteBoardController.setColorList(this.classRoom.getPaintColors());
        }

    }

    @Override
    public void onEventMainThread(@NotNull Event event) {
        super.onEventMainThread(event);
        if (event.getType() == ChatEventType.kReceiveClassRoomChatMessage) {
            if (!this.chatOpened) {
                this.messageBadge.setVisibility(View.VISIBLE);
            }
        } else if (BaseEventType.DESTROY_ALL_ACTIVITIES == event.getType()) {
            this.finish();
        }

    }

    @Override
    public void onFirstLocalVideoFrame(int width, int height) {
        // Only the first frame is used. Landscape layouts swap the reported size, so a 640x480
        // frame stores width 480 and height 640, while portrait stores 640 and 480.
        if (!this.cameraFirstFrameReceived) {
            this.cameraFirstFrameReceived = true;
            if (ClassroomUserViewUtils.INSTANCE.isPortraitMode(this.lesson)) {
                this.localVideoWidth = width;
                this.localVideoHeight = height;
            } else {
                this.localVideoWidth = height;
                this.localVideoHeight = width;
            }

            if (this.classRoom != null) {
                this.classRoom.refreshUserPositions();
            }

            this.refreshMeVideoScaleOnUi();
        }

    }

    @Override
    public boolean supportFloatingFeedbackView() {
        return false;
    }

    @Override
    public boolean isBaseOnWidth() {
        // Portrait adapts on width.
        return this.getBaseContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public void updateTgHint(String tgHint) {
        if (this.tgHintView != null) {
            // The new text stays hidden until the icon is tapped. The icon only shows when there
            // is text.
            this.tgHintView.setVisibility(View.INVISIBLE);
            this.tgHintView.setText(tgHint);
            if (!TextUtils.isEmpty(tgHint)) {
                this.tgHintIcon.setVisibility(View.VISIBLE);
                this.tgHintIcon.setImageResource(R.drawable.y);
            } else {
                this.tgHintIcon.setVisibility(View.INVISIBLE);
            }

        }
    }

    private void updateMeVideoScale() {
        // Height and width are passed in that order to setMeVideoScale; no scaling happens until
        // the local user's card exists.
        ClassRoomUserView meView = this.userViews.get(AccountImpl.getImpl().getUserId());
        if (meView != null) {
            ClassroomUserViewUtils.INSTANCE.setMeVideoScale(this, meView, this.lesson, this.localVideoHeight, this.localVideoWidth);
        }

    }

    private boolean isFaceUnityEnabled() {
        return false;
    }

    private void setSelfVideoIcon(boolean enabled) {
        this.selfVideoButton.setImageResource(enabled ? R.drawable.i : R.drawable.j);
    }

    private void applyStickerEffect(Effect effect) {
        this.faceRender.onReceivedEffect(effect);
    }

    private Boolean getRoomReady() {
        return this.roomReady;
    }

    private Unit setRoomReady(Boolean roomReady) {
        this.roomReady = roomReady;
        return null;
    }

    private Unit onChangeLevelResult(Long userId, ClassCourseLevel classCourseLevel) {
        this.showLevelDialog(userId, classCourseLevel);
        return null;
    }

    @Override
    public void showLevelDialog(long userId, ClassCourseLevel classCourseLevel) {
        if (ClassroomUserViewUtils.INSTANCE.isPortraitMode(this.lesson)) {
            ClassRoomUserView view = this.userViews.get(userId);
            if (view == null) {
                return;
            }

            ClassroomDialogUtils.INSTANCE.showSetLevelDialog(this, view, this.dialogOverlay, this.studentListView, ClassCourseLevelDataManager.INSTANCE.getLeveList(this.lesson.getCourseId()), classCourseLevel, (uid, level) -> {
                onChangeLevelResult(uid, level);
                return null;
            });
        }

    }

    private void openNextClassroom(long nextClassLessonId) {
        // Without a course the course type cannot be read, so no next classroom is opened.
        if (this.lesson.getCourse() == null) {
            return;
        }

        Param classRoomArgs = new Param();
        classRoomArgs.put("lessonId", nextClassLessonId);
        classRoomArgs.put("courseType", this.lesson.getCourse().getCourseType().getValue());
        classRoomArgs.put("finishParentActivity", true);
        RouterConstants.INSTANCE.openUrl(this, "/classroom/service/classroom/builder", classRoomArgs);
    }

    @Override
    public void onNextClassroom(long nextClassLessonId) {
        // The current room is released first, then the next classroom opens after 500 ms on
        // mainHandler.
        this.releaseClassResources();
        this.mainHandler.postDelayed(() -> {
            this.openNextClassroom(nextClassLessonId);
        }, 500L);
    }

    @Override
    public void onRoomClosed(String error) {
        RendavelToastUtils.INSTANCE.showLENGTH_LONG(error);
        this.finish();
    }

    @Override
    public void setDrawModeButtonVisible(boolean show) {
        if (this.drawModeButton != null) {
            if (show) {
                this.drawModeButton.setVisibility(View.VISIBLE);
            } else {
                this.drawModeButton.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void setAllMicIcon(boolean isAllClosed) {
        if (isAllClosed) {
            this.allMicButton.setImageDrawable(ResourcesUtils.getDrawable(this, R.drawable.E));
        } else {
            this.allMicButton.setImageDrawable(ResourcesUtils.getDrawable(this, R.drawable.D));
        }

    }

    @Override
    public void setDrawModeIcon(boolean isDrawingEnabled) {
        if (this.drawModeButton != null) {
            if (isDrawingEnabled) {
                this.drawModeButton.setImageResource(R.drawable.r);
            } else {
                this.drawModeButton.setImageResource(R.drawable.s);
            }

        }
    }

    public void showNetworkStatus(NetWorkStatus networkStatus) {
        // good hides the banner; bad and lost show it with their own text and, when a room exists,
        // record a network client event. Any other status leaves the banner unchanged.
        if (networkStatus == NetWorkStatus.good) {
            this.networkWarningView.setVisibility(View.GONE);
        } else {
            String display;
            if (networkStatus == NetWorkStatus.bad) {
                this.networkWarningView.setVisibility(View.VISIBLE);
                this.networkWarningText.setText(R.string.u);
                display = "声网：网络不稳定";
                if (this.classRoom != null) {
                    // The event time is currentTimeMillis divided by 100, so it counts tenths of a
                    // second, for example 1700000000123 ms gives 17000000001.
                    ClassroomAction action = new ClassroomAction(AccountImpl.getImpl().getUserId(), LocalIdCreator.getInstance().generateId(), ClassroomAction.ClassroomOperationType.NetworkEvent, System.currentTimeMillis() / 100L, (new ClassroomNetworkErr(ClassroomNetworkErr.NetworkErrType.AgoraErr, display, "")).toJson());
                    this.classRoom.addClientEvent(action);
                }
            } else if (networkStatus == NetWorkStatus.lost) {
                this.networkWarningView.setVisibility(View.VISIBLE);
                this.networkWarningText.setText(R.string.J);
                display = "声网：网络连接失败";
                if (this.classRoom != null) {
                    ClassroomAction action = new ClassroomAction(AccountImpl.getImpl().getUserId(), LocalIdCreator.getInstance().generateId(), ClassroomAction.ClassroomOperationType.NetworkEvent, System.currentTimeMillis() / 100L, (new ClassroomNetworkErr(ClassroomNetworkErr.NetworkErrType.AgoraErr, display, "")).toJson());
                    this.classRoom.addClientEvent(action);
                }
            }
        }

    }

    @Override
    public void onNetworkStatusChanged(NetWorkStatus networkStatus) {
        if (this.lesson.getTeacherId() == this.account.getUserId()) {
            ClassRoomUserView teacherView = this.getUserView(this.lesson.getTeacherId());
            if (teacherView != null) {
                teacherView.setNetworkStatus(networkStatus);
            }

        } else {
            this.showNetworkStatus(networkStatus);
        }
    }

    @Override
    public void onChangePhoto(InnerPhoto photo) {
        this.classRoom.onAudioButtonClick(photo);
    }

    @Override
    public void applyEffectJson(String effectJson) {
        // Effects apply only after the first camera frame, with face effects enabled, a render
        // present, a non-empty string and a standard release. A JSONException is printed and the
        // effect dropped.
        if (this.cameraFirstFrameReceived && this.isFaceUnityEnabled() && this.faceRender != null && !TextUtils.isEmpty(effectJson) && BaseApp.isStandardRelease()) {
            try {
                Effect newEffect = Effect.fromJson(new JSONObject(effectJson));
                // Comparing ids skips reloading the effect already applied; a new id is stored
                // before its sticker finishes loading, and the render receives it in the load
                // callback.
                if (this.currentEffect == null || !this.currentEffect.getId().equals(newEffect.getId())) {
                    this.currentEffect = newEffect;
                    ARStickerManager.getInstance().loadSticker(newEffect, () -> {
                        this.applyStickerEffect(newEffect);
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The ratios mark the centre of a square of the video width at the bottom of the floating
     * view. With a board 1000 px wide, a 200 px wide video and floatRatioX 0.1, newX is 100 - 100
     * = 0. The view animates over 200 ms.
     */
    private void moveFloatingView(View targetView, float floatRatioX, float floatRatioY) {
        if (targetView != null) {
            ClassroomScreenUtils screenUtils = ClassroomScreenUtils.INSTANCE;
            int videoWidth = screenUtils.getFloatingVideoViewWidth(this.whiteBoardController.getCurrentFloatingVideoRatio());
            int videoHeight = screenUtils.getFloatingVideoViewHeight(this, this.whiteBoardController.getCurrentFloatingVideoRatio());
            float totalX = this.whiteBoardContainer.getWidth() * floatRatioX;
            int newX = (int) (totalX - (float) (videoWidth / 2));
            int newY = (int) ((float) this.whiteBoardContainer.getHeight() * floatRatioY - (float) (videoHeight - videoWidth / 2));
            targetView.animate().setDuration(200L).x((float) newX).y((float) newY).start();
        }

    }

    @Override
    public void onFloatingLocationChanged(long userId, float floatRatioX, float floatRatioY) {
        ClassRoomUserView videoView = this.getUserView(userId);
        ClassRoomFloatingView targetFloatView = this.floatingViews.get(userId);
        if (targetFloatView != null && targetFloatView.getVideoView() != null) {
            if (floatRatioX * floatRatioY == 0.0F) {
                targetFloatView.close();
            } else {
                this.moveFloatingView(targetFloatView, floatRatioX, floatRatioY);
            }
        } else if (videoView != null && videoView.getVideoView() != null && floatRatioX * floatRatioY != 0.0F && this.localVideoWidth * this.localVideoHeight != 0) {
            // Cleared before startFloating so showFloatingVideo, if reached from here, does not
            // send a default top-left location back to the room.
            this.floatingVideoMoving = false;
            videoView.startFloating();
            this.moveFloatingView((View) this.floatingViews.get(userId), floatRatioX, floatRatioY);
        }

    }

    @Override
    public void showFloatingVideo(View userContainerView, MemberInfo user, double floatRatioX, double floatRatioY) {
        // Nothing happens until the first local frame has set a non-zero size.
        if (this.localVideoWidth * this.localVideoHeight != 0) {
            ClassRoomFloatingView floatView = this.floatingViews.get(user.getId());
            ClassroomScreenUtils screenUtils = ClassroomScreenUtils.INSTANCE;
            int videoWidth = screenUtils.getFloatingVideoViewWidth(this.whiteBoardController.getCurrentFloatingVideoRatio());
            int videoHeight = screenUtils.getFloatingVideoViewHeight(this, this.whiteBoardController.getCurrentFloatingVideoRatio());
            if (floatView == null) {
                floatView = new ClassRoomFloatingView(this);
                floatView.setOnCloseFloatingVideo(this);
                floatView.setOnFloatingVideoMove(this);
                floatView.setShowCloseButton(BaseApp.isParentBuild());
                this.floatingViews.put(user.getId(), floatView);
                // Inserting at the network banner's index places the floating view before the
                // banner in drawing order, so the banner stays drawn on top.
                this.whiteBoardContainer.addView(floatView, this.whiteBoardContainer.indexOfChild(this.networkWarningView));
                if (BaseApp.isParentBuild()) {
                    floatView.setOnTouchListener(this.studentTouchListener);
                }
            }

            Bitmap myIcon = BitmapUtil.drawableToBitmap(this.getResources().getDrawable(R.drawable.q0));
            floatView.setPlaceholder(videoWidth / 2, myIcon);
            // For the local user the video is scaled to fill the square. With a 480x640 local size
            // and a 200 px width, the first branch gives 640*200/480 = 266 (integer division) and
            // 200. Other users keep 0 and 0.
            int videoWidthDivHeight = 0;
            int videoHeightDivHeight = 0;
            if (AccountImpl.getImpl().getUserId() == user.getId()) {
                if (this.localVideoHeight > this.localVideoWidth) {
                    videoWidthDivHeight = this.localVideoHeight * videoWidth / this.localVideoWidth;
                    videoHeightDivHeight = videoWidth;
                } else {
                    videoHeightDivHeight = this.localVideoWidth * videoWidth / this.localVideoHeight;
                    videoWidthDivHeight = videoWidth;
                }
            }

            floatView.setLayoutParams(new FrameLayout.LayoutParams(videoWidth, videoHeight));
            floatView.attachVideoView(userContainerView, user, videoWidthDivHeight, videoHeightDivHeight);
            if (userContainerView != null) {
                userContainerView.setTag(floatView);
            }

            // When a parent build is dragging, the room receives the ratios that place the view at
            // the top-left corner: half the video width across and (height - width/2) down,
            // divided by the board size.
            if (BaseApp.isParentBuild() && this.floatingVideoMoving) {
                float width = videoWidth;
                float ratioX = 1.0F * width / 2.0F / this.whiteBoardContainer.getWidth();
                float ratioY = (videoHeight - width / 2.0F) / this.whiteBoardContainer.getHeight();
                this.classRoom.setFloatingLocation(user.getId(), ratioX, ratioY);
            }

        }
    }

    @Override
    public void onFloatingMoved(long userId, Point newPosition) {
        float ratioX = (float) newPosition.x * 1.0F / (float) this.whiteBoardContainer.getWidth();
        float ratioY = (float) (newPosition.y + ClassroomScreenUtils.INSTANCE.getFloatingViewCloseButtonExtraHeight(this)) * 1.0F / (float) this.whiteBoardContainer.getHeight();
        // A drop at the left or top edge would give a ratio near 0, and a product of 0 would close
        // the video in onFloatingLocationChanged. Raising each low ratio to 0.002 keeps the
        // product above 0.
        if (ratioX < 0.002F) {
            ratioX = 0.002F;
        }
        if (ratioY < 0.002F) {
            ratioY = 0.002F;
        }

        this.classRoom.setFloatingLocation(userId, ratioX, ratioY);
    }

    @Override
    public void onResetFloatingVideos() {
        // Only parent builds close every floating view and switch the board back to drawing with
        // the panels hidden.
        if (BaseApp.isParentBuild()) {
            for (ClassRoomFloatingView floatingView : this.floatingViews.values()) {
                floatingView.close();
            }
            this.setDrawMode(true, false);
        }
    }

    @Override
    public void onPaintColorSelected(int color, boolean syncToRoom) {
        if (this.classRoom != null && syncToRoom) {
            this.classRoom.setUserColor2(color);
        }
        if (this.colorListLayout != null) {
            this.colorListLayout.setVisibility(View.GONE);
            this.drawToolsLayout.setVisibility(View.GONE);
        }
        if (this.colorButton != null) {
            this.colorButton.setPaintColor(color);
        }
    }

    public void reportLeaveClassroom() {
        ((ClassRoomService) ARouter.getInstance().build("/classroom/service/classroom").navigation())
                .leaveClassroom(this.lesson.getLessonId(), this.lesson.getRoomId(), this.lesson.getTeacherId(),
                        this.classRoom.getBiggestStarCount(), this.lesson.getStartTime(),
                        new CoursePurchase(this.lesson.getCourseId(), this.lesson.courseType()));
        // Seconds since the local start time. The star count is returned only in a standard
        // release, after at least 25 minutes, with at least one star.
        long classSeconds = (System.currentTimeMillis() - this.lesson.getStartTimeLocalMs()) / 1000L;
        int starCount = this.classRoom.getStartCount();
        if (BaseApp.isStandardRelease() && classSeconds >= 1500L && starCount > 0) {
            Intent intent = new Intent();
            intent.putExtra("starCount", starCount);
            this.setResult(RESULT_OK, intent);
        }
    }

    private void releaseClassResources() {
        // Runs from both onNextClassroom and onDestroy. It clears the teacher busy status, stops
        // the title, prompt and busy timers and the camera countdown, exits the room, clears the
        // shared UserColors and flushes statistics.
        if (BaseApp.isParentBuild()) {
            Param params = new Param();
            params.put("method", "setBusy");
            params.put("status", false);
            RouterConstants.INSTANCE.openUrl(BaseApp.currentActivity, "/teacher_home/service/teacher/status", params);
        }

        this.mainHandler.removeCallbacks(this.titleRefreshRunnable);
        if (this.openCameraCountDown != null) {
            this.openCameraCountDown.close();
        }

        this.mainHandler.removeCallbacks(this.starPromptRunnable);
        this.mainHandler.removeCallbacks(this.busyCheckRunnable);
        if (this.classRoom != null) {
            this.classRoom.exitRoom(null);
        }

        UserColors.instance().setUserColors(null);
        RendaVelStatistics.flushStatistics();
    }

    @Override
    public void onStarReceived(long userId, int starCount, boolean confettiEnabled) {
        ClassRoomUserView targetUserView = this.getUserView(userId);
        int x = this.outerContainer.getLeft() + this.userContainerLayout.getLeft() + this.userViewContainer.getLeft();
        int tabHeight = ClassroomUserViewUtils.INSTANCE.isPortraitMode(this.lesson) ? this.outerContainer.getTop() : ClassroomScreenUtils.INSTANCE.getMaterialContentTop(this, this.lesson.getStudentCount() > 1);
        int y = tabHeight + this.userViewContainer.getTop();
        Point starStartAt = targetUserView.getStarStartPoint(x, y);
        ClassroomStarAnimationUtils.INSTANCE.onGetNewStar(this, targetUserView, this.starView, this.starAnimationLayer, this.getMRootView(), starStartAt, starCount, confettiEnabled);
    }

    private boolean isSingleClass() {
        return this.lesson.isSingleClass();
    }

    private void bindVideoViews() {
        // Each card's video view is cast to SurfaceView, so user views must carry a SurfaceView
        // for the room to bind video.
        Set<Long> uidSet = this.userViews.keySet();
        Map map = new HashMap();
        for (Long uid : uidSet) {
            map.put(uid, (SurfaceView) this.getUserView(uid).getVideoView());
        }

        this.classRoom.setUserViews(map);
    }

    private void showHelpDialogWithScreenShot(String userDetail) {
        // The help request includes the current course ware section id and the sheet id of the
        // content shown on the white board.
        ClassroomDialogUtils.INSTANCE.showAskForHelperDialogWithScreenShot(this, this.getString(R.string.Q0), this.getString(R.string.M0), this.getString(R.string.P0), this.classRoom, this.lesson, userDetail, this.whiteBoardManager.getCourseWare().getSectionId(), this.whiteBoardController.getCurrentContent().getSheetId());
    }

    private void onHelpButtonClick(View v) {
        // Parent builds get the screenshot help dialog with no user detail; others get the plain
        // help dialog.
        UMAnalyticsHelper.reportEvent(this, "Mini_Classroom", "帮助弹框弹出");
        if (BaseApp.isParentBuild()) {
            this.showHelpDialogWithScreenShot(null);
        } else {
            ClassroomDialogUtils.INSTANCE.showAskForHelperDialog(this, this.getString(R.string.g), this.getString(R.string.f), this.getString(R.string.h), this.classRoom, this.lesson);
        }

    }

    private void onBackButtonClick(View v) {
        BackNavigation.dispatch(this);
    }

    private void showTgHint(String umengEventKey) {
        if (this.tgHintView != null) {
            UMAnalyticsHelper.reportEvent(this, "Mini_Classroom", umengEventKey);
            this.tgHintView.setVisibility(View.VISIBLE);
            this.tgHintIcon.setImageResource(R.drawable.x);
        }

    }

    private void hideTgHint(String umengEventKey) {
        if (this.tgHintView != null) {
            UMAnalyticsHelper.reportEvent(this, "Mini_Classroom", umengEventKey);
            this.tgHintView.setVisibility(View.INVISIBLE);
            this.tgHintIcon.setImageResource(R.drawable.y);
        }

    }

    private void onTgButtonClick(View v) {
        // Toggles on the hint's current visibility, reporting the same analytics key in both
        // directions.
        if (this.tgHintView.getVisibility() == View.VISIBLE) {
            this.hideTgHint("TG 按钮点击");
        } else {
            this.showTgHint("TG 按钮点击");
        }

    }

    public void setDrawMode(boolean isDrawingEnabled, boolean shouldShowPanels) {
        // Does nothing unless both colorButton and paintModeButton exist. Both panels are hidden
        // first and reopened only when drawing is on and shouldShowPanels is true.
        if (this.colorButton != null && this.paintModeButton != null) {
            this.whiteBoardController.setCanDrawLines(isDrawingEnabled);
            this.colorListLayout.setVisibility(View.GONE);
            this.drawToolsLayout.setVisibility(View.GONE);
            if (isDrawingEnabled) {
                this.paintModeButton.setImageResource(R.drawable.v);
                this.colorButton.setBackgroundResource(R.drawable.p);
                this.colorButton.setSelected(true);
                if (shouldShowPanels) {
                    this.colorListLayout.setVisibility(View.VISIBLE);
                    this.drawToolsLayout.setVisibility(View.VISIBLE);
                }
            } else {
                this.paintModeButton.setImageResource(R.drawable.u);
                this.colorButton.setBackgroundResource(R.drawable.q);
                this.colorButton.setSelected(false);
            }

        }
    }

    private void onUndoButtonClick(View view) {
        this.whiteBoardController.undo();
    }

    private void onRedoButtonClick(View view) {
        this.whiteBoardController.redo();
    }

    private void onEraserClick(View view) {
        this.whiteBoardController.toggleEraser();
    }

    private void onDrawModeClick(View view) {
        // Enables drawing and opens the panels only when the color list is not already visible, so
        // a second tap closes them.
        this.setDrawMode(true, this.colorListLayout.getVisibility() != View.VISIBLE);
    }

    private void onEraserModeClick(View view) {
        // Turns drawing off with the panels closed.
        UMAnalyticsHelper.reportEvent(this, "Mini_Classroom", "放大按钮点击");
        this.setDrawMode(false, false);
    }

    @Override
    public void stopAllAudio() {
        this.classRoom.stopAudio();
    }

    private void updateWhiteBoardPicture(Picture picture) {
        if (picture != null) {
            ClassroomViewUpdateUtils.INSTANCE.updateWhiteBoardImage(this, picture, this.whiteBoardController, this.whiteBoardManager);
        }

    }

    @Override
    public void showMonitorMessage(String message) {
        ClassroomDialogUtils.INSTANCE.showMonitorMessage(this, message);
    }

    @Override
    public void onSelectCourseWare() {
        SelectCourseWareActivity.startWithOptions(this, this.lesson.getCourseWares(), this.whiteBoardManager.getCourseWare(), 1000, true, !ClassroomUserViewUtils.INSTANCE.isPortraitMode(this.lesson), this.lesson.getCourse() == null || this.lesson.getCourse().getCourseType() != CourseType.kOfficialClass);
    }

    @Override
    public void onEffectSelected(Effect effect) {
        this.classRoom.setSticker(effect.toJson().toString());
    }

    private void onEffectButtonClick(View v) {
        UMAnalyticsHelper.reportEvent(this, "Mini_Classroom", "点击特效");
        this.arControlView.toggle();
    }

    private void onOpenCameraError(Throwable e) {
        // Shows a toast, logs the error message (or a fixed text when e is null) and closes the
        // screen.
        RendavelToastUtils.INSTANCE.showLENGTH_LONG(this.getResources().getString(R.string.J0));
        String msg = e == null ? "open camera error" : e.getLocalizedMessage();
        TKLog.error("classroom", msg);
        this.finish();
    }

    private void postOpenCameraError(Throwable e) {
        // The failure may be reported off the main thread, so the handling is posted to the UI
        // thread.
        this.runOnUiThread(() -> {
            this.onOpenCameraError(e);
        });
    }

    private final OpenCameraFailureCallback openCameraFailureCallback = (e) -> {
        this.postOpenCameraError(e);
    };

    @Override
    public void onJoinRoom() {
        // Any Throwable while setting up the face render is treated as a camera failure and closes
        // the screen.
        try {
            this.initFaceRender();
        } catch (Throwable e) {
            this.openCameraFailureCallback.onOpenCameraFailure(e);
        }

    }

    @Override
    public boolean supportDataBinding() {
        return false;
    }

    private void initFaceRender() {
        // The render is created only on API 23 or later when the router provides a provider. The
        // room's RTC engine receives whatever faceRender holds afterwards, which may still be
        // null.
        if (this.isFaceUnityEnabled()) {
            FaceRenderProvider faceRenderProvider = (FaceRenderProvider) ARouter.getInstance().build("/faceunity/render/provider").navigation();
            if (AndroidPlatformUtil.isApiLevelAtLeast(23) && faceRenderProvider != null) {
                this.faceRender = faceRenderProvider.getFaceRender(this, true, true, true, 270, 0.0F, 0.0F);
                this.faceRender.setOnSelectEffect(this);
                this.arControlView.setOnFaceUnityControlListener(this.faceRender);
                if (this.faceRender != null) {
                    this.faceRender.setFaceLogListener(this);
                }
            }

            this.classRoom.getRtcEngine().setFaceRender(this.faceRender);
        }

    }

    private void clearFaceEffect() {
        if (this.isFaceUnityEnabled() && this.faceRender != null) {
            this.faceRender.clearEffect();
        }

    }

    private void fetchUserLevelsSequentially(List<Long> userIdList) {
        // Requests run one at a time on the head of the list. Success stores the level and failure
        // skips the user; both remove the head and recurse, and an empty or null list ends the
        // chain. The list passed in is mutated.
        if (userIdList != null && userIdList.size() != 0) {
            ClassroomOperation.getUserLevel(this, userIdList.get(0), new ClassroomOperation.OnGetUserLevelListener() {
                @Override
                public void onUserLevelFailed(String error) {
                    userIdList.remove(0);
                    ClassRoomActivity.this.fetchUserLevelsSequentially(userIdList);
                }

                @Override
                public void onUserLevelLoaded(String level) {
                    ClassRoomActivity.this.userLevelMap.put(userIdList.get(0), level);
                    userIdList.remove(0);
                    ClassRoomActivity.this.fetchUserLevelsSequentially(userIdList);
                }
            });
        }

    }

    private void layoutSingleStudentView() {
        // Only lessons with at most one student get a fixed, centred white board size.
        if (this.lesson.getStudentCount() <= 1) {
            if (ClassroomUserViewUtils.INSTANCE.isPortraitMode(this.lesson)) {
                int width = ClassroomScreenUtils.INSTANCE.getPortraitModeWhiteBoardWidth();
                int height = ClassroomScreenUtils.INSTANCE.getPortraitModeWhiteBoardHeight();
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
                lp.gravity = Gravity.CENTER;
                this.whiteBoardContainer.setLayoutParams(lp);
            } else {
                int materialContentHeight = ClassroomScreenUtils.INSTANCE.getMaterialContentHeight(this, this.lesson.getStudentCount() > 1);
                int userViewsMargin = (int) ResourcesUtils.getDimension(this, R.dimen.f);
                int whiteBoardWidth = ClassroomScreenUtils.INSTANCE.getMaterialContentWidth(this, this.lesson.getStudentCount() > 1) - ClassroomUserViewUtils.INSTANCE.getTeacherUserViewWidth(this, this.lesson, this.lesson.getStudentCount()) - userViewsMargin;
                // keep the white board no wider than 4:3
                if (whiteBoardWidth * 3 > materialContentHeight * 4) {
                    // Example: a 1200 px wide board with 600 px of height gives 3600 > 2400, so
                    // the width becomes 600 * 4 / 3 = 800.
                    whiteBoardWidth = materialContentHeight * 4 / 3;
                }

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(whiteBoardWidth, materialContentHeight);
                lp.gravity = Gravity.CENTER;
                this.whiteBoardContainer.setLayoutParams(lp);
            }
        }

    }

    private boolean isClassStarted() {
        // True only strictly after the local start time; a null lesson counts as not started.
        if (this.lesson == null) {
            return false;
        } else {
            long millisecondsUntilStart = System.currentTimeMillis() - this.lesson.getStartTimeLocalMs();
            return millisecondsUntilStart > 0L;
        }
    }

    private void showChangeLevelDialog(MemberInfo member) {
        // The target member is stored even when no current level is found. In that case no dialog
        // opens, and a later 1002 result would still use this member.
        ClassCourseLevel level = ClassCourseLevelDataManager.INSTANCE.getLevel(this.lesson.getCourseId(), this.lesson.getLevel());
        this.levelChangeTarget = member;
        if (level != null) {
            (new SelectClassCourseLevelDialog(member, this.userRemark, ClassCourseLevelDataManager.INSTANCE.getLeveList(this.lesson.getCourseId()), level, this, 1002, null, null)).show();
        }

    }

    private void onAllMicClick(View view) {
        // The analytics key reflects the state before toggling, so an all-closed room reports the
        // open-all event.
        if (this.classRoom.isAllClosed()) {
            UMAnalyticsHelper.reportEvent(this, "Mini_Classroom", "全部开麦按钮点击");
        } else {
            UMAnalyticsHelper.reportEvent(this, "Mini_Classroom", "全部关麦按钮点击");
        }

        this.classRoom.toggleAllAudio();
    }

    private Long getStopAlertTimeMs() {
        return this.stopAlertTimeMs;
    }

    private void onSelfVideoClick(View v) {
        // The toggle inverts the local card's shown-video flag. Audio is left as is, so the user
        // id argument has no effect here.
        if (this.getUserView(AccountImpl.getImpl().getUserId()) != null) {
            this.setUserVideoState(0L, !this.getUserView(AccountImpl.getImpl().getUserId()).getShowVideo(), false);
        }

    }

    private void onChatButtonClick(View view) {
        // chatOpened stays true until the chat screen returns with request code 1003, which
        // suppresses the badge for incoming messages meanwhile.
        this.chatOpened = true;
        UMAnalyticsHelper.reportEvent(this, "Mini_Classroom", "点击消息按钮");
        ARouter.getInstance().build("/message/activity/classroom/chat").withSerializable("group", new Group(this.lesson.getDialogId())).withString("chat_title", this.lesson.getTitle()).withBoolean("portrait", ClassroomUserViewUtils.INSTANCE.isPortraitMode(this.lesson)).navigation(this, 1003);
        this.messageBadge.setVisibility(View.GONE);
    }

    private void onStarPromptClick(View view) {
        // A tap awards a star to everyone once, then restarts the 4-minute prompt timer so the
        // next prompt counts from this tap.
        if (!this.starPromptBusy) {
            this.starPromptBusy = true;
            this.classRoom.addStarToAll();
            this.mainHandler.removeCallbacks(this.starPromptRunnable);
            this.mainHandler.postDelayed(this.starPromptRunnable, 240000L);
        }
    }

    private void refreshMeVideoScaleOnUi() {
        // Local video callbacks may come off the main thread, so scaling is posted to the UI
        // thread.
        this.runOnUiThread(this::updateMeVideoScale);
    }

    void refreshTitle() {
        // Called at start and by the 500 ms loop, so the title and subtitle follow the room's
        // state while the class runs.
        ClassroomViewUpdateUtils.INSTANCE.updateTitle(this, this.lesson, this.classRoom, this.titleView, this.subtitleView);
    }

    /**
     * One listener per swatch built in setColorList, holding that swatch's color so a tap selects
     * it on the white board controller.
     */
    private class ColorSelector implements View.OnClickListener {
        private final int color;

        ColorSelector(int color) {
            this.color = color;
        }

        @Override
        public void onClick(View v) {
            ClassRoomActivity.this.whiteBoardController.selectColor(this.color);
        }
    }
}

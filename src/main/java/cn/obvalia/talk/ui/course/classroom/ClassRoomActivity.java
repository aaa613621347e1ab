/*
 * Runs the live classroom screen for a lesson: a static launcher loads the lesson over the
 * network, then starts the activity with the lesson in the intent. The activity builds a
 * ClassRoomEngine, a courseware manager for the whiteboard, a grid of per-user video tiles and
 * floating video windows. The engine reports room state, video positions, star counts, reminders,
 * network status and errors through the listener interfaces implemented here, and the activity
 * turns each report into view changes. Taps and touches on tiles go the other way as engine calls.
 * A main-thread Handler drives repeating tasks for the title clock, the camera and next-class
 * countdowns and the teacher's star reminder, and releaseResources removes all of them.
 */
package cn.obvalia.talk.ui.course.classroom;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cydevex.EventMessage;
import cn.cydevex.data.account.AccountManager;
import cn.cydevex.data.account.User;
import cn.cydevex.media.photo.CoursewarePhoto;
import cn.cydevex.util.LocaleUtil;
import cn.cydevex.util.ToastUtil;
import cn.cydevex.util.image.ResourceUtil;
import cn.cydevex.ui.widget.DialogUtil;
import cn.cydevex.ui.widget.SDAlertDlg;
import cn.cydevex.ui.widget.XCEditSheet;
import cn.weldalor.im.chat.EventId;
import cn.weldalor.im.chat.SessionManager;
import cn.weldalor.im.target.ChatTarget;
import cn.weldalor.im.upload.ImageFile;
import cn.weldalor.im.upload.ImageUploader;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.model.AppConfig;
import cn.obvalia.talk.model.AppContext;
import cn.obvalia.talk.model.video.factory.ViewFactory;
import cn.obvalia.talk.model.lesson.ClassLevel;
import cn.obvalia.talk.model.lesson.ClassType;
import cn.obvalia.talk.model.lesson.classroom.ClassRoomEngine;
import cn.obvalia.talk.model.lesson.classroom.CourseWare;
import cn.obvalia.talk.model.lesson.classroom.CourseWareItem;
import cn.obvalia.talk.model.lesson.classroom.CoursewareUpdate;
import cn.obvalia.talk.model.lesson.classroom.CoursewareManager;
import cn.obvalia.talk.model.lesson.classroom.ErrorInfo;
import cn.obvalia.talk.model.lesson.classroom.ExitRoomEvent;
import cn.obvalia.talk.model.lesson.classroom.Lesson;
import cn.obvalia.talk.model.lesson.classroom.RoomEventLog;
import cn.obvalia.talk.model.lesson.classroom.RoomEventType;
import cn.obvalia.talk.model.settings.AppSettings;
import cn.obvalia.talk.model.whiteboard.ClassRoomNotifier;
import cn.obvalia.talk.model.whiteboard.CoursewareStore;
import cn.obvalia.talk.ui.course.detail.multiple.ordinary.SelectCourseWareActivity;
import cn.obvalia.talk.ui.dialog.ChangeLevelDialog;
import cn.obvalia.talk.ui.dialog.TogetherInfoDialog;
import cn.obvalia.talk.ui.utils.helper.CourseTaskHelper;
import cn.obvalia.talk.ui.utils.helper.UserNameLoader;
import cn.obvalia.talk.ui.utils.AnimationUtil;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.utils.picture.PictureBrowser;
import cn.obvalia.talk.ui.utils.picture.ShowBigPictureActivity;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.widget.BadgeStarView;
import cn.obvalia.talk.ui.widget.whiteboard.ClassRoomWhiteBoardControllerView;

import com.kiwi.tracker.bean.conf.StickerConfig;

import io.agora.model.StickerConfigManager;
import io.agora.openvcall.tracker.AGTrackerWrapper;
import io.agora.propeller.preprocessing.VideoPreProcessing;
import io.agora.ui.widget.AGControlView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class ClassRoomActivity extends BaseActivity implements
    ClassRoomEngine.LateArrivalListener, ClassRoomEngine.PageChangeListener, ClassRoomEngine.RemoteCursorListener,
    ClassRoomEngine.VideoViewListener, ClassRoomEngine.VideoPositionListener, ClassRoomEngine.UserPanelListener,
    ClassRoomEngine.MicStateListener, ClassRoomEngine.ClassReminderListener,
    ClassRoomEngine.StarListener, ClassRoomEngine.OnlineStatusListener, ClassRoomEngine.NetworkStatusListener,
    ClassRoomEngine.StickerListener, ClassRoomEngine.CameraStateListener, ClassRoomEngine.ErrorListener,
    ClassRoomUserView.VideoFloatListener, FloatingVideoView.CloseFloatingVideoListener, FloatingVideoView.FloatingVideoMoveListener,
    ClassRoomWhiteBoardControllerView.ChangePhotoListener, ClassRoomWhiteBoardControllerView.PhotoAudioListener {
  /**
   * Shared settings holder. Its in-classroom flag is set by a teacher in onCreate, cleared in
   * releaseResources, and checked by launch to refuse a second room.
   */
  private static AppSettings appSettings = AppContext.getAppSettings();
  private VideoPreProcessing videoPreProcessor;
  private BadgeStarView starBadge;
  /**
   * Makes the missing-audio-permission toast in onEngineError (case 3) show at most once for each
   * engine built in initData.
   */
  private boolean audioPermissionPrompted;
  private Lesson lesson;
  private ClassRoomEngine classRoomEngine;
  private CoursewareManager whiteBoardManager;
  private CoursewareStore coursewareStore;
  private ViewGroup whiteBoardContainer;
  private ClassRoomWhiteBoardControllerView whiteBoardView;
  private ImageView backButton;
  private ViewGroup previewContainer;
  private View previewView;
  private TextView titleText;
  private TextView timeText;
  private ViewGroup userViewsContainer;
  private ViewGroup contentContainer;
  private ImageView cameraHandle;
  private ImageView muteButton;
  private ImageView starButton;
  private ImageView redPoint;
  private ViewGroup chatContainer;
  private ViewGroup starContainer;
  private ImageView stickerButton;
  private AccountManager accountManager = AppContext.getAccountManager();
  /**
   * Tile per user id, filled only by addUserView. syncSurfaces and onRoomStateChanged walk its
   * keys, so only users with a tile get video surfaces and state updates.
   */
  private Map<Long, ClassRoomUserView> userViews = new HashMap<>();
  /**
   * Floating video window per user id, created on first float in onVideoFloat and reused for later
   * floats of the same user.
   */
  private Map<Long, FloatingVideoView> floatingVideos = new HashMap<>();
  /**
   * Nicknames gathered one by one by loadNicknames. A missing or empty entry leaves the
   * parenthesised part out of the teacher's action-sheet title.
   */
  private HashMap<Long, String> userNicknames = new HashMap<>();
  private AGControlView cameraControlView;
  private View networkStatusView;
  private TextView networkStatusText;
  /**
   * True after a local long press pulled a tile out. While set, onVideoFloat sends the new
   * position to others and moveFloatingVideo ignores remote positions on the teacher side.
   * onRemoteVideoPosition clears it before floating a tile on remote request.
   */
  private boolean longPressed = false;
  /**
   * True while the classroom chat screen is open (request 1003), so incoming chat events do not
   * raise the red dot.
   */
  private boolean chatOpened = false;
  /**
   * Blocks repeated send-to-all taps until the engine reports the star as sent through onStarSent.
   */
  private boolean starSent = false;
  /**
   * User whose level the change-level dialog was opened for. onActivityResult reads it when
   * request 1002 returns.
   */
  private User pendingLevelUser = null;
  /**
   * Runs every timer task below on the main thread, so they may touch views directly.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  // 刷新时间
  private Runnable refreshTimeTask = new Runnable() {
    @Override
    public void run() {
      refreshTimeText();
      refreshCountdown();
      // Removing before posting keeps at most one pending copy, so the 500 ms loop does not double
      // up if the task is also posted elsewhere.
      handler.removeCallbacks(refreshTimeTask);
      handler.postDelayed(refreshTimeTask, 500);
    }
  };
  /**
   * Teacher-only wait for class start: before start it checks again each minute. Once the start
   * time has passed, it hands off to starReminderTask with a five-minute delay.
   */
  private Runnable idleCheckTask = new Runnable() {
    @Override
    public void run() {
      handler.removeCallbacks(this);
      // A student also falls through here and schedules starReminderTask, which then does nothing
      // because its own teacher check fails.
      if (AppConfig.isTeacher() && !isClassStarted()) {
        handler.postDelayed(this, 1000 * 60);
        return;
      }
      handler.postDelayed(starReminderTask, 1000 * 60 * 5);
    }
  };
  /**
   * Every five minutes, a teacher with fewer than five online users sees the star button play its
   * reminder animation three times. When the count reaches five, or for a student, the chain stops
   * because nothing reposts it.
   */
  private Runnable starReminderTask = new Runnable() {
    @Override
    public void run() {
      handler.removeCallbacks(this);
      if (AppConfig.isTeacher() && classRoomEngine.getOnlineUserCount() < 5) {
        AnimationUtil.playRemindAnimation(ClassRoomActivity.this, starButton, 3);
        handler.postDelayed(this, 1000 * 60 * 5);
      }
    }
  };
  /**
   * Absolute wall-clock time in milliseconds of the next-class reminder, set in onClassReminder.
   * Zero means no reminder has arrived, so the teacher countdown stays off.
   */
  private long classReminderTime = 0;
  /**
   * Set once countdownTask has turned the camera on; cleared while the camera countdown shows.
   */
  private boolean cameraAutoOpened = false;
  // 摄像头倒计时和下节课提醒倒计时
  private Runnable countdownTask = new Runnable() {
    @Override
    public void run() {
      // The whole task is skipped when the current user has no tile or no lesson is loaded. It
      // then neither reposts itself nor touches the camera.
      ClassRoomUserView userView = getUserView(AppContext.getAccountManager().getUserId());
      if (userView != null && lesson != null) {
        // Remaining milliseconds until the lesson starts. It is negative once the start time has
        // passed, which sends control to the else branch.
        long now = System.currentTimeMillis(), remaining = lesson.getStartTime() - now;
        if (remaining > 0 && !classRoomEngine.isCameraOn(AppContext.getAccountManager().getUserId())) {
          // 上课前摄像头未开启时，显示摄像头倒计时
          long minute = remaining / 60000;
          // Minutes and seconds are printed unpadded: 125,000 ms remaining gives minute 2 and
          // second 5, so the text reads "2:5".
          long second = (remaining / 1000) % 60;
          String countdown = String.format("%s:%s", minute, second);
          userView.showCountDown(String.format(
              ClassRoomActivity.this.getResources().getString(AppResources.StringRes.class_room_camera_countdown),
              countdown), AppResources.ColorRes.white, AppResources.ColorRes.black_40);
          cameraAutoOpened = false;
          handler.removeCallbacks(countdownTask);
          // Ticks once a second while the camera countdown is shown. It stops as soon as the
          // camera is on or the start time passes.
          handler.postDelayed(countdownTask, 1000);
        } else {
          // 老师收到下节课提醒后，最后3分钟显示倒计时
          if (lesson.getTeacherId() == accountManager.getUserId()) {
            if (classReminderTime > 0) {
              // Seconds left until the reminder time. For example, a reminder 150 s away gives sec
              // 150, which is within 180, so the text shows "2:30".
              long sec = (classReminderTime - now) / 1000;
              if (sec <= 3 * 60) {
                String text;
                if (sec > 0) {
                  long minute = sec / 60;
                  long second = sec % 60;
                  text = getResources().getString(AppResources.StringRes.class_room_count_down,
                      String.format("%s:%s", minute, second));
                } else {
                  // When the reminder time has passed, sec is zero or negative. The finished text
                  // stays up and the task keeps reposting every second.
                  text = getResources().getString(AppResources.StringRes.class_room_count_down_finished);
                }
                userView.showCountDown(text, AppResources.ColorRes.main_yellow, AppResources.ColorRes.background_e5);
                handler.removeCallbacks(countdownTask);
                handler.postDelayed(countdownTask, 1000);
                return;
              }
            }
          }
          handler.removeCallbacks(countdownTask);
          userView.hideCountDown();
          // Reached whenever neither countdown applies. refreshTimeTask calls refreshCountdown
          // every 500 ms, so this runs again on each tick; the camera is turned on only once until
          // the camera countdown shows again.
          if (!cameraAutoOpened) {
            cameraAutoOpened = true;
            classRoomEngine.setCameraOn(true);
          }
        }
      }
    }
  };
  /**
   * Teachers get an action sheet whose item ids map to the branches in onEditItemSelected.
   * Students tapping someone else get that user's shared-class info. Teacher tiles reach this
   * through the touch listener's short-tap path, and student tiles reach it as a normal click.
   */
  private View.OnClickListener userClickListener = new View.OnClickListener() {
    public void onClick(final View v) {
      final ClassRoomUserView view = (ClassRoomUserView) v;
      final User user = view.getUser();
      final long userId = user.getId();
      if (AppConfig.isTeacher()) {
        final ArrayList<XCEditSheet.Item> items = new ArrayList<>();
        // An offline student's tile offers only the "remind to join" item, id 9.
        if (!view.isTeacher() && !classRoomEngine.isOnline(userId)) {
          items.add(new XCEditSheet.Item(9, ClassRoomActivity.this.getString(AppResources.StringRes.class_room_not_on_line)));
        } else if (view.isTeacher()) {
          // In a single class the teacher's own tile offers a camera on or off item only before
          // the start time. After the start it gets no items, so no sheet appears.
          if (lesson.isSingleClass()) {
            long now = System.currentTimeMillis();
            if (now < lesson.getStartTime() && classRoomEngine.isCameraOn(userId)) {
              items.add(new XCEditSheet.Item(7, getString(AppResources.StringRes.call_activity_prompt_webcam_off)));
            } else if (now < lesson.getStartTime() && !classRoomEngine.isCameraOn(userId)) {
              items.add(new XCEditSheet.Item(6, getString(AppResources.StringRes.call_activity_prompt_webcam_on)));
            }
          } else {
            if (classRoomEngine.isCameraOn(userId)) {
              items.add(new XCEditSheet.Item(7, getString(AppResources.StringRes.call_activity_prompt_webcam_off)));
            } else {
              items.add(new XCEditSheet.Item(6, getString(AppResources.StringRes.call_activity_prompt_webcam_on)));
            }
            // Group teacher tile: camera toggle, camera switch and an audio item chosen by the
            // user's current audio state.
            items.add(new XCEditSheet.Item(8, getString(AppResources.StringRes.call_activity_prompt_switch_camera)));
            if (classRoomEngine.isAudioClosed(userId)) {
              items.add(new XCEditSheet.Item(2, ClassRoomActivity.this.getString(AppResources.StringRes.class_room_open_audio)));
            } else {
              items.add(new XCEditSheet.Item(3, ClassRoomActivity.this.getString(AppResources.StringRes.class_room_close_audio)));
            }
          }
        } else {
          // Student tile seen by the teacher: a star item when the class type allows stars, plus a
          // pen item chosen by the current paint state.
          if (canSendStar()) {
            items.add(new XCEditSheet.Item(1, ClassRoomActivity.this.getString(AppResources.StringRes.class_room_send_star)));
          }
          if (classRoomEngine.isPaintClosed(userId)) {
            items.add(new XCEditSheet.Item(5, ClassRoomActivity.this.getString(AppResources.StringRes.class_room_open_pen)));
          } else {
            items.add(new XCEditSheet.Item(4, ClassRoomActivity.this.getString(AppResources.StringRes.class_room_close_pen)));
          }
        }
        if (!items.isEmpty()) {
          // The teacher's own tile gets an empty title. A student tile shows the name plus the
          // loaded nickname in parentheses, for example "Amy(Bee)".
          String title = view.isTeacher() ? "" : user.getName() + (TextUtils.isEmpty(userNicknames.get(userId)) ? "" : "(" + userNicknames.get(userId) + ")");
          XCEditSheet.show(ClassRoomActivity.this, title, items, new XCEditSheet.OnEditItemSelectedListener() {
            @Override
            public void onEditItemSelected(int selectId) {
              // Ids 2 and 3 open and close audio, 1 sends a star, 4 and 5 close and open the pen,
              // 6 and 7 turn the camera on and off, 8 switches camera and 9 sends a reminder.
              if (selectId == 3) {
                classRoomEngine.setAudioClosed(userId, true);
              } else if (selectId == 2) {
                classRoomEngine.setAudioClosed(userId, false);
              } else if (selectId == 1) {
                classRoomEngine.sendStar(userId);
              } else if (selectId == 4) {
                classRoomEngine.setPaintClosed(userId, true);
              } else if (selectId == 5) {
                classRoomEngine.setPaintClosed(userId, false);
              } else if (selectId == 6) {
                EventTracker.track(ClassRoomActivity.this, "Mini_Classroom", "摄像头开关点击");
                classRoomEngine.setCameraOn(true);
                // Re-running the countdown at once updates the camera countdown overlay without
                // waiting for the next timer tick.
                refreshCountdown();
              } else if (selectId == 7) {
                EventTracker.track(ClassRoomActivity.this, "Mini_Classroom", "摄像头开关点击");
                classRoomEngine.setCameraOn(false);
                refreshCountdown();
              } else if (selectId == 8) {
                classRoomEngine.switchCamera();
              } else if (selectId == 9) {
                EventTracker.track(ClassRoomActivity.this, "Mini_Classroom", "点击提醒上课");
                // Sends the reminder text to the user's own chat session. The success toast
                // appears only when sendText returns true.
                if (AppContext.getMessageCenter().getSession(AppContext.getMessageCenter().getChatInfo(user))
                    .sendText(ClassRoomActivity.this.getString(AppResources.StringRes.class_room_class_prompt_text, user.getDisplayName()), 1)) {
                  ToastUtil.showError(AppResources.StringRes.class_room_class_prompt_success);
                }
              }
            }
          });
        }
      } else {
        // Tapping one's own tile does nothing for a student.
        if (userId != AppContext.getAccountManager().getUserId()) {
          if (view.isTeacher()) {
            EventTracker.track(ClassRoomActivity.this, "Mini_Classroom", "老师头像点击");
          } else {
            EventTracker.track(ClassRoomActivity.this, "Mini_Classroom", "学生头像点击");
          }
          classRoomEngine.requestTogetherInfo(lesson.getId(), userId, new CourseTaskHelper.TogetherInfoCallback() {
            @Override
            public void onLoaded(int togetherCount, boolean isClassStudent, long uid) {
              // The callback is ignored unless the id it carries matches the tapped user, so a
              // late reply for another user does not open a dialog.
              if (userId == uid) {
                TogetherInfoDialog.showDialog(ClassRoomActivity.this, user, togetherCount, isClassStudent);
              }
            }

            @Override
            public void onFailed(String error) {
            }
          });
        }
      }
    }
  };
  /**
   * Shared by teacher tiles, their video surfaces and teacher-side floating windows. A short press
   * acts as a click, a press held over 500 ms floats the tile, and floating windows are dragged.
   */
  private View.OnTouchListener touchListener = new View.OnTouchListener() {
    float downX, downY;
    long downTime;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      // Video surfaces are tagged with the view that owns them in addUserView, onRemoteVideoReady
      // and onVideoFloat. This lets events on the surface be handled as events on that tile or
      // window.
      if (v instanceof SurfaceView) {
        v = (View) v.getTag();
      }
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
          downX = event.getRawX();
          downY = event.getRawY();
          downTime = System.currentTimeMillis();
          break;
        }
        case MotionEvent.ACTION_UP: {
          if (v instanceof ClassRoomUserView) {
            ClassRoomUserView view = (ClassRoomUserView) v;
            // Release within 500 ms of the down event counts as a tap. A longer press floats the
            // video, unless the move branch already did.
            if (System.currentTimeMillis() - downTime < 500) {
              userClickListener.onClick(v);
            } else {
              longPressed = true;
              view.floatVideoView();
            }
          } else if (v instanceof FloatingVideoView) {
            FloatingVideoView view = (FloatingVideoView) v;
            view.finishDrag();
          }
          break;
        }
        case MotionEvent.ACTION_MOVE: {
          float dx, dy;
          if (v instanceof FloatingVideoView) {
            dx = event.getRawX() - downX;
            dy = event.getRawY() - downY;
            // Movement under 10 px in both axes is ignored as jitter. Larger moves are clamped so
            // the window's edges stay inside the root view; for example, a window whose right edge
            // is 20 px from the root edge moves at most 20 px right.
            if (Math.abs(dx) > 10 || Math.abs(dy) > 10) {
              if (v.getRight() + dx > getMRootView().getMeasuredWidth()) {
                dx = getMRootView().getWidth() - v.getRight();
              } else if (v.getLeft() + dx < 0) {
                dx = 0 - v.getLeft();
              }
              if (v.getBottom() + dy > getMRootView().getMeasuredHeight()) {
                dy = getMRootView().getHeight() - ((float) v.getBottom());
              } else if (v.getTop() + dy < 0) {
                dy = 0 - v.getTop();
              }
              // Moving the window means shifting its margins, so its layout params must be
              // margin-based.
              ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
              if (lp != null) {
                lp.leftMargin = (int) (dx + lp.leftMargin);
                lp.topMargin = (int) (dy + lp.topMargin);
                v.setLayoutParams(lp);
                // The anchor is reset after each applied move, so the next delta is measured from
                // the current finger position rather than from the first touch.
                downX = event.getRawX();
                downY = event.getRawY();
              }
            }
          } else if (v instanceof ClassRoomUserView) {
            ClassRoomUserView view = (ClassRoomUserView) v;
            // A finger held on a tile for over 500 ms floats it during the move itself, without
            // waiting for release.
            if (System.currentTimeMillis() - downTime > 500) {
              longPressed = true;
              view.floatVideoView();
            }
          }
          break;
        }
      }
      // Returning true consumes every event, so the views' own click handling never runs and taps
      // are dispatched by hand above.
      return true;
    }
  };

  /**
   * Returns null for users without a tile. Callers check for that.
   */
  protected ClassRoomUserView getUserView(long userId) {
    return userViews.get(userId);
  }

  /**
   * Restarts the countdown task at once, dropping any pending copy, so only one chain runs.
   */
  public void refreshCountdown() {
    handler.removeCallbacks(countdownTask);
    handler.post(countdownTask);
  }

  /**
   * Stars are offered only in single and group classes. The same rule decides the star button, the
   * star container and the star menu item.
   */
  private boolean canSendStar() {
    return lesson.isSingleClass() || lesson.isGroupClass();
  }

  /**
   * Official lessons load as official classes, and all other lessons load as ordinary classes.
   */
  public static void startClassRoom(Activity act, boolean official, long lessonId) {
    if (official) {
      launch(act, new ClassRoomParams(lessonId, ClassType.kOfficialClass));
    } else {
      startOrdinaryClass(act, lessonId);
    }
  }

  public static void startOrdinaryClass(Activity act, long lessonId) {
    launch(act, new ClassRoomParams(lessonId, ClassType.kOrdinaryClass));
  }

  /**
   * A teacher already in a room gets a busy toast and nothing loads. From a BaseActivity the
   * lesson loads only when checkPermission returns true, and other activities load it directly.
   */
  public static void launch(final Activity act, final ClassRoomParams params) {
    if (AppConfig.isTeacher() && appSettings.isInClassRoom()) {
      ToastUtil.show(AppResources.StringRes.class_room_busy_tip);
      return;
    }
    if (act instanceof BaseActivity) {
      if (((BaseActivity) act).checkPermission(new BaseActivity.PermissionCallback() {
      })) {
        loadLessonAndStart(act, params);
      }
    } else {
      loadLessonAndStart(act, params);
    }
  }

  /**
   * Shows a loading dialog and fetches the lesson. The endpoint and id parameter name depend on
   * class type: official and single classes send "lessonid", while all others use the class
   * endpoint with "classid".
   */
  private static void loadLessonAndStart(final Activity act, final ClassRoomParams params) {
    DialogUtil.showLoading(act);
    String url, idName;
    if (params.getClassType() == ClassType.kOfficialClass) {
      url = "/ugc/curriculum/section/lesson/detail";
      idName = "lessonid";
    } else if (params.getClassType() == ClassType.kSingleClass) {
      url = "/ugc/curriculum/classroom/lesson/detail";
      idName = "lessonid";
    } else {
      url = "/ugc/curriculum/class/lesson/detail";
      idName = "classid";
    }
    CourseTaskHelper.loadLesson(
        params.getId(), url, idName, new CourseTaskHelper.LessonLoadCallback() {
          @Override
          public void onLessonLoaded(Lesson lesson) {
            DialogUtil.hideLoading(act);
            // The activity class comes from the application config. The lesson travels as the
            // "ExtraKeyLesson" serializable extra, which getLayoutResId reads back.
            Intent intent = new Intent(act, AppConfig.getApplication().getClassRoomActivityClass());
            intent.putExtra("ExtraKeyLesson", lesson);
            act.startActivity(intent);
            // With finishOnLaunch set, the calling activity closes on success and on failure
            // alike. switchToClass relies on this to replace the current room.
            if (params.isFinishOnLaunch()) {
              act.finish();
            }
          }

          @Override
          public void onLessonFailed(String error) {
            DialogUtil.hideLoading(act);
            if (params.isFinishOnLaunch()) {
              act.finish();
            }
            ToastUtil.show(error);
          }
        });
  }

  /**
   * classRoomEngine is created only in initData, so this block is skipped when no lesson came with
   * the intent. Otherwise it connects behind a loading dialog that dismissConnecting hides. A
   * teacher also marks the in-room flag and starts the star reminder now if the class has begun,
   * or else starts the idle check.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (classRoomEngine != null) {
      DialogUtil.showLoading(this, getString(AppResources.StringRes.class_room_connecting));
      classRoomEngine.connect();

      if (AppConfig.isTeacher()) {
        appSettings.setInClassRoom(true);
      }

      if (AppConfig.isTeacher()) {
        if (isClassStarted()) {
          handler.postDelayed(starReminderTask, 1000 * 60 * 5);
        } else {
          handler.postDelayed(idleCheckTask, 1000 * 60);
        }
      }
    }
  }

  /**
   * The loading dialog is hidden first in case the activity closes while connecting. After that,
   * timers and listeners are released and the whiteboard is reset.
   */
  @Override
  protected void onDestroy() {
    DialogUtil.hideLoading(ClassRoomActivity.this);

    releaseResources();
    whiteBoardView.resetWhiteBoard();
    super.onDestroy();
  }

  /**
   * Clears the teacher's in-room flag, cancels all four timer tasks and detaches the exit listener
   * and shared room state. switchToClass calls it before onDestroy calls it again, so each step
   * must be harmless to repeat.
   */
  private void releaseResources() {
    if (AppConfig.isTeacher()) {
      appSettings.setInClassRoom(false);
    }
    handler.removeCallbacks(refreshTimeTask);
    handler.removeCallbacks(countdownTask);
    handler.removeCallbacks(starReminderTask);
    handler.removeCallbacks(idleCheckTask);
    if (classRoomEngine != null) {
      // Removing the exit listener here means an exit reported after release does not fire the
      // back-press exit event.
      classRoomEngine.setExitListener(null);
    }
    // Clears the room state that onCoursewareUpdated publishes to the notifier.
    ClassRoomNotifier.getInstance().setRoomState(null);
  }

  @Override
  public void dismissConnecting() {
    DialogUtil.hideLoading(this);
  }

  /**
   * The lesson is read from the intent here, before the layout is chosen, so later setup steps can
   * use it.
   */
  @Override
  protected int getLayoutResId() {
    lesson = (Lesson) getIntent().getSerializableExtra("ExtraKeyLesson");
    return isPortraitMode() ? AppResources.Layout.activity_class_course_room_portrait
        : AppResources.Layout.activity_class_course_room;
  }

  /**
   * Returns false when the intent carried no lesson. In that case the engine and courseware
   * manager are never created.
   */
  @Override
  protected boolean initData() {
    boolean valid = false;
    if (lesson != null) {
      audioPermissionPrompted = false;
      // The engine is built from the lesson's room id, teacher id and user count. These same
      // values drive layout sizing later.
      classRoomEngine = new ClassRoomEngine(lesson.getRoomId(), lesson.getTeacherId(), lesson.getUserCount());
      coursewareStore = CoursewareStore.getInstance();
      whiteBoardManager = new CoursewareManager(this, lesson, coursewareStore);
      whiteBoardManager.configure(true, false, true);
      // A copy is passed because loadNicknames removes entries as it goes, which must not shrink
      // the lesson's own user list.
      loadNicknames(new ArrayList<>(lesson.getUserIds()));
      valid = true;
    }
    return valid;
  }

  /**
   * Returns false unconditionally, so every landscape branch in this class is the one that runs.
   */
  private boolean isPortraitMode() {
    return false;
  }

  /**
   * The sticker button is looked up only for app type 2. For other types it stays null, which is
   * why initViews checks it before use.
   */
  @Override
  protected void getViews() {
    backButton = (ImageView) findViewById(AppResources.Id.imvBack);
    previewView = (View) findViewById(AppResources.Id.preView);
    previewContainer = (ViewGroup) findViewById(AppResources.Id.vgPreView);
    titleText = (TextView) findViewById(AppResources.Id.tvTitle);
    timeText = (TextView) findViewById(AppResources.Id.tvTime);
    userViewsContainer = (FrameLayout) findViewById(AppResources.Id.vgUserViews);
    contentContainer = (ViewGroup) findViewById(AppResources.Id.content);
    cameraHandle = (ImageView) findViewById(AppResources.Id.imvCameraHandle);
    muteButton = (ImageView) findViewById(AppResources.Id.ivMute);
    starButton = (ImageView) findViewById(AppResources.Id.ivStar);
    redPoint = (ImageView) findViewById(AppResources.Id.ivRedPoint);
    chatContainer = (ViewGroup) findViewById(AppResources.Id.vgChat);
    starBadge = (BadgeStarView) findViewById(AppResources.Id.baStars);
    starContainer = (ViewGroup) findViewById(AppResources.Id.starContent);
    if (AppConfig.getAppType() == 2) {
      stickerButton = (ImageView) findViewById(AppResources.Id.imvSticker);
    }
    cameraControlView = (AGControlView) findViewById(AppResources.Id.camera_control_view);
    networkStatusView = (View) findViewById(AppResources.Id.vgNetworkStatus);
    networkStatusText = (TextView)findViewById(AppResources.Id.tvNetworkStatus);
    whiteBoardView = (ClassRoomWhiteBoardControllerView) findViewById(AppResources.Id.vgWhiteBoard);
    whiteBoardContainer = (ViewGroup) findViewById(AppResources.Id.vgWhiteBoardContainer);
    ImageView backGround = (ImageView) findViewById(AppResources.Id.imvBackGround);
    // The background image is filled with the classroom background colour resource.
    backGround.setImageDrawable(ResourceUtil.getDrawable(this, AppResources.ColorRes.class_room_bg));

  }

  /**
   * Sizes the tile column from the user count, then lays out whiteboard, teacher tile and student
   * tiles. After that it gives the video surfaces to the engine, starts the countdown and clock,
   * and shows teacher or student controls.
   */
  @SuppressWarnings("ConstantConditions")
  @Override
  protected void initViews() {
    // 初始化视频区域
    if (isPortraitMode()) {
      RelativeLayout.LayoutParams ulp
          = (RelativeLayout.LayoutParams) userViewsContainer.getLayoutParams();
      ulp.height = getPortraitHeight();
      userViewsContainer.setLayoutParams(ulp);
    } else {
      RelativeLayout.LayoutParams ulp
          = (RelativeLayout.LayoutParams) userViewsContainer.getLayoutParams();
      // The tile column is as wide as the teacher tile, so the student grid below it fits the same
      // width.
      ulp.width = calcUserViewWidth(lesson.getUserCount());
      userViewsContainer.setLayoutParams(ulp);
    }

    // The order matters: tiles must exist in userViews before syncSurfaces collects their video
    // views. The teacher tile is added before the students so it sits at the top of the column.
    layoutWhiteBoard();
    setupTeacherView();
    layoutUserViews();
    syncSurfaces();
    refreshCountdown();
    refreshTimeText();

    if (AppConfig.isTeacher()) {
      if (stickerButton != null) {
        stickerButton.setVisibility(View.VISIBLE);
      }
      // 老师显示奖励图标和全部开关麦克风按钮
      if (lesson.isSingleClass()) {
        muteButton.setVisibility(View.GONE);
      } else {
        muteButton.setVisibility(View.VISIBLE);
      }
      cameraHandle.setVisibility(View.GONE);
      if (canSendStar()) {
        starButton.setVisibility(View.VISIBLE);
      } else {
        starButton.setVisibility(View.GONE);
      }
      starButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Ignores taps while a previous send-to-all is still pending. onStarSent clears the
          // flag.
          if (starSent) {
            return;
          }
          starSent = true;
          classRoomEngine.sendStarToAll();
          // Sending stars restarts the five-minute reminder, so the reminder counts from the last
          // send.
          handler.removeCallbacks(starReminderTask);
          handler.postDelayed(starReminderTask, 1000 * 60 * 5);
        }
      });

      muteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The tracking label reflects the state before the toggle: when all mics are on, the tap
          // is logged as the open-all button.
          if (classRoomEngine.isAllMicOn()) {
            EventTracker.track(ClassRoomActivity.this, "Mini_Classroom", "全部开麦按钮点击");
          } else {
            EventTracker.track(ClassRoomActivity.this, "Mini_Classroom", "全部关麦按钮点击");
          }
          classRoomEngine.toggleAllMic();
        }
      });

    } else {
      // 学生显示摄像头开关按钮
      if (stickerButton != null) {
        stickerButton.setVisibility(View.GONE);
      }
      if (canSendStar()) {
        starContainer.setVisibility(View.VISIBLE);
      }

      if (lesson.isSingleClass()) {
        cameraHandle.setVisibility(View.GONE);
      } else {
        cameraHandle.setVisibility(View.VISIBLE);
      }
      muteButton.setVisibility(View.GONE);
      starButton.setVisibility(View.GONE);
      // The student camera button flips whatever the own tile currently shows. Nothing happens if
      // the current user has no tile.
      cameraHandle.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (getUserView(AppContext.getAccountManager().getUserId()) != null) {
            classRoomEngine.setCameraOn(!getUserView(
                AppContext.getAccountManager().getUserId()).getShowVideo());
          }
        }
      });
    }
    whiteBoardView.setWhiteBoardManager(whiteBoardManager);
    whiteBoardView.setNeedCorner(!isPortraitMode());

    // Starts the 500 ms clock loop, which also re-runs the countdown on each tick.
    handler.postDelayed(refreshTimeTask, 500);

    chatContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Marks chat as open and hides the red dot. The flag is cleared when request 1003 returns.
        chatOpened = true;
        EventTracker.track(ClassRoomActivity.this, "Mini_Classroom", "点击消息按钮");
        ClassRoomChatActivity.start(ClassRoomActivity.this, isPortraitMode(), new ChatTarget(lesson.getChatId()),
            lesson.getName(), 1003);
        redPoint.setVisibility(View.GONE);
      }
    });
    // Video effects exist only for app types 2 and 3. Pre-processing is switched on one second
    // after setup, on the root view's message queue.
    if (isVideoEnabled()) {
      trackerWrapper = AGTrackerWrapper.getInstance(this);
      getMRootView().postDelayed(new Runnable() {
        @Override
        public void run() {
          enableVideoPreProcessing();
        }
      }, 1000);

      // App type 2 also gets the sticker panel. Picking a sticker goes to selectSticker, which
      // forwards it to the engine.
      if (AppConfig.getAppType() == 2) {
        stickerButton.setVisibility(View.VISIBLE);
        stickerButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            EventTracker.track(ClassRoomActivity.this, "Mini_Classroom", "点击特效");
            cameraControlView.showPanel();
          }
        });
        cameraControlView.hidePanel();
        cameraControlView.setOnEventListener(trackerWrapper.initUIEventListener(
            new AGTrackerWrapper.UIClickListener() {
              @Override
              public void onStickChanged(StickerConfig current) {
                EventTracker.track(ClassRoomActivity.this, "Mini_Classroom", "选择或更换特效");
              }
              @Override
              public void onStickClick(String stickChx) {
                selectSticker(stickChx);
              }
            }));
      }
    }
  }

  private AGTrackerWrapper trackerWrapper;

  /**
   * Creates the pre-processor on first use and reuses it on later calls.
   */
  public void enableVideoPreProcessing() {
    if (videoPreProcessor == null) {
      videoPreProcessor = new VideoPreProcessing();
    }
    videoPreProcessor.enablePreProcessing(true);
  }

  /**
   * Loads nicknames one at a time: each success or failure removes the head and recurses, so a
   * list [a, b, c] makes three sequential requests. Failures are skipped without an entry, and an
   * empty or null list ends the chain.
   */
  private void loadNicknames(final List<Long> userIds) {
    if (userIds != null && userIds.size() != 0) {
      UserNameLoader.load(userIds.get(0), new UserNameLoader.UserNameCallback() {
        @Override
        public void onNameLoaded(String name) {
          userNicknames.put(userIds.get(0), name);
          userIds.remove(0);
          loadNicknames(userIds);
        }

        @Override
        public void onNameFailed(String error) {
          userIds.remove(0);
          loadNicknames(userIds);
        }
      });
    }
  }

  protected void selectSticker(String sticker) {
    classRoomEngine.setSticker(sticker);
  }

  /**
   * True once the current time is past the lesson start. With no lesson it is false.
   */
  private boolean isClassStarted() {
    return lesson != null && System.currentTimeMillis() - lesson.getStartTime() > 0;
  }

  /**
   * Builds the title line. After the start, a teacher sees whole minutes from the engine's elapsed
   * seconds, and a student sees minutes and seconds since the start. Before the start, both see a
   * countdown, and a student also gets the preview button.
   */
  void refreshTimeText() {
    String title = lesson.getCourse() != null ? lesson.getCourse().getName() : "";
    String chapter = "";
    if (lesson != null) {
      chapter = lesson.getName();
    }

    final String timeText;
    long timeDiff = System.currentTimeMillis() - lesson.getStartTime();
    if (timeDiff > 0) {
      if (AppConfig.isTeacher()) {
        long st = classRoomEngine.getElapsedTime();
        long min = st / 60;
        timeText = getString(AppResources.StringRes.class_room_teacher_time, min);
      } else {
        // For example, 125,000 ms after the start gives minute 2 and second 5 for the student's
        // elapsed-time string.
        long minute = timeDiff / (1000 * 60);
        long second = (timeDiff / 1000) % 60;
        timeText = getString(AppResources.StringRes.class_room_time, minute, second);
      }
    } else {
      String mmi = "";
      long timeBefore = Math.abs(timeDiff);
      // Under a day, the countdown is built as "h : mm : ss" with the hours part left out at zero.
      // For 3,725,000 ms this gives mHh 1, mHi 2, mHs 5, so the text is "1 : 02 : 05".
      if (timeBefore < (24 * 60 * 60 * 1000)) {
        long mHh = (timeBefore / (1000 * 60)) / 60;
        long mHi = (timeBefore / (1000 * 60)) % 60;
        long mHs = (timeBefore / 1000) % 60;

        if (mHh > 0) {
          mmi += String.format("%d : ", mHh);
        }
        if (mHi > 9) {
          mmi += String.format("%d : ", mHi);
        } else {
          mmi += String.format("0%d : ", mHi);
        }

        if (mHs > 9) {
          mmi += String.format("%d", mHs);
        } else {
          mmi += String.format("0%d", mHs);
        }
      } else {
        // A day or more shows whole days with a singular or plural unit. For example, 50 hours
        // gives days 2 and the plural unit.
        int days =  (int) (timeBefore / (1000 * 60 * 60 * 24));
        mmi += (days + (days > 1 ? getString(AppResources.StringRes.days_unit) : getString(AppResources.StringRes.day_unit)));
      }
      timeText = getString(AppResources.StringRes.class_room_time_before, mmi);
      // The preview button shows only for students while at least two minutes remain before the
      // start. Teachers never see it.
      if (!AppConfig.isTeacher() && Math.abs(timeDiff) >= 2 * (60 * 1000)) {
        previewContainer.setVisibility(View.VISIBLE);
      } else {
        previewContainer.setVisibility(View.GONE);
      }
    }
    if (isPortraitMode()) {
      titleText.setText(TextUtils.isEmpty(chapter) ? title : chapter);
      this.timeText.setText(timeText);
    } else {
      // In landscape the chapter name, or the course name when the chapter is empty, is shown with
      // the time in parentheses, such as "Unit 3 (…)".
      String text = String.format("%s (%s)", TextUtils.isEmpty(chapter) ? title : chapter,
          timeText);
      titleText.setText(text);
    }
  }

  /**
   * Wires the preview button, every engine callback, the whiteboard photo actions and the back
   * button. It uses classRoomEngine and whiteBoardView, so it needs a created engine and the views
   * found.
   */
  @Override
  protected void registerListeners() {
    previewContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });
    previewView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        EventTracker.track(ClassRoomActivity.this, "Mini_Classroom", "预习按钮点击");
        ArrayList<PictureBrowser.PictureInfo> info = new ArrayList<>();
        // Opens the current courseware photos in the picture viewer. Each photo keeps its path and
        // whether it is a local file.
        ArrayList<CoursewarePhoto> list = whiteBoardManager.getPhotos();
        for (int i = 0; i < list.size(); i++) {
          info.add(new PictureBrowser.PictureInfo(list.get(i).getPath(), list.get(i).isLocal()));
        }
        ShowBigPictureActivity.start(ClassRoomActivity.this, info, 0, false, true, null, 0, 0, false);
      }
    });


    // This activity is registered for every engine listener it implements. Callbacks can only
    // arrive after this point.
    classRoomEngine.setErrorListener(this);
    classRoomEngine.setMicStateListener(this);
    classRoomEngine.setOnlineStatusListener(this);
    classRoomEngine.setLateArrivalListener(this);
    classRoomEngine.setCameraStateListener(this);
    classRoomEngine.setClassReminderListener(this);
    classRoomEngine.setVideoViewListener(this);
    classRoomEngine.setVideoPositionListener(this);
    classRoomEngine.setPageChangeListener(this);
    classRoomEngine.setStarListener(this);
    classRoomEngine.setStickerListener(this);
    classRoomEngine.setRemoteCursorListener(this);
    classRoomEngine.setNetworkStatusListener(this);
    classRoomEngine.setUserPanelListener(this);
    // The whiteboard shows the playing or paused state of courseware audio as the engine reports
    // it.
    classRoomEngine.setClassRoomViewListener(new ClassRoomEngine.ClassRoomViewListener() {
      @Override
      public void onAudioPaused() {
        if (whiteBoardView != null) {
          whiteBoardView.showAudioPaused();
        }
      }

      @Override
      public void onAudioPlaying() {
        if (whiteBoardView != null) {
          whiteBoardView.showAudioPlaying();
        }
      }
    });
    whiteBoardView.setOnClickChangePhoto(this);
    whiteBoardView.setOnPhotoAudioAction(this);

    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });
  }


  @Override
  public void showLateMinutesDialog(int lateMinutes) {
    if (lateMinutes > 0) {
      SDAlertDlg.show(getString(AppResources.StringRes.class_room_late_minute, lateMinutes), this, null)
          .setCancelable(false)
          .setButtonColor(AppResources.ColorRes.main_green)
          .setButtonText(getString(AppResources.StringRes.dialog_button_i_see));
    }
  }

  @Override
  public void onCoursewareUpdated(ClassRoomEngine engine, int photoId, String photoMD5) {
    ClassRoomNotifier.getInstance().setRoomState(classRoomEngine.getRoomState());
    whiteBoardManager.updatePage(photoId, photoMD5);
    if (!AppConfig.isTeacher()) {
      whiteBoardView.setCanDrawLines(!classRoomEngine
          .isPaintClosed(AppContext.getAccountManager().getUserId()));
    }
  }

  @Override
  public void onPhotoAudioSelected(CoursewarePhoto photo) {
    classRoomEngine.playPhotoAudio(photo);
  }

  @Override
  public void showErrorDialog(String msg) {
    if (!TextUtils.isEmpty(msg)) {
      SDAlertDlg.show(msg, this, null)
          .setCancelable(false)
          .setButtonColor(AppResources.ColorRes.main_green)
          .setButtonText(getString(AppResources.StringRes.dialog_button_i_see));
    }
  }

  @Override
  public void refreshRoom() {
    classRoomEngine.reload();
  }

  @Override
  public void switchToClass(final long lessonID) {
    releaseResources();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (lesson.getCourse() != null) {
          ClassRoomParams p = new ClassRoomParams(lessonID, lesson.getCourse().getClassType());
          p.setFinishOnLaunch(true);
          launch(ClassRoomActivity.this, p);
        }
      }
    }, 500);
  }

  @Override
  public void onBackPressed() {
    long st = classRoomEngine.getElapsedTime();
    boolean showSecondAlert = AppConfig.isTeacher() && (lesson.isSingleClass() || lesson.isGroupClass())  && (st > 25 * 60);
    if (!SDAlertDlg.isShowing(this) || !showSecondAlert) {
      EventTracker.track(ClassRoomActivity.this, "Mini_Classroom", "离开教室二次确认框弹出");
      String tip = AppConfig.isTeacher()? getString(AppResources.StringRes.class_room_exit_tip2) : getString(AppResources.StringRes.class_room_exit_tip);
      SDAlertDlg dlg = SDAlertDlg.show(tip, this,
          new SDAlertDlg.Callback() {
            @Override
            public void onResult(boolean confirmed) {
              if (confirmed) {
                EventTracker.track(ClassRoomActivity.this, "Mini_Classroom", "二次确认框确认按钮点击");
                // The exit listener is attached before finish(), so the engine's exit callback can
                // still send the exit event with the lesson id and course once the room is left.
                classRoomEngine.setExitListener(new ClassRoomEngine.ExitListener() {
                  @Override
                  public void onExit(long userId) {
                    EventMessage event = new EventMessage(RoomEventType.kEventExitClassRoom);
                    event.setPayload(new ExitRoomEvent(lesson.getId(), lesson.getCourse()));
                    a.a.a.c_2.a().d(event);
                  }

                  @Override
                  public void onExitError(String error) {
                    ToastUtil.showError(error);
                  }
                });

                finish();
              } else {
                EventTracker.track(ClassRoomActivity.this, "Mini_Classroom", "二次确认框取消按钮点击");
              }
            }
          });
      dlg.setType(AppConfig.isTeacher() ? 3 : 1);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void openCoursewareSelector() {
    SelectCourseWareActivity.startWithOptions(this, lesson.getCourseWares(),
        whiteBoardManager.getCurrentCourseWare(),
        1000, true, !isPortraitMode(),
        lesson.getCourse() == null || lesson.getCourse().getClassType() != ClassType.kOfficialClass);
  }

  /**
   * Half the screen height left after a 45 dp bar.
   */
  private int getPortraitHeight() {
    return (LocaleUtil.getScreenHeight(this) - LocaleUtil.dpToPx(45, this)) / 2;
  }

  /**
   * Width of the tile column in landscape, from the usable height (screen minus 58 dp and the
   * status bar) and a 3 dp padding. With a usable height of 1000 px and padding 9 px, 0–1 and 3–4
   * users give 495, 2 users give (2000 − 9) × 2 / 5 = 796, and 5 or more give (8000 − 45) / 10 =
   * 795.
   */
  private int calcUserViewWidth(int userCount) {
    if (isPortraitMode()) {
      return getPortraitHeight();
    }

    int height = LocaleUtil.getScreenHeight(this) - LocaleUtil.dpToPx(58, this)
        - LocaleUtil.getStatusBarHeight(this);
    int padding = LocaleUtil.dpToPx(3, this);
    if (userCount == 1 || userCount == 0) {
      return (height - padding) / 2;
    } else if (userCount == 2) {
      return (height * 2 - padding) * 2 / 5;
    } else if (userCount == 4 || userCount == 3) {
      return (height - padding) / 2;
    }

    return (height * 8 - padding * 5) / 10;
  }

  /**
   * Teacher tile height from its width: square for 0, 1, 3 or 4 users, 4:3 for 2 users and 16:9
   * for 5 or more. For example, width 796 with 2 users gives 597.
   */
  private int calcVideoHeight(int width, int userCount) {
    if (isPortraitMode()) {
      return width;
    }

    if (userCount == 1 || userCount == 0) {
      return width;
    } else if (userCount == 2) {
      return width * 3 / 4;
    } else if (userCount == 4 || userCount == 3) {
      return width;
    } else {
      return width * 9 / 16;
    }
  }


  /**
   * Adds the lesson's teacher as the first tile, at the top-left of the column. It is sized by
   * calcUserViewWidth and calcVideoHeight, and level changing is turned off for it.
   */
  private void setupTeacherView() {
    int userCount = lesson.getUserCount();
    int layoutWidth = calcUserViewWidth(userCount);
    int layoutHeight = calcVideoHeight(layoutWidth, userCount);

    ClassRoomUserView view = addUserView(lesson.getTeacher());
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(layoutWidth, layoutHeight);
    view.setLayoutParams(layoutParams);
    view.setChangeLevelEnabled(false, false);

    Drawable background = getResources().getDrawable(
        AppResources.DrawableRes.bg_white_corner_20);
    // On API level 18 a plain white colour replaces the rounded background drawable. The same
    // substitution is repeated wherever tile backgrounds are set.
    if (android.os.Build.VERSION.SDK_INT == 18) {
      background = getResources().getDrawable(AppResources.ColorRes.white);
    }
    view.setCornerBackground(10, background);
    view.setOnClickListener(userClickListener);
  }

  /**
   * Side length of a student tile: the full column width for 0–1 users, half of it less padding
   * for 2–4 users, and a third less two paddings for more. For example, a 795 px column with 9 px
   * padding and 6 users gives (795 − 18) / 3 = 259.
   */
  private int calcUserViewHeight(int userCount) {
    if (isPortraitMode()) {
      return getPortraitHeight();
    }

    int padding = LocaleUtil.dpToPx(3, this);
    if (userCount == 1 || userCount == 0) {
      return calcUserViewWidth(userCount);
    } else if (userCount == 2 || userCount == 3 || userCount == 4) {
      return (calcUserViewWidth(userCount) - padding) / 2;
    } else {
      return (calcUserViewWidth(userCount) - padding * 2) / 3;
    }
  }

  /**
   * In landscape this returns the given width unchanged, so student tiles come out square.
   */
  private int calcPortraitWidth(int width, int userCount) {
    if (isPortraitMode()) {
      return getPortraitHeight();
    }
    return width;
  }

  /**
   * Column count of the student grid: 1 for up to one user, 2 for two to four, 3 for more.
   */
  private int calcColumnCount(int userCount) {
    if (userCount == 1 || userCount == 0) {
      return 1;
    } else if (userCount == 4 || userCount == 3 || userCount == 2) {
      return 2;
    } else {
      return 3;
    }
  }

  /**
   * Layouts with up to two users get the larger corner radius in layoutUserViews.
   */
  private boolean isSmallLayout(int userCount) {
    return userCount == 1 || userCount == 0 || userCount == 2;
  }

  /**
   * Places student tiles in a grid under the teacher tile, with the current user first. Tiles are
   * filled left to right and wrap after each columnCount items.
   */
  private void layoutUserViews() {
    int userCount = lesson.getUserCount();
    int itemWidth = calcUserViewHeight(userCount);
    int itemHeight = calcPortraitWidth(itemWidth, userCount);

    int padding = LocaleUtil.dpToPx(3, this);
    // The grid starts one padding below the teacher tile, whose height comes from calcVideoHeight.
    int topMargin = isPortraitMode() ? 0 : calcVideoHeight(calcUserViewWidth(userCount), userCount) +  padding;
    int leftMargin = isPortraitMode() ? getPortraitHeight() + LocaleUtil.dpToPx(15, this) : 0;

    // 当前用户排在第一位
    ArrayList<Long> userPosition = new ArrayList<>();
    for (int i = 0; i < userCount; ++i) {
      // Inserting the current user at index 0 and appending everyone else puts the viewer's own
      // tile in the first grid slot.
      long userId = lesson.getUserIds().get(i);
      if (userId != accountManager.getUserId()) {
        userPosition.add(userId);
      } else {
        userPosition.add(0, userId);
      }
    }
    final int columnCount = calcColumnCount(userCount);


    for (int i = 0; i < userCount; ++i) {
      long userId = userPosition.get(i);
      User user = lesson.getUser(userId);
      // A user missing from the lesson gets no tile, and its slot is skipped without moving the
      // margins.
      if (user == null) {
        continue;
      }
      ClassRoomUserView view = addUserView(user);
      // Level changing is offered only to a teacher in a single class, and only when the lesson
      // allows it.
      view.setChangeLevelEnabled(AppConfig.isTeacher() && lesson.isSingleClass(), lesson.canChangeLevel());
      // Star views show in group and single classes on every tile for a teacher, and on everyone
      // but oneself for a student.
      view.setShowStarViewForStudentView((lesson.isGroupClass() || lesson.isSingleClass())
          && (userId != AppContext.getAccountManager().getUserId() || AppConfig.isTeacher()));
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth, itemHeight);
      layoutParams.topMargin = topMargin;
      layoutParams.leftMargin = leftMargin;
      layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
      view.setLayoutParams(layoutParams);
      if (isSmallLayout(userCount)) {
        Drawable background = getResources().getDrawable(
            AppResources.DrawableRes.bg_white_corner_20);
        if (android.os.Build.VERSION.SDK_INT == 18) {
          background = getResources().getDrawable(AppResources.ColorRes.white);
        }
        view.setCornerBackground(10, background);
      } else {
        Drawable background = getResources().getDrawable(
            AppResources.DrawableRes.bg_white_corner_10);
        if (android.os.Build.VERSION.SDK_INT == 18) {
          background = getResources().getDrawable(AppResources.ColorRes.white);
        }
        view.setCornerBackground(5, background);
      }

      // Wraps after every columnCount tiles. With 4 users, 2 columns and 259 px tiles, tile 0 goes
      // at left 0, tile 1 at 268, and tile 2 wraps to the next row at left 0.
      if ((i + 1) % columnCount == 0) {
        topMargin += itemHeight + padding;
        leftMargin = 0;
      } else {
        leftMargin += itemWidth + padding;
      }
    }
  }

  // 如果只有老师一个人，画布大小自适应
  private void layoutWhiteBoard() {
    // Only applies with at most one user. It fills the area under a 58 dp header and inside 15 dp
    // side padding and a 45 dp strip, kept no wider than 4:3.
    if (lesson.getUserCount() <= 1 && !isPortraitMode()) {
      int topMargin = LocaleUtil.dpToPx(10, this) + LocaleUtil.dpToPx(48, this);
      int height = LocaleUtil.getScreenHeight(this) - topMargin - LocaleUtil.getStatusBarHeight(this);
      int padding = LocaleUtil.dpToPx(15, this);
      int width = LocaleUtil.getScreenWidth(this) - padding * 2 - LocaleUtil.dpToPx(45, this);
      // 根据宽度算高度，如果高度超出画布预留位置
      if (3 * width > 4 * height) {
        width = 4 * height / 3;
      }
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
      layoutParams.gravity = Gravity.CENTER;
      whiteBoardContainer.setLayoutParams(layoutParams);
    }
  }

  /**
   * Locks orientation to landscape in effect, since isPortraitMode returns false. It also keeps
   * the screen on while visible and resumes the effects tracker when video is enabled.
   */
  @Override
  protected void onResume() {
    super.onResume();
    if (isPortraitMode()) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    if (isVideoEnabled() && trackerWrapper != null) {
      trackerWrapper.onResume();
    }
  }

  /**
   * App types 2 and 3 have video effects. This gates the tracker, pre-processing and the sticker
   * UI.
   */
  private boolean isVideoEnabled() {
    return AppConfig.getAppType() == 2 || AppConfig.getAppType() == 3;
  }

  /**
   * Lets the screen sleep again and pauses the effects tracker, mirroring onResume.
   */
  @Override
  protected void onPause() {
    super.onPause();
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    if (isVideoEnabled() && trackerWrapper != null) {
      trackerWrapper.onPause();
    }
  }

  /**
   * Turns a pixel point into fractions of the root view. For example, x 540 on a 1080 px root
   * gives 0.5.
   */
  @Override
  public void onRemotePointerMove(long uid, Point point) {
    float xRatio = (float) point.x * 1.0f / getMRootView().getWidth();
    float yRatio = (float) point.y * 1.0f / getMRootView().getHeight();
    classRoomEngine.setRemotePointer(uid, xRatio, yRatio);
  }

  @Override
  public void onRemoteVideoReady(View videoView, View surfaceView, long userId) {
    ClassRoomUserView userView = getUserView(userId);
    if (userView != null) {
      userView.setUpVideoView(surfaceView);
      surfaceView.setTag(userView);
    }
    if (AppConfig.isTeacher()) {
      classRoomEngine.startRemoteVideo(userId);
    }
  }

  /**
   * Moves a floating window so its centre lands on the given fractions of the root view. The size
   * matches onVideoFloat's six-user tile plus 10 dp padding on each side. It is skipped on the
   * teacher side after a local long press, so the teacher's own drag is not overridden.
   */
  private void moveFloatingVideo(View video, float xRatio, float yRatio) {
    if (video != null) {
      if (!AppConfig.isTeacher() || !longPressed) {
        int width = calcUserViewHeight(6);
        int height = calcPortraitWidth(width, 6);
        int padding = LocaleUtil.dpToPx(10, this);
        int leftMargin = (int) (getMRootView().getWidth() * xRatio - width / 2 - padding);
        int topMargin = (int) (getMRootView().getHeight() * yRatio - height / 2 - padding);
        com.f.c.a_2.a(video).a(200)
            .a((float) leftMargin).b(topMargin).a();
      }
    }
  }

  @Override
  public void onRemoteVideoPosition(long userId, float xRatio, float yRatio) {
    ClassRoomUserView userView = getUserView(userId);
    FloatingVideoView view = floatingVideos.get(userId);
    if (view != null && view.getVideoView() != null && !view.isDragging()) {
      if (xRatio * yRatio == 0) {
        view.hide();
      } else {
        moveFloatingVideo(view, xRatio, yRatio);
      }
    } else if (userView != null && userView.getVideoView() != null
        && !userView.isTeacher() && xRatio * yRatio != 0) {
      longPressed = false;
      userView.floatVideoView();
      moveFloatingVideo(floatingVideos.get(userId), xRatio, yRatio);
    }
  }

  @Override
  public void onVideoFloat(View videoView, User user, Point leftTop) {
    int width = calcUserViewHeight(6);
    int height = calcPortraitWidth(width, 6);
    int padding = LocaleUtil.dpToPx(10, this);
    int leftMargin = leftTop.x - width / 2 - padding;
    int topMargin = leftTop.y - height / 2 - padding;
    FloatingVideoView floatingVideo = floatingVideos.get(user.getId());
    if (floatingVideo == null) {
      floatingVideo = new FloatingVideoView(this);
      floatingVideo.setOnCloseFloatingVideo(this);
      floatingVideo.setOnFloatingVideoMove(this);
      Drawable background = getResources().getDrawable(
          AppResources.DrawableRes.bg_white_corner_10);
      if (android.os.Build.VERSION.SDK_INT == 18) {
        background = getResources().getDrawable(AppResources.ColorRes.white);
      }
      floatingVideo.setCornerBackground(5, background);
      floatingVideo.setShowCloseButton(AppConfig.isTeacher());
      floatingVideos.put(user.getId(), floatingVideo);
      // Adding at the index after contentContainer stacks the window directly above the content.
      getMRootView().addView(floatingVideo, getMRootView().indexOfChild(contentContainer) + 1);
      if (AppConfig.isTeacher()) {
        floatingVideo.setOnTouchListener(touchListener);
      }
    }
    // Each side of the window is the six-user tile size plus 10 dp padding. The margins subtract
    // half the tile and the padding so the point ends up at the centre.
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width + padding * 2,
        height + padding * 2);
    layoutParams.setMargins(leftMargin, topMargin, 0, 0);
    floatingVideo.setLayoutParams(layoutParams);
    floatingVideo.bindUser(videoView, user);
    if (videoView != null) {
      videoView.setTag(floatingVideo);
    }
    // 老师长按拖出的视频，同步位置给其他人
    if (AppConfig.isTeacher() && longPressed) {
      float xRatio = (float) leftTop.x * 1.0f / getMRootView().getWidth();
      float yRatio = (float) leftTop.y * 1.0f / getMRootView().getHeight();
      classRoomEngine.setRemotePointer(user.getId(), xRatio, yRatio);
    }
  }

  @Override
  public void setMicState(boolean isOpen) {
    if (isOpen) {
      muteButton.setImageDrawable(getResources().getDrawable(AppResources.DrawableRes.icon_mike_on));
    } else {
      muteButton.setImageDrawable(getResources().getDrawable(AppResources.DrawableRes.icon_mike_off));
    }
  }

  /**
   * Collects each tile's video view, keyed by user id, and hands the map to the engine. Each video
   * view must be a SurfaceView, or the cast fails.
   */
  private void syncSurfaces() {
    Set<Long> keys = userViews.keySet();
    Map<Long, SurfaceView> videos = new HashMap<>();
    for (Long key : keys) {
      ClassRoomUserView userView = getUserView(key);
      videos.put(key, (SurfaceView) userView.getVideoView());
    }
    classRoomEngine.setVideoViews(videos);
  }

  /**
   * Creates a video view from the factory, inflates a tile around it and registers the tile by
   * user id. The video view is tagged with its tile for touch routing. Teachers get the shared
   * touch listener on both views, and students get a plain click listener.
   */
  private ClassRoomUserView addUserView(User user) {
    View videoView = ViewFactory.getInstance().getCreator().createView();

    ClassRoomUserView view = ClassRoomUserView.inflate(this, userViewsContainer, videoView);
    videoView.setTag(view);
    userViewsContainer.addView(view);
    userViews.put(user.getId(), view);
    view.setOnVideoFloatListener(this);
    // Remembers the user and opens the level dialog with request code 1002. Nothing opens when the
    // lesson's level is not known to the level manager.
    view.setChangeLevelClick(new ClassRoomUserView.OnChangeLevelClickListener() {
      @Override
      public void onChangeLevel(User user) {
        ClassLevel currentLevel = AppContext.getLevelManager().getLevel(lesson.getLevelId());
        pendingLevelUser = user;
        if (currentLevel != null) {
          ChangeLevelDialog.show(user, AppContext.getLevelManager().getLevels(), currentLevel, ClassRoomActivity.this, 1002);
        }
      }
    });
    view.setUser(user);
    if (AppConfig.isTeacher()) {
      videoView.setOnTouchListener(touchListener);
      view.setOnTouchListener(touchListener);
    } else {
      view.setOnClickListener(userClickListener);
    }

    return view;
  }

  @Override
  public void onEngineError(int err, String errorMessage) {
    if (err == 1) {
      ToastUtil.show(errorMessage);
      finish();
    } else if (err == 2) {
      SDAlertDlg.show(getString(AppResources.StringRes.class_room_join_timeout), this, new SDAlertDlg.Callback() {
        @Override
        public void onResult(boolean confirmed) {
          finish();
          LocaleUtil.release();
        }
      }).setCancelable(false);
      if (classRoomEngine != null) {
        classRoomEngine.reportLog(
            new RoomEventLog(AppContext.getAccountManager().getUserId(), SessionManager.getInstance().getSessionId(),
                RoomEventLog.LogEventType.NetworkEvent, System.currentTimeMillis() / 100, new ErrorInfo(ErrorInfo.ErrorType.AgoraErr, errorMessage, "").toJson()));
      }
    } else if (err == 3 && !audioPermissionPrompted) {
      // Setting the flag before the toast makes later permission errors from the same engine
      // silent.
      audioPermissionPrompted = true;
      ToastUtil.show(AppResources.StringRes.call_audio_permission_prompt);
      if (classRoomEngine != null) {
        classRoomEngine.reportLog(
            new RoomEventLog(AppContext.getAccountManager().getUserId(), SessionManager.getInstance().getSessionId(),
                RoomEventLog.LogEventType.NetworkEvent, System.currentTimeMillis() / 100, new ErrorInfo(ErrorInfo.ErrorType.AgoraErr, "声网：未获得声音权限", "").toJson()));
      }
    } else if (err == 4) {
      SDAlertDlg.show(getString(AppConfig.isTeacher() ? AppResources.StringRes.call_when_audio_device_down_teacher :
          AppResources.StringRes.call_when_audio_device_down_student), this,
          new SDAlertDlg.Callback() {
            @Override
            public void onResult(boolean confirmed) {
              finish();
            }
          })
          .setCanceledOnTouchOutside(false)
          .setCancelable(false)
          .setButtonText(getString(AppResources.StringRes.dialog_button_i_see))
          .setButtonColor(AppResources.ColorRes.main_green);

      if (classRoomEngine != null) {
        classRoomEngine.reportLog(
            new RoomEventLog(AppContext.getAccountManager().getUserId(), SessionManager.getInstance().getSessionId(),
                RoomEventLog.LogEventType.NetworkEvent, System.currentTimeMillis() / 100, new ErrorInfo(ErrorInfo.ErrorType.AgoraErr, "声网：音频设备故障", "").toJson()));
      }
    } else if (err == 5) {
      ToastUtil.showError(errorMessage);
      if (classRoomEngine != null) {
        classRoomEngine.reportLog(
            new RoomEventLog(AppContext.getAccountManager().getUserId(), SessionManager.getInstance().getSessionId(),
                RoomEventLog.LogEventType.NetworkEvent, System.currentTimeMillis() / 100, new ErrorInfo(ErrorInfo.ErrorType.RendaVelServerErr, errorMessage, "/rtc/multi/room/tick").toJson()));
      }
    } else if (err == 6) {
      SDAlertDlg.show(getString(AppConfig.isTeacher() ? AppResources.StringRes.call_when_on_telephone_teacher :
              AppResources.StringRes.call_when_on_telephone_student), this,
          new SDAlertDlg.Callback() {
            @Override
            public void onResult(boolean confiremd) {
              finish();
            }
          })
          .setCanceledOnTouchOutside(false)
          .setCancelable(false)
          .setButtonText(getString(AppResources.StringRes.dialog_button_i_see))
          .setButtonColor(AppResources.ColorRes.main_green);
      if (classRoomEngine != null) {
        classRoomEngine.reportLog(
            new RoomEventLog(AppContext.getAccountManager().getUserId(), SessionManager.getInstance().getSessionId(),
                RoomEventLog.LogEventType.NetworkEvent, System.currentTimeMillis() / 100, new ErrorInfo(ErrorInfo.ErrorType.AgoraErr, "声网：手机正在打电话", "").toJson()));
      }
    } else if (err == 101) {
      if (AppConfig.isTeacher()) {
        ToastUtil.showError(AppResources.StringRes.call_when_audio_device_silence_teacher);
      } else {
        ToastUtil.showError(AppResources.StringRes.call_when_auido_device_silence_student);
      }
      if (classRoomEngine != null) {
        classRoomEngine.reportLog(
            new RoomEventLog(AppContext.getAccountManager().getUserId(), SessionManager.getInstance().getSessionId(),
                RoomEventLog.LogEventType.NetworkEvent, System.currentTimeMillis() / 100, new ErrorInfo(ErrorInfo.ErrorType.AgoraErr, "声网：声音太小", "").toJson()));
      }

    }
  }

  @Override
  public void onKicked(String reason) {
    ToastUtil.showError(reason);
    finish();
  }

  @Override
  public void onClassReminder(String title, long reserveTimer) {
    EventTracker.track(ClassRoomActivity.this, "Mini_Classroom", "两分钟后有课弹框弹出");
    classReminderTime = reserveTimer * 1000;
    if (classRoomEngine != null && lesson != null) {
      classRoomEngine.sendClassReminder(lesson.getId(), 1);
    }
    SDAlertDlg.show(title, this, new SDAlertDlg.Callback() {
      @Override
      public void onResult(boolean confirmed) {
        if (confirmed) {
          if (classRoomEngine != null && lesson != null) {
            classRoomEngine.sendClassReminder(lesson.getId(), 2);
          }
          EventTracker.track(ClassRoomActivity.this, "Mini_Classroom", "有课提醒点击确认");
        }
      }
    })
        .setCancelable(false)
        .setCanceledOnTouchOutside(false)
        .setButtonColor(AppResources.ColorRes.main_green)
        .setButtonText(getString(AppResources.StringRes.dialog_button_i_see));

  }

  @Override
  public void onRoomStateChanged(ClassRoomEngine engine) {
    for (Long userId : userViews.keySet()) {
      boolean online = classRoomEngine.isOnline(userId);
      FloatingVideoView floatingVideo = floatingVideos.get(userId);
      if (floatingVideo != null && floatingVideo.getVideoView() != null) {
        if (!online) {
          floatingVideo.hide();
        } else {
          floatingVideo.setVideoOn(classRoomEngine.isVideoOn(userId));
        }
      }
      ClassRoomUserView view = getUserView(userId);
      // The tile is never null here because the loop walks userViews' own keys.
      view.setEntered(classRoomEngine.hasEntered());
      view.setOnLine(online);
      view.setShowVideo(classRoomEngine.isCameraOn(userId));
      if (userId == AppContext.getAccountManager().getUserId()) {
        updateCameraHandle(view.getShowVideo());
      }
      view.setAudioClosed(classRoomEngine.isAudioClosed(userId));
      view.setPaintClosed(classRoomEngine.isPaintClosed(userId));
      view.setPaintColor(classRoomEngine.getPaintColor(userId));
    }
  }

  /**
   * The icon shows the action the button will take: close when video is shown, open when it is
   * not.
   */
  private void updateCameraHandle(boolean videoShown) {
    cameraHandle.setImageResource(videoShown ? AppResources.DrawableRes.class_close_camera
        : AppResources.DrawableRes.class_open_camera);
  }

  // 本地图片压缩上传后作为白板当前页
  private void savePhoto(PictureBrowser.PictureInfo picture) {
    if (picture != null) {
      long now = System.currentTimeMillis();
      // The compressed copy goes to a temp file named by the current time, so repeated picks do
      // not overwrite each other. Nothing is uploaded when the copy fails.
      String path = AppContext.getPathManager().getTempPath() + now;
      if (ResourceUtil.copyImage(new File(picture.getPath()), new File(path), ResourceUtil.DEFAULT_COMPRESS_OPTION)) {
        DialogUtil.showLoading(this);
        ImageUploader.upload(new ImageFile(path, path).toJson().toString(), new ImageUploader.UploadCallback() {
          @Override
          public void onSuccess(String result) {
            DialogUtil.hideLoading(ClassRoomActivity.this);
            ImageFile image = new ImageFile().parse(result);
            // After upload, the whiteboard shows the new image and the current courseware page is
            // updated with a URL change built from the uploaded thumbnail and full URLs.
            whiteBoardView.updateWhiteBoard(image.getUrl(), "");
            whiteBoardManager.update(false, null, null, null, CourseWareItem.create(image.getThumbUrl(), image.getUrl()),
                whiteBoardManager.getCurrentCourseWare().getId(),
                CoursewareUpdate.UpdateParams.UpdateType.kChangeUrl);
          }

          @Override
          public void onFailure(String error) {
            DialogUtil.hideLoading(ClassRoomActivity.this);
            ToastUtil.showError(error);
          }
        });
      }
    }
  }

  @Override
  public void showMessage(String message) {
    ToastUtil.showError(message);
  }

  @Override
  public void onStarSent() {
    starSent = false;
    if (classRoomEngine != null) {
      classRoomEngine.playSound("/assets/star_music.mp3", true);
    }
  }

  @Override
  public void onStarCountChanged(long userId, int starCount, boolean showAnimation) {
    ClassRoomUserView userView = getUserView(userId);
    if (userId == AppContext.getAccountManager().getUserId()) {
      if (userView != null && starCount > userView.getStarCount()) {
        if (showAnimation) {
          flyStarToBadge(userView, starBadge, starCount);
        } else {
          starBadge.setStars(starCount);
          userView.setStarCount(starCount);
        }
      }
    } else {
      if (userView != null && userView.getStarCount() < starCount) {
        if (showAnimation) {
          flyStarToUser(userView, starCount);
        } else {
          userView.setStarCount(starCount);
        }
      }
    }
  }

  /**
   * Builds a star image centred in its parent, used as the moving sprite in both fly animations.
   */
  protected ImageView createStarImage() {
    ImageView star = new ImageView(this);
    star.setImageDrawable(ResourceUtil.getDrawable(this,
        AppResources.DrawableRes.talk_gloria_star));
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT
    );
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    star.setLayoutParams(layoutParams);

    return star;
  }

  // 星星移动到用户
  private void flyStarToUser(final ClassRoomUserView user, final int starCount) {
    // The target point adds the content and tile container offsets to the tile's own star
    // position. In landscape a fixed 48 dp top offset is used.
    int leftMargin = contentContainer.getLeft();
    int topMargin;
    if (isPortraitMode()) {
      topMargin = contentContainer.getTop();
    } else {
      topMargin = LocaleUtil.dpToPx(48, this);
    }
    Point location = user.getStarLocation(userViewsContainer.getLeft() + leftMargin,
        topMargin + userViewsContainer.getTop());
    final ImageView star = createStarImage();
    getMRootView().addView(star);
    AnimationUtil.playAnimation(this, location, star, new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // The star is hidden when the animation ends, and the count and tile animation update only
        // then.
        star.setVisibility(View.GONE);
        user.setStarCount(starCount);
        user.showStarAnimation();
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
  }

  // 星星移动到star按钮
  private void flyStarToBadge(final ClassRoomUserView user, final BadgeStarView starView,
                              final int stars) {
    // The target is the badge's next star slot, offset by the star container's position. The badge
    // and the own tile update only when the animation ends.
    Point starLocation = starView.getNextStarPoint();
    int starLeft = starContainer.getLeft() + starLocation.x;
    int starTop = starContainer.getTop() + starLocation.y;
    Point point = new Point(starLeft, starTop);
    final ImageView star = createStarImage();
    getMRootView().addView(star);
    AnimationUtil.playAnimation(this, point, star, new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        star.setVisibility(View.GONE);
        starView.setStars(stars);
        starView.playAnimation();
        user.setStarCount(stars);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (RESULT_OK == resultCode) {
      if (requestCode == 1000) {
        CoursewarePhoto selectedPhoto = (CoursewarePhoto)
            data.getSerializableExtra("selected_course_ware_photo");
        CourseWare courseWare = (CourseWare)
            data.getSerializableExtra("selected_course_ware");
        int index = data.getIntExtra("selected_course_ware_position", -1);
        // A non-negative index picks that item from the chosen courseware. Otherwise a single
        // photo was chosen: a local photo is uploaded through savePhoto, and a remote one becomes
        // the page directly.
        if (index >= 0) {
          whiteBoardManager.updateCourseWare(courseWare, (CourseWareItem) courseWare.getItems().get(index), index);
        } else {
          if (selectedPhoto.isLocal()) {
            savePhoto(new PictureBrowser.PictureInfo(selectedPhoto.getPath()));
          } else {
            whiteBoardView.updateWhiteBoard(selectedPhoto.getPath(), selectedPhoto.getUrl());
            whiteBoardManager.update(false, null, null, null, CourseWareItem.create(selectedPhoto),
                whiteBoardManager.getCurrentCourseWare().getId(),
                CoursewareUpdate.UpdateParams.UpdateType.kChangeUrl);
          }
        }
      } else if (1002 == requestCode) {
        if (data != null) {
          ClassLevel level = (ClassLevel) data.getSerializableExtra("selected_level");
          if (pendingLevelUser != null && level != null) {
            // On success the returned lesson replaces the current one, and the courseware manager
            // is re-pointed to it and reconfigured.
            CourseTaskHelper.changeLevel(lesson.getId(), pendingLevelUser.getId(), level.getId(), new CourseTaskHelper.LevelChangeCallback() {
              @Override
              public void onLevelChanged(Lesson lesson) {
                ClassRoomActivity.this.lesson = lesson;
                whiteBoardManager.setLesson(ClassRoomActivity.this.lesson);
                whiteBoardManager.configure(true, true, false);
              }

              @Override
              public void onLevelChangeFailed(String error) {
                ToastUtil.showError(error);
              }
            });
          }
        }
      } else if (requestCode == 1003) {
        chatOpened = false;
      }
    }
  }

  @Override
  public void onEventMainThread(@NotNull EventMessage message) {
    super.onEventMainThread(message);
    if (message.getType() == EventId.kReceiveClassRoomChatMessage && !chatOpened) {
      redPoint.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onStickerChanged(String sticker) {
    if (AppConfig.getAppType() == 3 && trackerWrapper != null) {
      if (!TextUtils.isEmpty(sticker)) {
        StickerConfigManager.instance().setStickerConfig(AppConfig.getApplication(),
            trackerWrapper, sticker);
      } else {
        trackerWrapper.getmTrackerManager().switchSticker(StickerConfigManager.instance().getNoneStickerConfig());
      }
    }
  }

  @Override
  protected void onAppBackground() {
    super.onAppBackground();
    if (classRoomEngine != null) {
      RoomEventLog log = new RoomEventLog(AppContext.getAccountManager().getUserId(), SessionManager.getInstance().getSessionId(),
          RoomEventLog.LogEventType.ClassroomBackgroundEvent, System.currentTimeMillis() / 1000, new JSONObject());
      classRoomEngine.reportLog(log);
      classRoomEngine.cacheLog(log);
    }
  }

  @Override
  protected void onAppForeground() {
    super.onAppForeground();
    if (classRoomEngine != null) {
      RoomEventLog log = new RoomEventLog(AppContext.getAccountManager().getUserId(), SessionManager.getInstance().getSessionId(),
          RoomEventLog.LogEventType.ClassroomForegroundEvent, System.currentTimeMillis() / 1000, new JSONObject());
      classRoomEngine.reportLog(log);
      classRoomEngine.cacheLog(log);
    }
  }

  @Override
  public void onNetworkStatusChanged(ClassRoomEngine.NetworkStatus status) {
    if (lesson.getTeacherId() == accountManager.getUserId()) {
      ClassRoomUserView userView = getUserView(lesson.getTeacherId());
      if (userView != null) {
        userView.setNetworkStatus(status);
      }
    } else {
      showNetworkStatus(status);
    }
  }

  public void showNetworkStatus(ClassRoomEngine.NetworkStatus status) {
    // Good hides the banner. Bad and lost show their message and send a matching network event log
    // through the engine. Any other status leaves the banner as it is.
    if (status == ClassRoomEngine.NetworkStatus.good) {
      networkStatusView.setVisibility(View.GONE);
    } else if (status == ClassRoomEngine.NetworkStatus.bad) {
      networkStatusView.setVisibility(View.VISIBLE);
      networkStatusText.setText(AppResources.StringRes.class_room_bad_network);
      if (classRoomEngine != null) {
        classRoomEngine.reportLog(
            new RoomEventLog(AppContext.getAccountManager().getUserId(), SessionManager.getInstance().getSessionId(),
                RoomEventLog.LogEventType.NetworkEvent, System.currentTimeMillis() / 100, new ErrorInfo(ErrorInfo.ErrorType.AgoraErr, "声网：网络不稳定", "").toJson()));
      }
    } else if (status == ClassRoomEngine.NetworkStatus.lost) {
      networkStatusView.setVisibility(View.VISIBLE);
      networkStatusText.setText(AppResources.StringRes.class_room_network_lost);
      if (classRoomEngine != null) {
        classRoomEngine.reportLog(
            new RoomEventLog(AppContext.getAccountManager().getUserId(),
                SessionManager.getInstance().getSessionId(),
                RoomEventLog.LogEventType.NetworkEvent,
                System.currentTimeMillis() / 100,
                new ErrorInfo(ErrorInfo.ErrorType.AgoraErr, "声网：网络连接失败", "").toJson()));
      }
    }
  }
}

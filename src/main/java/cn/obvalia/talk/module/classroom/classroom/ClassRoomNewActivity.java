/*
 * Runs the one-to-one classroom screen: a web page in the web view drives the native side through
 * ClassRoomBridge, which calls back into this activity through the room, user-view, RTC, layout
 * and AR listeners registered in registerListeners. initData reads the intent and builds the page
 * URL. The page then reports the drag area and user layout, and the activity builds
 * ClassRoomUserView tiles, floating ClassRoomDragView copies and RTC video views, all kept in maps
 * keyed by uid. Positions move both ways as ratios of the drag area: drags are turned into ratios
 * and sent out, and incoming ratios are turned back into pixel margins. releaseResources and
 * onDestroy take down the RTC room, server, ping tasks, monitor and static helper state.
 */
package cn.obvalia.talk.module.classroom.classroom;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import app.base.config.ConfigStore;
import app.base.kit.callback.ErrorInfo;
import app.base.kit.callback.ResultCallback;
import app.base.project.ProjectManager;
import app.base.view.ViewUtils;
import app.chat.api.info.ChatInfo;
import app.chat.api.model.Chat;
import app.chat.api.model.ChatEventType;
import app.chat.api.model.ChatManager;
import app.chat.api.model.ChatMessageType;
import app.edu.talk.R;
import app.edu.talk.module.classroom.bridge.ClassRoomBridge;
import app.edu.talk.module.classroom.bridge.UserPositionSync;
import app.edu.talk.module.classroom.bridge.listener.ArBridgeListener;
import app.edu.talk.module.classroom.bridge.listener.LayoutBridgeListener;
import app.edu.talk.module.classroom.bridge.listener.RoomBridgeListener;
import app.edu.talk.module.classroom.bridge.listener.RtcBridgeListener;
import app.edu.talk.module.classroom.bridge.listener.UserViewBridgeListener;
import app.edu.talk.module.classroom.event.ClassRoomEventListener;
import app.edu.talk.module.classroom.helper.ClassRoomCache;
import app.edu.talk.module.classroom.helper.ClassRoomDialogs;
import app.edu.talk.module.classroom.helper.ClassRoomState;
import app.edu.talk.module.classroom.helper.ClassRoomUtils;
import app.edu.talk.module.classroom.helper.ScreenCaptureHelper;
import app.edu.talk.module.classroom.helper.ScreenshotUploader;
import app.edu.talk.module.classroom.level.LevelManager;
import app.edu.talk.module.classroom.model.ClassRoomInfo;
import app.edu.talk.module.classroom.model.DialogInfo;
import app.edu.talk.module.classroom.model.DragArea;
import app.edu.talk.module.classroom.model.TextMessage;
import app.edu.talk.module.classroom.model.UserViewStyle;
import app.edu.talk.module.classroom.monitor.ClassRoomMonitor;
import app.edu.talk.module.classroom.net.ClassRoomServer;
import app.edu.talk.module.classroom.network.factory.PingTaskFactory;
import app.edu.talk.module.classroom.network.ping.PingTask;
import app.edu.talk.module.classroom.network.state.NetworkState;
import app.edu.talk.module.classroom.player.Player;
import app.edu.talk.module.classroom.router.ClassRoomRouter;
import app.edu.talk.module.classroom.touch.UserViewClickListener;
import app.edu.talk.module.classroom.touch.UserViewTouchListener;
import app.edu.talk.module.classroom.util.SafeMap;
import app.edu.talk.module.classroom.util.ViewRemover;
import app.edu.talk.module.classroom.video.PreviewView;

import cn.cydevex.ui.widget.AlertView;
import cn.obvalia.talk.common.AppController;
import cn.obvalia.talk.module.classroom.classroom.launcher.ClassRoomLauncher;
import cn.obvalia.talk.module.classroom.classroom.launcher.ClassRoomParams;
import cn.obvalia.talk.module.classroom.classroom.overlay.popup.OverlayManager;
import cn.obvalia.talk.module.classroom.classroom.widgets.ChatInputPopup;
import cn.obvalia.talk.module.classroom.dialog.ChangeLevelDialog;
import cn.obvalia.talk.module.classroom.dialog.ReportDialog;
import cn.obvalia.talk.module.classroom.dialog.SetLevelDialog;
import cn.obvalia.talk.module.classroom.dialog.UserProfileDialog;
import cn.obvalia.talk.module.classroom.rtc.RTCEngineFactory;
import cn.obvalia.talk.module.classroom.rtc.RtcEngine;
import cn.obvalia.talk.module.classroom.rtc.RtcEnv;
import cn.obvalia.talk.module.classroom.rtc.StarAnimationListener;
import cn.obvalia.talk.module.classroom.rtc.VideoProcessor;
import cn.obvalia.talk.module.classroom.rtc.config.RtcInitConfig;
import cn.obvalia.talk.module.classroom.rtc.config.RtcJoinConfig;
import cn.obvalia.talk.module.classroom.widgets.ClassRoomDragView;
import cn.obvalia.talk.module.classroom.widgets.ClassRoomUserView;
import cn.obvalia.talk.module.course.model.CourseInfo;
import cn.obvalia.talk.module.course.model.CourseLevel;
import cn.obvalia.talk.module.course.model.CourseType;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.faceunity.ar.ARControlView;
import com.tencent.smtt.sdk.WebView;
import com.obvalia.talk.baseservice.service.HighLightService;
import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.service.ClassRoomService;
import com.obvalia.utils.AndroidUtils;
import com.obvalia.utils.AppPreferences;
import com.obvalia.utils.Event;
import com.obvalia.utils.Logs;
import com.obvalia.utils.env.AppEnv;
import com.obvalia.utils.toast.ToastUtils;

import common.ar.view.ArControl;
import common.utils.data.Picture;
import common.utils.data.UserInfo;
import common.utils.kit.config.device.DeviceConfig;
import common.utils.log.Logger;
import common.utils.log.Param;

import java.io.File;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered with ARouter under the 1v1 classroom path. The activity implements every bridge
 * listener itself, so this one instance receives all page callbacks, as well as the float, drag
 * and level-click callbacks from its own views.
 */
@Route(
   path = "/onlineclass/classroom/1v1"
)
public class ClassRoomNewActivity
   extends ClassRoomBaseActivity
   implements UserViewBridgeListener, RoomBridgeListener, RtcBridgeListener, LayoutBridgeListener, ArBridgeListener, ClassRoomUserView.OnVideoFloatListener, ClassRoomCallbacks.ResultListener, ClassRoomCallbacks.HighlightListener, ClassRoomDragView.Callback, ClassRoomUserView.OnChangeLevelClickListener, ClassRoomEventListener {
   /**
    * Level panel. The back key hides it first when it is visible, and message type 30002 fills it
    * through showLevelList.
    */
   View levelView;
   ListView levelListView;
   ARControlView arControlView;
   ClassRoomServer classRoomServer;
   private ClassRoomInfo classRoomInfo;
   private DragArea dragArea;
   protected UserViewTouchListener touchListener;
   /**
    * Set when the group chat screen opens and cleared in onResume; while it is set, incoming
    * classroom chat events are not forwarded to the page.
    */
   private boolean chatOpened;
   protected boolean isParent;
   /**
    * Created only for live rooms, stopped in releaseResources and released in onDestroy.
    */
   private PingTask domesticPingTask;
   private PingTask overseasPingTask;
   /**
    * Saved by requestScreenCapture so that a failed capture can be reported with the same user and
    * task ids.
    */
   long captureUserId;
   long captureTaskId;
   /**
    * Stored by setNavInfo and passed on in the exit report from onNavClose.
    */
   private long navId;
   private long prepareId;
   private int navType;
   private String shareTitle;
   /**
    * Exists only for live rooms; it starts disabled and follows foreground and background changes.
    */
   private ClassRoomMonitor roomMonitor;
   private ChatInputPopup chatInputPopup;
   /**
    * Found while parsing user views and left at 0 when no entry matches, which is logged. It is
    * the recipient of chat popup messages and is part of the exit report.
    */
   private long teacherUid;
   /**
    * Read only when building playback URLs; loadRoom resets it to 0 for a new room.
    */
   private long orderId;
   /**
    * Makes onNavClose report the exit at most once for each activity instance.
    */
   private boolean navClosed;
   /**
    * Default square-corner flag for users with no entry in userViewSquares. setCornerEnabled sets
    * it when given a uid of 0 or below, and both float methods overwrite it with the value they
    * resolve.
    */
   private boolean userViewSquare;
   /**
    * Side of a floating view as a fraction of the drag-area width, for users with no entry in
    * userScales. In a 1000 px wide area, 0.2 gives a 200 px view. setUserScale with a uid of 0 or
    * below replaces it.
    */
   private float defaultScale = 0.2F;
   private Map<Long, Float> userScales = new SafeMap<>();
   /**
    * Tiles and floating copies keyed by uid. releaseResources sets both maps to null, and methods
    * that check for null skip their work after that.
    */
   protected Map<Long, ClassRoomDragView> dragViews = new SafeMap<>();
   protected Map<Long, ClassRoomUserView> userViews = new SafeMap<>();
   protected UserViewClickListener clickListener = new UserViewClickListener();
   /**
    * Only the first configuration change reloads the page; the flag is cleared afterwards.
    */
   private boolean reloadOnConfigChange = true;
   /**
    * Passed to ProjectManager.checkUpdate in buildRoomUrl. Whenever it fires, the room is closed
    * and relaunched through onClassFinished.
    */
   private ProjectManager.OnUpdateListener projectUpdateListener = project -> onClassFinished();
   /**
    * Used by both capture paths, the system capture result and the web view fallback. On success
    * the screen is marked as capturing and the file is uploaded, with path used for both Picture
    * values. On failure an event is logged and the error is reported with the ids saved in
    * requestScreenCapture.
    */
   private ScreenCaptureHelper.Callback screenCaptureCallback = (success, path) -> {
      if (success) {
         setScreenCapturing(true);
         ScreenshotUploader.upload(path, new Picture(path, path), new ScreenCaptureUploadListener(this));
      } else {
         Param param = ClassRoomUtils.buildLogParams(null);
         param.put("screenCapture", "screen capture error");
         Logger.event("classroom", param);
         ClassRoomDialogs.reportCaptureError(this, classRoomServer, lessonId, selfUid, captureUserId, captureTaskId, roomId);
      }
   };
   private Map<Long, Boolean> userViewSquares = new SafeMap<>();

   private boolean buildPrepareUrl() {
      if (getIntent().hasExtra("test_url")) {
         url = getIntent().getStringExtra("test_url");
         return true;
      }
      if (TextUtils.isEmpty(projectPath)) {
         return false;
      }
      String path = !projectPath.startsWith("http") && !projectPath.startsWith("file") ? Uri.fromFile(new File(projectPath)).toString() : projectPath;
      // The extra query is appended after formatting so that percent signs in it are kept as they are.
      String prepareUrl = String.format(Locale.US, "%s?type=prepare&lessonid=%d&prepareid=%d", path, Long.valueOf(lessonId), Long.valueOf(prepareId));
      url = !TextUtils.isEmpty(extraQuery) ? prepareUrl + "&" + extraQuery : prepareUrl;
      return true;
   }

   /**
    * Moves an existing player's SurfaceView into the uid's tile and records it in videoViews.
    * Nothing happens unless bind is true and the player, its surface and the tile all exist. An
    * entry with no playerId arrives here as -1.
    */
   private void bindVideoView(long uid, long playerId, boolean bind) {
      if (bind) {
         Player player = players.get(playerId);
         if (player != null) {
            SurfaceView surfaceView = player.getSurfaceView();
            if (surfaceView != null) {
               ClassRoomUserView userView = userViews.get(uid);
               if (userView != null) {
                  userView.setUpVideoView(surfaceView);
                  videoViews.put(uid, surfaceView);
               }
            }
         }
      }
   }

   /**
    * Builds one tile per entry of the page's userView array and returns 0, or -1 when the array is
    * null or empty. Entries without both a user and a location object are skipped. Tiles are
    * inserted at the AR control's index, which puts them below it; if that view is not a child,
    * the index is -1 and the tile is appended.
    */
   private int addUserViews(JSONArray array, boolean isRecord) {
      if (array != null && array.length() >= 1) {
         int arIndex = container.indexOfChild(arControlView);
         int length = array.length();
         for (int i = 0; i < length; i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
               JSONObject user = item.optJSONObject("user");
               JSONObject location = item.optJSONObject("location");
               if (user != null && location != null) {
                  UserInfo userInfo = new UserInfo();
                  userInfo.parse(user);
                  // The own entry supplies the stream id used later when joining the RTC room.
                  if (userInfo.getUid() == selfUid) {
                     streamId = item.optString("streamID");
                  }
                  // The teacher uid comes from the own entry on a teacher build, or from any user
                  // holding role 2, because && binds tighter than ||. A later match overwrites an
                  // earlier one.
                  if (AppEnv.isTeacher() && selfUid == userInfo.getUid() || userInfo.hasRole(2)) {
                     teacherUid = userInfo.getUid();
                  }
                  String nickName = item.optString("nickName");
                  boolean showName = item.optBoolean("showName");
                  // Defaults to -1 when missing; only positive ids are registered in playerViews.
                  long playerId = item.optLong("playerId", -1L);
                  int width = location.optInt("width");
                  int height = location.optInt("height");
                  int left = location.optInt("left");
                  int top = location.optInt("top");
                  ClassRoomUserView userView = ClassRoomUserView.create(this, userInfo, container, null);
                  userViews.put(userInfo.getUid(), userView);
                  FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                  params.leftMargin = left;
                  params.topMargin = top;
                  userView.setOriginLayout(width, height, left, top);
                  userView.setLayoutParams(params);
                  userView.setOnVideoFloatListener(this);
                  userView.setChangeLevelClick(this);
                  userView.setShowStarCount(!userView.isTeacherView());
                  userView.setUserNameVisibility(showName);
                  userView.setUserNickName(nickName);
                  // Only non-students outside playback can operate on a tile.
                  userView.setOperable(!isStudent() && !isPlayback);
                  Logger.info("classroom", String.format(Locale.getDefault(), "setInitViewInfo uid: %d, location: %s", Long.valueOf(userInfo.getUid()), location.toString()));
                  // A width or height under 10, or a left or top of 0 or below (the ints are
                  // compared with 0.1), is only logged, and the tile is still added.
                  if (width < 10 || height < 10 || left < 0.1 || top < 0.1) {
                     Logger.error("classroom", String.format(Locale.getDefault(), "setInitViewInfo invalid view uid: %d, location: %s", Long.valueOf(userInfo.getUid()), location.toString()));
                  }
                  if (playerId > 0L) {
                     playerViews.put(playerId, userView);
                  }
                  // Video is taken from a player only for recorded rooms or for student users.
                  bindVideoView(userInfo.getUid(), playerId, isRecord || isStudent());
                  container.addView(userView, arIndex);
               }
            }
         }
         // Stays 0 when no entry matched in the loop above.
         if (0L == teacherUid) {
            Logger.info("teacheruid", "can't find teacheruid: " + array.toString());
         }
         return 0;
      }
      Logs.error("json array is null or empty");
      return -1;
   }

   /**
    * Creates the chat input popup once and reuses it afterwards. Sent text goes through the server
    * as a chat message to teacherUid for this room and lesson, and is dropped once the server has
    * been released.
    */
   private void showLevelPopup() {
      if (this.chatInputPopup == null) {
         (this.chatInputPopup = new ChatInputPopup(this)).setOnSendListener(text -> {
            ClassRoomServer server = this.classRoomServer;
            if (server != null) {
               server.sendChatMessage(selfUid, roomId, lessonId, teacherUid, new TextMessage(text));
            }
         });
      }

      this.chatInputPopup.show();
   }

   /**
    * FLAG_FULLSCREEN is set only in landscape.
    */
   private void applyFullscreenFlag() {
      if (AppEnv.isLandscape()) {
         this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }

   }

   /**
    * Places a floating tile from ratios of the drag area. A position of (0, 0) puts the tile back
    * in place: corners become square and the video view is restored. Any other position makes the
    * tile a square whose side is the user's scale times the area width, centred on the ratio
    * point. Example: area left 100, top 50, width 1000, height 600, scale 0.2 and x = y = 0.5 give
    * a side of 200 and a centre of (600, 350), so margins of 500 and 250.
    */
   @Override
   public void updateUserViewPosition(long uid, double x, double y) {
      ClassRoomUserView userView = userViews.get(uid);
      if (userView != null) {
         if (0.0 == x && 0.0 == y) {
            userView.setUserViewSquare(true);
            userView.restoreVideoView();
         } else {
            Float scale = userScales.get(uid);
            float viewScale = scale == null ? defaultScale : scale.floatValue();
            DragArea area = dragArea;
            int areaWidth = area.width;
            float size = areaWidth * viewScale;
            double centerX = area.left + areaWidth * x;
            double halfSize = size / 2.0F;
            double top = area.top + area.height * y - halfSize;
            int sizePx = (int) size;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(sizePx, sizePx);
            params.leftMargin = (int) (centerX - halfSize);
            params.topMargin = (int) top;
            userView.setLayoutParams(params);
            // A per-user corner setting takes precedence over the default flag.
            userView.setUserViewSquare(userViewSquares.get(Long.valueOf(uid)) == null ? userViewSquare : userViewSquares.get(Long.valueOf(uid)).booleanValue());
         }
      }
   }

   /**
    * Leaves the RTC room before the server is released. It then empties and nulls both view maps,
    * stops the ping tasks and monitor, and resets the static ClassRoomUtils fields. The project is
    * paused and released here as well.
    */
   @Override
   public void releaseResources() {
      super.releaseResources();
      // Mirrors onCreate, which sets this flag only outside playback.
      if (!this.isPlayback) {
         ClassRoomState.getInstance().setInClassRoom(false);
      }

      Logger.flush();
      if (AppEnv.isTeacher()) {
         AppController.instance().setInClassRoom(false);
      }

      ProjectManager.setPaused(true);
      ProjectManager.release(this.projectName);
      this.leaveRtcRoom(null);
      ClassRoomServer server = this.classRoomServer;
      if (server != null) {
         server.release();
         this.classRoomServer = null;
      }

      Map<Long, ClassRoomDragView> dragViewMap = this.dragViews;
      if (dragViewMap != null) {
         dragViewMap.clear();
         this.dragViews = null;
      }

      Map<Long, ClassRoomUserView> userViewMap = this.userViews;
      if (userViewMap != null) {
         userViewMap.clear();
         this.userViews = null;
      }

      PingTask domesticTask = this.domesticPingTask;
      if (domesticTask != null) {
         domesticTask.stop();
      }

      PingTask overseasTask = this.overseasPingTask;
      if (overseasTask != null) {
         overseasTask.stop();
      }

      ClassRoomMonitor monitor = this.roomMonitor;
      if (monitor != null) {
         monitor.stop();
      }

      ClassRoomUtils.reset();
   }

   /**
    * Opens the profile dialog only when uid equals targetUid and a tile exists for that uid.
    */
   @Override
   public void showUserInfo(long uid, int type, boolean editable, long targetUid) {
      if (uid == targetUid) {
         Map<Long, ClassRoomUserView> map = this.userViews;
         if (map != null) {
            ClassRoomUserView userView = map.get(uid);
            if (userView != null) {
               UserProfileDialog.show(this, userView.getUserInfo(), editable);
            }
         }
      }

   }

   /**
    * Detaches every tile and floating copy from its parent and empties both maps, keeping the maps
    * themselves for reuse. loadRoom calls this before it loads a new page.
    */
   @Override
   public void clearUserViews() {
      super.clearUserViews();
      Map<Long, ClassRoomUserView> userViewMap = this.userViews;
      if (userViewMap != null && userViewMap.size() > 0) {
         for (Map.Entry<Long, ClassRoomUserView> entry : this.userViews.entrySet()) {
            ViewRemover.removeFromParent(entry.getValue());
         }

         this.userViews.clear();
      }

      Map<Long, ClassRoomDragView> dragViewMap = this.dragViews;
      if (dragViewMap != null && dragViewMap.size() > 0) {
         for (Map.Entry<Long, ClassRoomDragView> entry : this.dragViews.entrySet()) {
            ViewRemover.removeFromParent(entry.getValue());
         }

         this.dragViews.clear();
      }

   }

   /**
    * The return value of checkArPermission decides the path. When it returns false the AR view is
    * refreshed at once; otherwise the callback refreshes it, whatever granted says.
    */
   @Override
   public void refreshArView() {
      if (!ClassRoomDialogs.checkArPermission(this, new ClassRoomDialogs.Callback() {
         @Override
         public void onResult(boolean granted) {
            ARControlView view = ClassRoomNewActivity.this.arControlView;
            if (view != null) {
               view.refresh();
            }

         }
      })) {
         ARControlView view = this.arControlView;
         if (view != null) {
            view.refresh();
         }
      }

   }

   @Override
   public void stopCourse() {
      ClassRoomBridge.getInstance().stopCourse();
   }

   /**
    * When a floating copy hands its video back, the video returns to the tile. On a teacher build
    * the (0, 0) back-in-place position is also sent and synced.
    */
   @Override
   public void onVideoRemoved(ClassRoomDragView dragView, View videoView, UserInfo userInfo) {
      ClassRoomUserView userView = this.userViews.get(userInfo.getUid());
      if (userView != null) {
         userView.setUpVideoView(videoView);
         userView.restoreVideoView();
      }

      if (AppEnv.isTeacher()) {
         ClassRoomBridge.getInstance().sendUserPosition(userInfo.getUid(), false, 0.0F, 0.0F);
         UserPositionSync.getInstance().syncPosition(userInfo.getUid(), 0.0F, 0.0F);
      }

   }

   @Override
   public ArControl getArView() {
      return this.arControlView;
   }

   @Override
   public void setNavInfo(int navType, long navId) {
      this.navType = navType;
      this.navId = navId;
   }

   @Override
   public void showLevelSelect() {
      this.showLevelPopup();
   }

   /**
    * Sets the drag area before building tiles, because placing floating views reads it.
    * touchListener must already exist from initData. Returns -1 for a null object, otherwise the
    * result of addUserViews.
    */
   @Override
   public int onRoomInfo(JSONObject object) {
      if (object == null) {
         return -1;
      }
      DragArea area = this.dragArea = DragArea.parse(object.optJSONObject("dragArea"));
      this.touchListener.setDragArea(area);
      boolean isRecord = object.optBoolean("isRecord");
      return this.addUserViews(object.optJSONArray("userView"), isRecord);
   }

   /**
    * Opens the group chat with request code 1003 when a group id is known, and returns that id. A
    * result of 0 means there is no room info or no group, and nothing is opened.
    */
   @Override
   public long openRoomDetail() {
      ClassRoomInfo info = this.classRoomInfo;
      long groupId;
      if (info == null) {
         groupId = 0L;
      } else {
         groupId = info.groupId;
      }

      if (0L != groupId) {
         ClassRoomRouter.openChat(this, AppEnv.isTeacher(), new ChatInfo(this.classRoomInfo.groupId), this.classRoomInfo.groupName, 1003);
         this.chatOpened = true;
      }

      return groupId;
   }

   /**
    * Creates an engine for the given vendor and joins the room after init succeeds. This path uses
    * the passed uid, record mode and software codec, and sets up every tile's video as remote. A
    * roomId of 0 or below keeps the current one. On init failure the callback, if there is one,
    * receives an ErrorInfo holding the vendor; with no callback the failure is silent.
    */
   @Override
   public void initRtc(long roomId, int vendor, int scenario, String appKey, boolean audioOnly, boolean reserved, long uid, ResultCallback callback) {
      if (roomId > 0L) {
         this.roomId = roomId;
      }

      RTCEngineFactory.getInstance().setVendor(vendor);
      int orientationMode = AppEnv.isLandscape() ? 1 : 2;
      (this.rtcEngine = RTCEngineFactory.getInstance().createEngine()).setAppKey(appKey);
      RtcInitConfig.Builder builder = new RtcInitConfig.Builder();
      builder.setScenario(scenario);
      builder.setOrientationMode(orientationMode);
      builder.setUserId(String.valueOf(uid));
      builder.setUserAccount(String.valueOf(uid));
      // Software echo cancellation is turned on only for device models listed in the device
      // config.
      builder.setSoftwareAec(DeviceConfig.getInstance().getModelList().contains(Build.MODEL));
      builder.setContext(this.getApplicationContext());
      builder.setRotation(this.getWindowManager().getDefaultDisplay().getRotation());
      builder.setRecordMode(true);
      builder.setHardwareCodec(false);
      builder.setTablet(ClassRoomUtils.isTablet(this));
      builder.setListener(this);
      builder.setAppKey(appKey);
      RtcInitConfig config = builder.build();
      // Configuration, video setup and the join all run inside the init callback, so joinRoom is
      // never called before init reports success.
      this.rtcEngine.init(config, success -> {
         if (success) {
            this.rtcEngine.setAudioEnabled(true);
            this.rtcEngine.setEventListener(this);
            this.rtcEngine.setLoopback(false);
            this.rtcEngine.setDualStream(false);
            this.setupRtcVideo(this.rtcEngine, config, true);
            if (this.isStudent()) {
               this.rtcEngine.enableStudentMode();
            }

            this.rtcEngine.setLogLevel(3);
            RtcJoinConfig.Builder joinBuilder = new RtcJoinConfig.Builder();
            joinBuilder.setRoomId(this.roomId);
            joinBuilder.setUid(uid);
            joinBuilder.setStreamId(this.streamId);
            joinBuilder.setAppKey(appKey);
            joinBuilder.setAudioOnly(audioOnly);
            RtcJoinConfig joinConfig = joinBuilder.build();
            RtcEngine engine = this.rtcEngine;
            engine.joinRoom(joinConfig, new ClassRoomBaseActivity.RtcResultCallback(uid, this.roomId, engine.getLogPath(), false, callback));
         } else {
            if (callback == null) {
               return;
            }

            JSONObject object = new JSONObject();
            try {
               object.put("vendor", vendor);
            } catch (Throwable e) {
               e.printStackTrace();
            }

            callback.onFailure(new ErrorInfo("rtc", "Fail to init sdk.", object, -1));
         }

      });
   }

   @Override
   public void setUserScore(long uid, String text, double value) {
      ClassRoomUserView userView = this.userViews.get(uid);
      if (userView != null) {
         userView.showScore(text, value);
      }
   }

   @Override
   public void setAvatarVisible(long uid, boolean visible) {
      ClassRoomUserView userView = this.userViews.get(uid);
      if (userView != null) {
         userView.setShowAvatarView(visible);
      }

   }

   /**
    * A picture is sent to the page with mode 3; null clears the courseware photo instead.
    */
   @Override
   public void onCourseWare(Picture picture) {
      if (picture != null) {
         ClassRoomBridge.getInstance().sendCourseWarePhoto(picture, 3);
      } else {
         ClassRoomBridge.getInstance().clearCourseWarePhoto();
      }
   }

   /**
    * The caller's listener goes only to ClassRoomUtils.showStars; the base class call receives
    * null.
    */
   @Override
   public void showStarResult(JSONArray array, StarAnimationListener listener) {
      super.showStarResult(array, null);
      ClassRoomUtils.showStars(this.userViews, this.container, array, listener, R.id.star_mask);
   }

   @Override
   public void loadRoom(Param params) {
      if (params == null) {
         return;
      }
      int type = params.getInt("classtype");
      this.projectName = params.getString("project_name");
      this.projectPath = params.getString("project_path");
      if (TextUtils.isEmpty(this.url = params.getString("url"))) {
         return;
      }

      if (type == 0) {
         this.clearUserViews();
         this.resetRoomState();
         this.lessonId = params.getLong("lessonid");
         long room = this.roomId = params.getLong("roomid");
         this.isParent = false;
         this.isPlayback = false;
         this.orderId = 0L;
         // The static copies read by the helpers must follow the new ids.
         ClassRoomUtils.roomId = room;
         ClassRoomUtils.lessonId = this.lessonId;
         ClassRoomDialogs.reset();
         if (!this.url.startsWith("http") && !this.url.startsWith("file")) {
            this.url = "file://" + this.url;
         }

         this.webView.loadUrl(this.url);
      } else if (type == 5) {
         this.prepareId = params.getLong("prepareid");
         this.lessonId = params.getLong("lessonid");
         this.clearUserViews();
         this.resetRoomState();
         if (!this.url.startsWith("http") && !this.url.startsWith("file")) {
            this.url = "file://" + this.url;
         }

         this.webView.loadUrl(this.url);
      }

   }

   /**
    * The flag means hidden, so passing true hides every tile.
    */
   @Override
   public void setAllUserViewsVisible(boolean hidden) {
      Map<Long, ClassRoomUserView> map = this.userViews;
      if (map != null) {
         Iterator<Map.Entry<Long, ClassRoomUserView>> iterator = map.entrySet().iterator();

         while (iterator.hasNext()) {
            ViewUtils.setVisible(!hidden, iterator.next().getValue());
         }
      }

   }

   /**
    * A uid above 0 stores a per-user setting; any other uid sets the default. A floating copy for
    * that uid is restyled at once. Square gives the style's corner radius converted from dp to px,
    * or 9 when no tile exists; round gives half the drag view's width.
    */
   @Override
   public void setCornerEnabled(long uid, boolean square) {
      if (uid > 0L) {
         this.userViewSquares.put(uid, square);
      } else {
         this.userViewSquare = square;
      }

      ClassRoomDragView dragView = this.dragViews.get(uid);
      if (dragView != null && dragView.isFloating()) {
         ClassRoomUserView userView = this.userViews.get(uid);
         dragView.setCornerSize(square ? userView == null ? 9 : (int) AndroidUtils.dpToPx(userView.getUserViewStyle().cornerRadius, this) : dragView.getWidth() / 2);
      }

   }

   /**
    * Creates or reuses the floating copy of a tile and places it at (x, y) in container pixels.
    * The point lands at the horizontal centre, half the width above the bottom edge. For example,
    * width 200 and height 240 at (600, 400) give margins of 500 and 260. The tile then routes its
    * events to the drag view.
    */
   @Override
   public void onFloatToCenter(ClassRoomUserView userView, View videoView, UserInfo userInfo, int x, int y) {
      if (videoView != null && userInfo != null) {
         Map<Long, ClassRoomDragView> map = this.dragViews;
         if (map != null && userView != null) {
            ClassRoomDragView dragView = map.get(userInfo.getUid());
            Float scale = this.userScales.get(userInfo.getUid());
            float viewScale;
            if (scale == null) {
               viewScale = this.defaultScale;
            } else {
               viewScale = scale;
            }

            int width = ClassRoomUtils.getDragViewWidth(this.dragArea, viewScale);
            int height = ClassRoomUtils.getDragViewHeight(this, this.dragArea, viewScale);
            if (dragView == null) {
               dragView = ClassRoomDragView.create(this.container, videoView, userInfo);
               dragView.setCallback(this);
               this.dragViews.put(userInfo.getUid(), dragView);
               this.container.addView(dragView);
            } else {
               dragView.setVideoView(videoView);
            }

            boolean square;
            if (this.userViewSquares.get(userInfo.getUid()) == null) {
               square = this.userViewSquare;
            } else {
               square = this.userViewSquares.get(userInfo.getUid()).booleanValue();
            }

            // The resolved value is also written back as the default for users who have no setting
            // of their own.
            this.userViewSquare = square;
            dragView.setCornerSize(square ? (int) AndroidUtils.dpToPx(userView.getUserViewStyle().cornerRadius, this) : width >> 1);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            int halfWidth = width / 2;
            params.leftMargin = x - halfWidth;
            params.topMargin = y - (height - halfWidth);
            dragView.setLayoutParams(params);
            // onPositionChanged clears this again.
            userView.setEventInterceptor(dragView);
         }
      }

   }

   @Override
   public void setUserStyle(long uid, UserViewStyle style) {
      ClassRoomUserView userView = this.userViews.get(uid);
      if (userView != null) {
         userView.setUserViewStyle(style);
      }

   }

   @Override
   public void muteUser(long uid) {
      ClassRoomServer server = this.classRoomServer;
      if (server != null) {
         server.muteUser(uid, this.lessonId);
      }

   }

   /**
    * With an animation object the tile animates to the location; otherwise the location's width,
    * height, left and top are applied directly. A null object or a missing location leaves the
    * tile unchanged.
    */
   @Override
   public void updateUserLayout(long uid, JSONObject object) {
      ClassRoomUserView userView = this.userViews.get(uid);
      if (userView != null && object != null) {
         JSONObject location = object.optJSONObject("location");
         if (location == null) {
            return;
         }

         JSONObject animation = object.optJSONObject("animation");
         int width = location.optInt("width");
         int height = location.optInt("height");
         int left = location.optInt("left");
         int top = location.optInt("top");
         if (animation != null) {
            userView.animateLayout(location, animation);
         } else {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            params.leftMargin = left;
            params.topMargin = top;
            userView.setLayoutParams(params);
         }
      }

   }

   /**
    * Leaves the current room with the result marked as a leave, then stops receiving engine
    * events. When there is no engine nothing happens, and the callback is not called.
    */
   @Override
   public void leaveRtcRoom(ResultCallback callback) {
      RtcEngine engine = this.rtcEngine;
      if (engine != null) {
         long roomId = this.roomId;
         engine.leaveRoom(roomId, new ClassRoomBaseActivity.RtcResultCallback(this.selfUid, roomId, engine.getLogPath(), true, callback));
         this.rtcEngine.removeEventListener(this);
      }

   }

   /**
    * Creates a tile from a single JSON object, keyed by its uid. The role is 3, except for the own
    * user on a servicer build, which gets 2. Unlike addUserViews, this keys playerViews by uid and
    * forwards clicks to UserPositionSync. Returns -1 for null, otherwise 0; an existing map entry
    * for the uid is replaced.
    */
   @Override
   public int addUserView(JSONObject object) {
      if (object == null) {
         return -1;
      }
      int role = 3;
      long uid = object.optLong("uid");
      if (uid == this.selfUid) {
         this.streamId = object.optString("streamID");
         if (BaseApp.isServicer()) {
            role = 2;
         }
      }

      UserInfo userInfo = new UserInfo(uid, role);
      int arIndex = this.container.indexOfChild(this.arControlView);
      ClassRoomUserView userView = ClassRoomUserView.createFromJson(this.container, userInfo, arIndex, object);
      userView.setOnVideoFloatListener(this);
      userView.setOnClickListener(view -> UserPositionSync.getInstance().onUserClick(uid));
      this.userViews.put(uid, userView);
      this.playerViews.put(uid, userView);
      return 0;
   }

   /**
    * The tile also receives its floating copy, which may be null, along with the drag area, room
    * info and playback flag.
    */
   @Override
   public void updateUserInfo(JSONObject object) {
      if (object != null) {
         long uid = object.optLong("uid");
         ClassRoomUserView userView = this.userViews.get(uid);
         if (userView != null) {
            userView.updateUserInfo(object, this.dragViews.get(uid), this.dragArea, this.classRoomInfo, this.isPlayback);
         }
      }

   }

   @Override
   public void setUserDraggable(long uid, boolean draggable) {
      ClassRoomUserView userView = this.userViews.get(uid);
      if (userView != null) {
         userView.setDraggable(draggable);
      }

   }

   @Override
   public void setShareTitle(String shareTitle) {
      this.shareTitle = shareTitle;
   }

   // Returns true when the project parameters are missing and the room cannot be opened.
   @SuppressLint("DefaultLocale")
   protected boolean buildRoomUrl(int openVideo, int popupHighlight) {
      if (this.getIntent().hasExtra("test_url")) {
         this.url = this.getIntent().getStringExtra("test_url");
         return false;
      }
      String path = this.projectPath;
      if (path != null && this.projectName != null) {
         String pageUrl;
         if (path.startsWith("http")) {
            pageUrl = this.projectPath;
         } else if (this.projectPath.startsWith("file")) {
            pageUrl = this.projectPath;
         } else {
            pageUrl = Uri.fromFile(new File(this.projectPath)).toString();
         }

         int statusBarHeight = AndroidUtils.getStatusBarHeight(this);
         // Playback URLs add orderid and popuphighlight and always end in #/replay. A live
         // example:
         // .../index.html?roomid=5&lessonid=7&openaudiovideo=1&width=1920&height=1080&statusBarHeight=60#/teacher.
         if (this.isPlayback) {
            this.url = String.format(Locale.US, new StringBuilder().append("%s?roomid=%d&lessonid=%d&openaudiovideo=%d")
                  .append("&orderid=%d&popuphighlight=%d").append("&width=%d&height=%d&statusBarHeight=%d#/%s")
                  .toString(), pageUrl, Long.valueOf(this.roomId), Long.valueOf(this.lessonId), Integer.valueOf(openVideo), Long.valueOf(this.orderId),
                  Integer.valueOf(popupHighlight), Integer.valueOf(this.getResources().getDisplayMetrics().widthPixels),
                  Integer.valueOf(this.getResources().getDisplayMetrics().heightPixels), Integer.valueOf(statusBarHeight), "replay");
         } else {
            String format = new StringBuilder().append("%s?roomid=%d&lessonid=%d&openaudiovideo=%d")
                  .append("&width=%d&height=%d&statusBarHeight=%d#/%s").toString();
            boolean student = this.isStudent();
            String role = "student";
            // Role precedence: a student stays student. Otherwise a teacher build gives teacher,
            // then the parent flag gives parent, and anything else falls back to student.
            if (!student) {
               if (AppEnv.isTeacher()) {
                  role = "teacher";
               } else if (this.isParent) {
                  role = "parent";
               }
            }

            this.url = String.format(Locale.US, format, pageUrl, Long.valueOf(this.roomId), Long.valueOf(this.lessonId), Integer.valueOf(openVideo),
                  Integer.valueOf(this.getResources().getDisplayMetrics().widthPixels),
                  Integer.valueOf(this.getResources().getDisplayMetrics().heightPixels), Integer.valueOf(statusBarHeight), role);
         }

         // Update checks run only for live rooms; a reported update restarts the room through
         // projectUpdateListener.
         if (!this.isPlayback) {
            ProjectManager.checkUpdate(this.projectName, this.projectUpdateListener);
         }

         return false;
      }
      Logger.error("ClassRoomNewActivity", "params invalid ---> path = " + this.projectPath + ", project = " + this.projectName);
      return true;
   }

   @Override
   public void setUserForbidden(long uid, boolean forbidden) {
      Map<Long, ClassRoomUserView> map = this.userViews;
      if (map != null) {
         ClassRoomUserView userView = map.get(uid);
         if (userView != null) {
            userView.setShowForbidOperate(forbidden);
         }
      }

   }

   @Override
   public void setInfoVisible(long uid, boolean visible) {
      ClassRoomUserView userView = this.userViews.get(uid);
      if (userView != null) {
         userView.setShowInfoView(visible);
      }

   }

   /**
    * Converts a pixel point into drag-area ratios, then sends and syncs them. Example: area left
    * 100, top 50, width 1000, height 600 and point (600, 350) give (0.5, 0.5), the inverse of the
    * centre computed in updateUserViewPosition.
    */
   @Override
   public void sendDragPosition(long uid, Point point) {
      int x = point.x;
      DragArea area = this.dragArea;
      float ratioX = (x - area.left) * 1.0F / area.width;
      float ratioY = (point.y - area.top) * 1.0F / area.height;
      // (0, 0) means "back in place", so a drop at the very corner is nudged away from it
      if (ratioX < 0.002F && ratioY < 0.002F) {
         ratioX = 0.002F;
      }

      ClassRoomBridge.getInstance().sendUserPosition(uid, false, ratioX, ratioY);
      UserPositionSync.getInstance().syncPosition(uid, ratioX, ratioY);
   }

   /**
    * The interactive variant. It joins as selfUid, lets the vendor decide on hardware codec, turns
    * on the front camera for teachers on devices that have one, and installs a video processor
    * before attaching video. attachRtcVideo sets up the own view as local and every other view as
    * remote. The join also carries the ignore_audio_focus setting, which defaults to false.
    * Failure handling matches initRtc.
    */
   @Override
   public void initRtcForPlayer(long roomId, int vendor, int scenario, String appKey, boolean audioOnly, ResultCallback callback) {
      if (roomId > 0L) {
         this.roomId = roomId;
      }

      RTCEngineFactory.getInstance().setVendor(vendor);
      boolean landscape = AppEnv.isLandscape();
      int orientationMode = landscape ? 1 : 2;
      (this.rtcEngine = RTCEngineFactory.getInstance().createEngine()).setAppKey(appKey);
      RtcInitConfig.Builder builder = new RtcInitConfig.Builder();
      builder.setScenario(scenario);
      builder.setOrientationMode(orientationMode);
      builder.setUserId(String.valueOf(this.selfUid));
      builder.setUserAccount(String.valueOf(this.selfUid));
      builder.setSoftwareAec(DeviceConfig.getInstance().getModelList().contains(Build.MODEL));
      builder.setContext(this.getApplicationContext());
      builder.setRotation(this.getWindowManager().getDefaultDisplay().getRotation());
      builder.setHardwareCodec(this.isCodecSupported(vendor));
      builder.setTablet(ClassRoomUtils.isTablet(this));
      builder.setFrontCamera(RtcEnv.hasCamera(this) && AppEnv.isTeacher());
      builder.setListener(this);
      builder.setRecordMode(false);
      builder.setAppKey(appKey);
      RtcInitConfig config = builder.build();
      this.rtcEngine.init(config, success -> {
         if (success) {
            VideoProcessor processor = this.createVideoProcessor(vendor, config);
            this.rtcEngine.setAudioEnabled(true);
            this.rtcEngine.setEventListener(this);
            this.rtcEngine.setLoopback(false);
            this.rtcEngine.setDualStream(false);
            this.rtcEngine.setVideoProcessor(processor);
            this.setupVideoProcessor(config, processor);
            this.attachRtcVideo(this.rtcEngine, config);
            if (this.isStudent()) {
               this.rtcEngine.enableStudentMode();
            }

            this.rtcEngine.setLogLevel(3);
            RtcJoinConfig.Builder joinBuilder = new RtcJoinConfig.Builder();
            joinBuilder.setRoomId(this.roomId);
            joinBuilder.setUid(this.selfUid);
            joinBuilder.setStreamId(this.streamId);
            joinBuilder.setAppKey(appKey);
            joinBuilder.setAudioOnly(audioOnly);
            joinBuilder.setIgnoreAudioFocus(ConfigStore.getBoolean("ignore_audio_focus", false));
            RtcJoinConfig joinConfig = joinBuilder.build();
            RtcEngine engine = this.rtcEngine;
            engine.joinRoom(joinConfig, new ClassRoomBaseActivity.RtcResultCallback(this.selfUid, this.roomId, engine.getLogPath(), false, callback));
         } else {
            if (callback == null) {
               return;
            }

            JSONObject object = new JSONObject();
            try {
               object.put("vendor", vendor);
            } catch (Throwable e) {
               e.printStackTrace();
            }

            callback.onFailure(new ErrorInfo("rtc", "Fail to init sdk.", object, -1));
         }

      });
   }

   /**
    * Records the student's uid in the room info so that the 1002 result in onActivityResult
    * changes the right student's level. The dialog opens only when LevelManager knows the room's
    * current level.
    */
   @Override
   public void onChangeLevel(UserInfo userInfo) {
      if (userInfo == null || this.classRoomInfo == null) {
         return;
      }
      this.classRoomInfo.studentUid = userInfo.getUid();
      CourseLevel level = LevelManager.getInstance().getLevel(this.classRoomInfo.levelId);
      if (level != null) {
         ChangeLevelDialog.show(userInfo, this.shareTitle, LevelManager.getInstance().getLevels(), level, this, 1002, this.classRoomInfo);
      }
   }

   /**
    * Sends the user's chat a large image card whose route opens this lesson, shows a toast and
    * sends a server notification. Returns false, sending nothing, when uid has no tile or user
    * info.
    */
   @Override
   public boolean sendReminder(long uid, String title, String description, String cover) {
      ChatManager chatManager = ChatManager.getInstance();
      ClassRoomUserView userView = this.userViews.get(uid);
      if (userView != null) {
         UserInfo userInfo = userView.getUserInfo();
         if (userInfo != null) {
            Chat chat = chatManager.getChat(userInfo);
            String route = ClassRoomUtils.buildRouteUrl("/onlineclass/enter/" + this.lessonId, title, description, cover);
            chat.sendMessage(ChatMessageType.kLargeImageCard, true, route, 1);
            ToastUtils.show("\u63d0\u9192\u6d88\u606f\u5df2\u53d1\u9001");
            ClassRoomServer.sendNotification(this.selfUid, this.lessonId, this.roomId, "\u8001\u5e08", 51, null);
            return true;
         }
      }

      return false;
   }

   /**
    * Sets the drag area without building tiles; returns -1 for null, otherwise 0.
    */
   @Override
   public int initDragArea(JSONObject object) {
      if (object == null) {
         return -1;
      }
      DragArea area = this.dragArea = DragArea.parse(object);
      this.touchListener.setDragArea(area);
      return 0;
   }

   /**
    * Puts the video back into the tile and wires its input: teachers get the drag touch listener
    * on both views, others get the click listener. A teacher build also sends and syncs the (0, 0)
    * back-in-place position, even when no tile was found.
    */
   @Override
   public void setUserVideo(View view, View videoView, long uid) {
      Map<Long, ClassRoomUserView> map = this.userViews;
      if (map == null) {
         return;
      }
      ClassRoomUserView userView = map.get(uid);
      if (userView != null) {
         userView.setUpVideoView(videoView);
         userView.restoreVideoView();
         if (AppEnv.isTeacher()) {
            videoView.setOnTouchListener(this.touchListener);
            userView.setOnTouchListener(this.touchListener);
         } else {
            userView.setOnClickListener(this.clickListener);
         }
      }

      if (AppEnv.isTeacher()) {
         ClassRoomBridge.getInstance().sendUserPosition(uid, false, 0.0F, 0.0F);
         UserPositionSync.getInstance().syncPosition(uid, 0.0F, 0.0F);
      }
   }

   /**
    * The static foreground flag and network state are updated before the base class runs, and the
    * monitor is updated after it.
    */
   @Override
   public void onEnterForeground() {
      ClassRoomUtils.foreground = true;
      NetworkState.refresh();
      super.onEnterForeground();
      ClassRoomMonitor monitor = this.roomMonitor;
      if (monitor != null) {
         monitor.setForeground(true);
      }
   }

   @Override
   public int getLayoutResId() {
      return R.layout.activity_class_course_room_new;
   }

   @Override
   protected void getViews() {
      super.getViews();
      this.levelView = this.findViewById(R.id.vgLevel);
      this.levelListView = (ListView) this.findViewById(R.id.lvLevels);
      this.arControlView = (ARControlView) this.findViewById(R.id.faceUnityControl);
   }

   /**
    * Reads the intent into room fields and creates the server and touch listener. For live rooms
    * it also creates both ping tasks and a monitor that starts disabled. Returns false when no URL
    * can be built. With a prepareId above 0 it returns buildPrepareUrl's result and skips the
    * parent flag, class type, order and static room and lesson ids.
    */
   @Override
   @SuppressLint("DefaultLocale")
   public boolean initData() {
      // openAudioVideo is 1 unless the preference turns video off by default.
      this.openAudioVideo = AppPreferences.getInstance().getPreferences().getBoolean("class_room_video_default_open", true) ? 1 : 0;
      this.projectName = this.getIntent().getStringExtra("project_name");
      this.projectPath = this.getIntent().getStringExtra("project_path");
      this.extraQuery = this.getIntent().getStringExtra("extra");
      this.roomId = this.getIntent().getLongExtra("roomId", -1L);
      this.lessonId = this.getIntent().getLongExtra("lessonId", -1L);
      this.prepareId = this.getIntent().getLongExtra("previewId", 0L);
      this.isPlayback = this.getIntent().getBooleanExtra("playback", false);
      this.classRoomServer = new ClassRoomServer(this);
      if (AppEnv.isTeacher()) {
         this.classRoomServer.enableTeacherMode();
      }

      this.classRoomServer.setLessonId(this.lessonId);
      if (!this.isPlayback) {
         this.domesticPingTask = PingTaskFactory.create("www.baidu.com");
         this.overseasPingTask = PingTaskFactory.create("www.google.com");
         ClassRoomMonitor monitor = new ClassRoomMonitor();
         monitor.setEnabled(false);
         monitor.start();
         this.roomMonitor = monitor;
      }

      // Created before any return, because onRoomInfo and initDragArea pass it the drag area.
      this.touchListener = new UserViewTouchListener(this, this.clickListener);
      long prepareId = this.prepareId;
      if (prepareId > 0L) {
         ClassRoomUtils.prepareId = prepareId;
         return this.buildPrepareUrl();
      }

      this.isParent = this.getIntent().getBooleanExtra("parent", false);
      this.classType = this.getIntent().getIntExtra("classType", 0);
      this.orderId = this.getIntent().getLongExtra("orderid", 0L);
      int popupHighlight = this.getIntent().getBooleanExtra("popup_highlight", false) ? 1 : 0;
      ClassRoomUtils.roomId = this.roomId;
      ClassRoomUtils.lessonId = this.lessonId;
      ClassRoomDialogs.reset();
      // buildRoomUrl returns true on failure, so its meaning is inverted here.
      if (this.buildRoomUrl(this.openAudioVideo, popupHighlight)) {
         return false;
      }

      Log.d("ClassRoomNew", "load url: " + this.url);
      return true;
   }

   @Override
   protected boolean isScreenLandscape() {
      return AppEnv.isLandscape();
   }

   /**
    * A uid above 0 sets a per-user scale; any other uid replaces defaultScale.
    * updateUserViewPosition and both float methods read these values.
    */
   @Override
   public void setUserScale(long uid, float scale) {
      if (uid > 0L) {
         this.userScales.put(uid, scale);
      } else {
         this.defaultScale = scale;
      }
   }

   @Override
   public void setAvatarUrl(long uid, String avatarUrl) {
      Map<Long, ClassRoomUserView> map = this.userViews;
      if (map != null) {
         ClassRoomUserView userView = map.get(uid);
         if (userView != null) {
            userView.setUserAvatar(avatarUrl);
         }
      }
   }

   /**
    * The monitor records bridge calls only for live rooms. Each report holds the call's params
    * plus module and method; a null params gives a report with only those two values.
    */
   @Override
   public void onReport(String module, String method, Param params) {
      super.onReport(module, method, params);
      if (this.roomMonitor != null && !this.isPlayback) {
         SafeMap map = params != null ? new SafeMap<>(params.toMap()) : new SafeMap<>();
         Param report = new Param(map);
         report.put("module", module);
         report.put("method", method);
         this.roomMonitor.recordBridgeCall(report);
      }

   }

   /**
    * After a drag the new position is sent as ratios, and the tile stops forwarding its events to
    * the drag view.
    */
   @Override
   public void onPositionChanged(long uid, Point point) {
      this.sendDragPosition(uid, point);
      ClassRoomUserView userView = this.userViews.get(uid);
      if (userView != null) {
         userView.setEventInterceptor(null);
      }

   }

   @Override
   public void onPageLoaded(String pageUrl) {
      super.onPageLoaded(pageUrl);
      if (this.roomMonitor != null && !this.isPlayback) {
         Param param = new Param();
         param.put("url", pageUrl);
         this.roomMonitor.recordPageLoad(param);
      }

   }

   @Override
   protected boolean needMonitorKeyboard() {
      return AppEnv.isLandscape();
   }

   /**
    * -1 and 0 are RESULT_OK and RESULT_CANCELED. Request 1000 is the courseware picker from
    * requestRoomPermission, 1002 is the level dialog from onChangeLevel, and 1004 is the system
    * capture request from requestScreenCapture. The base class runs last in every case.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
      if (-1 == resultCode) {
         if (requestCode == 1000) {
            Picture picture = (Picture) intent.getSerializableExtra("selected_course_ware_photo");
            if (picture != null) {
               // A picked position of 0 or more sends the picture with mode 2. Otherwise an
               // uploaded picture's URL goes through the server, and a picture that is not
               // uploaded sends null with mode 1.
               if (intent.getIntExtra("selected_course_ware_position", -1) >= 0) {
                  ClassRoomBridge.getInstance().sendCourseWarePhoto(picture, 2);
               } else if (picture.isUploaded()) {
                  this.classRoomServer.sendCourseWarePhoto(picture.getUrl());
               } else {
                  ClassRoomBridge.getInstance().sendCourseWarePhoto(null, 1);
               }
            }
         } else if (requestCode == 1002) {
            CourseLevel level = (CourseLevel) intent.getSerializableExtra("selected_course_level");
            if (level != null) {
               ClassRoomInfo info = this.classRoomInfo;
               if (info != null) {
                  // onChangeLevel set studentUid before the dialog opened.
                  this.classRoomServer.changeLevel(info.studentUid, this.lessonId, level.getLevelId());
               }
            }
         } else if (requestCode == 1004) {
            ScreenCaptureHelper.handleResult(this, intent, this.screenCaptureCallback);
         }
      } else if (resultCode == 0) {
         if (requestCode == 1000) {
            ClassRoomBridge.getInstance().sendCourseWarePhoto(null, 0);
         } else if (requestCode == 1004) {
            ScreenCaptureHelper.captureWebView(this.webView, this.userViews, this.screenCaptureCallback);
         }
      }

      super.onActivityResult(requestCode, resultCode, intent);
   }

   /**
    * The page reloads on the first configuration change only.
    */
   @Override
   public void onConfigurationChanged(Configuration configuration) {
      super.onConfigurationChanged(configuration);
      WebView view = this.webView;
      if (view != null && this.reloadOnConfigChange) {
         view.reload();
         this.reloadOnConfigChange = false;
      }

   }

   /**
    * The fullscreen flag is applied before super.onCreate. The classroom flags are set after it,
    * mirroring releaseResources: teacher builds mark the app controller, and live rooms mark the
    * shared state.
    */
   @Override
   protected void onCreate(Bundle bundle) {
      this.applyFullscreenFlag();
      super.onCreate(bundle);
      if (AppEnv.isTeacher()) {
         AppController.instance().setInClassRoom(true);
      }

      if (!this.isPlayback) {
         ClassRoomState.getInstance().setInClassRoom(true);
      }

      NetworkState.refresh();
      Logger.info("device_config", String.valueOf(this.getResources().getConfiguration()));
   }

   /**
    * The ping tasks were stopped in releaseResources and are released here. The fields are then
    * nulled and the static caches and project state cleared.
    */
   @Override
   protected void onDestroy() {
      super.onDestroy();
      PingTask domesticTask = this.domesticPingTask;
      if (domesticTask != null) {
         domesticTask.release();
      }

      PingTask overseasTask = this.overseasPingTask;
      if (overseasTask != null) {
         overseasTask.release();
      }

      this.domesticPingTask = null;
      this.overseasPingTask = null;
      ClassRoomUtils.reset();
      ProjectManager.clear();
      ClassRoomCache.clear();
   }

   /**
    * Forwards a new-chat notice to the page only while the chat screen is not open and the event's
    * data matches the room's group id. Both values are compared as strings.
    */
   @Override
   public void onEventMainThread(@NotNull Event event) {
      super.onEventMainThread(event);
      if (event.getType() == ChatEventType.kReceiveClassRoomChatMessage && !this.chatOpened) {
         ClassRoomInfo info = this.classRoomInfo;
         if (info != null && TextUtils.equals(String.valueOf(info.groupId), String.valueOf(event.getData()))) {
            ClassRoomBridge.getInstance().notifyNewChatMessage();
         }
      }

   }

   /**
    * Back closes overlays first, then the level panel, then dialogs. Only when none of them were
    * open does the page decide whether to leave.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         if (OverlayManager.getInstance().dismiss(this)) {
            return true;
         }
         if (this.levelView.getVisibility() == View.VISIBLE) {
            ViewUtils.setVisible(false, this.levelView);
            return true;
         }
         // Each dismiss returns true when it closed something. Only when all four return false
         // does the page receive the back press, and its answer is returned.
         if (!SetLevelDialog.dismiss(this) && !ReportDialog.dismiss(this) && !ChangeLevelDialog.dismiss(this)
               && !AlertView.dismiss(this)) {
            return ClassRoomBridge.getInstance().onBackPressed();
         }
         return true;
      }
      return super.onKeyDown(keyCode, event);
   }

   /**
    * Hiding the keyboard also closes the chat input popup.
    */
   @Override
   @SuppressLint("MissingSuperCall")
   public void onKeyboardStateChange(boolean shown) {
      PopupWindow popup = this.chatInputPopup;
      if (popup != null && popup.isShowing() && !shown) {
         this.chatInputPopup.dismiss();
      }

   }

   /**
    * Type 30002 for this room shows the level list for the given uid. Type 11001 finishes this
    * screen and, 1500 ms later, launches the lesson named in the message as a single class. new
    * Handler() binds to the calling thread's looper, so this must run on a looper thread.
    */
   @Override
   public void onMessage(int type, JSONObject object) {
      if (type == 30002) {
         if (object.optLong("roomid") == this.roomId) {
            long uid = object.optLong("uid");
            ClassRoomUtils.showLevelList(this, this.userViews, this.levelView, this.levelListView, uid, null, LevelManager.getInstance().getLevels());
         }
      } else if (type == 11001) {
         this.finish();
         new Handler().postDelayed(() -> {
            long nextLessonId = object.optLong("lessonid");
            ClassRoomParams params = new ClassRoomParams(nextLessonId, CourseType.kSingleClass);
            new ClassRoomLauncher(this.getHostActivity(), params).launch();
         }, 1500L);
      }

   }

   /**
    * In live rooms the exit is reported once, through the classroom service looked up with
    * ARouter, with the teacher uid, navigation info and a single-class course. The base class runs
    * every time.
    */
   @Override
   public void onNavClose() {
      if (!this.isPlayback && !this.navClosed) {
         this.navClosed = true;
         ((ClassRoomService) ARouter.getInstance().build("/talk/service/classroom").navigation())
               .onClassRoomExit(this.lessonId, this.roomId, this.teacherUid, this.navType, this.navId, new CourseInfo(0L, CourseType.kSingleClass));
      }

      super.onNavClose();
   }

   /**
    * The orientation values are Android constants: 6 is sensor landscape, 1 is portrait and 0 is
    * landscape. Playback always uses 6. Otherwise teachers get portrait, tablets get landscape,
    * and everyone else gets sensor landscape. chatOpened is cleared on every resume, which ends
    * the suppression of chat notices.
    */
   @Override
   protected void onResume() {
      super.onResume();
      boolean playback = this.isPlayback;
      int landscape = 6;
      if (playback) {
         this.setRequestedOrientation(6);
      } else {
         int orientation = ClassRoomUtils.isTablet(this) ? 0 : landscape;
         this.setRequestedOrientation(AppEnv.isTeacher() ? 1 : orientation);
      }

      this.chatOpened = false;
   }

   /**
    * Sets up video with the own view as local and every other view as remote.
    */
   protected void attachRtcVideo(RtcEngine engine, RtcInitConfig config) {
      this.setupRtcVideo(engine, config, false);
   }

   /**
    * The selection comes back in onActivityResult under request code 1000.
    */
   @Override
   public void requestRoomPermission(JSONArray array) {
      ClassRoomRouter.selectCourseWare(this, array, true, !AppEnv.isTeacher(), 1000);
   }

   /**
    * Saves the ids for error reporting. After the confirm dialog, which ignores its argument, it
    * asks the system for capture with code 1004. If that request cannot be made, the web view is
    * captured directly.
    */
   @Override
   public void requestScreenCapture(long userId, long taskId) {
      this.captureUserId = userId;
      this.captureTaskId = taskId;
      DialogInfo info = new DialogInfo();
      info.buttons = new String[]{this.getResources().getString(R.string.confirm)};
      info.message = this.getResources().getString(R.string.classroom_screen_capture_tip);
      ClassRoomDialogs.showConfirm(this, info, confirmed -> {
         if (!ScreenCaptureHelper.requestCapture(this, 1004)) {
            ScreenCaptureHelper.captureWebView(this.webView, this.userViews, this.screenCaptureCallback);
         }
      });
   }

   /**
    * Creates a video view for each tile and registers it in videoViews, creating that map when it
    * is missing. A view is local only for selfUid when the config enables local preview, and only
    * the first local view is attached to the tile and the preview controller. With asRemote false
    * the own view is set up as local and every other entry as remote; with asRemote true every
    * entry, the own one included, is set up as remote.
    */
   protected void setupRtcVideo(RtcEngine engine, RtcInitConfig config, boolean asRemote) {
      if (engine != null && this.userViews != null) {
         if (this.videoViews == null) {
            this.videoViews = new SafeMap<>();
         }

         boolean mirrored = ClassRoomUtils.isVideoMirrored();
         for (Map.Entry<Long, ClassRoomUserView> entry : this.userViews.entrySet()) {
            long uid = entry.getKey().longValue();
            ClassRoomUserView userView = entry.getValue();
            boolean isLocal;
            if (this.selfUid == uid && config.isLocalPreview()) {
               isLocal = true;
            } else {
               isLocal = false;
            }

            View videoView = engine.createVideoView(isLocal, mirrored);
            if (isLocal) {
               if (this.localVideoView == null) {
                  this.localVideoView = videoView;
                  userView.setUpVideoView(videoView);
                  this.previewController.attachPreview((PreviewView) this.localVideoView);
                  this.videoViews.put(uid, videoView);
               }
            } else {
               userView.setUpVideoView(videoView);
               this.videoViews.put(uid, videoView);
            }

            // Teachers drag using the touch listener on both views; others only get clicks on the
            // tile.
            if (AppEnv.isTeacher()) {
               videoView.setOnTouchListener(this.touchListener);
               userView.setOnTouchListener(this.touchListener);
               continue;
            }

            userView.setOnClickListener(this.clickListener);
         }

         if (!asRemote) {
            this.rtcEngine.setupLocalVideo(this.videoViews.get(this.selfUid));
         }

         for (Map.Entry<Long, View> entry : this.videoViews.entrySet()) {
            if (!asRemote && this.selfUid == entry.getKey().longValue()) {
               continue;
            }

            this.rtcEngine.setupRemoteVideo(entry.getValue(), entry.getKey().longValue());
         }
         return;
      }
      Logger.info("classroom", "rtcEngine or mUserViews invalid");
   }

   /**
    * Closes the room and relaunches the same lesson as a single class 2000 ms later on the main
    * looper, keeping the parent flag.
    */
   @Override
   public void onClassFinished() {
      ClassRoomParams params = new ClassRoomParams(this.lessonId, CourseType.kSingleClass);
      params.setParent(this.isParent);
      this.finish();
      new Handler(Looper.getMainLooper())
            .postDelayed(() -> new ClassRoomLauncher(this.getHostActivity(), params).launch(), 2000L);
   }

   protected boolean isCodecSupported(int vendor) {
      return ClassRoomUtils.isHardwareCodecSupported(vendor);
   }

   /**
    * Makes this activity the bridge's target for all five listener types before the page loads, so
    * the page's callbacks reach it. The background colour differs between preparation rooms and
    * normal rooms.
    */
   @Override
   protected void registerListeners() {
      super.registerListeners();
      ClassRoomBridge.getInstance().setRoomListener(this);
      ClassRoomBridge.getInstance().setUserViewListener(this);
      ClassRoomBridge.getInstance().setRtcListener(this);
      ClassRoomBridge.getInstance().setLayoutListener(this);
      ClassRoomBridge.getInstance().setArListener(this);
      this.webView.disableLongClick();
      this.webView.loadUrl(this.url);
      if (this.prepareId > 0L) {
         this.webView.setBackgroundColor(this.getResources().getColor(R.color.c_B5E65A));
      } else {
         this.webView.setBackgroundColor(this.getResources().getColor(R.color.c_35A8F4));
      }

   }

   /**
    * When a floating copy exists and is floating, it takes the visibility change; otherwise the
    * tile does.
    */
   @Override
   public void setVideoVisible(long uid, boolean visible) {
      ClassRoomDragView dragView = this.dragViews.get(uid);
      if (dragView != null && dragView.isFloating()) {
         ViewUtils.setVisible(visible, dragView);
      } else {
         ViewUtils.setVisible(visible, this.userViews.get(uid));
      }
   }

   /**
    * Places a floating copy from drag-area ratios. The ratio point lands cornerSize from the left
    * edge and cornerSize above the bottom edge. cornerSize is half the width, or the style's
    * corner size when square. Example: area left 100, top 50, width 1000, height 600, view 200 by
    * 240, cornerSize 100, x = y = 0.5 give margins of 500 and 210. While a teacher drags, the
    * point is converted back to ratios (0.5, 0.5 here), then sent and synced.
    */
   @Override
   public void onFloatAt(ClassRoomUserView userView, View videoView, UserInfo userInfo, double x, double y) {
      if (videoView != null && userInfo != null) {
         Map<Long, ClassRoomDragView> map = this.dragViews;
         if (map != null) {
            ClassRoomDragView dragView = map.get(userInfo.getUid());
            Float scale = this.userScales.get(userInfo.getUid());
            float viewScale;
            if (scale == null) {
               viewScale = this.defaultScale;
            } else {
               viewScale = scale;
            }

            int width = ClassRoomUtils.getDragViewWidth(this.dragArea, viewScale);
            int height = ClassRoomUtils.getDragViewHeight(this, this.dragArea, viewScale);
            if (dragView == null) {
               dragView = ClassRoomDragView.create(this.container, videoView, userInfo);
               dragView.setCallback(this);
               // New copies start floating, and on teacher builds they can be dragged with the
               // touch listener.
               dragView.setFloating(true, false);
               this.dragViews.put(userInfo.getUid(), dragView);
               this.container.addView(dragView);
               if (AppEnv.isTeacher()) {
                  dragView.setOnTouchListener(this.touchListener);
               }
            } else {
               dragView.setVideoView(videoView);
            }

            int cornerSize = width >> 1;
            boolean square;
            if (this.userViewSquares.get(userInfo.getUid()) == null) {
               square = this.userViewSquare;
            } else {
               square = this.userViewSquares.get(userInfo.getUid()).booleanValue();
            }

            this.userViewSquare = square;
            if (square) {
               cornerSize = this.userViews.get(userInfo.getUid()).getUserViewStyle().cornerSize;
            }

            dragView.setCornerSize(cornerSize);
            FrameLayout.LayoutParams params = new ClassRoomUserView.UserLayoutParams(width, height);
            DragArea area = this.dragArea;
            params.leftMargin = (int) (area.left + area.width * x - cornerSize);
            params.topMargin = (int) (area.top + area.height * y - (height - cornerSize));
            dragView.setLayoutParams(params);
            if (AppEnv.isTeacher() && this.touchListener.isDragging()) {
               int centerX = params.leftMargin + cornerSize;
               DragArea currentArea = this.dragArea;
               float ratioX = (centerX - currentArea.left) * 1.0F / currentArea.width;
               float ratioY = (params.topMargin + height - cornerSize - currentArea.top) * 1.0F / currentArea.height;
               // The same corner nudge as in sendDragPosition keeps a corner drop from reading as
               // back in place.
               if (ratioX < 0.002F && ratioY < 0.002F) {
                  ratioX = 0.002F;
               }

               ClassRoomBridge.getInstance().sendUserPosition(userInfo.getUid(), false, ratioX, ratioY);
               UserPositionSync.getInstance().syncPosition(userInfo.getUid(), ratioX, ratioY);
            }
         }
      }

   }

   /**
    * RESULT_OK with the star count is returned to the caller only in landscape and with at least
    * one star.
    */
   @Override
   public void setStarResult(int starCount) {
      if (AppEnv.isLandscape() && starCount > 0) {
         Intent intent = new Intent();
         intent.putExtra("starCount", starCount);
         this.setResult(-1, intent);
      }
   }

   @Override
   public void openHighlight(long targetUid, long courseId, long classId, long recordId) {
      ((HighLightService) ARouter.getInstance().build("/talk/service/hightlight").navigation()).showHighlight(this, courseId, classId, recordId, targetUid);
   }

   @Override
   public void setUserVideoVisible(long uid, boolean visible) {
      ViewUtils.setVisible(visible, this.videoViews.get(uid));
   }

   /**
    * The static foreground flag and network state are updated before the base class runs, and the
    * monitor is updated after it.
    */
   @Override
   public void onBackground() {
      ClassRoomUtils.foreground = false;
      NetworkState.refresh();
      super.onBackground();
      ClassRoomMonitor monitor = this.roomMonitor;
      if (monitor != null) {
         monitor.setForeground(false);
      }
   }

   /**
    * The room info supplies the group id for chat and the level and student fields for level
    * changes.
    */
   @Override
   public void setRoomInfo(JSONObject object) {
      this.classRoomInfo = ClassRoomInfo.parse(object);
   }
}

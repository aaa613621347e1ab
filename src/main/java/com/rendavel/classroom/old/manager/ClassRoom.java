/*
 * Runs one multi-user video classroom session: it enters the room over HTTP, joins the RTC engine,
 * and keeps room state in sync through periodic tick requests. It also forwards server pushes,
 * chat messages and RTC callbacks to UI listeners. startRoom sends the enter request and the key
 * request together; when the key arrives the engine joins, and the engine's join callback starts
 * the tick loop. Each tick response replaces roomState and drives refreshRoomUi. Client events
 * wait in pendingEvents until a tick or the leave request succeeds, and failed ticks switch the
 * loop to a faster degraded interval until one succeeds.
 */
package com.rendavel.classroom.old.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import androidx.lifecycle.LifecycleOwner;

import cn.weldalor.im.chat.ChatManager;
import cn.weldalor.im.chat.ChatMessage;
import cn.weldalor.im.chat.data.ChatMessageType;
import cn.weldalor.im.chat.data.ChatType;
import cn.weldalor.push.distribute.PushMessageHandler;

import com.rendavel.classroom.model.NetWorkStatus;
import com.rendavel.classroom.old.listeners.ClassRoomTimeAlert;
import com.rendavel.classroom.old.listeners.OnChangeTeacherListener;
import com.rendavel.classroom.old.listeners.OnClassArSetListener;
import com.rendavel.classroom.old.listeners.OnClassRoomAudioListener;
import com.rendavel.classroom.old.listeners.OnExitClassroom;
import com.rendavel.classroom.old.listeners.OnFirstLocalVideoFrame;
import com.rendavel.classroom.old.listeners.OnFloatingVideoView;
import com.rendavel.classroom.old.listeners.OnGetMonitorMessage;
import com.rendavel.classroom.old.listeners.OnJoinRoom;
import com.rendavel.classroom.old.listeners.OnLateMinutesListener;
import com.rendavel.classroom.old.listeners.OnNewStarListener;
import com.rendavel.classroom.old.listeners.OnPhotoAudioStatusChanged;
import com.rendavel.classroom.old.listeners.OnReportCourseWareProblem;
import com.rendavel.classroom.old.listeners.OnReserveCanceledListener;
import com.rendavel.classroom.old.listeners.OnRoomErrorListener;
import com.rendavel.classroom.old.listeners.OnRoomNetworkStatusChangeListener;
import com.rendavel.classroom.old.listeners.OnRoomOperationListener;
import com.rendavel.classroom.old.listeners.OnRoomStateChangeListener;
import com.rendavel.classroom.old.listeners.OnRoomUserUpdateListener;
import com.rendavel.classroom.old.listeners.OnSetLevel;
import com.rendavel.classroom.old.listeners.OnStartLevelSet;
import com.rendavel.classroom.old.listeners.RoomWhiteBoardUpdateListener;
import com.rendavel.classroom.old.model.ClassRoomState;
import com.rendavel.classroom.old.model.ClassroomAction;
import com.rendavel.classroom.old.model.ClassroomOperationListAccessType;
import com.rendavel.classroom.old.model.PhotoAudioStatus;
import com.rendavel.classroom.old.model.Problem;
import com.rendavel.classroom.model.ProblemType;
import com.rendavel.classroom.statistics.RendaVelStatistics;
import com.rendavel.rtc.rtc.RTCEngine;
import com.rendavel.rtc.rtc.RTCEngineFactory;
import com.rendavel.rtc.rtc.RTCEventHandler;
import com.rendavel.rtc.rtc.model.VideoProfile;
import com.rendavel.rtc.utils.SdkLogUploadHelper;
import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.InnerPhoto;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.device.UpLoadDeviceInfoManager;
import com.obvalia.baselogic.utils.thirdpartysitechecker.ThirdPartySiteChecker;
import com.obvalia.baselogic.whiteboard.model.UserColors;
import com.obvalia.course.operation.CourseOperation;
import com.obvalia.log.Param;
import com.obvalia.log.TKLog;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.course.ClassCourseLevel;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.cache.RemoteFileDiskCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassRoom implements RTCEventHandler, ChatManager.MessageHandler,
    PushMessageHandler.MessageHandler2 {
  /**
   * Tick intervals: 15 s while degraded and 30 s otherwise, applied by tickRunnable and
   * updateDegradedMode.
   */
  private static final int RECONNECT_INTERVAL_MIN = 15000;
  private static final int RECONNECT_INTERVAL_MAX = 30000;
  /**
   * If a tick fails and the last successful tick is more than 60 s old, the server status becomes
   * lost; if it is more than 40 s old, bad. Both switch the loop into degraded mode.
   */
  private static final int NETWORK_LOST_TIMEOUT = 60000;
  private static final int NETWORK_BAD_TIMEOUT = 40000;
  private static final String TAG = "ClassRoom";

  private final long roomId;
  private final LifecycleOwner lifecycleOwner;
  /**
   * Read from the signed-in account at construction; used to tell the local user apart in views,
   * state queries and push filtering.
   */
  private final long selfUid;
  /**
   * The owner's video visibility depends only on whether it is open, while other members must also
   * be marked as shown.
   */
  private final long ownerUid;

  /**
   * Chooses the video profile in buildVideoProfile; values below 2 select 240x240.
   */
  private final int videoLevel;
  /**
   * Local camera flag, changed only through setVideoOpen and sent in each tick as videostatus 1
   * when open and 2 otherwise.
   */
  private boolean videoOpen = true;
  /**
   * Replaced wholesale from the server response on every successful tick or users fetch, so local
   * edits made by the setters last only until the next response.
   */
  private ClassRoomState roomState = new ClassRoomState();

  private final RTCEngine rtcEngine;
  /**
   * Maps user id (as Long) to SurfaceView; it must be set through setUserViews before the key
   * response arrives or refreshRoomUi runs, since both iterate it directly.
   */
  private Map userViews;

  /**
   * Set by the first engine join callback; later callbacks are ignored and the join timeout
   * becomes a no-op.
   */
  private boolean joined = false;
  /**
   * True once the first tick after joining succeeds.
   */
  private boolean enterSucceeded = false;
  /**
   * Set only when the leave request succeeds, so exitRoom can be called again after a failed
   * leave.
   */
  private boolean left = false;

  /**
   * Time of the last successful tick; zero means no tick has been sent yet, and sendTick then
   * seeds it with the current time so the first failure is measured from that moment.
   */
  private long lastTickMillis = 0;
  /**
   * Local status comes from the RTC quality callback and server status from tick results;
   * notifyNetworkStatus reports the one with the larger ordinal.
   */
  private NetWorkStatus localNetStatus;
  private NetWorkStatus serverNetStatus;
  /**
   * True while ticks run at the short interval after a failure.
   */
  private boolean degraded = false;
  /**
   * Sent as sn and incremented for each tick request built, whatever its outcome.
   */
  private int tickSequence = 0;

  /**
   * Idle, Playing or Pausing, moved by onAudioButtonClick and reset to Idle by stopAudio and
   * onAudioMixingFinished.
   */
  private PhotoAudioStatus audioStatus;
  /**
   * Temporary copies of cached audio, deleted in exitRoom.
   */
  private final ArrayList audioCacheFiles;

  private OnRoomErrorListener errorListener;
  private OnNewStarListener newStarListener;
  private OnClassArSetListener arSetListener;
  private ClassRoomTimeAlert timeAlertListener;
  private OnClassRoomAudioListener audioListener;
  private OnLateMinutesListener lateMinutesListener;
  private RoomWhiteBoardUpdateListener whiteBoardListener;
  private OnRoomUserUpdateListener userUpdateListener;
  private OnRoomStateChangeListener stateChangeListener;
  private OnChangeTeacherListener changeTeacherListener;
  private OnReserveCanceledListener reserveCanceledListener;
  private OnRoomNetworkStatusChangeListener networkStatusListener;
  private OnPhotoAudioStatusChanged photoAudioListener;
  private OnStartLevelSet startLevelListener;
  private OnGetMonitorMessage monitorMessageListener;
  private OnFirstLocalVideoFrame firstVideoFrameListener;
  private OnFloatingVideoView floatingVideoListener;
  private OnJoinRoom joinRoomListener;

  /**
   * Posts to the main looper; the tick, join-timeout and log-upload timers all run through it.
   */
  private final Handler mainHandler;
  /**
   * Client events waiting to be sent; guarded by its own monitor in updatePendingEvents.
   */
  private final ArrayList pendingEvents;
  /**
   * Filled by fetchProblemTypes; it is appended to without clearing and handed out to callers as
   * the live list.
   */
  private final ArrayList<ProblemType> problemTypes;

  /**
   * Periodic tick: failures here report room error 4, unlike the first tick, which reports 1. It
   * reposts itself at 15 s while degraded and 30 s otherwise until left is set; stopTick cancels
   * the pending post.
   */
  private final Runnable tickRunnable =
      new Runnable() {
        public void run() {
          sendTick(
              new OnRoomOperationListener() {
                @Override
                public void onFailure(String errorMessage) {
                  notifyRoomError(4, errorMessage);
                }

                @Override
                public void onSuccess() {}
              });
          if (!left) {
            int interval = degraded ? RECONNECT_INTERVAL_MIN : RECONNECT_INTERVAL_MAX;
            mainHandler.postDelayed(tickRunnable, interval);
          }
        }
      };

  /**
   * Handles push messages by numeric type, and room-scoped types drop messages whose roomid
   * differs from this room. The first check stands apart from the else-if chain, so 1015 also
   * enters the 1000–2000 branch, where it matches neither inner case. Text for time alerts and
   * reserve cancellation is picked by the platform language.
   */
  @Override
  public void onMessage(int messageType, JSONObject msgObj) {
    if (messageType == 1015) {
      if (msgObj != null) {
        // Only dtype 1 messages for this room carry star updates; content is itself a JSON string
        // holding a uids array.
        if (msgObj.optLong("roomid") != this.roomId
            || msgObj.optInt("dtype") != 1) {
          return;
        }
        try {
          applyStars(new JSONObject(msgObj.optString("content")).optJSONArray("uids"));
        } catch (Throwable e) {
          TKLog.error(TAG, "send star error: " + e);
        }
      }
    }
    if (messageType == 10001) {
      if (this.timeAlertListener != null) {
        this.timeAlertListener.onTimeAlert(
            msgObj.optString(AndroidPlatformUtil.isChineseLanguage() ? "text" : "texten"),
            msgObj.optLong("nextstamp", 0));
      }
    } else if (messageType == 11001) {
      if (this.changeTeacherListener != null) {
        this.changeTeacherListener.onChangeTeacher(msgObj.optLong("lessonid"));
      }
    } else if (messageType >= 1000 && messageType <= 2000) {
      if (messageType == 1012) {
        if (msgObj != null) {
          long roomid = msgObj.optLong("roomid");
          if (roomid == roomId) {
            // Refetches the member list and passes the message's context through; optString yields
            // an empty string, not null, when context is absent.
            fetchRoomUsers(msgObj.optString("context"));
          }
        }
      } else if (messageType == 1013) {
        if (msgObj != null) {
          long roomid = msgObj.optLong("roomid");
          if (roomid == roomId) {
            if (this.reserveCanceledListener != null) {
              String msg =
                  msgObj.optString(AndroidPlatformUtil.isChineseLanguage() ? "msgcn" : "msgen");
              this.reserveCanceledListener.onReserveCanceled(msg);
            }
          }
        }
      }
    } else if (messageType == 30001) {
      long roomId = msgObj.optLong("roomid");
      long touid = msgObj.optLong("touid");
      // Delivered only when both the room and the target user match.
      if (roomId == this.roomId && touid == selfUid) {
        String content = msgObj.optString("content");
        if (monitorMessageListener != null) {
          monitorMessageListener.onGetMonitorMessage(content);
        }
      }
    } else if (messageType == 30002) {
      long roomId = msgObj.optLong("roomid");
      if (roomId == this.roomId) {
        long uid = msgObj.optLong("uid");
        if (startLevelListener != null) {
          // Level data is passed as null; only the uid comes from the message.
          startLevelListener.onStartLevelSet(uid, null);
        }
      }
    }
  }

  /**
   * Chat handler for the classroom group: it returns true only for add-star messages whose roomid
   * matches this room and takes no other action on them. Every other message, including one
   * without JSON content, returns false.
   */
  @Override
  public boolean onMessage(ChatMessage chatMessage) {
    if (chatMessage != null && chatMessage.type() == ChatMessageType.kMultiRoomAddStar) {
      JSONObject msgObj = chatMessage.contentJson();
      if (msgObj == null) {
        return false;
      }
      if (msgObj.optLong("roomid") == this.roomId) {
        return true;
      }
    }

    return false;
  }

  /**
   * Captures the self uid from the account, takes the default RTC engine and registers for pushes
   * at once, so push messages may arrive before startRoom; exitRoom undoes the registration.
   */
  public ClassRoom(
      LifecycleOwner activity, long roomId, long ownerUid, int videoLevel) {
    this.lifecycleOwner = activity;
    this.roomId = roomId;
    this.selfUid = AccountImpl.getImpl().getUserId();
    this.ownerUid = ownerUid;
    this.videoLevel = videoLevel;

    this.pendingEvents = new ArrayList();
    this.mainHandler = new Handler(Looper.getMainLooper());
    this.problemTypes = new ArrayList<>();

    audioStatus = PhotoAudioStatus.Idle;
    TKLog.info("audio_mixing", "audio mixing init");
    rtcEngine = RTCEngineFactory.getInstance().getDefaultEngine();

    audioCacheFiles = new ArrayList();

    // Both start as good, so nothing worse is reported until a quality callback or a failed tick
    // says otherwise.
    localNetStatus = serverNetStatus = NetWorkStatus.good;
    PushMessageHandler.register(this, this);
  }

  /**
   * Starts the session. The enter request and the key request are sent back to back without
   * waiting on each other, and only the key response leads to the engine join. The engine handler
   * is added before any join can happen.
   */
  public void startRoom() {
    rtcEngine.addEventHandler(this);
    enterRoom();
    fetchAgoraKey();
    ChatManager.instance().registerMessageHandler(ChatType.kClassRoomGroup, this);
  }

  /**
   * Tears the session down and asks the server to leave. Local teardown (engine handler, ticks,
   * audio, log upload after 1 s, log flush, engine leave, join timeout, chat and push handlers,
   * cached audio files) happens before the request, whatever its outcome. Pending client events
   * travel with the leave request and leave the queue only on success; a retry after failure
   * repeats the local teardown.
   */
  public void exitRoom(final OnExitClassroom exitListener) {
    if (left) {
      return;
    }

    rtcEngine.removeEventHandler(this);
    stopTick();
    stopAudio();
    this.scheduleUploadLog();
    this.flushLog();
    rtcEngine.leaveRoom(roomId, null);
    mainHandler.removeCallbacks(joinTimeoutRunnable);
    ChatManager.instance().unregisterMessageHandler(ChatType.kClassRoomGroup, this);
    PushMessageHandler.unregister(this);
    // Temporary audio copies made by playCachedAudio are removed here; files already gone are
    // skipped.
    for (File file : (ArrayList<File>) audioCacheFiles) {
      if (file.exists()) {
        file.delete();
      }
    }
    final Param roomE = new Param();
    roomE.put("roomid", roomId);
    TKLog.event("room_leave", roomE);

    JSONObject jsonObject = new JSONObject();
    JSONArray array = new JSONArray();
    // Snapshot of the queue, so events added while the request is in flight stay queued.
    final ArrayList events = collectPendingEvents();
    if (!events.isEmpty()) {
      for (ClassroomAction classroomAction : (ArrayList<ClassroomAction>) events) {
        array.put(classroomAction.toJson());
      }
    }

    // A JSON failure here leaves the local teardown done but sends no leave request and calls no
    // listener.
    try {
      jsonObject.put("roomid", roomId);
      jsonObject.put("clientevents", array);
      new HttpTaskBuilder("/rtc/multi/room/leave")
          .setParams(jsonObject)
          .setLifecycleOwner(lifecycleOwner)
          .setListener(
              new HttpTask.Listener() {
                @Override
		public void onTaskFinish(HttpTask task) {
                  if (task.result.success) {
                    // Setting left also stops tickRunnable and updateDegradedMode from scheduling
                    // more work.
                    left = true;
                    TKLog.event("room_leave_suc", roomE);
                    removeSentEvents(events);
                    if (exitListener != null) {
                      exitListener.onExitClassroom(roomId);
                    }
                  } else {
                    TKLog.event("room_leave_fail", roomE);
                    Param error = new Param();
                    error.put("reason", "room_leave_fail");
                    ThirdPartySiteChecker.getInstance().fillParam(error);
                    if (exitListener != null) {
                      exitListener.onExitClassroomError(task.result.errorMessage());
                    }
                  }
		}
              })
          .execute();
    } catch (JSONException e) {
    }
  }

  /**
   * Expects Long keys and SurfaceView values; setupVideoViews and refreshRoomUi cast both.
   */
  public void setUserViews(Map userViews) {
    this.userViews = userViews;
  }

  public void setFirstVideoFrameListener(OnFirstLocalVideoFrame firstVideoFrameListener) {
    this.firstVideoFrameListener = firstVideoFrameListener;
  }

  public void setFloatingVideoListener(OnFloatingVideoView floatingVideoListener) {
    this.floatingVideoListener = floatingVideoListener;
  }

  public void setArSetListener(OnClassArSetListener listener) {
    this.arSetListener = listener;
  }

  public void setErrorListener(OnRoomErrorListener errorListener) {
    this.errorListener = errorListener;
  }

  public void setNewStarListener(OnNewStarListener newStarListener) {
    this.newStarListener = newStarListener;
  }

  public void setLateMinutesListener(OnLateMinutesListener lateMinutesListener) {
    this.lateMinutesListener = lateMinutesListener;
  }

  public void setTimeAlertListener(ClassRoomTimeAlert timeAlertListener) {
    this.timeAlertListener = timeAlertListener;
  }

  public void setChangeTeacherListener(OnChangeTeacherListener changeTeacherListener) {
    this.changeTeacherListener = changeTeacherListener;
  }

  public void setReserveCanceledListener(OnReserveCanceledListener reserveCanceledListener) {
    this.reserveCanceledListener = reserveCanceledListener;
  }

  public void setNetworkStatusListener(OnRoomNetworkStatusChangeListener networkStatusListener) {
    this.networkStatusListener = networkStatusListener;
  }

  public void setAudioListener(OnClassRoomAudioListener audioListener) {
    this.audioListener = audioListener;
  }

  public void setPhotoAudioListener(OnPhotoAudioStatusChanged photoAudioListener) {
    this.photoAudioListener = photoAudioListener;
  }

  public void setMonitorMessageListener(
      OnGetMonitorMessage monitorMessageListener) {
    this.monitorMessageListener = monitorMessageListener;
  }

  public void setStartLevelListener(OnStartLevelSet startLevelListener) {
    this.startLevelListener = startLevelListener;
  }

  public void setWhiteBoardListener(RoomWhiteBoardUpdateListener whiteBoardListener) {
    this.whiteBoardListener = whiteBoardListener;
  }

  public void setUserUpdateListener(OnRoomUserUpdateListener userUpdateListener) {
    this.userUpdateListener = userUpdateListener;
  }

  public void setStateChangeListener(OnRoomStateChangeListener stateChangeListener) {
    this.stateChangeListener = stateChangeListener;
  }

  public void setJoinRoomListener(OnJoinRoom joinRoomListener) {
    this.joinRoomListener = joinRoomListener;
  }

  /**
   * True once the first tick after the engine join has succeeded.
   */
  public boolean isEnterSucceeded() {
    return this.enterSucceeded;
  }

  /**
   * Three-state toggle on the photo's audio: from Idle it caches the URL and plays once caching
   * completes, which moves the state to Playing; from Playing it moves to Pausing; from Pausing
   * back to Playing. The listener is told stopped or started on each change, and a null photo is
   * ignored.
   */
  public void onAudioButtonClick(final InnerPhoto photo) {
    if (photo != null) {
      TKLog.info("audio_mixing", "click audio button : url = " + photo.getAudioUrl());
      if (audioStatus == PhotoAudioStatus.Idle) {
        TKLog.info("audio_mixing", "start classroom audio : url = " + photo.getAudioUrl());
        TKLog.info("audio_mixing", "cache audio : url = " + photo.getAudioUrl());
        // Playback starts in the cache callback, so the state stays Idle until the file is ready.
        RemoteFileDiskCache.cacheUrl(photo.getAudioUrl(), sourceUrl -> playCachedAudio(photo, sourceUrl));
      } else if (audioStatus == PhotoAudioStatus.Playing) {
        TKLog.info("audio_mixing", "pause classroom audio : url = " + photo.getAudioUrl());
        audioStatus = PhotoAudioStatus.Pausing;
        if (photoAudioListener != null) {
          photoAudioListener.onPhotoAudioStopped();
        }
        pauseRtcAudio();
      } else if (audioStatus == PhotoAudioStatus.Pausing) {
        TKLog.info("audio_mixing",
            "restart classroom audio : url = " + photo.getAudioUrl());
        audioStatus = PhotoAudioStatus.Playing;
        if (photoAudioListener != null) {
          photoAudioListener.onPhotoAudioStarted();
        }
        resumeAudio();
      }
    }
  }

  /**
   * Cache callback: acts only when the reported URL equals this photo's URL, copies the cached
   * file to a temporary file, records it for deletion on exit and plays it once without looping.
   */
  private void playCachedAudio(InnerPhoto photo, String sourceUrl) {
    if (sourceUrl.equals(photo.getAudioUrl())) {
      TKLog.info("audio_mixing", "cache success : url = " + photo.getAudioUrl());
      File cacheFile = RemoteFileDiskCache.copyToTemporaryFile(photo.getAudioUrl());
      if (cacheFile != null) {
        TKLog.info("audio_mixing", "find cache audio : url = " + photo.getAudioUrl());
        audioCacheFiles.add(cacheFile);
        playAudioFile(cacheFile.getAbsolutePath(), false);
        if (photoAudioListener != null) {
          photoAudioListener.onPhotoAudioStarted();
        }
      }
    }
  }

  /**
   * Returns to Idle from Playing or Pausing and tells the listener; when already Idle it does
   * nothing, so a second call sends no second stop notice.
   */
  public void stopAudio() {
    if (audioStatus != PhotoAudioStatus.Idle) {
      TKLog.info("audio_mixing", "stop classroom audio");
      audioStatus = PhotoAudioStatus.Idle;
      rtcEngine.getPeerCount();
      if (photoAudioListener != null) {
        photoAudioListener.onPhotoAudioStopped();
      }
    }
  }

  public int switchCamera() {
    return rtcEngine.switchCamera();
  }

  /**
   * The local user is always reported online; others come from the latest room state.
   */
  public boolean isUserOnline(long userId) {
    if (userId == selfUid) {
      return true;
    }
    return roomState.isUserOnLine(userId);
  }

  /**
   * Pushes every user's stored floating-video location to the listener; also called at the end of
   * refreshRoomUi.
   */
  public void refreshUserPositions() {
    if (floatingVideoListener != null) {
      for (ClassRoomState.UserState viewState : roomState.getUserStates()) {
        floatingVideoListener.onFloatingLocationChanged(viewState.uid, viewState.locationX, viewState.locationY);
      }
    }
  }

  /**
   * Self uses the local camera flag, the owner needs only the open flag, and any other user needs
   * both shown and open. Example: a student with video open but not shown gives false, while the
   * owner in the same state gives true.
   */
  public boolean isUserVideoShown(long userId) {
    if (userId == selfUid) {
      return videoOpen;
    } else if (userId == ownerUid) {
      return roomState.isOpenVideo(userId);
    } else {
      return roomState.isShowVideo(userId) && roomState.isOpenVideo(userId);
    }
  }

  public boolean isOpenVideo(long userId) {
    return roomState.isOpenVideo(userId);
  }

  public boolean isBackground(long userId) {
    return roomState.isBackground(userId);
  }

  public boolean isPenClosed(long userId) {
    return roomState.isPenClosed(userId);
  }

  public int getBiggestStarCount() {
    return roomState.getBiggestStarCount();
  }

  /**
   * Star count for the local user.
   */
  public int getStartCount() {
    return roomState.getStartCount(selfUid);
  }

  public HashMap getUserColors() {
    return roomState.getUserColors();
  }

  public int getPaintColor(long userId) {
    return roomState.getPaintColor(userId);
  }

  public ArrayList getPaintColors() {
    return roomState.getPaintColorList();
  }

  public boolean isAudioClosed(long userId) {
    return roomState.isAudioClosed(userId);
  }

  public boolean isAllClosed() {
    return roomState.isAllClosed();
  }

  /**
   * Updates local state at once and sends it without a result listener; the next tick also carries
   * it as background, and the tick response overwrites local state.
   */
  public void setBackground(boolean background) {
    roomState.setBackground(selfUid, background);
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("roomid", roomId);
      jsonObject.put("background", background);
      new HttpTaskBuilder("/rtc/multi/room/background")
          .setParams(jsonObject)
          .setLifecycleOwner(lifecycleOwner)
          .setListener(null)
          .execute();
    } catch (JSONException e) {
    }
  }

  /**
   * Acts only when the flag changes: it switches the camera, reapplies room UI and notifies the
   * server, ignoring the result.
   */
  public void setVideoOpen(final boolean open) {
    if (videoOpen != open) {
      videoOpen = open;
      rtcEngine.setCameraEnabled(open);
      refreshRoomUi();

      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put("roomid", roomId);
        jsonObject.put("video", open);
        new HttpTaskBuilder("/rtc/multi/room/openvideo")
            .setParams(jsonObject)
            .setLifecycleOwner(lifecycleOwner)
            .setListener(
                new HttpTask.Listener() {
                  @Override
		  public void onTaskFinish(HttpTask task) {}
                })
            .execute();
      } catch (JSONException e) {
      }
    }
  }

  /**
   * Local state and UI change before the request, and the next tick response replaces them with
   * the server's view.
   */
  public void setPaintBrush(final long uid, final boolean closePaintBrush) {
    roomState.setPaintBrush(uid, closePaintBrush);
    refreshRoomUi();
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("roomid", roomId);
      jsonObject.put("closepaintbrush", closePaintBrush);
      jsonObject.put("owner", uid);

      new HttpTaskBuilder("/rtc/multi/room/paintbrush/set")
          .setParams(jsonObject)
          .setLifecycleOwner(lifecycleOwner)
          .setListener(null)
          .execute();
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Skips the request when the user's audio is already in the requested state. The server field is
   * the inverse: mute true sends audio false.
   */
  public void muteUserAudio(final long uid, final boolean mute) {
    if (roomState.isAudioClosed(uid) == mute) {
      return;
    }
    roomState.muteAudio(uid, mute);
    refreshRoomUi();
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("roomid", roomId);
      jsonObject.put("owner", uid);
      jsonObject.put("audio", !mute);

      new HttpTaskBuilder("/rtc/multi/room/setaudio")
          .setParams(jsonObject)
          .setLifecycleOwner(lifecycleOwner)
          .setListener(
              new HttpTask.Listener() {
                @Override
		public void onTaskFinish(HttpTask task) {
                  Log.d(TAG, "muteAudio: " + uid + " mute: " + mute + task.result.success);
		}
              })
          .execute();
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Flips the room-wide audio flag. The request sends the old closed flag as audio, so when
   * everything is closed it sends audio true and marks all open locally; otherwise it sends false
   * and closes everyone locally, passing ownerUid to setAllClosed.
   */
  public void toggleAllAudio() {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("roomid", roomId);
      boolean allClosed = roomState.isAllClosed();
      jsonObject.put("audio", allClosed);
      roomState.setAllClosed(!allClosed, ownerUid);
      refreshRoomUi();
      new HttpTaskBuilder("/rtc/multi/room/setaudio/all")
          .setParams(jsonObject)
          .setLifecycleOwner(lifecycleOwner)
          .setListener(
              new HttpTask.Listener() {
                @Override
		public void onTaskFinish(HttpTask task) {
                  Log.d(TAG, "setAllAudio: " + allClosed + "result: " + task.result.success);
		}
              })
          .execute();
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Updates the shared color table for the local user before telling the server; the response is
   * ignored.
   */
  public void setUserColor2(int color) {
    UserColors.instance().setUserColor(selfUid, color);
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("roomid", roomId);
      jsonObject.put("color", color);
      new HttpTaskBuilder("/rtc/multi/room/user/color/set")
          .setParams(jsonObject)
          .setLifecycleOwner(lifecycleOwner)
          .setListener(
              new HttpTask.Listener() {
                @Override
		public void onTaskFinish(HttpTask task) {}
              }).execute();
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  public RTCEngine getRtcEngine() {
    return rtcEngine;
  }

  /**
   * Sends the sticker name as ar; only logging depends on the result.
   */
  public void setSticker(final String sticker) {
    TKLog.info("sticker", "set sticker : " + sticker);
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("roomid", roomId);
      jsonObject.put("ar", sticker);
      new HttpTaskBuilder("/rtc/multi/room/ar/set")
          .setParams(jsonObject)
          .setLifecycleOwner(lifecycleOwner)
          .setListener(
              new HttpTask.Listener() {
                @Override
		public void onTaskFinish(HttpTask task) {
                  if (task.result.success) {
                    TKLog.info("sticker", "set sticker : " + sticker + " success");
                  } else {
                    TKLog.info("sticker", "set sticker : " + sticker + " failed");
                  }
		}
              }).execute();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Reports a lesson state; the request is sent even if building the JSON failed partway, with
   * whatever fields were added.
   */
  public void reportLessonState(long lessonId, final int state) {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("lessonid", lessonId);
      jsonObject.put("state", state);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    new HttpTaskBuilder("/reserve/lesson/notify/report")
        .setParams(jsonObject)
        .setLifecycleOwner(lifecycleOwner)
        .setListener(null)
        .execute();
  }

  /**
   * Static so it can run without a room, with its lifecycle owner taken from the context. url is
   * sent only when non-empty, and the listener, if any, gets success or the server's error
   * message.
   */
  public static void reportCourseWareProblem(
      Context context,
      long lessonId,
      long sectionId,
      long problemId,
      long teacherId,
      String remark,
      String problemType,
      String url,
      final OnReportCourseWareProblem listener) {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("lessonid", lessonId);
      jsonObject.put("secid", sectionId);
      jsonObject.put("teaid", teacherId);
      jsonObject.put("id", problemId);
      jsonObject.put("remark", remark);
      jsonObject.put("rtype", problemType);
      if (!TextUtils.isEmpty(url)) {
        jsonObject.put("url", url);
      }
      new HttpTaskBuilder("/teacherapi/feedback/report/issue")
          .setParams(jsonObject)
          .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
          .setListener(
              new HttpTask.Listener() {
                @Override
                public void onTaskFinish(HttpTask task) {
                  HttpEngine.Result result = task.result;
                  if (result.success) {
                    if (listener != null) {
                      listener.onReportSuccess();
                    }
                  } else if (listener != null) {
                    listener.onReportFailed(result.errorMessage());
                  }
                }
              })
          .execute();
    } catch (JSONException e) {
    }
  }

  /**
   * First step of entry: a failed response reports error 1, while success changes nothing locally,
   * since joining waits on the key request.
   */
  private void enterRoom() {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("roomid", roomId);
      jsonObject.put(
          "device",
          UpLoadDeviceInfoManager.getInstance(BaseApp.getApplication())
              .getDeviceInfo());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    new HttpTaskBuilder("/rtc/multi/room/enter")
        .setParams(jsonObject)
        .setLifecycleOwner(lifecycleOwner)
        .setListener(
            new HttpTask.Listener() {
              @Override
	      public void onTaskFinish(HttpTask task) {
		handleEnterResult(task);
	      }
            })
        .execute();
  }

  /**
   * Sends one event immediately, unlike addClientEvent, which queues it for the next tick or
   * leave.
   */
  public void reportEvent(ClassroomAction action) {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("roomid", roomId);
      jsonObject.put("event", action.toJson());
      new HttpTaskBuilder("/rtc/multi/room/report/event")
          .setParams(jsonObject)
          .setLifecycleOwner(lifecycleOwner)
          .setListener(null)
          .execute();
    } catch (JSONException e) {
    }
  }

  /**
   * Both star requests route their results to newStarListener through handlers that behave the
   * same; the counts drawn on screen come from star pushes and tick state, not from this response.
   */
  public void addStar(long uid) {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("roomid", this.roomId);
      jsonObject.put("owner", uid);
      new HttpTaskBuilder("/rtc/multi/room/addstar")
          .setParams(jsonObject)
          .setLifecycleOwner(lifecycleOwner)
          .setListener(
              new HttpTask.Listener() {
                public void onTaskFinish(HttpTask task) {
                  handleAddStarResult(task);
                }
              })
          .execute();
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  public void addStarToAll() {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("roomid", this.roomId);
      new HttpTaskBuilder("/rtc/multi/room/addstarall")
          .setParams(jsonObject)
          .setLifecycleOwner(lifecycleOwner)
          .setListener(
              new HttpTask.Listener() {
                public void onTaskFinish(HttpTask task) {
                  handleAddStarAllResult(task);
                }
              })
          .execute();
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Queues an event to ride on the next tick or leave request; null is ignored.
   */
  public void addClientEvent(final ClassroomAction action) {
    if (action != null) {
      final ArrayList add = new ArrayList();
      add.add(action);
      updatePendingEvents(add, ClassroomOperationListAccessType.kAdd);
    }
  }

  public void getTogetherInfo(
      Context context, long lessonId, long ctuid, CourseOperation.OnGetTogetherInfo listener) {
    CourseOperation.getTogetherInfo(context, lessonId, ctuid, listener);
  }

  /**
   * Static; sets a user's level by the level's numeric value and reports success or the server
   * error to the optional listener.
   */
  public static void setUserLevel(
      Context context,
      long uid,
      ClassCourseLevel level,
      final OnSetLevel onSetLevelListener) {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("uid", uid);
      jsonObject.put("level", level.getValue());
      new HttpTaskBuilder("/userinfo/setlevel")
          .setParams(jsonObject)
          .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
          .setListener(
              new HttpTask.Listener() {
                @Override
                public void onTaskFinish(HttpTask task) {
                  HttpEngine.Result result = task.result;
                  if (result.success) {
                    if (onSetLevelListener != null) {
                      onSetLevelListener.onSetLevelSuccess();
                    }
                  } else if (onSetLevelListener != null) {
                    onSetLevelListener.onSetLevelFailed(result.errorMessage());
                  }
                }
              })
          .execute();
    } catch (JSONException e) {
    }
  }

  /**
   * Starts playback only from Idle and moves to Playing; in any other state, or without an engine,
   * it only logs why. loop is passed through, and its negation is passed as a further engine
   * argument.
   */
  public void playAudioFile(String path, boolean loop) {
    if (rtcEngine != null && audioStatus == PhotoAudioStatus.Idle) {
      TKLog.info("audio_mixing", "start classroom audio success");
      audioStatus = PhotoAudioStatus.Playing;
      rtcEngine.startLocalRecord(path, loop, 1, !loop);
    } else {
      TKLog.info(
          "audio_mixing",
          "start classroom audio failed : "
              + (rtcEngine == null ? "rtcEngine is null; " : "")
              + (audioStatus == PhotoAudioStatus.Idle ? "" : "audio status error"));
    }
  }

  /**
   * Summed elapsed time recorded for the room owner in the latest state.
   */
  public long getTotalElapse() {
    return roomState.getSumElapse(ownerUid);
  }

  public void resetFloatingVideo(long uid) {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("roomid", this.roomId);
      jsonObject.put("owner", uid);
      new HttpTaskBuilder("/rtc/multi/room/video/position/reset")
          .setParams(jsonObject)
          .setLifecycleOwner(lifecycleOwner)
          .setListener(
              new HttpTask.Listener() {
                @Override
		public void onTaskFinish(HttpTask task) {
                  Log.d(TAG, "close floating video: " + task.result.success);
		}
              })
          .execute();
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Stores the location locally before the request; the server fields are locx2 and locy2.
   */
  public void setFloatingLocation(long uid, float locX, float locY) {
    roomState.setFloatingLocate(uid, locX, locY);
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("roomid", this.roomId);
      jsonObject.put("owner", uid);
      jsonObject.put("locx2", locX);
      jsonObject.put("locy2", locY);
      new HttpTaskBuilder("/rtc/multi/room/video/position/set")
          .setParams(jsonObject)
          .setLifecycleOwner(lifecycleOwner)
          .setListener(
              new HttpTask.Listener() {
                @Override
		public void onTaskFinish(HttpTask task) {
                  Log.d(TAG, "set video position: " + task.result.success);
		}
              })
          .execute();
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Sends the local user as the student; on success it shows ent.restext from the response when
   * ent exists, and on failure it shows the error message.
   */
  public void reportProblem(long lessonId, long teacherId, Problem problem) {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("lessonid", lessonId);
      jsonObject.put("stuid", selfUid);
      jsonObject.put("teaid", teacherId);
      jsonObject.put("roomid", roomId);
      jsonObject.put("problemkey", problem.getId());
      jsonObject.put("problem", problem.getDesc());

      new HttpTaskBuilder("/teacherapi/feedback/up")
          .setParams(jsonObject)
          .setLifecycleOwner(lifecycleOwner)
          .setListener(
              new HttpTask.Listener() {
                @Override
		public void onTaskFinish(HttpTask task) {
                  if (task.result.success) {
                    JSONObject reason = task.result.data.optJSONObject("ent");
                    if (reason != null) {
                      RendavelToastUtils.INSTANCE.showLENGTH_LONG(reason.optString("restext"));
                    }
                  } else {
                    RendavelToastUtils.INSTANCE.showLENGTH_LONG(task.result.errorMessage());
                  }
		}
              })
          .execute();
    } catch (JSONException e) {
    }
  }

  /**
   * Returns the live list, which stays empty until fetchProblemTypes completes in a parent build.
   */
  public ArrayList<ProblemType> getProblemTypes() {
    return problemTypes;
  }

  /**
   * Runs once the key arrives, and the order matters. It sets the channel name and speaker, posts
   * the camera restore to the main thread, and sets up views and profile before the join. The 15 s
   * join timeout is armed before joinRoomWithIds so a join that never calls back is caught.
   * onJoinRoom fires when the join is requested; onJoinRoomSuccess fires later from the engine
   * callback.
   */
  private void joinAgoraChannel(String key) {
    rtcEngine.setChannelName(key);
    rtcEngine.setSpeakerEnabled(true);
    mainHandler.post(
        new Runnable() {
          @Override
	  public void run() {
	    resumeRtcEngine();
	  }
        });
    setupVideoViews();
    rtcEngine.setVideoProfile(buildVideoProfile());
    mainHandler.postDelayed(joinTimeoutRunnable, 15000);
    rtcEngine.joinRoomWithIds(selfUid, roomId, "", key);
    if (joinRoomListener != null) {
      joinRoomListener.onJoinRoom();
    }
  }

  /**
   * videoLevel below 2 gives 240x240; otherwise parent builds get 320x240 and other builds
   * 180x180. Example: level 3 in a non-parent build gives 180x180.
   */
  private VideoProfile buildVideoProfile() {
    VideoProfile profile;
    if (videoLevel < 2) {
      profile = VideoProfile.Companion.getVIDEO_PROFILE_240X240();
    } else {
      if (BaseApp.isParentBuild()) {
        profile = VideoProfile.Companion.getVIDEO_PROFILE_320X240();
      } else {
        profile = VideoProfile.Companion.getVIDEO_PROFILE_180X180();
      }
    }

    return profile;
  }

  /**
   * Restores the camera; posted from joinAgoraChannel to the main thread.
   */
  private void resumeRtcEngine() {
    if (rtcEngine != null) {
      rtcEngine.restoreCamera();
    }
  }

  private void pauseRtcAudio() {
    if (rtcEngine != null) {
      rtcEngine.getAudioState();
    }
  }

  private void resumeAudio() {
    if (rtcEngine != null) {
      rtcEngine.getNetworkState();
    }
  }

  /**
   * Turns the camera on, binds the view stored under the self uid as local and every other entry
   * as a remote view. userViews must hold the self uid as a Long key, since get boxes selfUid as
   * Long.
   */
  private void setupVideoViews() {
    rtcEngine.setCameraEnabled(true);
    rtcEngine.setLocalSurfaceView((SurfaceView) userViews.get(selfUid));
    for (Object uid : userViews.keySet()) {
      if (((Long) uid) != selfUid) {
        rtcEngine.setRemoteSurfaceView((SurfaceView) userViews.get(uid), (Long) uid);
      }
    }
  }

  /**
   * Engine join callback, handled once: it marks joined, cancels the join timeout and sends the
   * first tick; later calls return immediately.
   */
  @Override
  public void onJoinRoom() {
    if (joined) {
      return;
    }

    Param param = new Param();
    param.put("roomid", roomId);
    TKLog.event("room_enter_suc", param);

    joined = true;
    mainHandler.removeCallbacks(joinTimeoutRunnable);
    startTicking();
    if (joinRoomListener != null) {
      joinRoomListener.onJoinRoomSuccess();
    }
  }

  @Override
  public void onRemoteVideoStarted(long uid, int code, int width) {}

  /**
   * Passes the first frame size on and reapplies the AR name from current state once the camera
   * produces frames.
   */
  @Override
  public void onFirstLocalVideoFrame(int width, int height) {
    if (firstVideoFrameListener != null) {
      firstVideoFrameListener.onFirstLocalVideoFrame(width, height);
    }
    if (arSetListener != null) {
      arSetListener.onArSet(roomState.getArName());
    }
  }

  /**
   * Records catonped and filted as statistics, then maps catonped 3 or 4 to bad, 5 or 6 to lost
   * and anything else to good before reporting the combined status.
   */
  @Override
  public void onNetworkQuality(long peerId, long remoteId, int catonped, int filted) {
    RendaVelStatistics.recordEvent(1001, catonped, null);
    RendaVelStatistics.recordEvent(1002, filted, null);
    if (catonped == 3 || catonped == 4) {
      localNetStatus = NetWorkStatus.bad;
    } else if (catonped == 5 || catonped == 6) {
      localNetStatus = NetWorkStatus.lost;
    } else {
      localNetStatus = NetWorkStatus.good;
    }
    notifyNetworkStatus();
  }

  /**
   * Records quality, delay and loss for remote users only; uid 0 is skipped.
   */
  @Override
  public void onAudioQuality(long remote, int quality, short delay, short lost) {
    if (remote != 0) {
      try {
        JSONObject extra = new JSONObject();
        extra.put("uid", remote);
        RendaVelStatistics.recordEvent(1003, quality, extra);
        RendaVelStatistics.recordEvent(1004, delay, extra);
        RendaVelStatistics.recordEvent(1005, lost, extra);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onLeaveRoom() {}

  /**
   * Logs under an error or warning tag depending on isError. Code -1 reports room error 5 with the
   * description, code 70000 reports error 2 only before the join has succeeded, and other codes
   * are only logged.
   */
  @Override
  public void onError(boolean isError, int errCode, String errDesc) {
    if (isError) {
      TKLog.error("agora_error", "errCode = " + errCode);
    } else {
      TKLog.error("agora_warning", "warnCode = " + errCode);
    }

    if (errCode == -1) {
      notifyRoomError(5, errDesc);
    } else if (errCode == 70000) {
      if (!joined) {
        notifyRoomError(2, "");
      }
    }
  }

  @Override
  public void onVideoSizeChanged(long uid, int width, int height) {}

  /**
   * Playback ended by itself; back to Idle so the next click starts a fresh cache and play.
   */
  @Override
  public void onAudioMixingFinished() {
    TKLog.info("audio_mixing", "on classroom audio finished");
    audioStatus = PhotoAudioStatus.Idle;
    if (photoAudioListener != null) {
      photoAudioListener.onPhotoAudioStopped();
    }
  }

  @Override
  public void onPeerEnter(long uid) {}

  /**
   * Remote video statistics tagged with the user; uid 0 is skipped.
   */
  @Override
  public void onRemoteVideoStats(long uid, int delay, int lost, int frameRate) {
    if (uid != 0) {
      try {
        JSONObject extra = new JSONObject();
        extra.put("uid", uid);
        RendaVelStatistics.recordEvent(1006, delay, extra);
        RendaVelStatistics.recordEvent(1007, lost, extra);
        RendaVelStatistics.recordEvent(1008, frameRate,
            extra);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onLocalVideoStats(int i, int i2) {
    RendaVelStatistics.recordEvent(1009, i, null);
    RendaVelStatistics.recordEvent(1010, i2, null);
  }

  /**
   * Applies the current room state to the engine and listeners. Each uid in userViews is enabled
   * or muted from the state's flags. Listeners are then told in turn: user update, whiteboard
   * version and draw state, each user's star count with the push flag false, the all-closed flag,
   * floating positions and the AR name.
   */
  private void refreshRoomUi() {
    // 设置其他用户是否可见可听
    Set uidKeys = userViews.keySet();
    for (Object key : uidKeys) {
      final long uid = (Long) key;
      // Uses isVideoVisible, not isUserVideoShown, so the local camera here follows the room state
      // for self rather than videoOpen.
      boolean showVideo = isVideoVisible(uid);
      boolean closeAudio = isAudioClosed(uid);
      if (uid == selfUid) {
        rtcEngine.setCameraEnabled(showVideo);
        rtcEngine.setAudioEnabled(!closeAudio);
      } else {
        rtcEngine.enableRemoteVideo(uid, showVideo);
        rtcEngine.muteRemoteAudio(uid, closeAudio);
      }
    }

    if (userUpdateListener != null) {
      userUpdateListener.onRoomUserUpdate(this);
    }

    if (whiteBoardListener != null) {
      whiteBoardListener.onWhiteBoardUpdate(this, roomState.getWhiteBoardVersion(), roomState.getWhiteBoardDrawState());
    }

    if (newStarListener != null) {
      for (ClassRoomState.UserState userState : roomState.getUserStates()) {
        newStarListener.onStarCountUpdate(userState.uid, userState.starCount, false);
      }
    }

    if (audioListener != null) {
      audioListener.onAllAudioClosed(roomState.isAllClosed());
    }

    refreshUserPositions();

    if (arSetListener != null) {
      arSetListener.onArSet(roomState.getArName());
    }
  }

  /**
   * Same rule as isUserVideoShown without the special case for self.
   */
  private boolean isVideoVisible(long uid) {
    if (uid == ownerUid) { // the owner's video only depends on whether it is open
      return roomState.isOpenVideo(uid);
    } else {
      return roomState.isOpenVideo(uid) && roomState.isShowVideo(uid);
    }
  }

  /**
   * Armed for 15 s in joinAgoraChannel and cancelled by onJoinRoom or exitRoom.
   */
  private final Runnable joinTimeoutRunnable =
      new Runnable() {
        @Override
	public void run() {
	  onJoinTimeout();
	}
      };

  /**
   * Reports error 2 only if the session has neither joined nor left in the meantime, logging an
   * enter-failure event first.
   */
  private void onJoinTimeout() {
    if (left || joined) {
      return;
    }
    Param error = new Param();
    error.put("reason", "join_agora_fail");
    ThirdPartySiteChecker.getInstance().fillParam(error);
    TKLog.event("room_enter_fail", error);
    notifyRoomError(2, "Error join timeout");
  }

  /**
   * First tick after the join: failure reports error 1, and success marks entry as done, notifies
   * the state listener and schedules tickRunnable after 30 s. The UI refresh from the same
   * response follows right after this success callback.
   */
  private void startTicking() {
    sendTick(
        new OnRoomOperationListener() {
          @Override
	  public void onFailure(String errorMessage) {
	    notifyRoomError(1, errorMessage);
	  }

          @Override
	  public void onSuccess() {
	    enterSucceeded = true;
	    if (stateChangeListener != null) {
	      stateChangeListener.onRoomStateChanged();
	    }
	    scheduleTick(30000);
	  }
        });
  }

  /**
   * Codes used in this class: 1 for entry failures, 2 for join failure or timeout, 4 for periodic
   * tick failures and 5 for engine code -1.
   */
  private void notifyRoomError(int errorCode, String errorDesc) {
    if (errorListener != null) {
      errorListener.onRoomError(errorCode, errorDesc);
    }
  }

  private void notifyLateMinutes(int lateMinutes) {
    if (lateMinutesListener != null) {
      lateMinutesListener.onLateMinutes(lateMinutes);
    }
  }

  /**
   * Reports whichever of local and server status has the larger ordinal, and the server one on a
   * tie.
   */
  private void notifyNetworkStatus() {
    if (networkStatusListener != null) {
      networkStatusListener.onNetworkStatusChanged(
          localNetStatus.ordinal() > serverNetStatus.ordinal() ? localNetStatus : serverNetStatus);
    }
  }

  /**
   * Single synchronized entry point for the queue: kAdd appends, kDelete removes by equals, and
   * kGet copies the queue into the caller's list, so callers never touch pendingEvents directly.
   */
  private void updatePendingEvents(
      ArrayList events, ClassroomOperationListAccessType accessType) {
    synchronized (pendingEvents) {
      if (accessType == ClassroomOperationListAccessType.kAdd) {
        pendingEvents.addAll(events);
      } else if (accessType == ClassroomOperationListAccessType.kDelete) {
        pendingEvents.removeAll(events);
      } else if (accessType == ClassroomOperationListAccessType.kGet) {
        events.addAll(pendingEvents);
      }
    }
  }

  /**
   * Returns a copy of the queue taken under the lock; later changes to the queue do not affect it.
   */
  private ArrayList collectPendingEvents() {
    ArrayList events = new ArrayList();
    updatePendingEvents(events, ClassroomOperationListAccessType.kGet);
    return events;
  }

  /**
   * Sends one tick with background flag, video status, queued events and sequence number. On
   * success the sent events leave the queue, roomState is replaced, late minutes and the listener
   * are notified, the UI refreshes, and the server status returns to good, which ends degraded
   * mode. On failure the age of the last success decides the status: with the last success at 0 s,
   * a failure at 45 s gives bad, at 65 s lost, and at 30 s no change.
   */
  private void sendTick(final OnRoomOperationListener operationListener) {
    if (this.lastTickMillis == 0) {
      this.lastTickMillis = System.currentTimeMillis();
    }

    JSONArray array = new JSONArray();
    final ArrayList events = collectPendingEvents();
    if (!events.isEmpty()) {
      for (ClassroomAction classroomAction : (ArrayList<ClassroomAction>) events) {
        array.put(classroomAction.toJson());
      }
    }

    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("roomid", roomId);
      jsonObject.put("background", roomState.isBackground(selfUid));
      jsonObject.put("videostatus", videoOpen ? 1 : 2);
      jsonObject.put("clientevents", array);
      // Incremented after use, so the first tick sends 0.
      jsonObject.put("sn", this.tickSequence);
      tickSequence++;
      new HttpTaskBuilder("/rtc/multi/room/tick")
          .setParams(jsonObject)
          .setLifecycleOwner(lifecycleOwner)
          .setListener(
              new HttpTask.Listener() {
                @Override
		public void onTaskFinish(HttpTask task) {
                  if (task.result.success) {
                    // Only the events in this request's snapshot are removed; events queued
                    // meanwhile wait for the next tick.
                    ClassRoom.this.removeSentEvents(events);
                    roomState = ClassRoomState.fromJson(task.result.data);
                    notifyLateMinutes(roomState.getLateMinutes(selfUid));
                    if (operationListener != null) {
                      operationListener.onSuccess();
                    }
                    refreshRoomUi();
                    // Resets the reference point for the lost and bad thresholds.
                    lastTickMillis = System.currentTimeMillis();
                    serverNetStatus = NetWorkStatus.good;
                    updateDegradedMode(false);
                  } else {
                    if (operationListener != null) {
                      operationListener.onFailure(task.result.errorMessage());
                    }
                    final Param error = new Param();
                    error.put("reason", "room_tick_fail");
                    ThirdPartySiteChecker.getInstance().fillParam(error);
                    final long cur = System.currentTimeMillis();
                    if (cur - lastTickMillis > NETWORK_LOST_TIMEOUT) {
                      serverNetStatus = NetWorkStatus.lost;
                      updateDegradedMode(true);
                    } else if (cur - lastTickMillis > NETWORK_BAD_TIMEOUT) {
                      serverNetStatus = NetWorkStatus.bad;
                      updateDegradedMode(true);
                    }
                  }
                  notifyNetworkStatus();
		}
              })
          .execute();
    } catch (JSONException e) {
      // A JSON failure is reported like a request failure, but nothing is sent and the network
      // status is left as it was.
      if (operationListener != null) {
        operationListener.onFailure(e.getMessage());
      }
    }
  }

  private void removeSentEvents(ArrayList sent) {
    if (sent != null && !sent.isEmpty()) {
      updatePendingEvents(sent, ClassroomOperationListAccessType.kDelete);
    }
  }

  /**
   * Cancels any pending tick first, so the new delay replaces it rather than adding a second one.
   */
  private void scheduleTick(int intervalMillis) {
    mainHandler.removeCallbacks(tickRunnable);
    mainHandler.postDelayed(tickRunnable, intervalMillis);
  }

  private void stopTick() {
    mainHandler.removeCallbacks(tickRunnable);
  }

  /**
   * Acts only on a change of mode and never after leaving. Each change sends an extra tick at once
   * and reschedules the loop, at 15 s when entering degraded mode and 30 s when leaving it.
   * Repeated calls with the same value do nothing, so a run of failures does not stack ticks.
   */
  private void updateDegradedMode(boolean degradedNew) {
    if (left) {
      return;
    }
    if (!degraded && degradedNew) {
      degraded = true;
      sendTick(null);
      scheduleTick(RECONNECT_INTERVAL_MIN);
    } else if (degraded && !degradedNew) {
      degraded = false;
      sendTick(null);
      scheduleTick(RECONNECT_INTERVAL_MAX);
    }
  }

  private final Runnable uploadLogRunnable =
      new Runnable() {
        @Override
	public void run() {
	  uploadSdkLog();
	}
      };

  /**
   * Also called from exitRoom; uploads the engine's log after a 1 s delay.
   */
  public void scheduleUploadLog() {
    mainHandler.postDelayed(uploadLogRunnable, 1000);
  }

  private void uploadSdkLog() {
    SdkLogUploadHelper.INSTANCE.uploadSdkLog(rtcEngine.getLogPath());
  }

  private void flushLog() {
    TKLog.flush();
  }

  // 拉取教室内可能会用到的服务器数据
  private void fetchRoomUsers(String context) {
    // Requests the member list; a successful response replaces roomState and refreshes the UI, and
    // a failed one changes nothing.
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("roomid", roomId);
      if (context != null) {
        jsonObject.put("context", context);
      }
      new HttpTaskBuilder("/rtc/multi/room/users")
          .setParams(jsonObject)
          .setLifecycleOwner(lifecycleOwner)
          .setListener(
              new HttpTask.Listener() {
                public void onTaskFinish(HttpTask task) {
                  handleRoomUsersResult(task);
                }
              })
          .execute();
    } catch (JSONException e) {
    }
  }

  /**
   * Logs the room enter event, then requests the key with an empty body; handleRoomKeyResult joins
   * on success.
   */
  private void fetchAgoraKey() {
    Param enter = new Param();
    enter.put("roomid", roomId);
    TKLog.event("room_enter", enter);

    JSONObject jsonObject = new JSONObject();
    new HttpTaskBuilder("/rtc/agora/key")
        .setParams(jsonObject)
        .setLifecycleOwner(lifecycleOwner)
        .setListener(
            new HttpTask.Listener() {
              public void onTaskFinish(HttpTask task) {
                handleRoomKeyResult(task);
              }
            })
        .execute();
  }

  // 拉取 Problem 类型
  public void fetchProblemTypes() {
    // Only parent builds load problem types; other builds keep the list empty.
    if (!BaseApp.isParentBuild()) {
      return;
    }
    new HttpTaskBuilder("/teacherapi/feedback/report/issue/rtype")
        .setParams(new JSONObject())
        .setLifecycleOwner(lifecycleOwner)
        .setListener(
            new HttpTask.Listener() {
              public void onTaskFinish(HttpTask task) {
                handleProblemTypesResult(task);
              }
            })
        .execute();
  }

  /**
   * Only failure has an effect: error 1 with the server message.
   */
  private void handleEnterResult(HttpTask task) {
    HttpEngine.Result result = task.result;
    if (!result.success) {
      notifyRoomError(1, result.errorMessage());
    }
  }

  /**
   * Replaces roomState the same way a successful tick does, but leaves tick timing and network
   * status untouched.
   */
  private void handleRoomUsersResult(HttpTask task) {
    HttpEngine.Result result = task.result;
    if (result.success) {
      roomState = ClassRoomState.fromJson(result.data);
      refreshRoomUi();
    }
  }

  /**
   * The key sits at ent.key in the response data. A missing field and a failed request both log
   * get_room_key_fail and report error 1, and no join happens.
   */
  private void handleRoomKeyResult(HttpTask task) {
    HttpEngine.Result result = task.result;
    if (result.success) {
      try {
        String key = result.data.getJSONObject("ent").getString("key");
        joinAgoraChannel(key);
      } catch (JSONException e) {
        Param error = new Param();
        error.put("reason", "get_room_key_fail");
        ThirdPartySiteChecker.getInstance().fillParam(error);
        TKLog.event("room_enter_fail", error);
        notifyRoomError(1, e.getMessage());
      }
    } else {
      Param error = new Param();
      error.put("reason", "get_room_key_fail");
      ThirdPartySiteChecker.getInstance().fillParam(error);
      TKLog.event("room_enter_fail", error);
      notifyRoomError(1, task.result.errorMessage());
    }
  }

  /**
   * Star updates from pushes, passed with the flag true, whereas counts from room state in
   * refreshRoomUi use false. A missing array or listener skips the loop.
   */
  private void applyStars(JSONArray stars) {
    if (stars != null && this.newStarListener != null) {
      for (int i = 0; i < stars.length(); ++i) {
        JSONObject star = stars.optJSONObject(i);
        this.newStarListener.onStarCountUpdate(
            star.optLong("uid"),
            star.optInt("starcn"),
            true);
      }
    }
  }

  /**
   * Appends one ProblemType per object in ent.items, using its key and value strings, and skips
   * non-object entries. Nothing clears the list, so a second successful call adds the same types
   * again.
   */
  private void handleProblemTypesResult(HttpTask task) {
    HttpEngine.Result result = task.result;
    if (result.success) {
      JSONObject ent = result.data.optJSONObject("ent");
      if (ent != null) {
        JSONArray array = ent.optJSONArray("items");
        if (array != null) {
          for (int i = 0; i < array.length(); i++) {
            JSONObject problem = array.optJSONObject(i);
            if (problem != null) {
              problemTypes.add(
                  new ProblemType(problem.optString("key"), problem.optString("value")));
            }
          }
        }
      }
    }
  }

  /**
   * Success and failure go to the star listener; with no listener the result is dropped.
   */
  private void handleAddStarResult(HttpTask task) {
    HttpEngine.Result result = task.result;
    if (result.success) {
      if (this.newStarListener != null) {
        this.newStarListener.onAddStarSuccess();
      }
    } else if (this.newStarListener != null) {
      this.newStarListener.onAddStarFailed(result.errorMessage());
    }
  }

  /**
   * Same handling as handleAddStarResult, so the listener cannot tell a single star from a
   * room-wide one.
   */
  private void handleAddStarAllResult(HttpTask task) {
    HttpEngine.Result result = task.result;
    if (result.success) {
      if (this.newStarListener != null) {
        this.newStarListener.onAddStarSuccess();
      }
    } else if (this.newStarListener != null) {
      this.newStarListener.onAddStarFailed(result.errorMessage());
    }
  }
}

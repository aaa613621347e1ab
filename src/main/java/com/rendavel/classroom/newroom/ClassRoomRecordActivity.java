/*
 * Runs a landscape classroom with the status bar hidden: a web page fills the screen and native
 * video tiles are laid over it. initData copies intent extras into fields and NewClassRoomHelper,
 * and registerListeners wires the bridge callbacks and loads either testUrl or the address built
 * by getUrl. Through those callbacks, installUserView creates RecordUserView tiles from JSON
 * locations. joinRoom picks the RTC vendor, starts the engine and, on success, binds each tile's
 * render view and joins. Two ping probes start in onCreate and stop in destroyResource, which also
 * leaves the room; an offline-package emergency relaunches the screen.
 */
package com.rendavel.classroom.newroom;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.cydevex.ResourcesUtils;
import cn.cydevex.diagnostics.ping.Ping;
import cn.cydevex.gray.FunctionGray;
import cn.cydevex.offlinepackage.OPEmergencyListener;
import cn.cydevex.offlinepackage.OfflinePkgManager;
import cn.cydevex.ui.ViewUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.classroom.R;
import com.rendavel.classroom.base.bridge.WebBridgeRegister;
import com.rendavel.classroom.base.bridge.callback.InitUserViewCallback;
import com.rendavel.classroom.base.bridge.callback.JoinRoomParams;
import com.rendavel.classroom.base.bridge.callback.RecordUserViewCallback;
import com.rendavel.classroom.base.helper.NewClassRoomHelper;
import com.rendavel.classroom.helper.HttpInterceptor;
import com.rendavel.classroom.newroom.calback.ClassRoomCallback;
import com.rendavel.classroom.newroom.widgets.InputTextPopupWindow;
import com.rendavel.classroom.newroom.widgets.RecordUserView;
import com.rendavel.classroom.performance.PingHelper;
import com.rendavel.rtc.rtc.RTCEngine;
import com.rendavel.rtc.rtc.RTCEngineFactory;
import com.rendavel.rtc.rtc.model.JoinRoomOptions;
import com.rendavel.rtc.rtc.model.RtcEngineOptions;
import com.rendavel.rtc.rtc.model.VideoProfile;
import com.rendavel.web.callback.Callback;
import com.obvalia.account.AccountImpl;
import com.obvalia.baselogic.activity.RendaVelBaseActivity;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.serverconfig.OnlineConfig;
import com.obvalia.log.TKLog;
import com.obvalia.talk.baseservice.service.ClassRoomService;

import java.io.File;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 使用ARouter 路由跳转到该页面，通过intent传递参数
 */
@Route(path = "/onlineclass/classroom/record")
public class ClassRoomRecordActivity extends ClassRoomBaseActivity implements
        RecordUserViewCallback, InitUserViewCallback {

    /**
     * Read from the "cid", "kid", "rewId" and "taskId" extras, each defaulting to 0. They are
     * copied into NewClassRoomHelper and passed again by enterRecordRoom.
     */
    private long cid;
    private long kid;
    private long rewId;
    // 任务id
    private long taskId;
    /**
     * Read from the "rtype" extra; used only in the parent-build URL.
     */
    private int rtype;

    /**
     * Both probes are started in onCreate, and destroyResource stops and clears them.
     */
    private Ping baiduPing;
    private Ping googlePing;

    private String projectPath;
    private String testUrl;
    /**
     * Created on the first showInputPopup and reused afterwards, so the hint given on that first
     * call is the one that stays.
     */
    private InputTextPopupWindow inputPopup;

    /**
     * Tiles keyed by user id; createUserView replaces any tile already stored for the same id.
     */
    private final LongSparseArray<RecordUserView> recordUserViews = new LongSparseArray<>();
    /**
     * A single listener instance is registered each time getUrl runs outside playback; any
     * emergency message leads to reenterClassRoom.
     */
    private final OPEmergencyListener emergencyListener = message -> onOfflinePackageEmergency(message);

    @Override
    public int getClassRoomType() {
        return 4;
    }

    @Override
    protected boolean isScreenLandscape() {
        return true;
    }

    @Override
    protected boolean hideStatusBar() {
        return true;
    }

    /**
     * Returns "" when projectPath is empty, and in that case registers no emergency listener.
     * Otherwise it returns roomName, which keeps its earlier value if tag is empty and neither
     * build flag matches.
     */
    private String getUrl() {
        if (TextUtils.isEmpty(projectPath)) {
            return "";
        }
        String baseUrl = projectPath;
        if (!projectPath.startsWith("http") && !projectPath.startsWith("file")) {
            baseUrl = Uri.fromFile(new File(projectPath)).toString();
        }
        StringBuilder urlBuilder = new StringBuilder("%s?");
        if (!TextUtils.isEmpty(tag)) {
            if (tag.startsWith("?")) {
                roomName = baseUrl + tag;
            } else {
                roomName =  baseUrl + "?" + tag;
            }
            // Playback is re-decided from the address: it is on only if roomName contains
            // "replay", which can override the playback extra read in initData.
            isPlayingMusic = !TextUtils.isEmpty(roomName) && roomName.contains("replay");
        } else if (BaseApp.isStandardRelease()) {
            // The lessonid slot receives channelId and the roomid slot receives userId, which
            // initData filled from the "lessonId" and "roomId" extras.
            urlBuilder.append("lessonid=%d&kid=%d&cid=%d&roomid=%d&rewid=%d");
            if (isPlayingMusic) {
                // #/replay 会议室回放
                urlBuilder.append("#/replay");
            } else {
                // #/student 会议室学生端
                urlBuilder.append("#/student");
            }
            // Locale.US keeps the digits ASCII. For example, lesson 7, kid 2, cid 3, room 9 and
            // rew 1 without playback give base?lessonid=7&kid=2&cid=3&roomid=9&rewid=1#/student.
            roomName = String.format(Locale.US, urlBuilder.toString(), baseUrl,
                    channelId, kid, cid, userId, rewId);

        } else if (BaseApp.isParentBuild()) {
            //parent缺省参数
            urlBuilder.append("rtype=%d&kid=%d&cid=%d&taskid=%d&rewid=%d#/teacher");
            // For example, rtype 1, kid 2, cid 3, taskid 4 and rewid 5 give
            // base?rtype=1&kid=2&cid=3&taskid=4&rewid=5#/teacher.
            roomName = String.format(Locale.US, urlBuilder.toString(), baseUrl, rtype, kid, cid, taskId, rewId);
        }

        // Emergencies for the package named classroomName are watched only outside playback;
        // destroyResource removes the listeners again.
        if (!isPlayingMusic) {
            OfflinePkgManager.addEmergencyListener(classroomName, emergencyListener);
        }
        return roomName;
    }

    /**
     * The message is ignored; any emergency relaunches the room.
     */
    private void onOfflinePackageEmergency(String id) {
        reenterClassRoom();
    }

    /**
     * Empty text, or a missing bridge, drops the input.
     */
    private void sendInputText(String text) {
        if (!TextUtils.isEmpty(text) && webBridgeRegister != null) {
            webBridgeRegister.notifyInputText(text);
        }
    }

    /**
     * 重新进入教室
     */
    @Override
    public void reenterClassRoom() {
        // Re-entry is scheduled every time, 2000 ms after finish(), on the main looper.
        // enterRecordRoom then passes whichever activity is in front at that moment.
        finish();
        new Handler(Looper.getMainLooper()).postDelayed((Runnable) () -> enterRecordRoom(), 2000);
    }

    private void enterRecordRoom() {
        ClassRoomService classRoomService = (ClassRoomService) ARouter.getInstance().build("/classroom/service/classroom").navigation();
        if (classRoomService != null) {
            // channelId and userId go back as the lesson and room ids, mirroring how initData read
            // them.
            classRoomService.enterClassRoomRecord(RendaVelBaseActivity.Companion.getFrontActivity(), cid, kid, rewId, taskId, channelId, userId, false);
        }
    }

    private void showInputPopup(String hint) {
        // The hint and send listener are set only when the popup is first built; later calls just
        // show it again.
        if (null == inputPopup) {
            inputPopup = new InputTextPopupWindow(this);
            inputPopup.setHint(hint);
            inputPopup.setOnSendListener(text -> sendInputText(text));
        }
        inputPopup.show();
    }

    @Override
    public void showInputText(String hint) {
        showInputPopup(hint);
    }

    @Override
    protected boolean needShareAndOffline() {
        return true;
    }

    @Override
    public void destroyResource() {
        super.destroyResource();
        // Leaves the room with no callback after the parent's teardown, so the page is not
        // notified of the exit.
        exitRoom(null);
        if (baiduPing != null) {
            baiduPing.stop();
            baiduPing = null;
        }
        if (googlePing != null) {
            googlePing.stop();
            googlePing = null;
        }
        TKLog.flush();
        OfflinePkgManager.removeEmergencyListeners();
        HttpInterceptor.getInstance().setEnabled(false);
    }

    @Override
    public boolean initData() {
        // Extras are mapped under different names: "lessonId" goes to channelId and "roomId" to
        // userId. Missing longs default to 0.
        channelId = getIntent().getLongExtra("lessonId", 0);
        kid = getIntent().getLongExtra("kid", 0);
        userId = getIntent().getLongExtra("roomId", 0);
        rewId = getIntent().getLongExtra("rewId", 0);
        taskId = getIntent().getLongExtra("taskId", 0);
        cid = getIntent().getLongExtra("cid", 0);
        isPlayingMusic = getIntent().getBooleanExtra("playback", false);
        // tag holds the query text that getUrl appends to the base URL.
        tag = getIntent().getStringExtra("extra");
        classroomName = getIntent().getStringExtra("project_name");
        projectPath = getIntent().getStringExtra("project_path");
        testUrl = getIntent().getStringExtra("test_url");
        rtype = getIntent().getIntExtra("rtype", 0);

        // With a test URL, the method returns before NewClassRoomHelper is updated.
        if (!TextUtils.isEmpty(testUrl)) {
            return true;
        }
        // Standard releases set the lesson and room ids, other builds set taskId instead, and both
        // set cid, rewId and kid.
        if (BaseApp.isStandardRelease()) {
            NewClassRoomHelper.setLessonAndRoomId(channelId, userId);
            NewClassRoomHelper.kid = kid;
            NewClassRoomHelper.rewId = rewId;
            NewClassRoomHelper.cid = cid;
        } else {
            NewClassRoomHelper.taskId = taskId;
            NewClassRoomHelper.cid = cid;
            NewClassRoomHelper.rewId = rewId;
            NewClassRoomHelper.kid = kid;
        }
        return true;
    }

    @Override
    protected boolean needMonitorKeyboard() {
        return true;
    }

    @Override
    protected boolean onBackNavigationRequested() {
        // Back is consumed only if the bridge exists and its handler returns true.
        return webBridgeRegister != null && webBridgeRegister.handleBackPressed();
    }

    @Override
    public void onNavClose() {
        // openRouteFromParam runs before the parent's close handling.
        openRouteFromParam();
        super.onNavClose();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag and ARouter field injection are both applied before super.onCreate.
        if (BaseApp.isStandardRelease()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        ARouter.getInstance().inject(this);
        super.onCreate(savedInstanceState);
        // Each probe is given host, count 4 and the bridge, and runs until destroyResource stops
        // it.
        baiduPing = PingHelper.Companion.ping("www.baidu.com", 4, webBridgeRegister);
        googlePing = PingHelper.Companion.ping("www.google.com", 4, webBridgeRegister);
    }

    @Override
    public void onKeyboardStateChange(boolean isShow) {
        // Hiding the soft keyboard also dismisses a showing input popup; showing the keyboard
        // changes nothing.
        if (inputPopup != null && inputPopup.isShowing() && !isShow) {
            inputPopup.dismiss();
        }
    }

    @Override
    public float getSizeInDp() {
        // Reference size of 375 dp, applied with isBaseOnWidth returning false.
        return 375.0F;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_classroom_record;
    }

    private RecordUserView createUserView(long userId) {
        // A repeated uid first removes its old tile from container, so the map holds at most one
        // tile per uid. The new tile is stored before its user id is set.
        RecordUserView oldView = recordUserViews.get(userId);
        if (oldView != null) {
            container.removeView(oldView);
        }
        RecordUserView userView = RecordUserView.create(this, container);
        recordUserViews.put(userId, userView);
        userView.setUserId(userId);
        return userView;
    }

    @Override
    public void joinRoom(JoinRoomParams params, Callback callback) {
        // Parent builds replace userId with the room id from params when it is non-zero; other
        // builds keep the value from the intent.
        if (BaseApp.isParentBuild()) {
            long roomId = params.getRoomID();
            if (roomId != 0) {
                userId = roomId;
            }
        }
        // The vendor in params selects the engine type before the current engine is fetched, so
        // each join can use a different vendor.
        RTCEngineFactory.getInstance().setEngineType(params.getVendor());
        rtcEngine = RTCEngineFactory.getInstance().getCurrentEngine();
        rtcEngine.setChannelName(params.getKey());
        // The camera-rotation flag is true only for device models listed in the online config. The
        // user id and name come from the account, and the room id from userId.
        RtcEngineOptions options = new RtcEngineOptions.Builder(this, params.getVendor())
                .setBitrate(params.getBitrate())
                .setDataCollectedCallback(this)
                .setOrientation(1)
                .setCameraRotated(OnlineConfig.getInstance().getCameraRotatedModels().contains(Build.MODEL))
                .setUserId(AccountImpl.getImpl().getUserId())
                .setRoomId(userId)
                .setUserName(AccountImpl.getImpl().getName())
                .setUseRendaVelCameraEngine(false)
                .setVendorKey(params.getKey())
                .setCheckRunnable(BaseApp.isParentBuild())
                .build();
        // Initialisation completes through the callback; joining happens in onRtcEngineReady.
        rtcEngine.init(options, result -> onRtcEngineReady(options, params, callback, result));
    }

    private void onRtcEngineReady(RtcEngineOptions options, JoinRoomParams
            joinRoomParams, Callback callback, boolean isSuccess) {
        // rtc sdk 初始化结果

        if (isSuccess) {
            // Speaker on, local audio and camera off. The render views are bound before the
            // 240x240 profile is set. The join then uses accountId, userId and the sessionId last
            // stored by addUserViewFromLocation.
            rtcEngine.setSpeakerEnabled(true);
            rtcEngine.addEventHandler(this);
            rtcEngine.setAudioEnabled(false);
            rtcEngine.setCameraEnabled(false);
            rtcEngine.setFaceRender(createFaceRender(options.useRendaVelCameraEngine()));
            bindUserVideoViews(rtcEngine, options);
            rtcEngine.setVideoProfile(VideoProfile.Companion.getVIDEO_PROFILE_240X240());
            resetVolumes();
            JoinRoomOptions joinRoomOptions = new JoinRoomOptions.Builder()
                    .setUserId(accountId)
                    .setRoomId(userId)
                    .setStreamId(sessionId)
                    .setRoomKey(joinRoomParams.getKey())
                    .setPreview(joinRoomParams.getPreview())
                    .setIgnoredFocus(FunctionGray.isEnabled("ignore_audio_focus", false))
                    .build();
            rtcEngine.joinRoom(joinRoomOptions, new ClassRoomCallback(this, accountId, userId,
                    rtcEngine.getLogPath(), false, getClassRoomType(), callback));
            return;
        }

        //init engine fail
        if (callback != null) {
            // On failure the page receives an "rtc" error with code -1 and the vendor attached;
            // with a null callback the failure goes unreported.
            JSONObject data = new JSONObject();
            try {
                data.put("vendor", joinRoomParams.getVendor());
            } catch (Throwable ex) {
                // in case of put exception
            }
            callback.onError(new com.rendavel.web.bridge.Error("rtc", "Fail to init sdk.", com.obvalia.log.Param.fromJson(data), -1));
        }

    }

    private void bindUserVideoViews(RTCEngine rtcEngine, RtcEngineOptions rtcEngineOptions) {
        // recordUserViews is final and initialised at declaration, so only a null engine returns
        // early here.
        if (rtcEngine == null || recordUserViews == null) {
            TKLog.info("classroom", "rtcEngine or mUserViews invalid");
            return;
        }

        for (int i = 0; i < recordUserViews.size(); i++) {
            long id = recordUserViews.keyAt(i);
            RecordUserView userView = recordUserViews.valueAt(i);
            // renderViewMap is used without being created here, so it must already exist when this
            // runs.
            View renderView = rtcEngine.createRenderView(rtcEngineOptions.useRendaVelCameraEngine(), NewClassRoomHelper.isNewVideoSystemEnabled());
            userView.setUpVideoView(renderView);
            renderViewMap.put(id, renderView);
            // The tile whose id equals accountId shows the local camera; every other tile shows
            // the remote stream for its id.
            if (accountId == id) {
                this.rtcEngine.setLocalView(renderView);
            } else {
                this.rtcEngine.setRemoteView(renderView, id);
            }
        }
    }

    @Override
    public void exitRoom(Callback callback) {
        // Leaves the room keyed by userId and reports to callback through ClassRoomCallback;
        // without an engine, callback is never called.
        if (rtcEngine != null) {
            rtcEngine.leaveRoom(userId, new ClassRoomCallback(this, accountId, userId,
                    rtcEngine.getLogPath(), true, getClassRoomType(), callback));
        }
    }

    @Override
    public int installUserView(JSONObject location) {
        // Null input returns -1; any other input returns 0, even when no tile is created.
        if (location == null) {
            return -1;
        }

        return addUserViewFromLocation(location);
    }

    private int addUserViewFromLocation(JSONObject location) {
        if (location != null) {
            JSONObject jsonViewLocation = location.optJSONObject("location");
            long uid = location.optLong("uid");
            // streamID is stored before the location check, so it changes even when no tile is
            // made; joinRoom later uses it as the stream id.
            sessionId = location.optString("streamID");
            if (jsonViewLocation == null) {
                return 0;
            }
            // Missing fields read as 0.
            int width = jsonViewLocation.optInt("width");
            int height = jsonViewLocation.optInt("height");
            int left = jsonViewLocation.optInt("left");
            int top = jsonViewLocation.optInt("top");

            RecordUserView userView = createUserView(uid);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            params.leftMargin = left;
            params.topMargin = top;
            userView.setLayoutParams(params);
            TKLog.info("classroom", String.format(Locale.getDefault(), "setUserView uid: %d, location: %s", uid, jsonViewLocation));
            // Sizes under 10, or offsets under 0.1 (that is, 0 or negative), are only logged; the
            // tile is still added. For example, left 0 with width 100 logs a warning and proceeds.
            if (width < 10 || height < 10 || left < 0.1 || top < 0.1) {
                TKLog.warn("classroom", String.format(Locale.getDefault(), "setUserView invalid view uid: %d, location: %s", uid, jsonViewLocation));
            }
            // A uid of 0 or less gets a tile but is not registered with the media player; a
            // missing uid reads as 0.
            if (uid > 0) {
                classroomMediaPlayer.addVideoManager(uid, userView);
            }
            // 设置原始边框颜色
            userView.setBorder(3, ResourcesUtils.getColor(this, R.color.classroom_user_border));
            container.addView(userView);
        }
        return 0;
    }


    @Override
    public void updateUserViewLocation(long uid, JSONObject location) {
        // Only existing tiles move. Width, height, left and top are replaced together, and missing
        // fields become 0.
        RecordUserView userView = recordUserViews.get(uid);
        if (userView == null || location == null) {
            return;
        }

        JSONObject jsonViewLocation = location.optJSONObject("location");
        if (jsonViewLocation == null) {
            return;
        }

        int width = jsonViewLocation.optInt("width");
        int height = jsonViewLocation.optInt("height");
        int left = jsonViewLocation.optInt("left");
        int top = jsonViewLocation.optInt("top");

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = left;
        params.topMargin = top;
        userView.setLayoutParams(params);

    }

    @Override
    protected void registerListeners() {
        // Bridge callbacks are set before the page loads, so requests from the page can reach this
        // activity.
        super.registerListeners();
        if (webBridgeRegister != null) {
            webBridgeRegister.setRecordUserViewCallback(this);
            webBridgeRegister.setInitUserViewCallback(this);
        }
        webView.disableLongClick();
        // The page loads here, so getUrl sees the fields set in initData; a test URL skips getUrl
        // and therefore the emergency listener.
        webView.loadUrl(TextUtils.isEmpty(testUrl) ? getUrl() : testUrl);
        webView.setBackgroundColor(getResources().getColor(R.color.classroom_web_background));
    }

    @Override
    public void setUserVideoVisible(long uid, boolean show) {
        // This setter and the ones below do nothing for an unknown uid.
        if (recordUserViews != null) {
            RecordUserView userView = recordUserViews.get(uid);
            if (userView != null) {
                userView.setVideoViewVisible(show);
            }
        }
    }

    @Override
    public void setUserMicState(long uid, boolean isMute) {
        if (recordUserViews != null) {
            RecordUserView userView = recordUserViews.get(uid);
            if (userView != null) {
                userView.setMicState(isMute);
            }
        }
    }

    @Override
    public void setUserCameraState(long uid, boolean isMute) {
        if (recordUserViews != null) {
            RecordUserView userView = recordUserViews.get(uid);
            if (userView != null) {
                userView.setCameraState(isMute);
            }
        }
    }

    @Override
    public void setUserViewVisible(long uid, boolean show) {
        if (recordUserViews != null) {
            ViewUtil.setVisible(show, recordUserViews.get(uid));
        }
    }

    @Override
    public void updateRecordUser(long uid, String countStr) {
        if (recordUserViews != null) {
            RecordUserView userView = recordUserViews.get(uid);
            if (userView != null) {
                // countStr is passed to the tile as given.
                userView.setOnlineCount(countStr);
            }
        }
    }

    @Override
    public void setUserAvatar(long uid, String avatar) {
        if (recordUserViews != null) {
            RecordUserView userView = recordUserViews.get(uid);
            if (userView != null) {
                userView.setUserAvatar(avatar);
            }
        }
    }

}

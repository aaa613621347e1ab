/*
 * Runs a standalone landscape record or replay room. initData reads ids and the playback flag from
 * the intent, fills ClassRoomGlobals according to the app type and reports whether the required
 * ids are present. registerListeners subscribes to chat and loads either the test URL or the URL
 * from buildReplayUrl. Location JSON passed to onUserLocationReceived becomes RecordUserViews in
 * userContainer, keyed by uid in userViews, and joinRtcRoom later gives each of those views a
 * video view before joining. releaseResources undoes the chat listener, the RTC room, the probes,
 * the logger, the control and the recording flag.
 */
package cn.obvalia.talk.module.classroom.classroom;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.classroom.classroom.widgets.ChatInputPopup;
import cn.obvalia.talk.module.classroom.rtc.RTCEngine;
import cn.obvalia.talk.module.classroom.rtc.RTCEngineFactory;
import cn.obvalia.talk.module.classroom.rtc.params.RTCInitConfig;
import cn.obvalia.talk.module.classroom.rtc.params.RTCJoinParams;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.talk.baseui.base.BaseApp;

import lib.base.control.ClassRoomControl;
import lib.base.prefs.AppPrefs;
import lib.base.web.WebViewUtils;
import lib.talk.core.ColorRes;
import lib.talk.core.LayoutRes;
import lib.talk.core.module.classroom.chat.ChatManager;
import lib.talk.core.module.classroom.globals.ClassRoomGlobals;
import lib.talk.core.module.classroom.globals.RecordManager;
import lib.talk.core.module.classroom.navigation.ClassRoomNavigator;
import lib.talk.core.module.classroom.network.factory.NetworkProbeFactory;
import lib.talk.core.module.classroom.network.probe.NetworkProbe;

import shared.core.kit.common.context.ActivityContext;
import shared.core.kit.common.device.DeviceConfig;
import shared.core.log.ClassRoomLogger;

import java.io.File;
import java.util.Locale;

import org.json.JSONObject;

@Route(path = "/onlineclass/classroom/record")
public class ClassRoomRecordActivity extends ClassRoomBaseActivity implements ChatManager.ChatListener {

    private long kid;
    private long cid;
    private long rewId;
    private long taskId;
    private String testUrl;
    private ChatInputPopup chatPopup;
    private String projectPath;
    /**
     * Keyed by uid. addUserView removes any earlier view for the same uid from userContainer and
     * replaces it here, so at most one view per uid stays in userContainer.
     */
    private LongSparseArray<RecordUserView> userViews = new LongSparseArray<>();

    /**
     * Registered with ClassRoomControl under projectName by buildReplayUrl when not in playback;
     * it ignores the value it receives and exits the room.
     */
    private ClassRoomControl.FinishListener backListener = value -> onExitRoom();

    private RecordUserView addUserView(long uid) {
        // The caller adds the returned view to userContainer after setting its layout params.
        RecordUserView oldView = userViews.get(uid);
        if (oldView != null) {
            userContainer.removeView(oldView);
        }
        RecordUserView userView = RecordUserView.create(this, userContainer);
        userViews.put(uid, userView);
        userView.setUserId(uid);
        return userView;
    }

    private String buildReplayUrl() {
        // With no project path this returns "" and touches neither roomUrl nor the finish
        // listener.
        if (TextUtils.isEmpty(projectPath)) {
            return "";
        }

        String projectUrl = projectPath;
        if (!projectPath.startsWith("http") && !projectPath.startsWith("file")) {
            projectUrl = Uri.fromFile(new File(projectPath)).toString();
        }

        StringBuilder param = new StringBuilder("%s?");

        // Junior builds get lesson, kid, cid, room and rew ids, with #/replay in playback and
        // #/student otherwise. For example, lesson 1, kid 2, cid 3, room 4 and rew 5 when live
        // give projectUrl?lessonid=1&kid=2&cid=3&roomid=4&rewid=5#/student.
        if (BaseApp.isJuniorApp()) {
            param.append("lessonid=%d&kid=%d&cid=%d&roomid=%d&rewid=%d");
            if (playback) {
                param.append("#/replay");
            } else {
                param.append("#/student");
            }

            roomUrl = String.format(Locale.US, param.toString(), projectUrl, lessonId,
                    kid, cid, roomId, rewId);
        } else if (BaseApp.isServicer()) {
            param.append("kid=%d&cid=%d&taskid=%d&rewid=%d#/teacher");
            roomUrl = String.format(Locale.US, param.toString(), projectUrl, kid, cid, taskId, rewId);
        }
        // Only non-playback sessions register backListener.
        if (!playback) {
            ClassRoomControl.setFinishListener(projectName, backListener);
        }
        return roomUrl;
    }

    private int layoutUserView(JSONObject param) {
        if (param != null) {
            JSONObject location = param.optJSONObject("location");
            long uid = param.optLong("uid");
            // streamId is overwritten by every non-null param, even one without a location, and
            // joinRtcRoom later uses it as the join stream id.
            streamId = param.optString("streamID");

            if (location != null) {
                // These values are used directly as the pixel size and margins of the FrameLayout
                // params; a missing key reads as 0.
                int width = location.optInt("width");
                int height = location.optInt("height");
                int left = location.optInt("left");
                int top = location.optInt("top");

                RecordUserView userView = addUserView(uid);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                params.leftMargin = left;
                params.topMargin = top;
                userView.setLayoutParams(params);

                ClassRoomLogger.i("classroom", String.format(Locale.getDefault(),
                        "setUserView uid: %d, location: %s", uid, location.toString()));

                // A width or height under 10, or a left or top of 0 or less, only logs a warning;
                // the view is still laid out and added.
                if (width < 10 || height < 10 || left < 0.1 || top < 0.1) {
                    ClassRoomLogger.w("classroom", String.format(Locale.getDefault(),
                            "setUserView invalid view uid: %d, location: %s", uid, location.toString()));
                }

                // A uid of 0 or less is kept in userViews but not in userViewMap.
                if (uid > 0) {
                    userViewMap.put(uid, userView);
                }
                userView.setCornerSize(3, getResources().getDrawable(ColorRes.c_2c9eec));
                userContainer.addView(userView);
            }
        }

        // Returns 0 every time, including when the location is missing.
        return 0;
    }

    private void showChatInput(String content) {
        // The popup and its send listener are built only once. Empty input is not sent.
        if (chatPopup == null) {
            chatPopup = new ChatInputPopup(this);
            chatPopup.setContent(content);
            chatPopup.setOnSendListener(content1 -> {
                if (!TextUtils.isEmpty(content1)) {
                    ChatManager.getInstance().sendMessage(content1);
                }
            });
        }
        chatPopup.show();
    }

    private void bindVideoViews(RTCEngine engine, RTCInitConfig initConfig) {
        // Logs and returns when the engine is null.
        if (engine == null || userViews == null) {
            ClassRoomLogger.i("classroom", "rtcEngine or mUserViews invalid");
            return;
        }

        int size = userViews.size();
        for (int i = 0; i < size; i++) {
            long uid = userViews.keyAt(i);
            RecordUserView userView = userViews.valueAt(i);

            // Each stored user view gets a new video view, which is kept in videoViews and bound
            // as the local view when its uid is selfId, or as the remote view for that uid
            // otherwise.
            View view = engine.createVideoView(initConfig.getRenderMode(), ClassRoomGlobals.getRole());
            userView.setUpVideoView(view);
            videoViews.put(uid, view);

            if (selfId == uid) {
                rtcEngine.setLocalView(view);
            } else {
                rtcEngine.setRemoteView(view, uid);
            }
        }
    }

    /**
     * Created in onCreate for two hosts, then stopped and nulled in releaseResources so a second
     * release skips them.
     */
    private NetworkProbe baiduProbe;
    private NetworkProbe googleProbe;

    @Override
    public void updateOnlineCount(long uid, String countInfo) {
        // Unknown uids are ignored. setUserSpeaking, setUserVideoEnabled, updateUserAvatar and
        // setUserVideoVisible use the same lookup.
        if (userViews != null) {
            RecordUserView view = userViews.get(uid);
            if (view != null) {
                view.setOnlineCount(countInfo);
            }
        }
    }

    @Override
    public void releaseResources() {
        // After the base release, the chat listener added in registerListeners is removed and the
        // room is left. Probes are stopped and nulled so a repeat call skips them. The logger,
        // control and recording flag are then reset.
        super.releaseResources();
        ChatManager.getInstance().removeListener(this);
        leaveRtcRoom(null);
        if (baiduProbe != null) {
            baiduProbe.stop();
            baiduProbe = null;
        }

        if (googleProbe != null) {
            googleProbe.stop();
            googleProbe = null;
        }
        ClassRoomLogger.close();
        ClassRoomControl.release();
        RecordManager.getInstance().setRecording(false);
    }

    @Override
    public void setUserSpeaking(long uid, boolean speaking) {
        if (userViews != null) {
            RecordUserView view = userViews.get(uid);
            if (view != null) {
                // The avatar is shown while the user speaks and hidden otherwise.
                view.setAvatarVisible(speaking);
            }
        }
    }

    @Override
    public void onChatMessage(String content) {
        showChatInput(content);
    }

    @Override
    public void leaveRtcRoom(WebViewUtils.CouponCallback callback) {
        // Without an engine nothing happens and the callback is not called. Otherwise the room is
        // left and the engine listener is cleared.
        if (rtcEngine != null) {
            rtcEngine.leaveRoom(roomId, new RtcLogCallback(selfId, roomId, rtcEngine.getLogPath(), true, callback));
            rtcEngine.setRtcListener(null);
        }
    }

    @Override
    public int onUserLocationReceived(JSONObject param) {
        // A null param returns -1; otherwise layoutUserView handles it and returns 0.
        if (param == null){
            return -1;
        }
        return layoutUserView(param);
    }

    @Override
    public void setUserVideoEnabled(long uid, boolean enable) {
        if (userViews != null) {
            RecordUserView view = userViews.get(uid);
            if (view != null) {
                // The enable flag sets whether the online count is visible.
                view.setOnlineCountVisible(enable);
            }
        }
    }

    @Override
    public void joinRtcRoom(long roomId, int vendor, int mode, String token, boolean autoPublish, WebViewUtils.CouponCallback callback) {
        // Only servicer builds take the room id from the caller, and only when it is non-zero;
        // every other case keeps the id read from the intent.
        if (BaseApp.isServicer() && roomId != 0) {
            this.roomId = roomId;
        }
        RTCEngineFactory.getInstance().setEngineType(vendor);
        rtcEngine = RTCEngineFactory.getInstance().getCurrentEngine();
        rtcEngine.setToken(token);
        RTCInitConfig.RTCInitConfigBuilder builder = new RTCInitConfig.RTCInitConfigBuilder();
        builder.setMode(mode);
        builder.setListener(this);
        builder.setLogLevel(1);
        // Software decoding is chosen when the device model appears in the configured list.
        builder.setUseSoftwareDecoder(DeviceConfig.getInstance().getSoftwareDecoderModels().contains(Build.MODEL));
        builder.setUserId(String.valueOf(AppInstances.getInstance().getUserId()));
        builder.setUserName(AppInstances.getInstance().getUserName());
        builder.setContext(getApplicationContext());
        builder.setRotation(getWindowManager().getDefaultDisplay().getRotation());
        // Audio is off in the init config but is turned on after a successful init.
        builder.setEnableAudio(false);
        builder.setDeviceId(ClassRoomGlobals.getDeviceId(this));
        builder.setToken(token);
        builder.setServicer(BaseApp.isServicer());

        final RTCInitConfig initConfig = builder.build();

        // Init reports its result through this callback. On success the engine is configured,
        // video views are bound, and the room is joined with selfId, the current room id and the
        // last streamId from layoutUserView.
        rtcEngine.initEngine(initConfig, (result) -> {
            if (result) {
                rtcEngine.setAudioEnabled(true);
                rtcEngine.setEventListener(this);
                rtcEngine.setMuteLocal(false);
                rtcEngine.setSpeakerOn(false);
                rtcEngine.setVideoConfig(buildVideoConfig(vendor, initConfig));
                bindVideoViews(rtcEngine, initConfig);

                rtcEngine.setClientRole(3);

                RTCJoinParams.RTCJoinParamsBuilder paramsBuilder = new RTCJoinParams.RTCJoinParamsBuilder();
                paramsBuilder.setUid(selfId);
                paramsBuilder.setRoomId(this.roomId);
                paramsBuilder.setStreamId(streamId);
                paramsBuilder.setToken(token);
                paramsBuilder.setAutoPublish(autoPublish);
                paramsBuilder.setIgnoreAudioFocus(AppPrefs.getBoolean("ignore_audio_focus", false));
                RTCJoinParams joinParams = paramsBuilder.build();

                RTCEngine engine = rtcEngine;
                engine.joinRoom(joinParams, new RtcLogCallback(selfId, this.roomId,
                        engine.getLogPath(), false, callback));
            } else {
                // On init failure a non-null callback gets an rtc error that carries the vendor
                // and code -1; with no callback the failure is dropped.
                if (callback == null) {
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                // If the put fails it is ignored, and the error carries an empty object.
                try {
                    jsonObject.put("vendor", vendor);
                } catch (Throwable e) {
                }
                callback.onFailure(new WebViewUtils.ErrorInfo("rtc",
                        "Fail to init sdk.", jsonObject, -1));
            }
        });
    }

    @Override
    protected boolean isStandaloneRoom() {
        return true;
    }

    @Override
    public float getSizeInDp() {
        return 375;
    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.activity_class_course_room_record;
    }

    @Override
    protected boolean isScreenLandscape() {
        return true;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public boolean initData() {
        // Missing numeric extras default to 0 and a missing playback flag to false.
        lessonId = getIntent().getLongExtra("lessonId", 0);
        kid = getIntent().getLongExtra("kid", 0);
        roomId = getIntent().getLongExtra("roomId", 0);
        rewId = getIntent().getLongExtra("rewId", 0);
        taskId = getIntent().getLongExtra("taskId", 0);
        cid = getIntent().getLongExtra("cid", 0);
        playback = getIntent().getBooleanExtra("playback", false);
        projectName = getIntent().getStringExtra("project_name");
        projectPath = getIntent().getStringExtra("project_path");
        testUrl = getIntent().getStringExtra("test_url");
        // With a test URL the globals are not set and the data counts as valid.
        if (!TextUtils.isEmpty(testUrl)) {
            return true;
        }
        boolean valid = false;
        // Junior builds need non-zero room and lesson ids; other builds need non-zero task, cid
        // and rew ids. For example, a servicer intent with taskId 8, cid 2 and no rewId returns
        // false.
        if (BaseApp.isJuniorApp()) {
            ClassRoomGlobals.roomId = roomId;
            ClassRoomGlobals.lessonId = lessonId;
            ClassRoomGlobals.kid = kid;
            ClassRoomGlobals.rewId = rewId;
            ClassRoomGlobals.cid = cid;
            valid = roomId != 0 && lessonId != 0;
        } else {
            ClassRoomGlobals.taskId = taskId;
            ClassRoomGlobals.cid = cid;
            ClassRoomGlobals.rewId = rewId;
            ClassRoomGlobals.kid = kid;
            valid = taskId != 0 && cid != 0 && rewId != 0;
        }
        return valid;
    }

    @Override
    public void updateUserAvatar(long uid, String url) {
        if (userViews != null) {
            RecordUserView view = userViews.get(uid);
            if (view != null) {
                view.setUserAvatar(url);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only junior builds go fullscreen, and the flag is set before injection and the base
        // onCreate.
        if (BaseApp.isJuniorApp()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        ARouter.getInstance().inject(this);
        super.onCreate(savedInstanceState);

        // The probes are created after the base onCreate has run.
        baiduProbe = NetworkProbeFactory.create("www.baidu.com");
        googleProbe = NetworkProbeFactory.create("www.google.com");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key's result comes only from ChatManager, so the base onKeyDown never
                // sees it; other keys go to the base class.
                return ChatManager.getInstance().isBackHandled();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onKeyboardStateChange(boolean visible) {
        // Hiding the keyboard dismisses a showing chat popup. The base handler is not called.
        if (chatPopup != null && chatPopup.isShowing() && !visible) {
            chatPopup.dismiss();
        }
    }

    @Override
    public void onNavClose() {
        // Exit confirmation is requested before the base close handling runs.
        confirmExit();
        super.onNavClose();
    }

    @Override
    public void onExitRoom() {
        // Finishes, then after 2000 ms reopens the record room with the same lesson, room, kid,
        // cid, rew and task ids from whatever activity is current at that moment.
        finish();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            ClassRoomNavigator navigator = ClassRoomNavigator.getInstance();
            navigator.setLessonId(lessonId);
            navigator.setRoomId(roomId);
            navigator.setKid(kid);
            navigator.setCid(cid);
            navigator.setRewId(rewId);
            navigator.setTaskId(taskId);
            navigator.openRecordRoom(ActivityContext.Companion.getCurrentActivity());
        }, 2000);

    }

    @Override
    protected boolean needMonitorKeyboard() {
        return true;
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        // The listener added here is removed in releaseResources.
        ChatManager.getInstance().addListener(this);
        webView.disableLongClick();
        webView.loadUrl(TextUtils.isEmpty(testUrl) ? buildReplayUrl() : testUrl);
        webView.setBackgroundColor(getResources().getColor(ColorRes.c_35A8F4));
    }

    @Override
    public void setUserVideoVisible(long uid, boolean visible) {
        if (userViews != null) {
            RecordUserView view = userViews.get(uid);
            if (view != null) {
                view.setVideoViewVisible(visible);
            }
        }
    }
}

/*
 * Hosts the picture-book classroom: it loads a web page whose URL is built from intent extras, and
 * ChatManager room callbacks then create, position and style per-user views kept in userViews,
 * keyed by user id. buildRoomUrl reads courseId, kidId, roomId, lessonId and playback, which
 * initData sets, so initData needs to have run first. registerListeners makes this activity the
 * ChatManager room listener and then loads the page. Once user views exist, initRtcEngine starts
 * the RTC engine, binds one video view per user view and joins the room. releaseRoom leaves the
 * room and tears down probes, and exitAndReport finishes the activity and shows a report after a
 * delay.
 */
package cn.obvalia.talk.module.classroom.classroom;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.cydevex.ui.widget.AlertDialogUtil;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.classroom.rtc.RTCEngine;
import cn.obvalia.talk.module.classroom.rtc.RTCEngineFactory;
import cn.obvalia.talk.module.classroom.rtc.RTCParams;
import cn.obvalia.talk.module.classroom.rtc.RTCStarCallback;
import cn.obvalia.talk.module.classroom.widgets.BaseUserView;
import cn.obvalia.talk.module.classroom.widgets.PictureBookUserView;
import cn.obvalia.talk.module.web.WebViewActivity;
import cn.obvalia.talk.module.web.WebViewOption;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.utils.Logger;

import lib.base.classroom.ClassRoomControl;
import lib.base.view.ViewHelper;
import lib.base.web.WebViewUtils;
import lib.talk.app.ColorRes2;
import lib.talk.app.LayoutRes;
import lib.talk.app.module.classroom.chat.ChatManager;
import lib.talk.app.module.classroom.global.ClassRoomGlobals;
import lib.talk.app.module.classroom.global.RecordManager;
import lib.talk.app.module.classroom.model.RoomEvent;
import lib.talk.app.module.classroom.model.UserViewStyle;
import lib.talk.app.module.classroom.network.helper.NetworkProbeHelper;
import lib.talk.app.module.classroom.network.factory.NetworkProbeFactory;
import lib.talk.app.module.classroom.network.probe.NetworkProbe;
import lib.talk.app.module.classroom.navigation.ClassRoomNavigator;

import lib.base.config.ConfigUtils;

import ext.common.member.MemberInfo;
import ext.common.log.ClassRoomLogger;
import ext.common.kit.core.DeviceInfo;
import ext.common.kit.core.context.ActivityContext;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 绘本课堂
 */
@Route(path = "/onlineclass/classroom/pic")
public class ClassRoomPicBookActivity extends ClassRoomBaseActivity implements
        ChatManager.RoomListener {
    private long courseId;
    private long kidId;
    /**
     * Maps user id to its view; filled by addUserViewsImpl (through getUserView) and by
     * addUserView, and most setters below look ids up here and silently ignore ids that are not
     * present.
     */
    private Map<Long, PictureBookUserView> userViews = new HashMap<>();
    /**
     * Both probes are created only in live (non-playback) mode in onCreate, and are stopped and
     * cleared in releaseRoom.
     */
    private NetworkProbe netProbeBaidu;
    private NetworkProbe netProbeGoogle;
    /**
     * Opened in a WebViewActivity during releaseRoom, then cleared so it is opened at most once
     * per stored value.
     */
    private String pendingWebUrl;

    /**
     * Always builds a new view rather than reusing one; putting it under the member's id replaces
     * any earlier map entry for the same id.
     */
    private PictureBookUserView getUserView(MemberInfo memberInfo) {
        PictureBookUserView userView =
                PictureBookUserView.create(this, userContainer, null);
        userViews.put(memberInfo.getUserId(), userView);
        userView.setUser(memberInfo);
        return userView;
    }

    private String buildRoomUrl() {
        String projectName = getIntent().getStringExtra("project_name");
        String projectPath = getIntent().getStringExtra("project_path");
        // The "review" extra chooses the review route instead of student in live, non-preview
        // mode.
        boolean isTeacher = getIntent().getBooleanExtra("review", false);
        long startTime = getIntent().getLongExtra("start_time", 0);

        String module = "";
        // A positive start_time switches to preview; its value then fills the slot that otherwise
        // carries lessonId.
        boolean openPreview = startTime > 0;
        // The project_path extra must be present because startsWith is called on it directly; any
        // value not starting with http or file is treated as a local path and turned into a file
        // URI.
        if (!projectPath.startsWith("http") && !projectPath.startsWith("file")) {
            projectPath =  Uri.fromFile(new File(projectPath)).toString();
        }
        // Playback always routes to the replay fragment and keeps the lessonid key, even when that
        // key carries the preview start time.
        if (playback) {
            roomUrl = String.format(Locale.US, "%s?cid=%d&ctype=2&kid=%d&lessonid=%d&roomid=%d&width=%d&height=%d#/%s",
                    projectPath,
                    courseId, kidId, openPreview ? startTime : lessonId, roomId,
                    getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels,
                    "replay");
        } else {
            String url = "%s?cid=%d&ctype=2&kid=%d&lessonid=%d&roomid=%d&width=%d&height=%d#/%s";
            if (openPreview) {
                // In preview the query key becomes starttime instead of lessonid; the argument
                // list is unchanged, so the position-for-position format still lines up.
                url = "%s?cid=%d&ctype=2&kid=%d&starttime=%d&roomid=%d&width=%d&height=%d#/%s";
                module = "preview";
            } else if (!isTeacher) {
                module = "student";
            } else {
                module = "review";
            }
            roomUrl = String.format(Locale.US, url,
                    projectPath,
                    courseId, kidId, openPreview ? startTime : lessonId, roomId,
                    getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels,
                    module);
        }
        // Only live sessions register exitCallback, so a finish signal for this project leads to
        // exitAndReport.
        if (!playback) {
            ClassRoomControl.setFinishListener(projectName, exitCallback);
        }
        // Stored on the shared field only after the URL is built, so it stays unset when
        // initWebView loads a test_url instead.
        this.projectName = projectName;
        return roomUrl;
    }

    /**
     * Returns -1 for a null or empty array; otherwise returns 0 even if every entry was skipped as
     * malformed.
     */
    private int addUserViewsImpl(JSONArray views) {
        if (views == null || views.length() < 1) {
            Logger.error("json array is null or empty");
            return -1;
        }
        int count = views.length();
        for (int i = 0; i < count; i++) {
            JSONObject viewInfo = views.optJSONObject(i);
            // Entries that are not objects, or that lack a user or location object, are skipped
            // without creating a view.
            if (viewInfo == null) {
                continue;
            }

            JSONObject userInfo = viewInfo.optJSONObject("user");
            JSONObject viewLocation = viewInfo.optJSONObject("location");
            if (userInfo == null || viewLocation == null) {
                continue;
            }

            MemberInfo memberInfo = new MemberInfo();
            memberInfo.parse(userInfo);

            // The stream id of the local user is captured here and later passed to joinRoom in
            // initRtcEngine.
            if (memberInfo.getUserId() == myUserId) {
                streamId = viewInfo.optString("streamID");
            }
            String nickName = viewInfo.optString("nickName");
            boolean showNickName = viewInfo.optBoolean("showName");
            // Defaults to -1, so entries without a playerId are never registered in allUserViews.
            long actualId = viewInfo.optLong("playerId", -1);
            boolean showView = viewInfo.optBoolean("showUserView");
            int width = viewLocation.optInt("width");
            int height = viewLocation.optInt("height");
            int left = viewLocation.optInt("left");
            int top = viewLocation.optInt("top");

            ClassRoomLogger.info("classroom", String.format(Locale.getDefault(),
                    "setInitViewInfo uid: %d, location: %s", memberInfo.getUserId(),
                    viewLocation.toString()));

            // The geometry check only logs a warning; the view is still created with the given
            // size and offsets.
            if (width < 10 || height < 10 || (left < 0.1 || top < 0.1)) {
                ClassRoomLogger.warn("classroom", String.format(Locale.getDefault(), "setInitViewInfo " +
                                "invalid view uid: %d, location: %s",
                        memberInfo.getUserId(), viewLocation.toString()));
            }

            PictureBookUserView userView = getUserView(memberInfo);
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(width, height);

            // Left and top margins place the view at absolute pixel offsets inside the FrameLayout
            // container.
            layoutParams.leftMargin = left;
            layoutParams.topMargin = top;
            userView.setLayoutParams(layoutParams);
            userView.setUserNameVisibility(showNickName);
            userView.setUserNickName(nickName);

            ViewHelper.setVisible(showView, userView);

            // Clicks on a view are passed straight to ChatManager with the view id and the up
            // flag.
            userView.setUpClickListener((id, isUp) -> {
                ChatManager.getInstance().onUserViewClick(id, isUp);
            });

            if (actualId > 0) {
                allUserViews.put(actualId, userView);
            }
            userContainer.addView(userView);
        }
        return 0;
    }

    /**
     * Invoked through ClassRoomControl when the registered project finishes; the exit code is
     * ignored.
     */
    private ClassRoomControl.FinishListener exitCallback = exitCode -> {
        exitAndReport();
    };

    /**
     * Each user view gets a fresh engine video view, hidden at first, tagged with its owning user
     * view and stored in videoViews under the same uid. Then the local user's video view goes to
     * setLocalVideoView and every other uid is bound as remote, so user views must already exist
     * when this runs, or no video is bound.
     */
    private void setupVideoViews(RTCEngine rtcEngine, RTCParams.RTCInitConfig cfg) {
        if (rtcEngine == null || null == this.userViews) {
            ClassRoomLogger.info("classroom", "rtcEngine or mUserViews invalid");
            return;
        }

        Iterator<Map.Entry<Long, PictureBookUserView>> it = this.userViews.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, PictureBookUserView> entry = it.next();

            long uid = entry.getKey();
            PictureBookUserView userView = entry.getValue();
            View videoView = rtcEngine.createVideoView(cfg.getContext(),
                    ClassRoomGlobals.getRenderMode());
            ViewHelper.setVisible(false, videoView);
            userView.setUpVideoView(videoView);

            videoView.setTag(userView);

            videoViews.put(uid, videoView);
        }

        // The local view is looked up by myUserId; the second loop skips that id so it is not also
        // bound as a remote view.
        this.rtcEngine.setLocalVideoView(videoViews.get(myUserId));
        Iterator<Map.Entry<Long, View>> videoIt = videoViews.entrySet().iterator();
        while (videoIt.hasNext()) {
            Map.Entry<Long, View> entry = videoIt.next();
            if (myUserId == entry.getKey()) {
                continue;
            }
            this.rtcEngine.setRemoteVideoView(entry.getValue(),
                    entry.getKey());
        }
    }

    @Override
    public void setUserViewVisibility(long uid, boolean visible) {
        if (null != userViews) {
            ViewHelper.setVisible(visible, userViews.get(uid));
        }
    }

    /**
     * Order: base release, leave the RTC room with no callback, open any pending web page, stop
     * both probes, flush classroom logs, release ClassRoomControl, then turn recording off.
     */
    @Override
    public void releaseRoom() {
        super.releaseRoom();

        notifyRoomState(null);

        if (!TextUtils.isEmpty(pendingWebUrl)) {
            WebViewActivity.open(this, new WebViewOption(pendingWebUrl));
            pendingWebUrl = null;
        }

        if (netProbeBaidu != null) {
            netProbeBaidu.stop();
            netProbeBaidu = null;
        }

        if (netProbeGoogle != null) {
            netProbeGoogle.stop();
            netProbeGoogle = null;
        }

        ClassRoomLogger.flush();
        ClassRoomControl.release();
        RecordManager.getInstance().setEnabled(false);
    }

    @Override
    public void setPendingWebUrl(String pendingWebUrl) {
        this.pendingWebUrl = pendingWebUrl;
    }

    /**
     * Missing extras default to 0 or false; kid, lesson and room ids are also copied into
     * ClassRoomGlobals static fields for other classroom code.
     */
    @Override
    public boolean initData() {
        roomId = getIntent().getLongExtra("roomId", 0);
        lessonId = getIntent().getLongExtra("lessonId", 0);
        courseId = getIntent().getLongExtra("cid", 0);
        kidId = getIntent().getLongExtra("kid", 0);
        playback = getIntent().getBooleanExtra("playback", false);

        ClassRoomGlobals.kidId = kidId;
        ClassRoomGlobals.lessonId = lessonId;
        ClassRoomGlobals.roomId = roomId;

        return true;
    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.activity_class_course_room_picbook;
    }

    @Override
    protected boolean hideStatusBar() {
        return true;
    }

    @Override
    protected boolean showBlackStatusBar() {
        return false;
    }

    /**
     * Sensor landscape is requested again on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * The room listener is set before initWebView loads the page.
     */
    @Override
    protected void registerListeners() {
        super.registerListeners();
        ChatManager.getInstance().setRoomListener(this);

        initWebView();
    }

    /**
     * playback is read after super.onCreate returns, so it must be set by then; probes and
     * recording are enabled only for live classes, while NetworkProbeHelper is initialised in both
     * modes.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        i.a.a.a.d.a.c().e(this);
        super.onCreate(savedInstanceState);

        if (!playback) {
            netProbeBaidu = NetworkProbeFactory.create("www.baidu.com");
            netProbeGoogle = NetworkProbeFactory.create("www.google.com");
            RecordManager.getInstance().setEnabled(true);
        }
        NetworkProbeHelper.init();
    }

    @Override
    public void setUserAvatar(long actualId, String avatar) {
        if (null != userViews) {
            BaseUserView userView =
                    userViews.get(actualId);
            if (null != userView) {
                userView.setUserAvatar(avatar);
            }
        }
    }

    @Override
    public void setUserActive(long actualId, boolean active) {
        if (null != userViews) {
            PictureBookUserView userView = userViews.get(actualId);
            if (null != userView) {
                userView.setActive(active);
            }
        }
    }

    /**
     * The same star sound goes through the replay player in playback and the live player
     * otherwise; the star animation runs over userViews in both modes.
     */
    @Override
    public void sendStars(JSONArray array, RTCStarCallback callback) {
        if (playback) {
            playReplaySound("/assets/interactive_send_star.mp3", callback);
        } else {
            playSound("/assets/interactive_send_star.mp3", callback);
        }
        ClassRoomGlobals.showStarAnimation(starContext,
                userViews, starViews, userContainer, array, callback);
    }

    /**
     * Expects an object holding "location" and an optional "animation"; unknown uids, a null
     * argument or a missing location leave the view untouched. With an animation the move is
     * delegated to animateTo, otherwise the new size and offsets are applied at once.
     */
    @Override
    public void updateUserLayout(long uid, JSONObject location) {
        PictureBookUserView userView = userViews.get(uid);
        if (userView != null && location != null) {
            JSONObject viewLocation = location.optJSONObject("location");
            if (viewLocation == null) {
                return;
            }
            JSONObject animation = location.optJSONObject("animation");
            int width = viewLocation.optInt("width");
            int height = viewLocation.optInt("height");
            int left = viewLocation.optInt("left");
            int top = viewLocation.optInt("top");
            if (animation != null) {
                userView.animateTo(viewLocation, animation);
            } else {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
                layoutParams.leftMargin = left;
                layoutParams.topMargin = top;
                userView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * The factory singleton is switched to engineType before the current engine is fetched, so
     * rtcEngine is the engine of the requested type. On success the engine is set up, video views
     * are bound and the room is joined with streamId captured from the user view data. On failure
     * the callback, if any, gets a CouponError with code -1 and the vendor type.
     */
    @Override
    public void initRtcEngine(long appId, int engineType,
                              int channelProfile, String socketUrl, boolean publish,
                              WebViewUtils.CouponCallback callback) {
        RTCEngineFactory.getInstance().setEngineType(engineType);
        rtcEngine = RTCEngineFactory.getInstance().getCurrentEngine();
        rtcEngine.setSocketUrl(socketUrl);

        RTCParams.RTCInitConfig.RTCInitConfigBuilder builder = new RTCParams.RTCInitConfig.RTCInitConfigBuilder();
        builder.setChannelProfile(channelProfile);
        builder.setListener(this);
        builder.setVideoProfile(1);
        // Compat mode is on only when this device's Build.MODEL is in the settings' list of compat
        // models.
        builder.setCompatMode(DeviceInfo.instance.getSettings().getCompatModels().contains(Build.MODEL));
        builder.setContext(getApplicationContext());
        builder.setRotation(getWindowManager().getDefaultDisplay().getRotation());
        builder.setDebug(false);
        builder.setUserId(String.valueOf(AppInstances.getAccount().getUserId()));
        builder.setDeviceId(ClassRoomGlobals.getDeviceId(this));
        builder.setToken(AppInstances.getAccount().getToken());
        builder.setSocketUrl(socketUrl);
        builder.setServicer(BaseApp.isServicer());

        RTCParams.RTCInitConfig initConfig = builder.build();
        rtcEngine.init(initConfig, success -> {
            if (success) {
                rtcEngine.setVideoEnabled(true);
                rtcEngine.addListener(ClassRoomPicBookActivity.this);
                rtcEngine.setBeautyEnabled(false);
                rtcEngine.setDualStreamEnabled(false);
                rtcEngine.setVideoConfig(createVideoConfig(engineType, initConfig));
                // Video views are bound before joinRoom, so remote streams have views to render
                // into once the room is joined.
                setupVideoViews(rtcEngine, initConfig);
                rtcEngine.setLogLevel(3);

                RTCParams.RTCJoinParams.RTCJoinParamsBuilder joinParamsBuilder =
                        new RTCParams.RTCJoinParams.RTCJoinParamsBuilder();
                joinParamsBuilder.setUserId(myUserId);
                joinParamsBuilder.setRoomId(roomId);
                joinParamsBuilder.setStreamId(streamId);
                joinParamsBuilder.setSocketUrl(socketUrl);
                joinParamsBuilder.setPublish(publish);
                joinParamsBuilder.setIgnoreAudioFocus(ConfigUtils.getBoolean("ignore_audio_focus", false));
                RTCParams.RTCJoinParams joinParams = joinParamsBuilder.build();
                rtcEngine.joinRoom(joinParams, new RtcLogCallback(myUserId, roomId,
                        rtcEngine.getLogPath(), false, callback));
            } else {
                if (callback == null) {
                    return;
                }
                JSONObject exData = new JSONObject();
                try {
                    exData.put("vendor", engineType);
                } catch (Throwable e) {
                    // 理论上 put int 不会有任何问题，此处不作异常处理
                }
                callback.onError(
                        new WebViewUtils.CouponError("rtc", "Fail to init sdk.", exData, -1));
            }
        });
    }

    @Override
    public void setVideoViewVisible(long actualId, boolean visible) {
        if (null != userViews) {
            PictureBookUserView userView = userViews.get(actualId);
            if (null != userView) {
                userView.setVideoViewVisible(visible);
            }
        }
    }

    @Override
    public void setAudioIconVisible(long actualId, boolean visible) {
        PictureBookUserView userView = userViews.get(actualId);
        if (null != userView) {
            userView.setAudioIconVisible(visible);
        }
    }

    /**
     * The local user's view gets the first chance to consume back; the base handler runs only when
     * that view is missing or declines.
     */
    @Override
    public void onBackClicked() {
        boolean handled = false;
        if (null != userViews) {
            PictureBookUserView userView =
                    userViews.get(myUserId);
            if (null != userView) {
                handled = userView.handleBackPressed();
            }
        }
        if (!handled) {
            super.onBackClicked();
        }
    }

    @Override
    public void setUserSpeaking(long playerId, boolean speaking) {
        if (null != userViews) {
            PictureBookUserView userView = userViews.get(playerId);
            if (null != userView) {
                userView.setSpeaking(speaking);
            }
        }
    }

    @Override
    public void setUserMuted(long playerId, boolean mute) {
        if (null != userViews) {
            PictureBookUserView userView = userViews.get(playerId);
            if (null != userView) {
                userView.setMuted(mute);
            }
        }
    }

    @Override
    public void setCenterTips(long playerId, String tips) {
        if (null != userViews) {
            PictureBookUserView userView = userViews.get(playerId);
            if (null != userView) {
                userView.setCenterTips(tips);
            }
        }
    }

    /**
     * Events flagged as bus events are dispatched elsewhere instead of to the base handler; null
     * events and all others go to the base class.
     */
    @Override
    public void handleEvent(RoomEvent event) {
        if (event != null && event.isBusEvent) {
            j.a.a.c.b().i(event);
        } else {
            super.handleEvent(event);
        }
    }

    /**
     * The target view is chosen by the "uid" field of the payload; a missing uid reads as 0.
     */
    @Override
    public void updateUserInfo(JSONObject userInfo) {
        if (null != userInfo) {
            long actualId = userInfo.optLong("uid");
            PictureBookUserView userView = userViews.get(actualId);
            if (null != userView) {
                userView.updateUserInfo(userInfo);
            }
        }
    }

    @Override
    public void setVideoIconVisible(long actualId, boolean visible) {
        PictureBookUserView userView = userViews.get(actualId);
        if (null != userView) {
            userView.setVideoIconVisible(visible);
        }
    }

    /**
     * The base class result is returned unchanged; the matching picture-book view just mirrors the
     * visibility on its own video view.
     */
    @Override
    public int setVideoLayerVisible(long playerId, boolean visible) {
        int ret = super.setVideoLayerVisible(playerId, visible);
        PictureBookUserView userView = userViews.get(playerId);
        if (null != userView) {
            userView.setVideoViewVisible(visible);
        }
        return ret;
    }

    @Override
    public void setUserVolume(long playerId, String devName, double volume) {
        if (null != userViews) {
            BaseUserView userView =
                    userViews.get(playerId);
            if (null != userView) {
                userView.setVolume(devName, volume);
            }
        }
    }

    @Override
    public void setInfoViewVisible(long playerId, boolean visible) {
        if (null != userViews) {
            PictureBookUserView userView =
                    userViews.get(playerId);
            if (null != userView) {
                userView.setShowInfoView(visible);
            }
        }
    }

    @Override
    public void setErrorMessage(long playerId, String message) {
        if (null != userViews) {
            PictureBookUserView userView =
                    userViews.get(playerId);
            if (null != userView) {
                userView.setErrorMessage(message);
            }
        }
    }

    /**
     * As with setVideoLayerVisible, the base result is returned and the local view only mirrors
     * the highlight.
     */
    @Override
    public int setUserHighlight(long playerId, boolean highlight) {
        int ret = super.setUserHighlight(playerId, highlight);
        PictureBookUserView userView = userViews.get(playerId);
        if (null != userView) {
            userView.setHighlight(highlight);
        }
        return ret;
    }

    /**
     * Does nothing when no engine was created; otherwise leaves the room, passing the callback
     * through RtcLogCallback, and detaches this activity as an engine listener.
     */
    @Override
    public void notifyRoomState(WebViewUtils.CouponCallback callback) {
        if (null != rtcEngine) {
            rtcEngine.leaveRoom(roomId, new RtcLogCallback(myUserId, roomId,
                    rtcEngine.getLogPath(), true, callback));
            rtcEngine.removeListener(this);
        }
    }

    /**
     * Reads the "userView" array; a missing array gives null and therefore -1 from
     * addUserViewsImpl.
     */
    @Override
    public int addUserViews(JSONObject userViewInfo) {
        return addUserViewsImpl(userViewInfo.optJSONArray("userView"));
    }

    /**
     * Returns -1 only for null input. Unlike addUserViewsImpl, the uid is registered in both
     * userViews and allUserViews whatever its sign, and the view is built by createForUser from
     * the raw payload.
     */
    @Override
    public int addUserView(JSONObject userInfo) {
        if (null == userInfo) {
            return -1;
        }
        long actualId = userInfo.optLong("uid");
        // As in addUserViewsImpl, the local user's stream id is captured for the later joinRoom.
        if (actualId == myUserId) {
            streamId = userInfo.optString("streamID");
        }
        MemberInfo memberInfo = new MemberInfo(actualId, 3);
        PictureBookUserView userView =
                PictureBookUserView.createForUser(this.userContainer,
                        memberInfo, userInfo);
        userViews.put(actualId, userView);
        allUserViews.put(actualId, userView);

        return 0;
    }

    @Override
    public void setAvatarVisible(long actualId, boolean visible) {
        if (null != userViews) {
            BaseUserView userView =
                    userViews.get(actualId);
            if (null != userView) {
                userView.setShowAvatarView(visible);
            }
        }
    }

    /**
     * Each view's visibility is set to the negation of the argument.
     */
    @Override
    public void setAllUserViewsVisible(boolean visible) {
        Iterator<Map.Entry<Long, PictureBookUserView>> iterator =
                userViews.entrySet().iterator();
        while (iterator.hasNext()){
            ViewHelper.setVisible(!visible, iterator.next().getValue());
        }
    }

    /**
     * The activity finishes first; 2000 ms later, on the main looper, the navigator gets this
     * class's ids and shows the report over whatever activity is current at that moment.
     */
    @Override
    public void exitAndReport() {
        finish();

        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            ClassRoomNavigator navigator = ClassRoomNavigator.getInstance();
            navigator.setLessonId(lessonId);
            navigator.setRoomId(roomId);
            navigator.setKidId(kidId);
            navigator.setCourseId(courseId);
            navigator.showReport(ActivityContext.Companion.getCurrentActivity());
        }, 2000);
    }

    @Override
    public void setUserViewVisible(long actualId, boolean visible) {
        if (null != userViews) {
            PictureBookUserView userView = userViews.get(actualId);
            ViewHelper.setVisible(visible, userView);
        }
    }

    @Override
    public void setBottomBarVisible(long actualId, boolean visible) {
        PictureBookUserView userView = userViews.get(actualId);
        if (null != userView) {
            userView.setShowBottomBar(visible);
        }
    }

    @Override
    public void setStarCount(long actualId, int starCount) {
        if (null != userViews) {
            PictureBookUserView userView = userViews.get(actualId);
            if (null != userView) {
                userView.setStarCount(starCount);
            }
        }
    }

    /**
     * requestLayout makes the square setting take effect in the next layout pass.
     */
    @Override
    public void setUserViewSquare(long actualId, boolean square) {
        if (null != userViews) {
            PictureBookUserView userView = userViews.get(actualId);
            if (null != userView) {
                userView.setUserViewSquare(square);
                userView.requestLayout();
            }
        }
    }

    @Override
    public void setUserViewStyle(long uid, UserViewStyle style) {
        PictureBookUserView userView =
                userViews.get(uid);
        if (userView != null) {
            userView.setUserViewStyle(style);
        }
    }

    /**
     * Left and top both 0 restore the view's saved layout; any other pair is truncated to int
     * margins, for example 12.7 and 30.2 become 12 and 30. The existing layout params are cast to
     * FrameLayout.LayoutParams and reused.
     */
    @Override
    public void updateUserPosition(long uid, double left, double top) {
        PictureBookUserView userView = userViews.get(uid);
        if (userView != null) {
            if (0 == left && 0 == top) {
                userView.restoreLayoutParams();
            } else {
                FrameLayout.LayoutParams layoutParams =
                        (FrameLayout.LayoutParams) userView.getLayoutParams();
                layoutParams.leftMargin = (int) left;
                layoutParams.topMargin = (int) top;
                userView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Back closes an open alert dialog and is consumed; with no dialog, ChatManager decides
     * whether the key is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!AlertDialogUtil.dismiss(this)) {
                return ChatManager.getInstance().handleBackKey();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A test_url extra replaces the built room URL, in which case buildRoomUrl never runs and no
     * finish listener is registered. File access from file URLs is enabled because the built URL
     * can be a local file URI.
     */
    protected void initWebView() {
        this.webView.disableLongClick();
        this.webView.setAllowFileAccessFromFileURLs(true);
        String url;
        if (getIntent().hasExtra("test_url")) {
            url = getIntent().getStringExtra("test_url");
        } else {
            url = buildRoomUrl();
        }
        this.webView.loadUrl(url);
        this.webView.setBackgroundColor(getResources().getColor(ColorRes2.c_35A8F4));
    }
}

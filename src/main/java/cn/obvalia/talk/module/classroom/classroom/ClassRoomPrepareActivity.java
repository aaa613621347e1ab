/*
 * Runs a standalone prepare room on top of ClassRoomNewActivity. initData reads the room
 * identifiers and project location from the intent and writes the room id into ClassRoomGlobals,
 * and buildRoomUrl picks the page to load from those values. setupRtcVideo gives every user view a
 * fresh video view, binding the one for selfId as the local view and the rest as remote views.
 * Exiting finishes the activity and reopens the same prepare room two seconds later.
 */
package cn.obvalia.talk.module.classroom.classroom;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.obvalia.talk.module.classroom.rtc.RTCEngine;
import cn.obvalia.talk.module.classroom.rtc.params.RTCInitConfig;
import cn.obvalia.talk.module.classroom.widgets.ClassRoomDragView;
import cn.obvalia.talk.module.classroom.widgets.ClassRoomUserView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.utils.AndroidVersion;

import lib.base.image.ImageLoader;
import lib.base.view.ViewHelper;
import lib.talk.core.module.classroom.collections.LongViewMap;
import lib.talk.core.module.classroom.globals.ClassRoomGlobals;
import lib.talk.core.module.classroom.navigation.ClassRoomNavigator;

import shared.core.kit.common.context.ActivityContext;
import shared.core.log.ClassRoomLogger;
import shared.core.model.MemberInfo;

import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 预习房间
 */
@Route(path = "/onlineclass/classroom/prepare")
public class ClassRoomPrepareActivity extends ClassRoomNewActivity {

    /**
     * Read from the intent in initData; kid, secId, the room id and prepareStatus go into the
     * generated room URL and are handed to the navigator again on exit.
     */
    private long prepareRoomId;
    private long kid;
    private long secId;
    private int prepareStatus;
    /**
     * A non-empty testUrl replaces any built URL; projectPath may be an http or file URL or a
     * plain file path.
     */
    private String testUrl;
    private String projectPath;

    @Override
    public void updateUserViewPosition(long uid, double x, double y) {
        // A uid with no user view is ignored. A draggable view sent to (0, 0) that has a drag
        // wrapper loses its video from the wrapper instead of being moved; every other case goes
        // to the base class.
        ClassRoomUserView targetView = userViews.get(uid);
        ClassRoomDragView dragView = dragViews.get(uid);
        if (targetView != null) {
            if (targetView.isDraggable() && dragView != null && 0 == x && 0 == y) {
                dragView.removeVideoView();
            } else {
                super.updateUserViewPosition(uid, x, y);
            }
        }
    }

    @Override
    public void onFloatToCenter(ClassRoomUserView userView, View view, MemberInfo memberInfo, int centerX, int centerY) {
        // A hidden view is replaced by a new ImageView showing the user's avatar, with the same
        // touch listener and the user view as its tag, so the base class receives a visible view.
        if (view.getVisibility() == View.GONE) {
            view = new ImageView(this);
            view.setOnTouchListener(gestureHelper);
            view.setTag(userView);
            ImageLoader.getInstance().display(userView.getAvatarUrl(), (ImageView) view);
        }

        super.onFloatToCenter(userView, view, memberInfo, centerX, centerY);
    }

    @Override
    public int onUserLocationReceived(JSONObject param) {
        // Base handling runs first and its result is discarded; the located user's view then shows
        // video, and 0 is returned every time.
        super.onUserLocationReceived(param);
        long uid = param.optLong("uid");
        ClassRoomUserView userView = userViews.get(uid);
        if (userView != null) {
            userView.setShowVideo(true);
        }
        return 0;
    }

    @Override
    protected boolean isStandaloneRoom() {
        return true;
    }

    @Override
    protected boolean buildRoomUrl(int screenWidth, int screenHeight) {
        // Returns true only when there is no test URL and no project path, leaving roomUrl
        // untouched; every other path returns false.
        if (!TextUtils.isEmpty(testUrl)) {
            roomUrl = testUrl;
            return false;
        }
        if (TextUtils.isEmpty(projectPath)) {
            return true;
        }

        String projectUrl = projectPath;
        if (!projectPath.startsWith("http") && !projectPath.startsWith("file")) {
            projectUrl = Uri.fromFile(new File(projectPath)).toString();
        }

        // Extra params replace the generated query, and a leading ? is not doubled, so "a=1" and
        // "?a=1" both give projectUrl?a=1.
        if (!TextUtils.isEmpty(extraParams)) {
            if (extraParams.startsWith("?")) {
                roomUrl = projectUrl + extraParams;
            } else {
                roomUrl = projectUrl + "?" + extraParams;
            }
            return false;
        }

        StringBuilder param = new StringBuilder("%s?");

        // Only servicer builds get the generated query: kid 5, secId 6, room 7, status 1 and a 24
        // px status bar give
        // projectUrl?kid=5&secid=6&roomid=7&prepareStatus=1&statusBarHeight=24#/prepare. Other
        // builds leave roomUrl as it was. Locale.US keeps the digits ASCII.
        if (BaseApp.isServicer()) {
            int statusBarHeight = AndroidVersion.getStatusBarHeight(this);
            param.append("kid=%d&secid=%d&roomid=%d&prepareStatus=%d&statusBarHeight=%d#/prepare");
            roomUrl = String.format(Locale.US, param.toString(), projectUrl, kid, secId, prepareRoomId,
                    prepareStatus, statusBarHeight);
        }
        return false;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public boolean initData() {
        // Missing numeric extras default to 0. The global room id is written before super.initData
        // runs, and this method returns true every time.
        kid = getIntent().getLongExtra("kid", 0);
        prepareRoomId = getIntent().getLongExtra("roomId", 0);
        secId = getIntent().getLongExtra("secId", 0);
        prepareStatus = getIntent().getIntExtra("prepareStatus", 0);
        projectName = getIntent().getStringExtra("project_name");
        projectPath = getIntent().getStringExtra("project_path");
        testUrl = getIntent().getStringExtra("test_url");
        ClassRoomGlobals.roomId = prepareRoomId;
        super.initData();
        return true;
    }

    @Override
    protected void setupRtcVideo(RTCEngine engine, RTCInitConfig initConfig) {
        // Nothing is bound while either the engine or the user view map is null.
        if (engine == null || userViews == null) {
            ClassRoomLogger.i("classroom", "rtcEngine or mUserViews invalid");
            return;
        }

        Set<Map.Entry<Long, ClassRoomUserView>> sets = userViews.entrySet();
        for (Map.Entry<Long, ClassRoomUserView> entry : sets) {
            long uid = entry.getKey();
            ClassRoomUserView userView = entry.getValue();
            // The user view's visibility is saved before setUpVideoView and restored after it, so
            // attaching video leaves the view shown or hidden as before. The new video view itself
            // starts hidden.
            int visibility = userView.getVisibility();
            View view = engine.createVideoView(initConfig.getRenderMode(), ClassRoomGlobals.getRole());
            userView.setUpVideoView(view);
            ViewHelper.setVisible(false, view);
            userView.setVisibility(visibility);
            view.setOnTouchListener(gestureHelper);
            userView.setOnTouchListener(gestureHelper);
            // videoViews is created on first use; an existing entry for the same uid is
            // overwritten.
            if (null == videoViews) {
                videoViews = new LongViewMap<>();
            }
            videoViews.put(uid, view);
        }

        // The video view for selfId becomes the local view; each other uid's view is set as the
        // remote view for that uid.
        rtcEngine.setLocalView(videoViews.get(selfId));
        for (Map.Entry<Long, View> entry : videoViews.entrySet()) {
            if (selfId != entry.getKey()) {
                rtcEngine.setRemoteView(entry.getValue(), entry.getKey());
            }
        }
    }

    @Override
    protected boolean isCodecSupported(int vendor) {
        // Reports every vendor's codec as unsupported.
        return false;
    }

    @Override
    public void onExitRoom() {
        // The activity finishes first. When a current activity exists, after 2000 ms the navigator
        // gets the same secId, room id, kid and status and opens the prepare room from whatever
        // activity is current at that moment.
        finish();
        if (ActivityContext.Companion.getCurrentActivity() != null) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                ClassRoomNavigator navigator = ClassRoomNavigator.getInstance();
                navigator.setSecId(secId);
                navigator.setRoomId(prepareRoomId);
                navigator.setKid(kid);
                navigator.setPrepareStatus(prepareStatus);
                navigator.openPrepareRoom(ActivityContext.Companion.getCurrentActivity());
            }, 2000);
        }
    }

}

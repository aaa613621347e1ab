/*
 * Hosts the pre-class screen on a portrait classroom base. initData reads ids, paths and
 * orientation from the launching intent, and loadClassRoomUrl turns them into roomName, the page
 * address. applyVideoSetup creates one render view per user view, binds the one keyed by accountId
 * as local and the rest as remote, then hides every drag view. onSquareViewChanged later shows or
 * hides drag and video views per user. reenterClassRoom finishes the screen and re-enters two
 * seconds later through the routed classroom service, using the same kid, secId, prepareStatus and
 * roomId.
 */
package com.rendavel.classroom.newroom;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.cydevex.ui.ViewUtil;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.rendavel.classroom.base.helper.NewClassRoomHelper;
import com.rendavel.classroom.router.ClassRoomRouterConstant;
import com.rendavel.classroom.userview.ClassRoomUserView;
import com.rendavel.classroom.userview.base.ClassRoomUserViewBase;
import java.util.HashMap;
import com.rendavel.classroom.widgets.ClassRoomDragView;
import com.rendavel.rtc.rtc.RTCEngine;
import com.rendavel.rtc.rtc.model.RtcEngineOptions;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.baselogic.activity.RendaVelBaseActivity;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.log.TKLog;
import com.obvalia.talk.baseservice.service.ClassRoomService;
import com.obvalia.utils.AndroidPlatformUtil;

import java.io.File;
import java.util.Locale;
import java.util.Map;

/**
 * 课前页面
 * 使用ARouter 路由跳转到该页面，通过intent传递参数
 */
@Route(path = "/onlineclass/classroom/prepare")
public class ClassRoomPrepareActivity extends ClassRoomPortraitActivity {

    /**
     * Filled in initData from the "kid", "secId" and "roomId" extras, each defaulting to 0, and
     * passed again by enterPrepareRoom on re-entry.
     */
    private long kid;
    private long secId;
    private long roomId;
    private int prepareStatus;
    /**
     * A value of 1 requests sensor landscape in onResume; any other value, including the default
     * 0, keeps portrait unless tag contains orientation=1.
     */
    private int orientation;
    /**
     * Either a URL starting with http or file, or a local path that loadClassRoomUrl turns into a
     * file URI.
     */
    private String projectPath;
    /**
     * When non-empty, loadClassRoomUrl uses it verbatim as roomName and builds nothing else.
     */
    private String testUrl;

    /**
     * If routing yields no service, nothing is entered. The front activity is passed rather than
     * this one, because this runs after finish() has been called in reenterClassRoom.
     */
    private void enterPrepareRoom() {
        ClassRoomService classRoomService = (ClassRoomService) ARouter.getInstance().build("/classroom/service/classroom").navigation();
        if (classRoomService != null) {
            classRoomService.enterClassRoomPrepare(RendaVelBaseActivity.Companion.getFrontActivity(), kid, secId, prepareStatus, roomId);
        }
    }

    @Override
    public int getClassRoomType() {
        return 6;
    }

    @Override
    protected boolean isVendorVersionSupported(int time) {
        // Reports every vendor version as unsupported, whatever time is passed.
        return false;
    }

    /**
     * Returns true only when there is no test URL and projectPath is empty. Otherwise it returns
     * false. roomName is left unchanged when tag is empty and the build is not a parent build.
     */
    @Override
    protected boolean loadClassRoomUrl(int bitrate, int maxResBitrate) {
        if (!TextUtils.isEmpty(testUrl)) {
            roomName = testUrl;
            return false;
        }

        if (TextUtils.isEmpty(projectPath)) {
            return true;
        }

        String baseUrl = projectPath;
        if (!projectPath.startsWith("http")
                && !projectPath.startsWith("file")) {
            baseUrl = Uri.fromFile(new File(projectPath)).toString();
        }
        // The leading %s is filled with baseUrl by String.format in the parent branch below.
        StringBuilder urlBuilder = new StringBuilder("%s?");

        if (!TextUtils.isEmpty(tag)) {
            // The tags a=1 and ?a=1 both give base?a=1.
            if (tag.startsWith("?")) {
                roomName = baseUrl + tag;
            } else {
                roomName =  baseUrl + "?" + tag;
            }
            Uri uri = Uri.parse(roomName);
            // Playback mode is turned on only when the isplayback query parameter equals "1"
            // exactly; any other value turns it off.
            isPlayingMusic = uri != null && TextUtils.equals(uri.getQueryParameter("isplayback"), "1");
        } else if (BaseApp.isParentBuild()) {
            //parent缺省参数
            urlBuilder.append("kid=%d&secid=%d&roomid=%d&prepareStatus=%d&statusBarHeight=%d#/prepare");
            // Locale.US keeps the %d digits ASCII on every device. For example, kid 12, secid 3,
            // roomid 45, status 1 and bar height 24 give
            // base?kid=12&secid=3&roomid=45&prepareStatus=1&statusBarHeight=24#/prepare.
            roomName = String.format(Locale.US, urlBuilder.toString(), baseUrl, kid, secId, roomId, prepareStatus, AndroidPlatformUtil.getStatusBarHeight(this));
        }

        return false;
    }

    @Override
    public void onDragEnd(MemberInfo member, int cameraState, int micState) {
        // The member must have an entry in userViews, because view is dereferenced directly. When
        // the member's video view is GONE, an avatar ImageView is put into the drag view. Its tag
        // holds the user view, for the shared touch listener.
        ClassRoomUserView view = userViews.get(member.getUserId());
        View syncView = view.getVideoView();
        if (syncView != null && syncView.getVisibility() == View.GONE) {
            ImageView imageView = new ImageView(this);
            imageView.setOnTouchListener(viewTouchListener);
            imageView.setTag(view);
            ImageLoadUtil.INSTANCE.getInstance().displayImage(view.getAvatarUrl(), imageView);
            ClassRoomDragView dragView = dragViews.get(member.getUserId());
            if (dragView != null) {
                dragView.setVideoView(imageView);
            }
        }
        super.onDragEnd(member, cameraState, micState);
    }

    @Override
    protected void applyVideoSetup(RTCEngine rtcEngine, RtcEngineOptions options) {
        // Nothing is bound when the engine or the user views are absent.
        if (rtcEngine == null || userViews == null) {
            TKLog.info("classroom", "rtcEngine or mUserViews invalid");
            return;
        }

        for (Map.Entry<Long, ClassRoomUserView> entry : userViews.entrySet()) {
            long id = entry.getKey();
            ClassRoomUserViewBase entryView = entry.getValue();
            // Each user gets a fresh render view. Both that view and the user view get
            // viewTouchListener, so touches on either reach the same handler.
            View renderView = rtcEngine.createRenderView(options.useRendaVelCameraEngine(), NewClassRoomHelper.isNewVideoSystemEnabled());
            entryView.setUpVideoView(renderView);
            renderView.setOnTouchListener(viewTouchListener);
            entryView.setOnTouchListener(viewTouchListener);
            // 缓存
            if (renderViewMap == null) {
                renderViewMap = new HashMap<>();
            }
            renderViewMap.put(id, renderView);
        }

        // 绑定渲染View
        this.rtcEngine.setLocalView(renderViewMap.get(accountId));
        for (Map.Entry<Long, View> entry : renderViewMap.entrySet()) {
            long id = entry.getKey();
            View renderView = entry.getValue();
            if (accountId == id) {
                continue;
            }
            this.rtcEngine.setRemoteView(renderView, id);
        }

        // mask view
        for (Map.Entry<Long, ClassRoomDragView> entry : dragViews.entrySet()) {
            ClassRoomDragView anchorView = entry.getValue();
            ViewUtil.setVisible(false, anchorView);
        }
    }

    @Override
    protected boolean needShareAndOffline() {
        return true;
    }


    @Override
    protected void onSquareViewChanged(long id, boolean show) {
        // For each drag view whose key is not id, an online user's drag view follows show and an
        // offline user's is hidden, while the video view follows show in both cases. If id is a
        // virtual teacher, every iteration continues, so nothing changes.
        for (long pid : dragViews.keySet()) {
            if (ClassRoomRouterConstant.INSTANCE.isVirtualTeacher(id)) {
                continue;
            }
            if (pid == id) {
                continue;
            }
            ClassRoomUserView anchorView = userViews.get(pid);
            if (anchorView != null) {
                if (anchorView.isUserOnLine()) {
                    ViewUtil.setVisible(show, dragViews.get(pid));
                } else {
                    ViewUtil.setVisible(false, dragViews.get(pid));
                }

                View subView = anchorView.getVideoView();
                if (subView != null) {
                    ViewUtil.setVisible(show, subView);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on each resume: sensor landscape if requested, fixed portrait otherwise.
        setRequestedOrientation(isLandscapeRequested() ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private boolean isLandscapeRequested() {
        // tag is matched as a plain substring, not parsed as a query.
        return orientation == 1 ||
                (tag != null && tag.contains("orientation=1"));
    }

    @Override
    public boolean initData() {
        // Missing long and int extras fall back to 0, and missing strings to null.
        kid = getIntent().getLongExtra("kid", 0);
        roomId = getIntent().getLongExtra("roomId", 0);
        secId = getIntent().getLongExtra("secId", 0);
        prepareStatus = getIntent().getIntExtra("prepareStatus", 0);
        classroomName = getIntent().getStringExtra("project_name");
        projectPath = getIntent().getStringExtra("project_path");
        orientation = getIntent().getIntExtra("orientation", 0);
        testUrl = getIntent().getStringExtra("test_url");
        // Keeps the helper's current lesson id and replaces only the room id, before the parent's
        // initData runs.
        NewClassRoomHelper.setLessonAndRoomId(NewClassRoomHelper.getLessonId(), roomId);
        super.initData();
        return true;
    }

    /**
     * 重新进入教室
     */
    @Override
    public void reenterClassRoom() {
        // finish() runs first. Re-entry is scheduled only if a front activity exists at this
        // moment, and enterPrepareRoom then runs 2000 ms later on the main looper.
        finish();
        // 关闭教室后延迟重新进入
        if (RendaVelBaseActivity.Companion.getFrontActivity() != null) {
            new Handler(Looper.getMainLooper()).postDelayed((Runnable) () -> enterPrepareRoom(), 2000);
        }
    }

    @Override
    public void moveDragViewTo(long userId, double x, double y) {
        ClassRoomDragView anchorView = dragViews.get(userId);
        if (anchorView == null) {
            return;
        }

        // A draggable view sent to exactly (0, 0) is collapsed instead of moved; any other target,
        // or a non-draggable view, goes to the parent.
        if (anchorView.isDraggable()
                && 0.0 == x
                && 0.0 == y) {
            anchorView.collapse();
        } else {
            super.moveDragViewTo(userId, x, y);
        }
    }
}

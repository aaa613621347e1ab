/*
 * Shows a standalone preview page in the web view without any RTC, since joinRtcRoom and
 * leaveRtcRoom are empty. initData reads lesson, preview and project values from the intent and,
 * unless a test URL is given, writes the lesson and preview ids into ClassRoomGlobals.
 * registerListeners then loads either the test URL or the URL from buildPreviewUrl.
 */
package cn.obvalia.talk.module.classroom.classroom;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

import lib.base.web.WebViewUtils;
import lib.talk.core.ColorRes;
import lib.talk.core.LayoutRes;
import lib.talk.core.module.classroom.globals.ClassRoomGlobals;

import shared.core.log.ClassRoomLogger;

import java.io.File;
import java.util.Locale;

/**
 * 预览房间
 */
@Route(path = "/onlineclass/classroom/preview")
public class ClassRoomPreviewActivity extends ClassRoomBaseActivity {

    private long previewId;
    private String testUrl;
    private String projectPath;
    private String extra;

    private String buildPreviewUrl() {
        // With no project path this returns an empty string and leaves roomUrl unchanged.
        if (TextUtils.isEmpty(projectPath)) {
            return "";
        }

        String projectUrl = projectPath;
        if (!projectPath.startsWith("http") && !projectPath.startsWith("file")) {
            projectUrl = Uri.fromFile(new File(projectPath)).toString();
        }
        String format = "%s?type=prepare&lessonid=%d&prepareid=%d";

        roomUrl = String.format(Locale.US, format, projectUrl, lessonId, previewId);
        if (!TextUtils.isEmpty(extra)) {
            // extra is appended as is, so it is not read as a format pattern
            roomUrl = roomUrl + "&" + extra;
        }
        return roomUrl;
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        // The shared class room logger is closed after the base release has run.
        ClassRoomLogger.close();
    }

    @Override
    public int getLayoutResId() {
        return LayoutRes.activity_class_course_room_record;
    }

    @Override
    public boolean initData() {
        lessonId = getIntent().getLongExtra("lessonId", 0);
        previewId = getIntent().getLongExtra("previewId", 0);
        projectName = getIntent().getStringExtra("project_name");
        projectPath = getIntent().getStringExtra("project_path");
        extra = getIntent().getStringExtra("extra");
        testUrl = getIntent().getStringExtra("test_url");
        // With a test URL the globals are left alone; both paths return true.
        if (!TextUtils.isEmpty(testUrl)) {
            return true;
        }
        ClassRoomGlobals.previewId = previewId;
        ClassRoomGlobals.lessonId = lessonId;

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Route arguments are injected before the base onCreate runs.
        ARouter.getInstance().inject(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Empty, so the callback is never called.
     */
    @Override
    public void leaveRtcRoom(WebViewUtils.CouponCallback callback) {

    }

    @Override
    public void joinRtcRoom(long roomId, int vendor, int mode, String token, boolean autoPublish, WebViewUtils.CouponCallback callback) {

    }

    @Override
    protected boolean isStandaloneRoom() {
        return true;
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        // Long press is turned off and the page is loaded after the base listeners are registered.
        webView.disableLongClick();
        webView.loadUrl(TextUtils.isEmpty(testUrl) ? buildPreviewUrl() : testUrl);
        webView.setBackgroundColor(getResources().getColor(ColorRes.c_35A8F4));
    }
}

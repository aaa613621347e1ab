/*
 * Homework screen that builds its page URL from intent extras. initData stores the homework id,
 * lesson id, source, name, path and extra text, and then buildUrl forms roomName from them. A
 * false result means no URL could be built. Activity results are also forwarded to the web view.
 */
package com.rendavel.classroom.newroom;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.io.File;
import java.util.Locale;

@Route(path = "/onlineclass/classroom/homework")
public class ClassRoomHomeworkActivity extends ClassRoomLandscapeActivity {

    /**
     * 作业来源，0为默认
     */
    private int source;

    private boolean buildUrl() {
        // A test_url extra skips every other check and is used verbatim.
        if (getIntent().hasExtra("test_url")) {
            // 输入的是完整地址
            roomName = getIntent().getStringExtra("test_url");
            return true;
        }

        // Needs a positive homework id and a non-empty project_path.
        if (classroomIdManager.getHomeworkId() <= 0) return false;

        if (TextUtils.isEmpty(extraInfo)) return false;

        String url = extraInfo.startsWith("http") || extraInfo.startsWith("file") ? extraInfo : Uri.fromFile(new File(extraInfo)).toString();

        String format = "%s?homeworkid=%d&lessonid=%d" + "&src=%d";

        roomName = String.format(Locale.US, format, url, classroomIdManager.getHomeworkId(), channelId, source);

        // 附加参数直接拼接，其中的 % 不作为格式符
        if (!TextUtils.isEmpty(tag)) {
            roomName = roomName + "&" + tag;
        }
        return true;
    }

    @Override
    public int getClassRoomType() {
        return 3;
    }

    @Override
    public boolean initData() {
        classroomIdManager.setHomeworkId(getIntent().getLongExtra("homeworkId", 0));
        channelId = getIntent().getLongExtra("lessonId", 0);
        // src is 0 when the extra is absent.
        source = getIntent().getIntExtra("src", 0);

        classroomName = getIntent().getStringExtra("project_name");
        extraInfo = getIntent().getStringExtra("project_path");
        tag = getIntent().getStringExtra("extra");

        return buildUrl();
    }

    protected boolean shouldIntercept(int srcId) {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the web view only after the superclass has handled them.
        if (webView != null) {
            this.webView.onActivityResult(requestCode, resultCode, data);
        }
    }
}

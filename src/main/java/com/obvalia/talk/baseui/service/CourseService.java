/*
 * An ARouter provider contract for course screens. It can open one course by app, schedule and
 * object IDs plus a type, and open an organization's course list for a class and channel. It can
 * also show a supplied picture list tagged with a source, and build a CourseListAdapter bound to a
 * ListView that reports picks through a callback.
 */
package com.obvalia.talk.baseui.service;

import android.content.Context;
import android.widget.ListView;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.obvalia.talk.baseui.utils.list.CourseListAdapter;

import cn.obvalia.talk.module.course.channel.CourseChannel;

import lib.talk.social.moment.callback.CourseSelectedCallback;

import app.base.model.CoursePicture;

import java.util.ArrayList;

public interface CourseService extends IProvider {
    void openCourse(Context context, long appId, long scheduleId, long objId, int type);

    void openCourseList(Context context, long orgId, int classId, CourseChannel channel);

    void showCourseList(Context context, ArrayList<CoursePicture> courseList,  String source);

    CourseListAdapter createCourseAdapter(Context context, ListView listView, long orgId,
                                  int needSelectLevel, CourseChannel courseChannel,
                            CourseSelectedCallback callbackCourseSelected);
}

/*
 * Lists the courses of one servicer. start passes the ServicerProfile and a channel value,
 * initData builds a CourseList for the profile's uid, and initViews connects that list to a
 * LessonAdapter in the query view and refreshes it.
 */
package com.obvalia.course;

import android.content.Context;
import android.content.Intent;

import com.rendavel.profile.domain.ServicerProfile;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.course.create.LessonAdapter;
import com.obvalia.course.databinding.ActivityAllCourseBinding;
import com.obvalia.course.list.CourseList;
import com.obvalia.talk.baseservice.course.Channel;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;

public class ServicerCourseActivity
    extends BaseBindingActivity<RendaVelViewModel, ActivityAllCourseBinding> {
    private ServicerProfile profile;
    private CourseList courseList;
    private Channel channel;

    public static void start(Context context, ServicerProfile servicerProfile, int channel) {
        Intent intent = new Intent(context, ServicerCourseActivity.class);
        intent.putExtra("channel", channel);
        intent.putExtra("servicer_profile", servicerProfile);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.a;
    }

    @Override
    protected boolean initData() {
        profile = (ServicerProfile) getIntent().getSerializableExtra("servicer_profile");
        // Without a profile extra, initData returns false before channel and courseList are set.
        if (profile == null) {
            return false;
        }
        channel = Channel.fromValue(getIntent().getIntExtra("channel",
                Channel.kUnKnown.value()));
        courseList = new CourseList(profile.getUid());

        return true;
    }

    @Override
    protected void initViews() {
        // The title is formatted with the profile's curriculum count.
        mBindingView.navBar.setTitle(getString(R.string.b,
                profile.getCurriculumCount()));
        LessonAdapter lessonAdapter = new LessonAdapter(this, courseList, channel);
        // The adapter's analytics event id is teacher_homepage when the app runs as a servicer,
        // and teacher_profile otherwise.
        if (BaseApp.isServicer()) {
            lessonAdapter.setUMAnalytics("teacher_homepage",
                    "点击已创建微课");
        } else {
            lessonAdapter.setUMAnalytics("teacher_profile",
                "点击课程");
        }
        mBindingView.qvCourses.init(courseList, lessonAdapter);
        // The refresh runs after init, so the adapter is already attached when the first results
        // arrive.
        courseList.refresh();
    }

    @Override
    protected void registerListeners() {

    }
}

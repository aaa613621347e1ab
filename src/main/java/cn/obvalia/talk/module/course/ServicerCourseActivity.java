/*
 * Lists all courses of one teacher, identified by a serializable RatingOwner extra whose id builds
 * the course data. The channel arrives as an int and is decoded to a CourseChannel for the
 * adapter. The title shows the profile's course count through a format string.
 */
package cn.obvalia.talk.module.course;

import android.content.Context;
import android.content.Intent;

import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.course.ui.adapter.ServicerCourseAdapter;
import cn.obvalia.talk.module.course.model.CourseChannel;
import cn.obvalia.talk.module.course.model.list.ServicerCourseData;

import com.obvalia.talk.baseui.base.BaseApp;

import talk.app.core.R;

import talk.lib.module.profile.model.RatingOwner;

/**
 * 老师全部课程
 */
public class ServicerCourseActivity extends BaseActivity {

    private QueryListView courseListView;
    private ServicerCourseData courseData;
    private ServicerCourseAdapter adapter;
    private RatingOwner servicerProfile;
    private CourseChannel channel;

    public static void open(Context context, RatingOwner servicerProfile, int channel) {
        Intent intent = new Intent(context, ServicerCourseActivity.class);
        intent.putExtra("channel", channel);
        intent.putExtra("servicer_profile", servicerProfile);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_all_course;
    }

    @Override
    protected void getViews() {
        courseListView = (QueryListView) findViewById(R.id.qvAllCourse);
    }

    @Override
    protected boolean initData() {
        // A missing profile makes initData return false before the channel or data are set.
        servicerProfile = (RatingOwner) getIntent().getSerializableExtra("servicer_profile");
        if (null == servicerProfile) {
            return false;
        }
        // A missing channel extra falls back to kUnKnown.
        channel = CourseChannel.fromValue(getIntent().getIntExtra("channel", CourseChannel.kUnKnown.value()));
        courseData = new ServicerCourseData(servicerProfile.getId());
        return true;
    }

    @Override
    protected void initViews() {
        // The count comes from the passed profile, not from the loaded list, so the two may
        // differ.
        getMNavBar().setLeftText(
                getString(R.string.all_course_title, servicerProfile.getCourseCount()));

        adapter = new ServicerCourseAdapter(this, courseData, channel);
        // Click events are tagged by which app is running: the servicer app logs them as created
        // micro-courses on the teacher homepage, and any other app logs them as teacher-profile
        // course clicks.
        if (BaseApp.isServicer()) {
            adapter.setEventInfo("teacher_homepage", "点击已创建微课");
        } else {
            adapter.setEventInfo("teacher_profile", "点击课程");
        }
        courseListView.setLoaderAdapter(courseData, adapter);
        // The load is triggered on the data object itself, which the list view and adapter are
        // both bound to.
        courseData.refresh();
    }

    @Override
    protected void registerListeners() {

    }
}

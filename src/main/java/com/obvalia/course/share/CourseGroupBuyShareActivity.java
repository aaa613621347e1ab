/*
 * Opens for a result with the course and group buy passed as serializable extras, reads both back
 * under the same keys, and fills the title, group price and needed-buyers hint from them. The
 * share button hands those same two objects to ShareCourseUtil.
 */
package com.obvalia.course.share;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.obvalia.baselogic.activity.RendaVelBaseActivity;
import com.obvalia.course.R;
import com.obvalia.course.base.Course;
import com.obvalia.course.base.GroupBuyInfo;
import com.obvalia.course.utils.ShareCourseUtil;
import com.obvalia.utils.FormatUtils;

/**
 * A group buy the user has joined or started: the course, the group price and how many buyers the
 * group needs, with a button to share the group with friends. Without a course and group buy the
 * screen does not open.
 */
public class CourseGroupBuyShareActivity extends RendaVelBaseActivity {

    private Course course;
    private GroupBuyInfo groupBuyInfo;
    private TextView titleView;
    private TextView priceView;
    private TextView hintView;
    private TextView shareButton;

    public static void start(Activity activity, Course course, GroupBuyInfo groupBuyInfo, int requestCode) {
        Intent intent = new Intent(activity, CourseGroupBuyShareActivity.class);
        // The keys "Course" and "group_buy" must match the ones read in initData.
        intent.putExtra("Course", course);
        intent.putExtra("group_buy", groupBuyInfo);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_course_group_buy_share;
    }

    @Override
    protected void getViews() {
        titleView = findViewById(R.id.tvGroupBuyCourse);
        priceView = findViewById(R.id.tvGroupBuySharePrice);
        hintView = findViewById(R.id.tvGroupBuyShareHint);
        shareButton = findViewById(R.id.btnGroupBuyShare);
    }

    @Override
    protected boolean initData() {
        course = (Course) getIntent().getSerializableExtra("Course");
        groupBuyInfo = (GroupBuyInfo) getIntent().getSerializableExtra("group_buy");
        // The result is true only when both extras are present; each cast assumes the extra was
        // stored with the type that start put in.
        return course != null && groupBuyInfo != null;
    }

    @Override
    protected void initViews() {
        titleView.setText(course.getTitle());
        // The price shown is the group price, not the course's own price.
        priceView.setText(getString(R.string.price_format, FormatUtils.formatPrice(groupBuyInfo.getGroupPrice())));
        // A group size of 0 or less shows the default hint instead of a count, while a size of 3
        // fills the format with 3.
        if (groupBuyInfo.getGroupSize() > 0) {
            hintView.setText(getString(R.string.group_buy_need_format, groupBuyInfo.getGroupSize()));
        } else {
            hintView.setText(R.string.group_buy_need_default);
        }
    }

    @Override
    protected void registerListeners() {
        shareButton.setOnClickListener(v -> ShareCourseUtil.share(this, course, groupBuyInfo, null));
    }
}

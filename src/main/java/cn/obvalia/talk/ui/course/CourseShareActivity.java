/*
 * Offers a newly created course for sharing through several channels. parseIntent takes the Course
 * from the "course" extra. setupContent fills the prompt texts and gives ShareHelper the course
 * name, the description, a link, a bundled logo bitmap and a logo URL. It also tries to build
 * in-app share content, and shareReady records whether that worked. onClick consults the flag only
 * for the in-app channel, while the other six buttons go straight to ShareHelper.shareTo.
 */
package cn.obvalia.talk.ui.course;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;

import cn.cydevex.util.AndroidUtil;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.common.ShareUrlKey;
import cn.obvalia.talk.model.common.ToastUtil;
import cn.obvalia.talk.model.course.Course;
import cn.obvalia.talk.model.info.CourseShareInfo;
import cn.obvalia.talk.model.message.ShareType;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.utils.ShareHelper;
import cn.obvalia.talk.ui.utils.share.ShareContent;

public class CourseShareActivity extends BaseActivity
        implements View.OnClickListener {

    private TextView subTitleView;
    private TextView promptView;

    private ShareHelper shareHelper;

    private Course course;
    /**
     * Stays false unless CourseShareInfo.fromCourse returned a non-null result during
     * setupContent.
     */
    boolean shareReady = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    protected boolean parseIntent() {
        // A missing or null extra makes parseIntent return false, and setupContent dereferences
        // course without its own null check, so it relies on that result.
        course = (Course)getIntent().getSerializableExtra("course");
        if (course == null) {
            return false;
        }
        return true;
    }

    @Override
    protected void initViews() {
        shareHelper = new ShareHelper(this);
        subTitleView = (TextView)findViewById(R.id.tvSubTitle);
        promptView = (TextView) findViewById(R.id.tvPrompt);
    }

    @Override
    protected void setupContent() {
        titleBar.setLeftText(getString(R.string.share_course_title));
        subTitleView.setText(getString(R.string.create_course_successfully));
        promptView.setText(getString(R.string.share_course_to_attract_more));

        // The share link is the kCourseShareUrl value with the course id appended directly; no
        // separator is added here.
        shareHelper.setShareContent(course.getName(),
                course.getDescription(),
                ShareUrlKey.kCourseShareUrl.getValue() + course.getId(),
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.share_logo),
                ShareUrlKey.kShareLogoUrl.getValue(),
                false);

        // In-app sharing is only possible when the course can be turned into share info
        CourseShareInfo info = CourseShareInfo.fromCourse(course);
        if (info != null) {
            // The share info content is turned into a string and wrapped with the course share
            // type, so the in-app channel carries structured course data rather than only the
            // link.
            shareHelper.setRendaVelContent(new ShareContent(ShareType.kShareCourse, info.getContent().toString()));
            shareReady = true;
        }
    }

    @Override
    protected void bindListeners() {
        findViewById(R.id.tvShareRendaVel).setOnClickListener(this);
        findViewById(R.id.tvShareWeChatCircle).setOnClickListener(this);
        findViewById(R.id.tvShareWeChatFriend).setOnClickListener(this);
        findViewById(R.id.tvShareSina).setOnClickListener(this);
        findViewById(R.id.tvShareQQZone).setOnClickListener(this);
        findViewById(R.id.tvShareQQFriend).setOnClickListener(this);
        findViewById(R.id.tvShareCopyLink).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The event is logged once for every click on any share view, before dispatching, even
        // when the in-app share then fails.
        EventTracker.onEvent(this, "share_course", "点击所有分享渠道");
        final int id = v.getId();
        // Each button id maps to a fixed channel number for shareTo. Only this branch checks
        // shareReady, and when the flag is false it shows an error toast instead of sharing.
        if (R.id.tvShareRendaVel == id) {
            if (shareReady) {
                shareHelper.shareTo(7);
            } else {
                if (AndroidUtil.isDebug()) {}
                ToastUtil.showError("未找到要分享的课程信息");
            }
        } else if (R.id.tvShareWeChatCircle == id) {
            shareHelper.shareTo(2);
        } else if (R.id.tvShareWeChatFriend == id) {
            shareHelper.shareTo(1);
        } else if (R.id.tvShareSina == id) {
            shareHelper.shareTo(3);
        } else if (R.id.tvShareQQZone == id) {
            shareHelper.shareTo(4);
        } else if (R.id.tvShareQQFriend == id) {
            shareHelper.shareTo(5);
        } else if (R.id.tvShareCopyLink == id) {
            shareHelper.shareTo(6);
        }
    }

}

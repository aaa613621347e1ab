/*
 * Renders a purchased course as a header card: title, total duration, percent used with a progress
 * bar, time left until expiry, teacher avatar, status and the booked appointment. The constructors
 * inflate the layout, cache the child views and set a fixed background image. setCoursePurchase
 * then fills the children from one BuyInfo. Both branches of each choice set their views, so
 * calling it again with another purchase overwrites the earlier values.
 */
package cn.obvalia.talk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.cydevex.util.TimeUtil;
import cn.obvalia.talk.R;
import cn.obvalia.talk.common.AppConfig;
import cn.obvalia.talk.common.AppInstance;
import cn.obvalia.talk.common.course.BuyInfo;
import cn.obvalia.talk.common.course.Course;
import cn.obvalia.talk.ui.utils.time.DateFormatter;

public class HeaderCourseView extends FrameLayout {

    private ImageView coursePhotoView;
    private TextView titleView;
    private TextView durationView;
    private TextView progressView;
    private TextView periodView;
    private ProgressBar progressBar;
    private ImageView avatarView;
    private StatusView statusView;
    private TextView reserveView;

    public HeaderCourseView(Context context) {
        this(context, null);
    }

    public HeaderCourseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderCourseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_header_course, this);

        getViews();
        setBackgroundImage();
    }

    private void setBackgroundImage() {
        coursePhotoView.setImageResource(R.drawable.bg_home_page_course);
    }

    private void getViews() {
        coursePhotoView = (ImageView) findViewById(R.id.imvCoursePhoto);
        titleView = (TextView) findViewById(R.id.tvTitle);
        durationView = (TextView) findViewById(R.id.tvDuration);
        progressView = (TextView) findViewById(R.id.tvProgress);
        periodView = (TextView) findViewById(R.id.tvPeriod);
        progressBar = (ProgressBar) findViewById(R.id.pbProgress);
        avatarView = (ImageView) findViewById(R.id.imvAvatar);
        reserveView = (TextView) findViewById(R.id.tvReserve);
        statusView = (StatusView) findViewById(R.id.svStatus);
    }

    /**
     * Shows hours when TimeUtil.daysBetween reports less than one whole day left, and days
     * otherwise. The hour figure is minutes divided by 60.0, so 90 minutes left gives 1.5. The
     * current time is read on each call, so the text reflects the moment the view was bound.
     */
    private static String formatExpiry(long expiry) {
        long start = System.currentTimeMillis();
        Context context = AppConfig.getContext();
        return TimeUtil.daysBetween(start, expiry) < 1
                ? context.getString(R.string.buy_course_expired_in_hours,
                TimeUtil.minutesBetween(start, expiry) / 60.0f)
                : context.getString(R.string.buy_course_expired_in_days,
                TimeUtil.daysBetween(start, expiry));
    }

    /**
     * Uses the same under-one-day test as formatExpiry, so the red color matches the switch from
     * days to hours.
     */
    private static boolean isExpiringSoon(long end) {
        long cur = System.currentTimeMillis();
        return TimeUtil.daysBetween(cur, end) < 1;
    }

    public void setCoursePurchase(final BuyInfo buyInfo) {
        // Without a purchase or its course nothing is bound, and the previous content stays on
        // screen.
        if (buyInfo == null || buyInfo.getCourse() == null) {
            return;
        }
        Course courseDetail = buyInfo.getCourse();

        titleView.setText(courseDetail.getTitle());
        durationView.setText(getContext().getString(R.string.course_duration_total, buyInfo.getTotalDuration()));
        // Integer percent, truncated: 1 used of 3 gives 33. A total duration of 0 shows 0.
        int usedPercent = buyInfo.getTotalDuration() == 0 ? 0
                : buyInfo.getUsedDuration() * 100 / buyInfo.getTotalDuration();
        progressView.setText(getContext().getString(R.string.target_duration_used_percent,
                usedPercent));
        progressBar.setProgress(usedPercent);

        // An expire time of 0 hides the expiry text; its color is still set by the check below.
        if (buyInfo.getExpireTime() == 0) {
            periodView.setVisibility(GONE);
        } else {
            periodView.setVisibility(VISIBLE);
            periodView.setText(formatExpiry(buyInfo.getExpireTime()));
        }

        if (isExpiringSoon(buyInfo.getExpireTime())) {
            periodView.setTextColor(getResources().getColor(R.color.main_red));
        } else {
            periodView.setTextColor(getResources().getColor(R.color.white));
        }
        // Without a teacher, the default avatar is set and the click listener cleared explicitly,
        // so a refresh does not keep the previous teacher's image or handler.
        if (buyInfo.getTeacher() != null) {
            AppInstance.getImageLoader().loadImage(buyInfo.getTeacher().getAvatarUrl(), avatarView, R.mipmap.default_avatar);
            avatarView.setOnClickListener(new CoursePurchaseClickListener(this, buyInfo));
        } else {
            avatarView.setImageResource(R.mipmap.default_avatar);
            avatarView.setOnClickListener(null);
        }

        statusView.setData(buyInfo.getStatus());

        // The start time is multiplied by 1000 before formatting, so the appointment holds seconds
        // while DateFormatter is given milliseconds.
        if (buyInfo.getAppointment() != null) {
            reserveView.setText(getContext().getString(R.string.appointment_time,
                    DateFormatter.format(buyInfo.getAppointment().getStartTime() * 1000L)));
        } else {
            reserveView.setText(getContext().getString(R.string.no_appointment_tip));
        }

    }
}

/*
 * Inflates the official-course header once, keeps its views, and holds the selection state the
 * screen reads back: the chosen price package (duration), the level and the teacher. setCourse
 * refreshes the texts and cover, settles which package is chosen, then calls updatePrice to
 * rebuild the package row. Each package tap changes duration and rebuilds the row again. level and
 * teacher change only through their setters; the holder only attaches the click listeners the
 * screen provides.
 */
package com.obvalia.course.detail.single.official;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvalia.course.R;
import com.obvalia.course.base.Course;
import com.obvalia.course.base.ExtendPrice;
import com.obvalia.course.base.Level;
import com.obvalia.course.detail.other.OnShowPictures;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.utils.FormatUtils;
import com.rendavel.profile.domain.ServicerProfile;

/**
 * The header of the official course detail list: cover, title, description, the price packages,
 * the chosen level and teacher (tapping either lets the screen change it), the rebuy button and the
 * lessons-left text. Tapping the cover asks the screen to show the course pictures.
 */
public class OfficialCourseDetailHeaderHolder {

    private final Activity activity;
    private final View view;
    private final ImageView coverView;
    private final TextView titleView;
    private final TextView descriptionView;
    private final LinearLayout priceContainer;
    private final TextView levelView;
    private final TextView teacherView;
    private final Button bottomButton;
    private final TextView countText;

    private Course course;
    private ExtendPrice duration;
    private Level level;
    private ServicerProfile teacher;
    private OnShowPictures onShowPictures;

    public OfficialCourseDetailHeaderHolder(Activity activity, Course course) {
        this.activity = activity;
        view = LayoutInflater.from(activity).inflate(R.layout.course_official_header, null);
        coverView = view.findViewById(R.id.course_official_cover);
        titleView = view.findViewById(R.id.course_official_title);
        descriptionView = view.findViewById(R.id.course_official_desc);
        priceContainer = view.findViewById(R.id.course_official_prices);
        levelView = view.findViewById(R.id.course_official_level);
        teacherView = view.findViewById(R.id.course_official_teacher);
        bottomButton = view.findViewById(R.id.h);
        countText = view.findViewById(R.id.course_official_count);
        // onShowPictures is still null here, so a tap does nothing until setOnShowPictures is
        // called.
        coverView.setOnClickListener(v -> {
            if (onShowPictures != null) {
                onShowPictures.showPictures();
            }
        });
        // Passes not purchased and resetPrice true, so the first package starts chosen and the
        // package row is visible.
        setCourse(course, false, true);
    }

    public View getView() {
        return view;
    }

    public Button getBottomButton() {
        return bottomButton;
    }

    public TextView getCountText() {
        return countText;
    }

    public void setOnShowPictures(OnShowPictures onShowPictures) {
        this.onShowPictures = onShowPictures;
    }

    public void setOnLevelClickListener(View.OnClickListener listener) {
        levelView.setOnClickListener(listener);
    }

    public void setOnTeacherClickListener(View.OnClickListener listener) {
        teacherView.setOnClickListener(listener);
    }

    /**
     * Shows the course. With resetPrice the first price package is chosen again; otherwise the
     * chosen one stays when the course still offers it. Buyers see no price packages.
     */
    public void setCourse(Course course, boolean purchased, boolean resetPrice) {
        this.course = course;
        titleView.setText(course.getTitle());
        descriptionView.setText(course.getDescription());
        if (course.getCover() != null) {
            ImageLoadUtil.INSTANCE.getInstance().displayImage(course.getCover().getUrl(), coverView);
        }
        // contains uses equals, so the old choice survives a reload only when an equal package is
        // still offered. Example: with packages [A, B] and B chosen, a reload without resetPrice
        // that still offers B keeps B. An empty list sets duration to null.
        if (resetPrice || !course.getPrices().contains(duration)) {
            duration = course.getPrices().isEmpty() ? null : course.getPrices().get(0);
        }
        updatePrice(course, purchased);
    }

    public void updatePrice(Course course, boolean purchased) {
        this.course = course;
        // Every call rebuilds the row from scratch, so items never pile up across reloads.
        priceContainer.removeAllViews();
        // Items are still built when the row is hidden.
        priceContainer.setVisibility(purchased ? View.GONE : View.VISIBLE);
        for (ExtendPrice price : course.getPrices()) {
            TextView item = (TextView) LayoutInflater.from(activity).inflate(R.layout.course_detail_price_item, priceContainer, false);
            item.setText(activity.getString(R.string.course_price_package, price.getLessonCount(),
                    FormatUtils.formatPrice(price.getPrice())));
            // An identity comparison marks the package the holder holds as selected.
            item.setSelected(price == duration);
            // A tap records the package and redraws the row with the same purchased flag, so the
            // highlight moves without touching the other views.
            item.setOnClickListener(v -> {
                duration = price;
                updatePrice(this.course, purchased);
            });
            priceContainer.addView(item);
        }
    }

    /** The chosen price package; null when the course has none. */
    public ExtendPrice getDuration() {
        return duration;
    }

    /** The lessons of the chosen package. */
    public int getBuyCount() {
        // Example: a chosen package of 10 lessons gives 10; no package gives 0.
        return duration == null ? 0 : duration.getLessonCount();
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
        // null shows the choose-level prompt instead of a name.
        levelView.setText(level == null ? activity.getString(R.string.course_choose_level) : level.getName());
    }

    public ServicerProfile getTeacher() {
        return teacher;
    }

    public void setTeacher(ServicerProfile teacher) {
        this.teacher = teacher;
        // null shows the choose-teacher prompt; otherwise the teacher's showName is shown.
        teacherView.setText(teacher == null ? activity.getString(R.string.course_choose_teacher) : teacher.showName());
    }
}

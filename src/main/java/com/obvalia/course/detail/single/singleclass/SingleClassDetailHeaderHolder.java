/*
 * Builds the header from an inflated layout and keeps its five child views, so later calls can
 * refresh them without looking them up again. The constructor fills them once through updateCourse
 * as not purchased, so the price shows until the screen calls updateCourse again. The teacher
 * label and the chosen teacher change only through setServicerProfile, and getCurrentTeacher
 * returns whatever was last set there.
 */
package com.obvalia.course.detail.single.singleclass;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvalia.course.R;
import com.obvalia.course.base.Course;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.utils.FormatUtils;
import com.rendavel.profile.domain.ServicerProfile;

/**
 * The header of the single class detail list: cover, title, description, price and the teacher
 * (tapping the teacher lets the screen change it). Buyers see no price.
 */
public class SingleClassDetailHeaderHolder {

    private final Activity activity;
    private final View view;
    private final ImageView coverView;
    private final TextView titleView;
    private final TextView descriptionView;
    private final TextView priceView;
    private final TextView teacherView;

    private ServicerProfile currentTeacher;

    public SingleClassDetailHeaderHolder(Activity activity, Course course) {
        this.activity = activity;
        // The view is inflated with no parent, so the root's layout params are not applied here;
        // the caller places it through getView.
        view = LayoutInflater.from(activity).inflate(R.layout.course_single_class_header, null);
        coverView = view.findViewById(R.id.course_single_cover);
        titleView = view.findViewById(R.id.course_single_title);
        descriptionView = view.findViewById(R.id.course_single_desc);
        priceView = view.findViewById(R.id.course_single_price);
        teacherView = view.findViewById(R.id.course_single_teacher);
        updateCourse(course, false, true);
    }

    public View getView() {
        return view;
    }

    public void setOnTeacherClickListener(View.OnClickListener listener) {
        teacherView.setOnClickListener(listener);
    }

    /** Shows the course; the reset flag is kept for the screen's reloads and changes nothing here. */
    public void updateCourse(Course course, boolean purchased, boolean reset) {
        titleView.setText(course.getTitle());
        descriptionView.setText(course.getDescription());
        // A course without a cover leaves the image view untouched, so on a reload it keeps the
        // earlier picture.
        if (course.getCover() != null) {
            ImageLoadUtil.INSTANCE.getInstance().displayImage(course.getCover().getUrl(), coverView);
        }
        // Visibility is set on every call, so a later call with purchased false shows the price
        // again; the text is written even while hidden.
        priceView.setVisibility(purchased ? View.GONE : View.VISIBLE);
        priceView.setText(activity.getString(R.string.price_format, FormatUtils.formatPrice(course.getPrice())));
    }

    /**
     * Null until setServicerProfile is given a profile.
     */
    public ServicerProfile getCurrentTeacher() {
        return currentTeacher;
    }

    public void setServicerProfile(ServicerProfile profile) {
        this.currentTeacher = profile;
        // A null profile shows the choose-teacher prompt instead of a name, and getCurrentTeacher
        // then returns null.
        teacherView.setText(profile == null ? activity.getString(R.string.course_choose_teacher) : profile.showName());
    }
}

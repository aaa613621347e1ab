/*
 * Holds final, typed references to eleven views of one appointment row, filled once by the
 * protected constructor. A concrete binding calls that constructor with the views it mapped from
 * the inflated layout. Unlike the global row binding, it has no course-record cover view.
 */
package cn.obvalia.junior.appointment.databinding;

import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.junior.appointment.R;

/**
 * Binding of layout k0 (a row, Singapore-math style): the views its code reads.
 */
public abstract class ViewItemAppointmentListJuniorSingaporeBinding extends ViewDataBinding {
    @NonNull
    public final TextView textAppointmentTime;
    @NonNull
    public final TextView textCourseName;
    @NonNull
    public final TextView textLessonTitle;
    @NonNull
    public final ImageView imgCancel;
    @NonNull
    public final TextView textPreview;
    @NonNull
    public final TextView tvEvaluation;
    @NonNull
    public final TextView textEnter;
    @NonNull
    public final ImageView imgAvatar;
    @NonNull
    public final ConstraintLayout clContainer;
    @NonNull
    public final TextView tvNearAlert;
    @NonNull
    public final TextView aiEntrance;

    /**
     * Arguments are matched to the fields by position, so the caller must supply them in this
     * order. Two TextViews passed the wrong way round still compile and leave each field on the
     * other's view.
     */
    protected ViewItemAppointmentListJuniorSingaporeBinding(Object bindingComponent, View root, int localFieldCount,
            TextView textAppointmentTime,
            TextView textCourseName,
            TextView textLessonTitle,
            ImageView imgCancel,
            TextView textPreview,
            TextView tvEvaluation,
            TextView textEnter,
            ImageView imgAvatar,
            ConstraintLayout clContainer,
            TextView tvNearAlert,
            TextView aiEntrance) {
        // localFieldCount tells the base class how many observable fields to track, and Java
        // requires this super call before any final field is assigned.
        super(bindingComponent, root, localFieldCount);
        this.textAppointmentTime = textAppointmentTime;
        this.textCourseName = textCourseName;
        this.textLessonTitle = textLessonTitle;
        this.imgCancel = imgCancel;
        this.textPreview = textPreview;
        this.tvEvaluation = tvEvaluation;
        this.textEnter = textEnter;
        this.imgAvatar = imgAvatar;
        this.clContainer = clContainer;
        this.tvNearAlert = tvNearAlert;
        this.aiEntrance = aiEntrance;
    }
}

/*
 * Holds final, typed references to ten views of one appointment row, assigned once by the
 * protected constructor that a concrete binding calls after mapping its layout. It has tvNearAlert
 * and textCourseLabel but no clContainer or aiEntrance field.
 */
package cn.obvalia.junior.appointment.databinding;

import android.widget.ImageView;
import android.widget.TextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.junior.appointment.R;

/**
 * Binding of layout l0 (a row, sinology style): the views its code reads.
 */
public abstract class ViewItemAppointmentListJuniorSinologyBinding extends ViewDataBinding {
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
    public final TextView tvNearAlert;
    @NonNull
    public final TextView textCourseLabel;

    /**
     * Views are matched to fields by position only, so a subclass must keep this order.
     * tvNearAlert and textCourseLabel are both TextViews, so swapping them compiles and silently
     * exchanges the two fields.
     */
    protected ViewItemAppointmentListJuniorSinologyBinding(Object bindingComponent, View root, int localFieldCount,
            TextView textAppointmentTime,
            TextView textCourseName,
            TextView textLessonTitle,
            ImageView imgCancel,
            TextView textPreview,
            TextView tvEvaluation,
            TextView textEnter,
            ImageView imgAvatar,
            TextView tvNearAlert,
            TextView textCourseLabel) {
        // The base class takes localFieldCount, the number of observable fields to watch, and must
        // be constructed before the final fields are assigned.
        super(bindingComponent, root, localFieldCount);
        this.textAppointmentTime = textAppointmentTime;
        this.textCourseName = textCourseName;
        this.textLessonTitle = textLessonTitle;
        this.imgCancel = imgCancel;
        this.textPreview = textPreview;
        this.tvEvaluation = tvEvaluation;
        this.textEnter = textEnter;
        this.imgAvatar = imgAvatar;
        this.tvNearAlert = tvNearAlert;
        this.textCourseLabel = textCourseLabel;
    }
}

/*
 * Exposes thirteen views of layout i0 as public final fields and inflates i0 through
 * DataBindingUtil to get the binding for it. The views include a LinearLayout and a
 * ConstraintLayout as well as text and image views. Each field is set once in the constructor, so
 * the views stay the same for the binding's life and can be read without looking them up by id.
 */
package cn.obvalia.junior.appointment.databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * Binding of layout i0 (a row, junior style): the views its code reads.
 */
public abstract class ViewItemAppointmentListJuniorBinding extends ViewDataBinding {
    @NonNull
    public final TextView textAppointmentTime;
    @NonNull
    public final LinearLayout layoutAppointmentTime;
    @NonNull
    public final TextView textUserName;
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
    public final TextView aiEntrance;
    @NonNull
    public final TextView textCourseLabel;

    /**
     * Fields take arguments by position, so a subclass passing same-typed arguments, such as two
     * TextViews, in a different order would swap them with no error.
     */
    protected ViewItemAppointmentListJuniorBinding(Object bindingComponent, View root, int localFieldCount,
            TextView textAppointmentTime,
            LinearLayout layoutAppointmentTime,
            TextView textUserName,
            TextView textCourseName,
            TextView textLessonTitle,
            ImageView imgCancel,
            TextView textPreview,
            TextView tvEvaluation,
            TextView textEnter,
            ImageView imgAvatar,
            ConstraintLayout clContainer,
            TextView aiEntrance,
            TextView textCourseLabel) {
        // localFieldCount is handed on for ViewDataBinding to size its tracking of observed
        // fields.
        super(bindingComponent, root, localFieldCount);
        this.textAppointmentTime = textAppointmentTime;
        this.layoutAppointmentTime = layoutAppointmentTime;
        this.textUserName = textUserName;
        this.textCourseName = textCourseName;
        this.textLessonTitle = textLessonTitle;
        this.imgCancel = imgCancel;
        this.textPreview = textPreview;
        this.tvEvaluation = tvEvaluation;
        this.textEnter = textEnter;
        this.imgAvatar = imgAvatar;
        this.clContainer = clContainer;
        this.aiEntrance = aiEntrance;
        this.textCourseLabel = textCourseLabel;
    }

    @NonNull
    public static ViewItemAppointmentListJuniorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // root and attachToRoot mean what they do for LayoutInflater. The result is cast to this
        // type, so i0 must map to a subclass of it or the call throws ClassCastException.
        return DataBindingUtil.inflate(inflater, R.layout.i0, root, attachToRoot);
    }
}

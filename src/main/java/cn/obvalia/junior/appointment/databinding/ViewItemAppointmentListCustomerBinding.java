/*
 * Exposes ten views of layout h0 as public final fields and inflates that layout through
 * DataBindingUtil, which returns the binding object for it. Callers read the fields directly
 * instead of looking views up by id.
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
 * Binding of layout h0 (a row, customer style): the views its code reads.
 */
public abstract class ViewItemAppointmentListCustomerBinding extends ViewDataBinding {
    @NonNull
    public final TextView textAppointmentTime;
    @NonNull
    public final TextView textUserName;
    @NonNull
    public final TextView textCourseName;
    @NonNull
    public final TextView textLessonTitle;
    @NonNull
    public final TextView textOfficial;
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

    /**
     * Arguments are stored by position, so a subclass passing its TextView arguments out of order
     * would swap those fields without any error.
     */
    protected ViewItemAppointmentListCustomerBinding(Object bindingComponent, View root, int localFieldCount,
            TextView textAppointmentTime,
            TextView textUserName,
            TextView textCourseName,
            TextView textLessonTitle,
            TextView textOfficial,
            ImageView imgCancel,
            TextView textPreview,
            TextView tvEvaluation,
            TextView textEnter,
            ImageView imgAvatar) {
        super(bindingComponent, root, localFieldCount);
        this.textAppointmentTime = textAppointmentTime;
        this.textUserName = textUserName;
        this.textCourseName = textCourseName;
        this.textLessonTitle = textLessonTitle;
        this.textOfficial = textOfficial;
        this.imgCancel = imgCancel;
        this.textPreview = textPreview;
        this.tvEvaluation = tvEvaluation;
        this.textEnter = textEnter;
        this.imgAvatar = imgAvatar;
    }

    @NonNull
    public static ViewItemAppointmentListCustomerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // The generic result is cast to this type on return, so if h0 were bound to another
        // binding class this call would throw ClassCastException.
        return DataBindingUtil.inflate(inflater, R.layout.h0, root, attachToRoot);
    }
}

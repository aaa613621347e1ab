/*
 * Declares the binding for layout h with seven final fields, six plain views and one nested
 * binding for an included layout, all filled once by the constructor. The single inflate factory
 * goes through DataBindingUtil, which picks the concrete binding for layout h.
 */
package cn.obvalia.junior.appointment.databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * Binding of layout h (the list header, junior style): the views its code reads.
 */
public abstract class AppointmentAppointmentListHeaderJuniorBinding extends ViewDataBinding {
    @NonNull
    public final TextView tvHeaderText;
    @NonNull
    public final LinearLayout llEmptyAppointment;
    @NonNull
    public final TextView tvEmptyPrompt;
    @NonNull
    public final ImageView ivEmptyPhoto;
    @NonNull
    public final TextView tvStartFreeTrial;
    /**
     * This field is a binding of its own, so the included layout's views are reached through its
     * fields, not directly.
     */
    @NonNull
    public final AppointmentListHeaderJuniorCoursePlanBinding includeCoursePlan;
    @NonNull
    public final LinearLayout layoutHeaderText;

    /**
     * Arguments must come in the declared order; the fields are final, so they cannot be
     * reassigned after construction.
     */
    protected AppointmentAppointmentListHeaderJuniorBinding(Object bindingComponent, View root, int localFieldCount,
            TextView tvHeaderText,
            LinearLayout llEmptyAppointment,
            TextView tvEmptyPrompt,
            ImageView ivEmptyPhoto,
            TextView tvStartFreeTrial,
            AppointmentListHeaderJuniorCoursePlanBinding includeCoursePlan,
            LinearLayout layoutHeaderText) {
        super(bindingComponent, root, localFieldCount);
        this.tvHeaderText = tvHeaderText;
        this.llEmptyAppointment = llEmptyAppointment;
        this.tvEmptyPrompt = tvEmptyPrompt;
        this.ivEmptyPhoto = ivEmptyPhoto;
        this.tvStartFreeTrial = tvStartFreeTrial;
        this.includeCoursePlan = includeCoursePlan;
        this.layoutHeaderText = layoutHeaderText;
    }

    /**
     * attachToRoot true adds the header to root; false leaves attaching to the caller, with root
     * giving only layout parameters.
     */
    @NonNull
    public static AppointmentAppointmentListHeaderJuniorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.h, root, attachToRoot);
    }
}

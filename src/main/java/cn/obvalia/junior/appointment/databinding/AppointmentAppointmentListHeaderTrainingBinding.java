/*
 * Keeps the training-style list header's views as final fields. These are an empty-state group
 * with its prompt, photo and free-trial text, and a nested course-plan binding. A subclass passes
 * each view already cast, and the fields never change afterwards.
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
 * Binding of layout m (the list header, training style): the views its code reads.
 */
public abstract class AppointmentAppointmentListHeaderTrainingBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout llEmptyAppointment;
    @NonNull
    public final TextView tvEmptyPrompt;
    @NonNull
    public final ImageView ivEmptyPhoto;
    @NonNull
    public final TextView tvStartFreeTrial;
    /**
     * Held as a binding, so the card's views, including its own header text, are reached through
     * it rather than through this class.
     */
    @NonNull
    public final AppointmentListHeaderTrainingCoursePlanBinding includeCoursePlan;

    /**
     * localFieldCount goes straight to ViewDataBinding, which sizes its tracking of observables
     * from it.
     */
    protected AppointmentAppointmentListHeaderTrainingBinding(Object bindingComponent, View root, int localFieldCount,
            LinearLayout llEmptyAppointment,
            TextView tvEmptyPrompt,
            ImageView ivEmptyPhoto,
            TextView tvStartFreeTrial,
            AppointmentListHeaderTrainingCoursePlanBinding includeCoursePlan) {
        super(bindingComponent, root, localFieldCount);
        this.llEmptyAppointment = llEmptyAppointment;
        this.tvEmptyPrompt = tvEmptyPrompt;
        this.ivEmptyPhoto = ivEmptyPhoto;
        this.tvStartFreeTrial = tvStartFreeTrial;
        this.includeCoursePlan = includeCoursePlan;
    }
}

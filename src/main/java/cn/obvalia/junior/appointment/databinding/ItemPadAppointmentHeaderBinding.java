/*
 * Gives typed access to the five views with ids in the item_pad_appointment_header layout: one
 * LinearLayout and four TextViews. The concrete subclass finds them in the inflated tree and
 * passes them to the constructor in a fixed order. inflate creates the layout and its binding in
 * one call.
 */
package cn.obvalia.junior.appointment.databinding;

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
 * Binding of layout item_pad_appointment_header: the views its code reads.
 */
public abstract class ItemPadAppointmentHeaderBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout vgNextCoursePlan;
    @NonNull
    public final TextView tvNextCoursePlan;
    @NonNull
    public final TextView tvAdjustPlan;
    @NonNull
    public final TextView tvStudyPlan;
    @NonNull
    public final TextView tvScheduleCourse;

    /**
     * Arguments are positional: the subclass must pass vgNextCoursePlan, tvNextCoursePlan,
     * tvAdjustPlan, tvStudyPlan and tvScheduleCourse in this order, or the fields would hold the
     * wrong views (a swap between the TextViews would still compile). localFieldCount is 0 from
     * the subclass.
     */
    protected ItemPadAppointmentHeaderBinding(Object bindingComponent, View root, int localFieldCount,
            LinearLayout vgNextCoursePlan,
            TextView tvNextCoursePlan,
            TextView tvAdjustPlan,
            TextView tvStudyPlan,
            TextView tvScheduleCourse) {
        super(bindingComponent, root, localFieldCount);
        this.vgNextCoursePlan = vgNextCoursePlan;
        this.tvNextCoursePlan = tvNextCoursePlan;
        this.tvAdjustPlan = tvAdjustPlan;
        this.tvStudyPlan = tvStudyPlan;
        this.tvScheduleCourse = tvScheduleCourse;
    }

    @NonNull
    public static ItemPadAppointmentHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // DataBindingUtil inflates the layout and returns the binding class registered for it,
        // which is the concrete subclass.
        return DataBindingUtil.inflate(inflater, R.layout.item_pad_appointment_header, root, attachToRoot);
    }
}

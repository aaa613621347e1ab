/*
 * Holds the Singapore-style list header's views as final fields, set once in the constructor. The
 * course plan is a nested binding. Three entry and hint views are typed only as View, so without a
 * cast only View methods such as visibility and click listeners apply to them.
 */
package cn.obvalia.junior.appointment.databinding;

import android.view.View;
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
 * Binding of layout k (the list header, Singapore-math style): the views its code reads.
 */
public abstract class AppointmentAppointmentListHeaderJuniorSingaporeBinding extends ViewDataBinding {
    @NonNull
    public final AppointmentListHeaderJuniorSingaporeCoursePlanBinding coursePlan;
    @NonNull
    public final View emptyHintView;
    @NonNull
    public final View scheduleEntryView;
    @NonNull
    public final View freeTrialEntryView;
    @NonNull
    public final TextView tipTextView;

    /**
     * The three View parameters share a type, so their order must match the fields; a swap
     * compiles but binds the wrong view.
     */
    protected AppointmentAppointmentListHeaderJuniorSingaporeBinding(Object bindingComponent, View root, int localFieldCount,
            AppointmentListHeaderJuniorSingaporeCoursePlanBinding coursePlan,
            View emptyHintView,
            View scheduleEntryView,
            View freeTrialEntryView,
            TextView tipTextView) {
        super(bindingComponent, root, localFieldCount);
        this.coursePlan = coursePlan;
        this.emptyHintView = emptyHintView;
        this.scheduleEntryView = scheduleEntryView;
        this.freeTrialEntryView = freeTrialEntryView;
        this.tipTextView = tipTextView;
    }
}

/*
 * Holds the six views of the global-style course-plan card as final fields, set once in the
 * constructor. The global list header binding exposes an instance of this type as
 * includeCoursePlan, so its fields are reached through that header.
 */
package cn.obvalia.junior.appointment.databinding;

import android.view.View;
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
 * Binding of the course-plan card included in layout j: the views its code reads.
 */
public abstract class AppointmentListHeaderJuniorGlobalCoursePlanBinding extends ViewDataBinding {
    @NonNull
    public final TextView tvNextCoursePlan;
    @NonNull
    public final TextView tvAdjustProgress;
    @NonNull
    public final LinearLayout llAppointmentClassesSingle;
    @NonNull
    public final LinearLayout llAppointmentClassesFix;
    /**
     * Declared as a plain View, unlike the LinearLayout of the junior card, so only View methods
     * apply without a cast.
     */
    @NonNull
    public final View coursePlanCard;
    @NonNull
    public final TextView textAppointFavouriteSetting;

    /**
     * The two LinearLayout parameters and the three TextView ones share types, so a swapped call
     * compiles but binds the wrong view.
     */
    protected AppointmentListHeaderJuniorGlobalCoursePlanBinding(Object bindingComponent, View root, int localFieldCount,
            TextView tvNextCoursePlan,
            TextView tvAdjustProgress,
            LinearLayout llAppointmentClassesSingle,
            LinearLayout llAppointmentClassesFix,
            View coursePlanCard,
            TextView textAppointFavouriteSetting) {
        super(bindingComponent, root, localFieldCount);
        this.tvNextCoursePlan = tvNextCoursePlan;
        this.tvAdjustProgress = tvAdjustProgress;
        this.llAppointmentClassesSingle = llAppointmentClassesSingle;
        this.llAppointmentClassesFix = llAppointmentClassesFix;
        this.coursePlanCard = coursePlanCard;
        this.textAppointFavouriteSetting = textAppointFavouriteSetting;
    }
}

/*
 * Holds the eight views of the junior list header's course-plan card as final fields, each set
 * once by a subclass constructor. The list header's binding builds one of these on the card view
 * it finds by id. Callers therefore reach the card's texts and containers through that nested
 * object.
 */
package cn.obvalia.junior.appointment.databinding;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
 * Binding of the course-plan card inside layout h: the views its code reads.
 */
public abstract class AppointmentListHeaderJuniorCoursePlanBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout appointmentFavouriteContainer;
    @NonNull
    public final TextView tvNextCoursePlan;
    @NonNull
    public final TextView tvAdjustProgress;
    @NonNull
    public final LinearLayout llAppointmentClassesSingle;
    /**
     * The only RelativeLayout here; the matching field in the global and training course-plan
     * bindings is a LinearLayout, so code shared across them must not rely on this type.
     */
    @NonNull
    public final RelativeLayout llAppointmentClassesFix;
    @NonNull
    public final LinearLayout coursePlanCard;
    @NonNull
    public final TextView tvAppointmentFix;
    @NonNull
    public final TextView textAppointFavouriteSetting;

    /**
     * The four TextView parameters share a type, as do the three LinearLayout ones, so the order
     * must match the fields.
     */
    protected AppointmentListHeaderJuniorCoursePlanBinding(Object bindingComponent, View root, int localFieldCount,
            LinearLayout appointmentFavouriteContainer,
            TextView tvNextCoursePlan,
            TextView tvAdjustProgress,
            LinearLayout llAppointmentClassesSingle,
            RelativeLayout llAppointmentClassesFix,
            LinearLayout coursePlanCard,
            TextView tvAppointmentFix,
            TextView textAppointFavouriteSetting) {
        super(bindingComponent, root, localFieldCount);
        this.appointmentFavouriteContainer = appointmentFavouriteContainer;
        this.tvNextCoursePlan = tvNextCoursePlan;
        this.tvAdjustProgress = tvAdjustProgress;
        this.llAppointmentClassesSingle = llAppointmentClassesSingle;
        this.llAppointmentClassesFix = llAppointmentClassesFix;
        this.coursePlanCard = coursePlanCard;
        this.tvAppointmentFix = tvAppointmentFix;
        this.textAppointFavouriteSetting = textAppointFavouriteSetting;
    }
}

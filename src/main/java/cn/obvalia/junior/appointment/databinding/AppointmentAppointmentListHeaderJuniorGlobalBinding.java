/*
 * Holds the views of the global-style list header as final fields, set once by a subclass
 * constructor. The course-plan card is held as its own binding object rather than as a view.
 * Callers therefore reach the card's text views and containers through includeCoursePlan.
 */
package cn.obvalia.junior.appointment.databinding;

import android.view.View;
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
 * Binding of layout j (the list header, global style): the views its code reads.
 */
public abstract class AppointmentAppointmentListHeaderJuniorGlobalBinding extends ViewDataBinding {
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
    @NonNull
    public final TextView tvAppointmentRecord;
    /**
     * Typed as a binding, not a view; its own fields expose the card's text views and containers.
     */
    @NonNull
    public final AppointmentListHeaderJuniorGlobalCoursePlanBinding includeCoursePlan;
    /**
     * Declared as a plain View, so callers that need layout-specific methods must cast it.
     */
    @NonNull
    public final View layoutHeaderText;

    /**
     * Parameter order matches field order. tvHeaderText, tvEmptyPrompt, tvStartFreeTrial and
     * tvAppointmentRecord are all TextView, so swapping two of them compiles but binds the wrong
     * view.
     */
    protected AppointmentAppointmentListHeaderJuniorGlobalBinding(Object bindingComponent, View root, int localFieldCount,
            TextView tvHeaderText,
            LinearLayout llEmptyAppointment,
            TextView tvEmptyPrompt,
            ImageView ivEmptyPhoto,
            TextView tvStartFreeTrial,
            TextView tvAppointmentRecord,
            AppointmentListHeaderJuniorGlobalCoursePlanBinding includeCoursePlan,
            View layoutHeaderText) {
        super(bindingComponent, root, localFieldCount);
        this.tvHeaderText = tvHeaderText;
        this.llEmptyAppointment = llEmptyAppointment;
        this.tvEmptyPrompt = tvEmptyPrompt;
        this.ivEmptyPhoto = ivEmptyPhoto;
        this.tvStartFreeTrial = tvStartFreeTrial;
        this.tvAppointmentRecord = tvAppointmentRecord;
        this.includeCoursePlan = includeCoursePlan;
        this.layoutHeaderText = layoutHeaderText;
    }
}

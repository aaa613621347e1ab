/*
 * Holds the Singapore-style course-plan card's views as final fields, set once in the constructor.
 * The Singapore list header binding exposes this type as coursePlan. Two of its views are text
 * views and four are typed only as View.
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
 * Binding of the course-plan card included in layout k: the views its code reads.
 */
public abstract class AppointmentListHeaderJuniorSingaporeCoursePlanBinding extends ViewDataBinding {
    @NonNull
    public final TextView favouriteTextView;
    @NonNull
    public final View studyPlanEntry;
    @NonNull
    public final View scheduleCourseEntry;
    /**
     * Typed as View, so a caller showing or hiding the group uses only View methods.
     */
    @NonNull
    public final View nextCoursePlanGroup;
    @NonNull
    public final TextView nextCoursePlanTextView;
    @NonNull
    public final View nextCoursePlanEntry;

    /**
     * The four View parameters share a type, so they must follow field order; a swapped pair still
     * compiles but binds the wrong view.
     */
    protected AppointmentListHeaderJuniorSingaporeCoursePlanBinding(Object bindingComponent, View root, int localFieldCount,
            TextView favouriteTextView,
            View studyPlanEntry,
            View scheduleCourseEntry,
            View nextCoursePlanGroup,
            TextView nextCoursePlanTextView,
            View nextCoursePlanEntry) {
        super(bindingComponent, root, localFieldCount);
        this.favouriteTextView = favouriteTextView;
        this.studyPlanEntry = studyPlanEntry;
        this.scheduleCourseEntry = scheduleCourseEntry;
        this.nextCoursePlanGroup = nextCoursePlanGroup;
        this.nextCoursePlanTextView = nextCoursePlanTextView;
        this.nextCoursePlanEntry = nextCoursePlanEntry;
    }
}

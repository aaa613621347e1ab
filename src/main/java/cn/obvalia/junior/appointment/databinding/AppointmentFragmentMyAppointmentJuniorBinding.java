/*
 * Holds the list page's title bar, back button, title and record texts, list view and free-trial
 * tip as final fields, and inflates the page from layout n. inflate delegates to DataBindingUtil,
 * which builds the binding for that layout id. The constructor then receives each view already
 * cast.
 */
package cn.obvalia.junior.appointment.databinding;

import android.widget.ImageView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import cn.cydevex.ui.widget.queryview.QueryListView2;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.junior.appointment.R;

/**
 * Binding of layout n (the list): the views its code reads.
 */
public abstract class AppointmentFragmentMyAppointmentJuniorBinding extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout titleBarContainer;
    @NonNull
    public final ImageView backButton;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView recordText;
    /**
     * Typed as QueryListView2, so callers can use that widget's own methods without a cast.
     */
    @NonNull
    public final QueryListView2 appointmentListView;
    @NonNull
    public final TextView freeTrialTipsView;

    protected AppointmentFragmentMyAppointmentJuniorBinding(Object bindingComponent, View root, int localFieldCount,
            ConstraintLayout titleBarContainer,
            ImageView backButton,
            TextView titleText,
            TextView recordText,
            QueryListView2 appointmentListView,
            TextView freeTrialTipsView) {
        super(bindingComponent, root, localFieldCount);
        this.titleBarContainer = titleBarContainer;
        this.backButton = backButton;
        this.titleText = titleText;
        this.recordText = recordText;
        this.appointmentListView = appointmentListView;
        this.freeTrialTipsView = freeTrialTipsView;
    }

    /**
     * When attachToRoot is false, root only supplies layout parameters. When it is true, the view
     * is added to root.
     */
    @NonNull
    public static AppointmentFragmentMyAppointmentJuniorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.n, root, attachToRoot);
    }
}

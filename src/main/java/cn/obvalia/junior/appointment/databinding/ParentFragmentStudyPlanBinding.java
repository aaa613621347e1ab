package cn.obvalia.junior.appointment.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obvalia.talk.baseui.widgets.NavigationBarNew;

/**
 * Binding for the study-plan list page: the nav bar, the intro link, the list of fixed classes,
 * the empty view and the button that adds a plan.
 */
public abstract class ParentFragmentStudyPlanBinding extends ViewDataBinding {
    @NonNull
    public final NavigationBarNew clNavBar;
    @NonNull
    public final View introView;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final View emptyView;
    @NonNull
    public final TextView tvAddStudyPlan;

    protected ParentFragmentStudyPlanBinding(Object bindingComponent, View root, int localFieldCount,
                                             NavigationBarNew clNavBar, View introView, RecyclerView recyclerView,
                                             View emptyView, TextView tvAddStudyPlan) {
        super(bindingComponent, root, localFieldCount);
        this.clNavBar = clNavBar;
        this.introView = introView;
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
        this.tvAddStudyPlan = tvAddStudyPlan;
    }
}

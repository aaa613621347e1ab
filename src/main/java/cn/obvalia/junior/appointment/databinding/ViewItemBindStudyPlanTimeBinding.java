package cn.obvalia.junior.appointment.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for one time of the plan being bound: its weekly time (d) and its start date (c); a tap
 * on the row hands the row's item (variable c) to the presenter (variable e).
 */
public abstract class ViewItemBindStudyPlanTimeBinding extends ViewDataBinding {
    @NonNull
    public final TextView c;
    @NonNull
    public final TextView d;

    protected ViewItemBindStudyPlanTimeBinding(Object bindingComponent, View root, int localFieldCount,
                                               TextView c, TextView d) {
        super(bindingComponent, root, localFieldCount);
        this.c = c;
        this.d = d;
    }
}

package cn.obvalia.junior.appointment.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binding for the row that adds a time to the plan being bound; a tap hands the row's item
 * (variable c) to the presenter (variable e).
 */
public abstract class ViewItemBindStudyPlanAddBinding extends ViewDataBinding {
    protected ViewItemBindStudyPlanAddBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}

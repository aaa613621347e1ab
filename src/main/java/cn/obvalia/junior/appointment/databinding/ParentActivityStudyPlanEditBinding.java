package cn.obvalia.junior.appointment.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binding for the study-plan edit screen: a frame that takes the page's fragment.
 */
public abstract class ParentActivityStudyPlanEditBinding extends ViewDataBinding {

    protected ParentActivityStudyPlanEditBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}

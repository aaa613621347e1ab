/*
 * Declares the binding for layout c, holding one FrameLayout field, o1. Its static factories all
 * route through DataBindingUtil, so the layout's concrete binding class is what gets created.
 */
package cn.obvalia.junior.appointment.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.junior.appointment.R;

/**
 * Binding of layout c: the views its code reads.
 */
public abstract class ActivityCancelSingleClassReasonJuniorBinding extends ViewDataBinding {
    @NonNull
    public final FrameLayout o1;

    protected ActivityCancelSingleClassReasonJuniorBinding(Object bindingComponent, View root, int localFieldCount,
            FrameLayout o1) {
        super(bindingComponent, root, localFieldCount);
        this.o1 = o1;
    }

    /**
     * Passing attachToRoot true adds the new view to root; false uses root only for layout
     * parameters.
     */
    @NonNull
    public static ActivityCancelSingleClassReasonJuniorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.c, root, attachToRoot);
    }

    /**
     * Inflates with no parent, so the view is unattached and gets no parent layout parameters.
     */
    @NonNull
    public static ActivityCancelSingleClassReasonJuniorBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.c, null, false);
    }

    /**
     * Binds a view already inflated from layout c rather than inflating a new one.
     */
    public static ActivityCancelSingleClassReasonJuniorBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}

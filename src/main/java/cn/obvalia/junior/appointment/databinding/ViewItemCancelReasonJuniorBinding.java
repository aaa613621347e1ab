/*
 * Holds the single TextView field of a one-view layout and offers inflate and bind entry points.
 * Both go through DataBindingUtil, which creates the concrete binding for the layout.
 */
package cn.obvalia.junior.appointment.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.junior.appointment.R;

/**
 * Binding of layout p0: the views its code reads.
 */
public abstract class ViewItemCancelReasonJuniorBinding extends ViewDataBinding {
    @NonNull
    public final TextView b;

    protected ViewItemCancelReasonJuniorBinding(Object bindingComponent, View root, int localFieldCount,
            TextView b) {
        super(bindingComponent, root, localFieldCount);
        this.b = b;
    }

    @NonNull
    public static ViewItemCancelReasonJuniorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, the parent is still used to build the root's layout params, but
        // the view is not added to it.
        return DataBindingUtil.inflate(inflater, R.layout.p0, root, attachToRoot);
    }

    @NonNull
    public static ViewItemCancelReasonJuniorBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the layout params the layout file gives its root view are not applied.
        return DataBindingUtil.inflate(inflater, R.layout.p0, null, false);
    }

    public static ViewItemCancelReasonJuniorBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}

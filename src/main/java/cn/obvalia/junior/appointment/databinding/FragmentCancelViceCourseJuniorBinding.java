/*
 * Holds two final TextView references, b and c, from layout y. Static factories inflate y or wrap
 * a view already inflated from it, and a generated subclass supplies both views.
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
 * Binding of layout y: the views its code reads.
 */
public abstract class FragmentCancelViceCourseJuniorBinding extends ViewDataBinding {
    @NonNull
    public final TextView b;
    @NonNull
    public final TextView c;

    /**
     * Both parameters are TextViews, so the subclass must pass them in this order; a swap would
     * compile.
     */
    protected FragmentCancelViceCourseJuniorBinding(Object bindingComponent, View root, int localFieldCount,
            TextView b,
            TextView c) {
        super(bindingComponent, root, localFieldCount);
        this.b = b;
        this.c = c;
    }

    /**
     * With attachToRoot true the inflated root is also added to root.
     */
    @NonNull
    public static FragmentCancelViceCourseJuniorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.y, root, attachToRoot);
    }

    /**
     * Passes no parent and does not attach, so placing getRoot() in a container is left to the
     * caller.
     */
    @NonNull
    public static FragmentCancelViceCourseJuniorBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.y, null, false);
    }

    /**
     * For a root already inflated from y.
     */
    public static FragmentCancelViceCourseJuniorBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}

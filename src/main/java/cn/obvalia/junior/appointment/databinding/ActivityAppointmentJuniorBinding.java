/*
 * Declares the binding type for layout a with no view fields, so only its root view is reachable
 * through it.
 */
package cn.obvalia.junior.appointment.databinding;


import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.junior.appointment.R;

/**
 * Binding of layout a (the list screen): the views its code reads.
 */
public abstract class ActivityAppointmentJuniorBinding extends ViewDataBinding {

    protected ActivityAppointmentJuniorBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    /**
     * Inflates layout a under root; when attachToRoot is false, root only supplies layout
     * parameters and the caller adds the view itself.
     */
    @NonNull
    public static ActivityAppointmentJuniorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.a, root, attachToRoot);
    }
}

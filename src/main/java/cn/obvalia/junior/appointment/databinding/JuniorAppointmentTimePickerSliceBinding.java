/*
 * Exposes the root of layout R as the TextView field b. It also offers static helpers that inflate
 * the layout, optionally into a parent, or bind an existing view. Each helper delegates to
 * DataBindingUtil, which returns the layout's concrete binding.
 */
package cn.obvalia.junior.appointment.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;


import cn.obvalia.junior.appointment.R;

/**
 * Binding of layout R: the views its code reads.
 */
public abstract class JuniorAppointmentTimePickerSliceBinding extends ViewDataBinding {
    /**
     * The layout's root, cast to TextView by the subclass.
     */
    @NonNull
    public final TextView b;

    protected JuniorAppointmentTimePickerSliceBinding(Object bindingComponent, View root, int localFieldCount,
            TextView b) {
        super(bindingComponent, root, localFieldCount);
        this.b = b;
    }

    @NonNull
    public static JuniorAppointmentTimePickerSliceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // attachToRoot decides whether the new view is added to root or only given layout
        // parameters from it.
        return DataBindingUtil.inflate(inflater, R.layout.R, root, attachToRoot);
    }

    @NonNull
    public static JuniorAppointmentTimePickerSliceBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.R, null, false);
    }

    public static JuniorAppointmentTimePickerSliceBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}

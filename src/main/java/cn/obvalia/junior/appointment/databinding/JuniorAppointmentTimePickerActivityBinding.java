/*
 * Exposes the root of layout P as a FrameLayout field and gives the static ways to get a binding
 * for that layout: inflate a new tree, with or without a parent, or bind a view that already
 * exists. All three go through DataBindingUtil, which supplies the concrete subclass.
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
 * Binding of layout P: the views its code reads.
 */
public abstract class JuniorAppointmentTimePickerActivityBinding extends ViewDataBinding {
    /**
     * Root view of the layout, assigned once by the constructor.
     */
    @NonNull
    public final FrameLayout o1;

    protected JuniorAppointmentTimePickerActivityBinding(Object bindingComponent, View root, int localFieldCount,
            FrameLayout o1) {
        super(bindingComponent, root, localFieldCount);
        this.o1 = o1;
    }

    @NonNull
    public static JuniorAppointmentTimePickerActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.P, root, attachToRoot);
    }

    @NonNull
    public static JuniorAppointmentTimePickerActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's XML layout parameters are not applied and nothing is
        // attached.
        return DataBindingUtil.inflate(inflater, R.layout.P, null, false);
    }

    public static JuniorAppointmentTimePickerActivityBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}

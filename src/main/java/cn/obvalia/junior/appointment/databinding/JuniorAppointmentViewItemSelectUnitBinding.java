/*
 * Exposes layout Y's TextView b and plain View c, plus static helpers that inflate the layout or
 * bind an existing view through DataBindingUtil, which returns the layout's concrete binding.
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
 * Binding of layout Y: the views its code reads.
 */
public abstract class JuniorAppointmentViewItemSelectUnitBinding extends ViewDataBinding {
    /**
     * Receives the unit title when the subclass executes its bindings.
     */
    @NonNull
    public final TextView b;
    /**
     * Typed only as View, so widget-specific calls need a cast.
     */
    @NonNull
    public final View c;

    protected JuniorAppointmentViewItemSelectUnitBinding(Object bindingComponent, View root, int localFieldCount,
            TextView b,
            View c) {
        super(bindingComponent, root, localFieldCount);
        this.b = b;
        this.c = c;
    }

    @NonNull
    public static JuniorAppointmentViewItemSelectUnitBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // attachToRoot true adds the tree to root; false uses root only for layout parameters.
        return DataBindingUtil.inflate(inflater, R.layout.Y, root, attachToRoot);
    }

    @NonNull
    public static JuniorAppointmentViewItemSelectUnitBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.Y, null, false);
    }

    public static JuniorAppointmentViewItemSelectUnitBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}

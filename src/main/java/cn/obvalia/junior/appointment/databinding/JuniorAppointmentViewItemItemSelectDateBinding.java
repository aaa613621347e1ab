/*
 * Exposes the TextView b of layout W, plus static helpers that inflate that layout or bind an
 * existing view of it. All of them delegate to DataBindingUtil, which returns the layout's
 * concrete binding.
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
 * Binding of layout W: the views its code reads.
 */
public abstract class JuniorAppointmentViewItemItemSelectDateBinding extends ViewDataBinding {
    /**
     * A child found by id at slot 1; the root itself is not exposed as a field here.
     */
    @NonNull
    public final TextView b;

    protected JuniorAppointmentViewItemItemSelectDateBinding(Object bindingComponent, View root, int localFieldCount,
            TextView b) {
        super(bindingComponent, root, localFieldCount);
        this.b = b;
    }

    @NonNull
    public static JuniorAppointmentViewItemItemSelectDateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // attachToRoot decides whether the new tree joins root; either way, root supplies layout
        // parameters.
        return DataBindingUtil.inflate(inflater, R.layout.W, root, attachToRoot);
    }

    @NonNull
    public static JuniorAppointmentViewItemItemSelectDateBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.W, null, false);
    }

    public static JuniorAppointmentViewItemItemSelectDateBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}

/*
 * Exposes one TextView, b, of layout T, plus static helpers that inflate the layout or bind an
 * existing view of it. Each helper goes through DataBindingUtil, which returns the concrete
 * binding registered for the layout.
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
 * Binding of layout T: the views its code reads.
 */
public abstract class JuniorAppointmentViewFooterViceCourseJoinBinding extends ViewDataBinding {
    /**
     * A child view found by its id, not the root.
     */
    @NonNull
    public final TextView b;

    protected JuniorAppointmentViewFooterViceCourseJoinBinding(Object bindingComponent, View root, int localFieldCount,
            TextView b) {
        super(bindingComponent, root, localFieldCount);
        this.b = b;
    }

    @NonNull
    public static JuniorAppointmentViewFooterViceCourseJoinBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.T, root, attachToRoot);
    }

    @NonNull
    public static JuniorAppointmentViewFooterViceCourseJoinBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates detached, so the root's XML layout parameters are not applied.
        return DataBindingUtil.inflate(inflater, R.layout.T, null, false);
    }

    public static JuniorAppointmentViewFooterViceCourseJoinBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}

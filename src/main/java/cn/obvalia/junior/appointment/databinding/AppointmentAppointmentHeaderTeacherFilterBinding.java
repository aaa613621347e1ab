/*
 * Declares the binding for layout g with a single ComposeView field, b, set once in the
 * constructor. Its inflate and bind factories hand back the concrete binding created by
 * DataBindingUtil.
 */
package cn.obvalia.junior.appointment.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.junior.appointment.R;

/**
 * Binding of layout cn_obvalia_junior_appointment__g: the views its code reads.
 */
public abstract class AppointmentAppointmentHeaderTeacherFilterBinding extends ViewDataBinding {
    @NonNull
    public final ComposeView b;

    /**
     * Takes b from the mapped view array; the subclass passes slot 1.
     */
    protected AppointmentAppointmentHeaderTeacherFilterBinding(Object bindingComponent, View root, int localFieldCount,
            ComposeView b) {
        super(bindingComponent, root, localFieldCount);
        this.b = b;
    }

    @NonNull
    public static AppointmentAppointmentHeaderTeacherFilterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.g, root, attachToRoot);
    }

    /**
     * Same as the three-argument form with a null root and attachToRoot false.
     */
    @NonNull
    public static AppointmentAppointmentHeaderTeacherFilterBinding inflate(@NonNull LayoutInflater inflater) {
        return DataBindingUtil.inflate(inflater, R.layout.g, null, false);
    }

    /**
     * Returns the binding for a view already inflated from layout g.
     */
    public static AppointmentAppointmentHeaderTeacherFilterBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}

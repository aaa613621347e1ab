/*
 * Gives typed access to the single TextView tvScheduleCourse in the item_pad_appointment_get
 * layout, and inflates that layout. The concrete subclass locates the view and passes it in
 * through the constructor.
 */
package cn.obvalia.junior.appointment.databinding;

import android.widget.TextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.junior.appointment.R;

/**
 * Binding of layout item_pad_appointment_get: the views its code reads.
 */
public abstract class ItemPadAppointmentGetBinding extends ViewDataBinding {
    @NonNull
    public final TextView tvScheduleCourse;

    /**
     * The view arrives already found by the subclass. A localFieldCount of 0 is passed there,
     * because nothing is observed.
     */
    protected ItemPadAppointmentGetBinding(Object bindingComponent, View root, int localFieldCount,
            TextView tvScheduleCourse) {
        super(bindingComponent, root, localFieldCount);
        this.tvScheduleCourse = tvScheduleCourse;
    }

    @NonNull
    public static ItemPadAppointmentGetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // DataBindingUtil looks up the binding registered for this layout id, so the returned
        // object is the concrete subclass.
        return DataBindingUtil.inflate(inflater, R.layout.item_pad_appointment_get, root, attachToRoot);
    }
}

/*
 * Declares the five views of the customer-style list header as final fields and lets callers
 * inflate the header from its layout resource. A subclass passes the views, already cast, to the
 * constructor. inflate hands layout creation to DataBindingUtil, which returns the binding
 * registered for that layout.
 */
package cn.obvalia.junior.appointment.databinding;

import android.widget.LinearLayout;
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
 * Binding of layout appointment_appointment_list_header_junior_customer: the views its code reads.
 */
public abstract class AppointmentAppointmentListHeaderJuniorCustomerBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout layoutBindEntry;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final TextView tvDesc;
    @NonNull
    public final TextView tvCoin;
    @NonNull
    public final TextView tvTip;

    /**
     * Arguments must come in field order. The four TextView parameters share a type, so swapping
     * two of them compiles but binds the wrong view.
     */
    protected AppointmentAppointmentListHeaderJuniorCustomerBinding(Object bindingComponent, View root, int localFieldCount,
            LinearLayout layoutBindEntry,
            TextView tvTitle,
            TextView tvDesc,
            TextView tvCoin,
            TextView tvTip) {
        super(bindingComponent, root, localFieldCount);
        this.layoutBindEntry = layoutBindEntry;
        this.tvTitle = tvTitle;
        this.tvDesc = tvDesc;
        this.tvCoin = tvCoin;
        this.tvTip = tvTip;
    }

    /**
     * With attachToRoot false, root only supplies layout parameters and the new view is left
     * unattached.
     */
    @NonNull
    public static AppointmentAppointmentListHeaderJuniorCustomerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.appointment_appointment_list_header_junior_customer, root, attachToRoot);
    }
}

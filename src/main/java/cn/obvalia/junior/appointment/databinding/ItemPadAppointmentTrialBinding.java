/*
 * Gives typed access to the two TextViews with ids in the item_pad_appointment_trial layout,
 * tvTrialHint and tvGetTrial. The concrete subclass finds them in the inflated tree and passes
 * them up through the constructor.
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
 * Binding of layout item_pad_appointment_trial: the views its code reads.
 */
public abstract class ItemPadAppointmentTrialBinding extends ViewDataBinding {
    @NonNull
    public final TextView tvTrialHint;
    @NonNull
    public final TextView tvGetTrial;

    /**
     * Both parameters are TextViews, so swapping them would compile but would wire the wrong view;
     * the order must stay tvTrialHint, then tvGetTrial. localFieldCount is 0.
     */
    protected ItemPadAppointmentTrialBinding(Object bindingComponent, View root, int localFieldCount,
            TextView tvTrialHint,
            TextView tvGetTrial) {
        super(bindingComponent, root, localFieldCount);
        this.tvTrialHint = tvTrialHint;
        this.tvGetTrial = tvGetTrial;
    }

    @NonNull
    public static ItemPadAppointmentTrialBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // DataBindingUtil returns the binding registered for this layout, which is the concrete
        // subclass.
        return DataBindingUtil.inflate(inflater, R.layout.item_pad_appointment_trial, root, attachToRoot);
    }
}

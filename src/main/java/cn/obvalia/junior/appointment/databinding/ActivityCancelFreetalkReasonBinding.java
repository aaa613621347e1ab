/*
 * Declares the cancel-reason binding with three final view fields that the subclass constructor
 * fills once from the mapped view array, so each field is set before any caller can read it.
 */
package cn.obvalia.junior.appointment.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the free-talk cancel reason page: the reason field, the parent's check box and the
 * confirm button.
 */
public abstract class ActivityCancelFreetalkReasonBinding extends ViewDataBinding {
    @NonNull
    public final TextView btnConfirm;

    @NonNull
    public final CheckBox checkbox;

    @NonNull
    public final EditText etReason;

    /**
     * The view arguments arrive in the order btnConfirm, checkbox, etReason, matching slots 1 to 3
     * of the mapped array.
     */
    protected ActivityCancelFreetalkReasonBinding(Object bindingComponent, View root, int localFieldCount,
                                                  TextView btnConfirm, CheckBox checkbox, EditText etReason) {
        super(bindingComponent, root, localFieldCount);
        this.btnConfirm = btnConfirm;
        this.checkbox = checkbox;
        this.etReason = etReason;
    }
}

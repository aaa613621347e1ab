/*
 * Gives typed access to the FrameLayout field o1 in layout L. It offers three ways to get a
 * binding: inflate with a parent, inflate with no parent, or bind to a view tree that was already
 * inflated. In each case the concrete subclass is created through DataBindingUtil and supplies the
 * view to the constructor.
 */
package cn.obvalia.junior.appointment.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.junior.appointment.R;

/**
 * Binding of layout L: the views its code reads.
 */
public abstract class JuniorAppointmentActivityViceCourseJoinBinding extends ViewDataBinding {
    @NonNull
    public final FrameLayout o1;

    /**
     * The subclass passes the FrameLayout it found in the tree and a localFieldCount of 0.
     */
    protected JuniorAppointmentActivityViceCourseJoinBinding(Object bindingComponent, View root, int localFieldCount,
            FrameLayout o1) {
        super(bindingComponent, root, localFieldCount);
        this.o1 = o1;
    }

    @NonNull
    public static JuniorAppointmentActivityViceCourseJoinBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // DataBindingUtil inflates layout L and returns the binding registered for it, so the
        // object is the concrete subclass.
        return DataBindingUtil.inflate(inflater, R.layout.L, root, attachToRoot);
    }

    @NonNull
    public static JuniorAppointmentActivityViceCourseJoinBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attach, so the caller adds the root view itself; this suits an
        // activity's setContentView(binding.getRoot()).
        return DataBindingUtil.inflate(inflater, R.layout.L, null, false);
    }

    public static JuniorAppointmentActivityViceCourseJoinBinding bind(@NonNull View view) {
        // DataBindingUtil.bind works on a view tree already inflated from this layout, for example
        // one set through setContentView(layout id). It returns the binding already stored on the
        // root if there is one, or creates it.
        return DataBindingUtil.bind(view);
    }
}

/*
 * Gives typed access to the one RecyclerView that the fragment_pad_appointment layout exposes by
 * id, and inflates that layout. The concrete subclass finds the view and passes it up through the
 * constructor.
 */
package cn.obvalia.junior.appointment.databinding;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.junior.appointment.R;

/**
 * Binding of layout fragment_pad_appointment: the views its code reads.
 */
public abstract class FragmentPadAppointmentBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Subclasses pass in the view they have already found in the inflated tree. localFieldCount is
     * the number of observed fields; the concrete subclass passes 0.
     */
    protected FragmentPadAppointmentBinding(Object bindingComponent, View root, int localFieldCount,
            RecyclerView recyclerView) {
        super(bindingComponent, root, localFieldCount);
        this.recyclerView = recyclerView;
    }

    @NonNull
    public static FragmentPadAppointmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // DataBindingUtil inflates the layout and returns the binding registered for it, so the
        // caller gets the concrete subclass typed as this class. root and attachToRoot keep their
        // LayoutInflater meaning.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_pad_appointment, root, attachToRoot);
    }
}

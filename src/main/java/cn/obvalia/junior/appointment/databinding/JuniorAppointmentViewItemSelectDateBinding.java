/*
 * Exposes layout X's TextView c and RecyclerView b as final fields, plus static helpers that
 * inflate the layout or bind an existing view. All go through DataBindingUtil, which returns the
 * concrete binding for that layout.
 */
package cn.obvalia.junior.appointment.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.obvalia.junior.appointment.R;

/**
 * Binding of layout X: the views its code reads.
 */
public abstract class JuniorAppointmentViewItemSelectDateBinding extends ViewDataBinding {
    @NonNull
    public final TextView c;
    @NonNull
    public final RecyclerView b;

    /**
     * c comes before b, matching slots 1 and 2 in the subclass's view array.
     */
    protected JuniorAppointmentViewItemSelectDateBinding(Object bindingComponent, View root, int localFieldCount,
            TextView c,
            RecyclerView b) {
        super(bindingComponent, root, localFieldCount);
        this.c = c;
        this.b = b;
    }

    @NonNull
    public static JuniorAppointmentViewItemSelectDateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.X, root, attachToRoot);
    }

    @NonNull
    public static JuniorAppointmentViewItemSelectDateBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so nothing is attached and the root's XML layout parameters
        // are not applied.
        return DataBindingUtil.inflate(inflater, R.layout.X, null, false);
    }

    public static JuniorAppointmentViewItemSelectDateBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}

/*
 * Holds ten views of the sinology-style list header as final fields, seven typed View and three
 * TextView. Each is assigned once in the constructor, and nothing else in the class reads or
 * writes them.
 */
package cn.obvalia.junior.appointment.databinding;

import android.view.View;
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
 * Binding of layout l (the list header, sinology style): the views its code reads.
 */
public abstract class AppointmentAppointmentListHeaderJuniorSinologyBinding extends ViewDataBinding {
    @NonNull
    public final View e;
    @NonNull
    public final View n;
    @NonNull
    public final View f;
    @NonNull
    public final View g;
    @NonNull
    public final View i;
    @NonNull
    public final View h;
    @NonNull
    public final TextView k;
    @NonNull
    public final TextView m;
    @NonNull
    public final TextView l;
    @NonNull
    public final View j;

    /**
     * Arguments arrive in the order e, n, f, g, i, h, k, m, l, j, which is not alphabetical. Since
     * most share the View type, a misordered call still compiles but binds the wrong view to a
     * field.
     */
    protected AppointmentAppointmentListHeaderJuniorSinologyBinding(Object bindingComponent, View root, int localFieldCount,
            View e,
            View n,
            View f,
            View g,
            View i,
            View h,
            TextView k,
            TextView m,
            TextView l,
            View j) {
        super(bindingComponent, root, localFieldCount);
        this.e = e;
        this.n = n;
        this.f = f;
        this.g = g;
        this.i = i;
        this.h = h;
        this.k = k;
        this.m = m;
        this.l = l;
        this.j = j;
    }
}

package cn.obvalia.junior.appointment.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for one fixed class of the study-plan list: its shadowed card, the teacher's avatar and
 * name, the weekly time, the course, the start date, the closed dates and their info buttons, the
 * not-weekly mark and the remove button.
 */
public abstract class ParentStudyPlanBinding extends ViewDataBinding {
    @NonNull
    public final View b;
    @NonNull
    public final View c;
    @NonNull
    public final View f;
    @NonNull
    public final View g;
    @NonNull
    public final View i;
    @NonNull
    public final View j;
    @NonNull
    public final ImageView k;
    @NonNull
    public final TextView m;
    @NonNull
    public final TextView o;
    @NonNull
    public final TextView p;
    @NonNull
    public final View q;
    @NonNull
    public final TextView r;
    @NonNull
    public final TextView s;

    protected ParentStudyPlanBinding(Object bindingComponent, View root, int localFieldCount,
                                     View b, View c, View f, View g, View i, View j, ImageView k, TextView m, TextView o, TextView p, View q, TextView r, TextView s) {
        super(bindingComponent, root, localFieldCount);
        this.b = b;
        this.c = c;
        this.f = f;
        this.g = g;
        this.i = i;
        this.j = j;
        this.k = k;
        this.m = m;
        this.o = o;
        this.p = p;
        this.q = q;
        this.r = r;
        this.s = s;
    }
}

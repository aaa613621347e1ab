/*
 * Holds the study-plan edit page's twenty-one views as public final fields, each assigned once in
 * the constructor from arguments its subclass supplies. It adds no behaviour to ViewDataBinding,
 * so callers read the fields directly without looking views up by id.
 */
package cn.obvalia.junior.appointment.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the study-plan edit page: the teacher card, the week-day picker with the day's times,
 * the forbidden-booking banner and the page's buttons.
 */
public abstract class ParentFragmentStudyPlanEditBinding extends ViewDataBinding {
    /**
     * Typed as WeekDaySelectView rather than View, so its own methods can be called without a
     * cast.
     */
    @NonNull
    public final cn.obvalia.junior.appointment.studyplan.widget.WeekDaySelectView b;
    @NonNull
    public final View c;
    @NonNull
    public final View d;
    @NonNull
    public final View e;
    @NonNull
    public final View f;
    @NonNull
    public final View g;
    @NonNull
    public final View h;
    @NonNull
    public final View i;
    @NonNull
    public final View k;
    @NonNull
    public final ImageView m;
    @NonNull
    public final RecyclerView n;
    @NonNull
    public final TextView o;
    @NonNull
    public final View p;
    @NonNull
    public final View q;
    @NonNull
    public final TextView t;
    @NonNull
    public final TextView v;
    @NonNull
    public final TextView w;
    @NonNull
    public final TextView x;
    @NonNull
    public final TextView y;
    @NonNull
    public final TextView B;
    @NonNull
    public final View C;

    /**
     * Arguments bind to fields by position, so a subclass that passes same-typed View arguments
     * out of order swaps those fields without any error.
     */
    protected ParentFragmentStudyPlanEditBinding(Object bindingComponent, View root, int localFieldCount,
            cn.obvalia.junior.appointment.studyplan.widget.WeekDaySelectView b, View c, View d, View e, View f, View g, View h, View i, View k, ImageView m, RecyclerView n, TextView o, View p, View q, TextView t, TextView v, TextView w, TextView x, TextView y, TextView B, View C) {
        // localFieldCount is passed on unchanged for ViewDataBinding to size its tracking of
        // observed fields.
        super(bindingComponent, root, localFieldCount);
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
        this.h = h;
        this.i = i;
        this.k = k;
        this.m = m;
        this.n = n;
        this.o = o;
        this.p = p;
        this.q = q;
        this.t = t;
        this.v = v;
        this.w = w;
        this.x = x;
        this.y = y;
        this.B = B;
        this.C = C;
    }
}

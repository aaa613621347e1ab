/*
 * Keeps forty-seven views of a layout as public final fields: seventeen TextViews, one ImageView,
 * two VoicePlayViews and twenty-seven plain Views. The constructor sets each field once, from the
 * argument of the same name, after ViewDataBinding records the binding component, root and
 * observed-field count. The subclass fills these fields by slot position, so a field's name need
 * not match the layout id that fills it.
 */
package com.obvalia.teacher.settings.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import com.obvalia.talk.baseui.utils.voice.view.VoicePlayView;

/**
 * Binding for the teacher account page: its rows, values and voice players.
 */
public abstract class TeacherSettingsActivityAccountInfoServicerBinding extends ViewDataBinding {
    /**
     * Seventeen of the fields, starting with this one, are TextViews, so text can be set on them
     * without a cast; the plain View fields need a cast for anything beyond View.
     */
    @NonNull
    public final TextView A;

    @NonNull
    public final View B;

    @NonNull
    public final TextView D;

    @NonNull
    public final View E;

    @NonNull
    public final TextView F;

    @NonNull
    public final TextView H;

    @NonNull
    public final View I;

    @NonNull
    public final TextView K;

    @NonNull
    public final View L;

    @NonNull
    public final TextView N;

    @NonNull
    public final TextView P;

    @NonNull
    public final TextView Q;

    @NonNull
    public final TextView S;

    @NonNull
    public final View T;

    @NonNull
    public final View V;

    @NonNull
    public final TextView W;

    @NonNull
    public final View X;

    @NonNull
    public final TextView Z;

    @NonNull
    public final View b;

    @NonNull
    public final View b0;

    @NonNull
    public final TextView c;

    @NonNull
    public final TextView c0;

    /**
     * The only ImageView field; the subclass fills it from slot 23.
     */
    @NonNull
    public final ImageView d;

    @NonNull
    public final TextView e0;

    @NonNull
    public final View g;

    @NonNull
    public final TextView g0;

    @NonNull
    public final View h;

    @NonNull
    public final TextView h0;

    @NonNull
    public final View i;

    @NonNull
    public final View j;

    /**
     * j0 and k0 are the two VoicePlayView fields, filled from slots 31 and 33.
     */
    @NonNull
    public final VoicePlayView j0;

    @NonNull
    public final View k;

    @NonNull
    public final VoicePlayView k0;

    @NonNull
    public final View m;

    @NonNull
    public final View n;

    @NonNull
    public final View o;

    @NonNull
    public final View p;

    @NonNull
    public final View q;

    @NonNull
    public final View r;

    @NonNull
    public final View s;

    @NonNull
    public final View t;

    /**
     * Filled from slot 42, which sViewsWithIds gives to the id of the same name.
     */
    @NonNull
    public final TextView tvNickName;

    @NonNull
    public final View u;

    @NonNull
    public final View v;

    @NonNull
    public final View w;

    @NonNull
    public final View x;

    @NonNull
    public final View y;

    /**
     * Parameters follow the field declaration order, which is sorted by name with capitals first,
     * and the subclass passes slots 1 to 47 by position. Each field receives whatever view sits at
     * its position, so reordering parameters here moves views between fields without any error
     * when the types match.
     */
    protected TeacherSettingsActivityAccountInfoServicerBinding(Object bindingComponent, View root, int localFieldCount, TextView A, View B, TextView D, View E, TextView F, TextView H, View I, TextView K, View L, TextView N, TextView P, TextView Q, TextView S, View T, View V, TextView W, View X, TextView Z, View b, View b0, TextView c, TextView c0, ImageView d, TextView e0, View g, TextView g0, View h, TextView h0, View i, View j, VoicePlayView j0, View k, VoicePlayView k0, View m, View n, View o, View p, View q, View r, View s, View t, TextView tvNickName, View u, View v, View w, View x, View y) {
        super(bindingComponent, root, localFieldCount);
        this.A = A;
        this.B = B;
        this.D = D;
        this.E = E;
        this.F = F;
        this.H = H;
        this.I = I;
        this.K = K;
        this.L = L;
        this.N = N;
        this.P = P;
        this.Q = Q;
        this.S = S;
        this.T = T;
        this.V = V;
        this.W = W;
        this.X = X;
        this.Z = Z;
        this.b = b;
        this.b0 = b0;
        this.c = c;
        this.c0 = c0;
        this.d = d;
        this.e0 = e0;
        this.g = g;
        this.g0 = g0;
        this.h = h;
        this.h0 = h0;
        this.i = i;
        this.j = j;
        this.j0 = j0;
        this.k = k;
        this.k0 = k0;
        this.m = m;
        this.n = n;
        this.o = o;
        this.p = p;
        this.q = q;
        this.r = r;
        this.s = s;
        this.t = t;
        this.tvNickName = tvNickName;
        this.u = u;
        this.v = v;
        this.w = w;
        this.x = x;
        this.y = y;
    }
}

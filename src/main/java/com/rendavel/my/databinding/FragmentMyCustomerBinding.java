/*
 * Holds 64 view references of one layout as final fields, and the protected constructor fills each
 * one once from the parameter with the same name and position. The constructor passes the binding
 * component, the root view and the local field count on to ViewDataBinding and stores nothing
 * else, so the class has no logic of its own beyond keeping these references.
 */
package com.rendavel.my.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * The views of the customer "my" page, taken from the layout by id. Fields follow the Impl's
 * constructor order.
 */
public abstract class FragmentMyCustomerBinding extends ViewDataBinding {
    /**
     * Fields b through t are nineteen ImageViews in a row, and u to m0 mix layouts, custom
     * widgets, a RecyclerView and TextViews; the declared type and the position in the constructor
     * are what tie a field to its view.
     */
    @NonNull
    public final android.widget.ImageView b;
    @NonNull
    public final android.widget.ImageView c;
    @NonNull
    public final android.widget.ImageView d;
    @NonNull
    public final android.widget.ImageView e;
    @NonNull
    public final android.widget.ImageView f;
    @NonNull
    public final android.widget.ImageView g;
    @NonNull
    public final android.widget.ImageView h;
    @NonNull
    public final android.widget.ImageView i;
    @NonNull
    public final android.widget.ImageView j;
    @NonNull
    public final android.widget.ImageView k;
    @NonNull
    public final android.widget.ImageView l;
    @NonNull
    public final android.widget.ImageView m;
    @NonNull
    public final android.widget.ImageView n;
    @NonNull
    public final android.widget.ImageView o;
    @NonNull
    public final android.widget.ImageView p;
    @NonNull
    public final android.widget.ImageView q;
    @NonNull
    public final android.widget.ImageView r;
    @NonNull
    public final android.widget.ImageView s;
    @NonNull
    public final android.widget.ImageView t;
    /**
     * u, y, z, A, B, D and E are all RelativeLayouts; if two parameters of the same type were
     * swapped in the constructor it would still compile and each field would point at the other
     * view, so the order has to be kept by hand.
     */
    @NonNull
    public final android.widget.RelativeLayout u;
    /**
     * v and x are the only fields typed as widgets from the baseui package rather than framework
     * or androidx classes.
     */
    @NonNull
    public final com.obvalia.talk.baseui.widgets.NavigationBarNew v;
    @NonNull
    public final android.widget.ImageView w;
    @NonNull
    public final com.obvalia.talk.baseui.widgets.RedPointNumberView x;
    @NonNull
    public final android.widget.RelativeLayout y;
    @NonNull
    public final android.widget.RelativeLayout z;
    @NonNull
    public final android.widget.RelativeLayout A;
    @NonNull
    public final android.widget.RelativeLayout B;
    @NonNull
    public final android.widget.LinearLayout C;
    @NonNull
    public final android.widget.RelativeLayout D;
    @NonNull
    public final android.widget.RelativeLayout E;
    /**
     * F is the only RecyclerView; nothing here gives it an adapter or a layout manager.
     */
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView F;
    @NonNull
    public final android.widget.TextView G;
    @NonNull
    public final android.widget.TextView H;
    @NonNull
    public final android.widget.TextView I;
    @NonNull
    public final android.widget.TextView J;
    @NonNull
    public final android.widget.TextView K;
    @NonNull
    public final android.widget.TextView L;
    @NonNull
    public final android.widget.TextView M;
    @NonNull
    public final android.widget.TextView N;
    @NonNull
    public final android.widget.TextView O;
    @NonNull
    public final android.widget.TextView P;
    @NonNull
    public final android.widget.TextView Q;
    @NonNull
    public final android.widget.TextView R;
    @NonNull
    public final android.widget.TextView S;
    @NonNull
    public final android.widget.TextView T;
    @NonNull
    public final android.widget.TextView U;
    @NonNull
    public final android.widget.TextView V;
    @NonNull
    public final android.widget.TextView W;
    @NonNull
    public final android.widget.TextView X;
    @NonNull
    public final android.widget.TextView Y;
    @NonNull
    public final android.widget.RelativeLayout Z;
    @NonNull
    public final android.widget.RelativeLayout a0;
    @NonNull
    public final android.widget.RelativeLayout b0;
    /**
     * c0 and h0 are, with C, the only LinearLayout fields.
     */
    @NonNull
    public final android.widget.LinearLayout c0;
    @NonNull
    public final android.widget.RelativeLayout d0;
    @NonNull
    public final android.widget.RelativeLayout e0;
    @NonNull
    public final android.widget.RelativeLayout f0;
    @NonNull
    public final android.widget.RelativeLayout g0;
    @NonNull
    public final android.widget.LinearLayout h0;
    @NonNull
    public final android.widget.RelativeLayout i0;
    @NonNull
    public final android.widget.RelativeLayout j0;
    @NonNull
    public final android.widget.RelativeLayout k0;
    /**
     * l0 and m0 are typed as plain View, the base class, so callers get only View methods from
     * them without a cast.
     */
    @NonNull
    public final android.view.View l0;
    @NonNull
    public final android.view.View m0;

    /**
     * Parameters arrive in the same order as the fields are declared: 64 views after the three
     * arguments for ViewDataBinding. A call that passes them in another order binds fields to the
     * wrong views wherever the types still match.
     */
    protected FragmentMyCustomerBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.ImageView b, android.widget.ImageView c, android.widget.ImageView d, android.widget.ImageView e, android.widget.ImageView f, android.widget.ImageView g, android.widget.ImageView h, android.widget.ImageView i, android.widget.ImageView j, android.widget.ImageView k, android.widget.ImageView l, android.widget.ImageView m, android.widget.ImageView n, android.widget.ImageView o, android.widget.ImageView p, android.widget.ImageView q, android.widget.ImageView r, android.widget.ImageView s, android.widget.ImageView t, android.widget.RelativeLayout u, com.obvalia.talk.baseui.widgets.NavigationBarNew v, android.widget.ImageView w, com.obvalia.talk.baseui.widgets.RedPointNumberView x, android.widget.RelativeLayout y, android.widget.RelativeLayout z, android.widget.RelativeLayout A, android.widget.RelativeLayout B, android.widget.LinearLayout C, android.widget.RelativeLayout D, android.widget.RelativeLayout E, androidx.recyclerview.widget.RecyclerView F, android.widget.TextView G, android.widget.TextView H, android.widget.TextView I, android.widget.TextView J, android.widget.TextView K, android.widget.TextView L, android.widget.TextView M, android.widget.TextView N, android.widget.TextView O, android.widget.TextView P, android.widget.TextView Q, android.widget.TextView R, android.widget.TextView S, android.widget.TextView T, android.widget.TextView U, android.widget.TextView V, android.widget.TextView W, android.widget.TextView X, android.widget.TextView Y, android.widget.RelativeLayout Z, android.widget.RelativeLayout a0, android.widget.RelativeLayout b0, android.widget.LinearLayout c0, android.widget.RelativeLayout d0, android.widget.RelativeLayout e0, android.widget.RelativeLayout f0, android.widget.RelativeLayout g0, android.widget.LinearLayout h0, android.widget.RelativeLayout i0, android.widget.RelativeLayout j0, android.widget.RelativeLayout k0, android.view.View l0, android.view.View m0) {
        // Java requires super to come first, so ViewDataBinding is set up with the component, the
        // root and the field count before any view is stored.
        super(_bindingComponent, _root, _localFieldCount);
        // Each parameter shadows the field of the same name, so the this. prefix is required;
        // without it the parameter would be assigned to itself, the final field would stay
        // unassigned and javac would reject the constructor.
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
        this.h = h;
        this.i = i;
        this.j = j;
        this.k = k;
        this.l = l;
        this.m = m;
        this.n = n;
        this.o = o;
        this.p = p;
        this.q = q;
        this.r = r;
        this.s = s;
        this.t = t;
        this.u = u;
        this.v = v;
        this.w = w;
        this.x = x;
        this.y = y;
        this.z = z;
        this.A = A;
        this.B = B;
        this.C = C;
        this.D = D;
        this.E = E;
        this.F = F;
        this.G = G;
        this.H = H;
        this.I = I;
        this.J = J;
        this.K = K;
        this.L = L;
        this.M = M;
        this.N = N;
        this.O = O;
        this.P = P;
        this.Q = Q;
        this.R = R;
        this.S = S;
        this.T = T;
        this.U = U;
        this.V = V;
        this.W = W;
        this.X = X;
        this.Y = Y;
        this.Z = Z;
        this.a0 = a0;
        this.b0 = b0;
        this.c0 = c0;
        this.d0 = d0;
        this.e0 = e0;
        this.f0 = f0;
        this.g0 = g0;
        this.h0 = h0;
        this.i0 = i0;
        this.j0 = j0;
        this.k0 = k0;
        this.l0 = l0;
        // m0 is the last of the 64 assignments; a field added to the class needs both a parameter
        // and an assignment here, since a final field left unset does not compile.
        this.m0 = m0;
    }
}

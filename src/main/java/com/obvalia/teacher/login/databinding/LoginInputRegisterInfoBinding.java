/*
 * Holds the register-info page's ten views as public final fields. The generated subclass assigns
 * each one once, from its bindings array, and they do not change afterwards.
 */
package com.obvalia.teacher.login.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the register-info page: birth date, inviter, nickname and password fields, the avatar
 * picture, the country row and the two gender choices.
 */
public abstract class LoginInputRegisterInfoBinding extends ViewDataBinding {
    @NonNull
    public final TextView c;

    @NonNull
    public final EditText d;

    @NonNull
    public final EditText e;

    @NonNull
    public final EditText f;

    @NonNull
    public final ImageView g;

    @NonNull
    public final View h;

    @NonNull
    public final TextView k;

    @NonNull
    public final View l;

    @NonNull
    public final View m;

    @NonNull
    public final View n;

    /**
     * The parameters run in slot order 1 to 10 of the subclass's table. Four are typed only as
     * View, so those slots accept any view type, while the TextView, EditText and ImageView ones
     * are cast strictly.
     */
    protected LoginInputRegisterInfoBinding(Object bindingComponent, View root, int localFieldCount, TextView c,
                                            EditText d, EditText e, EditText f, ImageView g, View h, TextView k,
                                            View l, View m, View n) {
        // The subclass passes 0 as localFieldCount, since no observable fields are watched.
        super(bindingComponent, root, localFieldCount);
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
        this.h = h;
        this.k = k;
        this.l = l;
        this.m = m;
        this.n = n;
    }
}

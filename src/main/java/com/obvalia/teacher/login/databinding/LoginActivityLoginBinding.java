/*
 * Holds the login page's six views as public final fields, set once in the constructor from the
 * generated subclass.
 */
package com.obvalia.teacher.login.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import com.obvalia.talk.baseui.widgets.NavigationBar;
import com.obvalia.teacher.login.view.InputPasswordView;
import com.obvalia.teacher.login.view.InputPhoneNumberView;

/**
 * Binding for the teacher login page: title bar, phone and password inputs, login button,
 * agreement box and the notice under it.
 */
public abstract class LoginActivityLoginBinding extends ViewDataBinding {
    @NonNull
    public final TextView b;

    @NonNull
    public final NavigationBar d;

    @NonNull
    public final CheckBox e;

    @NonNull
    public final TextView h;

    @NonNull
    public final InputPasswordView m;

    @NonNull
    public final InputPhoneNumberView n;

    /**
     * The parameter order matches the slot order of the subclass's id table, for example
     * bindings[2] as the NavigationBar. Reordering one side without the other would cast the wrong
     * view.
     */
    protected LoginActivityLoginBinding(Object bindingComponent, View root, int localFieldCount, TextView b,
                                        NavigationBar d, CheckBox e, TextView h, InputPasswordView m,
                                        InputPhoneNumberView n) {
        // The subclass passes 0 as localFieldCount, since no observable fields are tracked.
        super(bindingComponent, root, localFieldCount);
        this.b = b;
        this.d = d;
        this.e = e;
        this.h = h;
        this.m = m;
        this.n = n;
    }
}

/*
 * Holds the verify-code screen's views as public final fields. They are set once in the
 * constructor from the array its generated subclass builds and never change afterwards.
 */
package com.obvalia.teacher.login.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the teacher login's verify-code step.
 */
public abstract class LoginActivityInputVertifycodeBinding extends ViewDataBinding {
    @NonNull
    public final View b;

    @NonNull
    public final EditText c;

    @NonNull
    public final EditText d;

    @NonNull
    public final ImageView e;

    @NonNull
    public final TextView h;

    @NonNull
    public final TextView i;

    @NonNull
    public final View j;

    /**
     * Stores the seven views in parameter order. The subclass passes bindings[1] through
     * bindings[7], so this order must follow the slots in its id table.
     */
    protected LoginActivityInputVertifycodeBinding(Object bindingComponent, View root, int localFieldCount, View b, EditText c, EditText d, ImageView e, TextView h, TextView i, View j) {
        super(bindingComponent, root, localFieldCount);
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.h = h;
        this.i = i;
        this.j = j;
    }
}

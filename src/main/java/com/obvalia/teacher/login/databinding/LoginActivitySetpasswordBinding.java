/*
 * Exposes the set-password page's two views as public final fields, set once by the generated
 * subclass.
 */
package com.obvalia.teacher.login.databinding;

import android.view.View;
import android.widget.EditText;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the set-password page: the password field and the next button.
 */
public abstract class LoginActivitySetpasswordBinding extends ViewDataBinding {
    @NonNull
    public final View btnNext;

    @NonNull
    public final EditText etPassword;

    /**
     * The subclass passes btn_next from slot 1 and etPassword from slot 2.
     */
    protected LoginActivitySetpasswordBinding(Object bindingComponent, View root, int localFieldCount, View btnNext, EditText etPassword) {
        super(bindingComponent, root, localFieldCount);
        this.btnNext = btnNext;
        this.etPassword = etPassword;
    }
}

package com.obvalia.teacher.login.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import com.obvalia.teacher.login.view.InputPhoneNumberView;

/**
 * Binding for the find-password page: the phone input and the button that asks for a reset code.
 */
public abstract class LoginActivityFindPasswordBinding extends ViewDataBinding {
    @NonNull
    public final View b;

    @NonNull
    public final InputPhoneNumberView f;

    protected LoginActivityFindPasswordBinding(Object bindingComponent, View root, int localFieldCount, View b, InputPhoneNumberView f) {
        super(bindingComponent, root, localFieldCount);
        this.b = b;
        this.f = f;
    }
}

/*
 * Exposes the register page's four views as public final fields. The generated subclass fills them
 * once from its bindings array.
 */
package com.obvalia.teacher.login.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import com.obvalia.teacher.login.view.InputPhoneNumberView;

/**
 * Binding for the teacher register page: the phone input, the next-step button, the agreement box
 * and the notice under it.
 */
public abstract class LoginActivityRegisterBinding extends ViewDataBinding {
    @NonNull
    public final TextView btnNext;

    @NonNull
    public final CheckBox cbAgreement;

    @NonNull
    public final InputPhoneNumberView phoneInput;

    @NonNull
    public final TextView tvNotice;

    /**
     * The order follows the subclass's table: btn_next is slot 1, cb_agreement slot 2, phone_input
     * slot 3 and tv_notice slot 4.
     */
    protected LoginActivityRegisterBinding(Object bindingComponent, View root, int localFieldCount, TextView btnNext,
                                           CheckBox cbAgreement, InputPhoneNumberView phoneInput, TextView tvNotice) {
        super(bindingComponent, root, localFieldCount);
        this.btnNext = btnNext;
        this.cbAgreement = cbAgreement;
        this.phoneInput = phoneInput;
        this.tvNotice = tvNotice;
    }
}

/*
 * Holds seven views of a layout as public final fields, filled once by the constructor after
 * ViewDataBinding's own setup with the binding component, root and observed-field count.
 */
package com.obvalia.teacher.settings.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import com.obvalia.talk.baseui.widgets.NavigationBar;

/**
 * Binding for the change-password page: password, picture code and verify code fields.
 */
public abstract class ActivtiyModifyPasswordBinding extends ViewDataBinding {
    @NonNull
    public final TextView btnConfirm;

    @NonNull
    public final EditText etPassword;

    @NonNull
    public final EditText etPictureCode;

    @NonNull
    public final EditText etVerifyCode;

    @NonNull
    public final ImageView imgPictureCode;

    @NonNull
    public final NavigationBar navBar;

    @NonNull
    public final TextView tvGetCode;

    /**
     * A subclass passes its looked-up views in exactly this parameter order; three of the
     * parameters are EditTexts, so swapping two of them would swap the fields without any cast
     * error.
     */
    protected ActivtiyModifyPasswordBinding(Object bindingComponent, View root, int localFieldCount, TextView btnConfirm, EditText etPassword, EditText etPictureCode, EditText etVerifyCode, ImageView imgPictureCode, NavigationBar navBar, TextView tvGetCode) {
        super(bindingComponent, root, localFieldCount);
        this.btnConfirm = btnConfirm;
        this.etPassword = etPassword;
        this.etPictureCode = etPictureCode;
        this.etVerifyCode = etVerifyCode;
        this.imgPictureCode = imgPictureCode;
        this.navBar = navBar;
        this.tvGetCode = tvGetCode;
    }
}

/*
 * Keeps typed references to the views of the change-phone-number layout, so an activity can reach
 * them without looking each one up by id. The concrete subclass finds the views and passes them to
 * the protected constructor in parameter order. Every field is final, so it is fixed once the
 * binding is built.
 */
package com.obvalia.teacher.settings.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import com.obvalia.talk.baseui.widgets.NavigationBar;
import com.obvalia.teacher.login.view.InputPasswordView;
import com.obvalia.teacher.login.view.InputPhoneNumberView;

/**
 * Binding for the change-phone-number page: phone and password inputs and the next button.
 */
public abstract class ActivityAcInputPhoneNumberBinding extends ViewDataBinding {
    @NonNull
    public final TextView b;

    @NonNull
    public final NavigationBar c;

    @NonNull
    public final TextView e;

    @NonNull
    public final InputPasswordView g;

    @NonNull
    public final InputPhoneNumberView h;

    /**
     * Stores each view the subclass passes in. localFieldCount goes to ViewDataBinding as the
     * number of observable fields to track, and the subclass passes 0.
     */
    protected ActivityAcInputPhoneNumberBinding(Object bindingComponent, View root, int localFieldCount, TextView b, NavigationBar c, TextView e, InputPasswordView g, InputPhoneNumberView h) {
        super(bindingComponent, root, localFieldCount);
        this.b = b;
        this.c = c;
        this.e = e;
        this.g = g;
        this.h = h;
    }
}

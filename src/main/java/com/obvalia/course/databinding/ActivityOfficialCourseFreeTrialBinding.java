/*
 * Holds four views of one layout, an ImageView, a TextView, an EditText and a Button, each a final
 * public field set once by the protected constructor in the order in which the subclass reads
 * slots 1 to 4.
 */
package com.obvalia.course.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the free trial booking screen (OfficialCourseFreeTrialActivity): picture, country code, phone and confirm.
 */
public abstract class ActivityOfficialCourseFreeTrialBinding extends ViewDataBinding {
    @NonNull
    public final ImageView ivFreeTrial;

    /**
     * Filled from id r1, not from an id named after the field.
     */
    @NonNull
    public final TextView tvCountryCode;

    @NonNull
    public final EditText etPhone;

    @NonNull
    public final Button btnConfirm;

    protected ActivityOfficialCourseFreeTrialBinding(Object bindingComponent, View root, int localFieldCount, ImageView ivFreeTrial, TextView tvCountryCode, EditText etPhone, Button btnConfirm) {
        super(bindingComponent, root, localFieldCount);
        this.ivFreeTrial = ivFreeTrial;
        this.tvCountryCode = tvCountryCode;
        this.etPhone = etPhone;
        this.btnConfirm = btnConfirm;
    }
}

/*
 * Gives an activity the two choice views of its layout as final fields, set once by the subclass
 * that finds them.
 */
package com.obvalia.teacher.settings.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the gender page: the male and female choices.
 */
public abstract class ActivityAcModifyGenderBinding extends ViewDataBinding {
    @NonNull
    public final View femaleView;

    @NonNull
    public final View maleView;

    /**
     * The subclass passes the views in this order: female first, then male.
     */
    protected ActivityAcModifyGenderBinding(Object bindingComponent, View root, int localFieldCount, View femaleView, View maleView) {
        super(bindingComponent, root, localFieldCount);
        this.femaleView = femaleView;
        this.maleView = maleView;
    }
}

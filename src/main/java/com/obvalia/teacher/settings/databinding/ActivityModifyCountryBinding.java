/*
 * Holds final references to the text field, grid and layout of the country page, so the page can
 * reach them directly once the binding is built.
 */
package com.obvalia.teacher.settings.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the country/identity page: the country field, the choice grid and the header slot.
 */
public abstract class ActivityModifyCountryBinding extends ViewDataBinding {
    @NonNull
    public final EditText b;

    @NonNull
    public final GridView c;

    @NonNull
    public final LinearLayout d;

    /**
     * The subclass passes the three views in slot order: EditText, GridView, then LinearLayout.
     */
    protected ActivityModifyCountryBinding(Object bindingComponent, View root, int localFieldCount, EditText b, GridView c, LinearLayout d) {
        super(bindingComponent, root, localFieldCount);
        this.b = b;
        this.c = c;
        this.d = d;
    }
}

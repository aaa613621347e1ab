/*
 * Keeps final references to the two views of its layout, so the page can read and update them
 * directly.
 */
package com.obvalia.teacher.settings.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the self-introduction page: the text field and its length counter.
 */
public abstract class ActivityAcModifySignBinding extends ViewDataBinding {
    @NonNull
    public final EditText b;

    @NonNull
    public final TextView e;

    /**
     * The parameters arrive in slot order from the subclass, which casts the first to EditText and
     * the second to TextView.
     */
    protected ActivityAcModifySignBinding(Object bindingComponent, View root, int localFieldCount, EditText b, TextView e) {
        super(bindingComponent, root, localFieldCount);
        this.b = b;
        this.e = e;
    }
}

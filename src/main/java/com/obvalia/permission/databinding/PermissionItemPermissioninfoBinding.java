package com.obvalia.permission.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for one row of the permission tip list: the permission's icon (b), tip (d) and name (e).
 */
public abstract class PermissionItemPermissioninfoBinding extends ViewDataBinding {
    @NonNull
    public final ImageView b;

    @NonNull
    public final TextView d;

    @NonNull
    public final TextView e;

    protected PermissionItemPermissioninfoBinding(Object bindingComponent, View root, int localFieldCount, ImageView b, TextView d, TextView e) {
        super(bindingComponent, root, localFieldCount);
        this.b = b;
        this.d = d;
        this.e = e;
    }
}

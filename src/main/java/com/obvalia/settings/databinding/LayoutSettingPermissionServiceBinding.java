/*
 * Holds the three permission-row TextViews of the parent build's layout. The generated subclass
 * finds them and passes them to the constructor in the order camera, microphone, storage.
 */
package com.obvalia.settings.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the parent build's permission rows.
 */
public abstract class LayoutSettingPermissionServiceBinding extends ViewDataBinding {
    @NonNull
    public final TextView tvCamera;

    @NonNull
    public final TextView tvMicrophone;

    @NonNull
    public final TextView tvStorage;

    protected LayoutSettingPermissionServiceBinding(Object bindingComponent, View root, int localFieldCount, TextView tvCamera, TextView tvMicrophone, TextView tvStorage) {
        // Each row view is kept in a final field, set once here.
        super(bindingComponent, root, localFieldCount);
        this.tvCamera = tvCamera;
        this.tvMicrophone = tvMicrophone;
        this.tvStorage = tvStorage;
    }
}

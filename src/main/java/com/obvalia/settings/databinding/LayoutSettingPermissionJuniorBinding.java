/*
 * Holds the five permission-row TextViews of the standard build's layout. The generated subclass
 * finds them and hands them to the constructor; this class binds no variables.
 */
package com.obvalia.settings.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the standard build's permission rows.
 */
public abstract class LayoutSettingPermissionJuniorBinding extends ViewDataBinding {
    @NonNull
    public final TextView tvCamera;

    @NonNull
    public final TextView tvMicrophone;

    @NonNull
    public final TextView tvStorage;

    @NonNull
    public final TextView tvNotice;

    @NonNull
    public final TextView tvCalendar;

    /**
     * The order of the arguments is fixed by the subclass's call, which passes slots 1 to 5 in the
     * order camera, microphone, storage, notice, calendar.
     */
    protected LayoutSettingPermissionJuniorBinding(Object bindingComponent, View root, int localFieldCount, TextView tvCamera, TextView tvMicrophone, TextView tvStorage, TextView tvNotice, TextView tvCalendar) {
        super(bindingComponent, root, localFieldCount);
        // Stored once as final fields, so every row view is set when the binding is built.
        this.tvCamera = tvCamera;
        this.tvMicrophone = tvMicrophone;
        this.tvStorage = tvStorage;
        this.tvNotice = tvNotice;
        this.tvCalendar = tvCalendar;
    }
}

/*
 * Gives callers ten views of a user's tile, each found once by its classroom_user_tt id in the
 * constructor and kept in a final field. The layout binds no variables and has no observable
 * fields, so the binding hooks only return false or do nothing.
 */
package com.rendavel.classroom.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.rendavel.classroom.R;

/**
 * The views of a classroom user's tile (R.layout.G) that callers use, taken from the layout by id;
 * the layout binds no variables.
 */
public class OnlineClassRoomUserViewTTBinding extends ViewDataBinding {
    /**
     * b, j and k are typed only as View, c to f are ImageViews, and g, h and i are TextViews.
     */
    @NonNull
    public final View b;
    @NonNull
    public final android.widget.ImageView c;
    @NonNull
    public final android.widget.ImageView d;
    @NonNull
    public final android.widget.ImageView e;
    @NonNull
    public final android.widget.ImageView f;
    @NonNull
    public final android.widget.TextView g;
    @NonNull
    public final android.widget.TextView h;
    @NonNull
    public final android.widget.TextView i;
    @NonNull
    public final View j;
    @NonNull
    public final View k;

    public OnlineClassRoomUserViewTTBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 tells ViewDataBinding that there are no observable local fields to track.
        super(bindingComponent, root, 0);
        b = root.findViewById(R.id.classroom_user_tt_voice_level_group);
        c = root.findViewById(R.id.classroom_user_tt_mic_switch);
        d = root.findViewById(R.id.classroom_user_tt_network_status);
        e = root.findViewById(R.id.classroom_user_tt_rotate_camera);
        f = root.findViewById(R.id.classroom_user_tt_voice_level);
        g = root.findViewById(R.id.classroom_user_tt_count_down);
        h = root.findViewById(R.id.classroom_user_tt_user_name);
        i = root.findViewById(R.id.classroom_user_tt_virtual_background);
        j = root.findViewById(R.id.classroom_user_tt_offline_mask);
        k = root.findViewById(R.id.classroom_user_tt_voice_level_background);
        // Tagging the root lets DataBindingUtil.getBinding find this binding again from the tile's
        // view.
        setRootTag(root);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        // No variable id is recognised, so any value passed is refused with false.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        // Nothing is ever pending, so executePendingBindings has no work.
        return false;
    }
}

/*
 * Gives callers six views of a user's tile, each found once by its classroom_user_st id in the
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
 * The views of a classroom user's tile (R.layout.E) that callers use, taken from the layout by id;
 * the layout binds no variables.
 */
public class OnlineClassRoomUserViewSTBinding extends ViewDataBinding {
    /**
     * b and c are ImageViews, d, e and f are TextViews, and g is typed only as View.
     */
    @NonNull
    public final android.widget.ImageView b;
    @NonNull
    public final android.widget.ImageView c;
    @NonNull
    public final android.widget.TextView d;
    @NonNull
    public final android.widget.TextView e;
    @NonNull
    public final android.widget.TextView f;
    @NonNull
    public final View g;

    public OnlineClassRoomUserViewSTBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 tells ViewDataBinding that there are no observable local fields to track.
        super(bindingComponent, root, 0);
        b = root.findViewById(R.id.classroom_user_st_loading);
        c = root.findViewById(R.id.classroom_user_st_network_status);
        d = root.findViewById(R.id.classroom_user_st_center_tip);
        e = root.findViewById(R.id.classroom_user_st_count_down);
        f = root.findViewById(R.id.classroom_user_st_user_name);
        g = root.findViewById(R.id.classroom_user_st_offline_mask);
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

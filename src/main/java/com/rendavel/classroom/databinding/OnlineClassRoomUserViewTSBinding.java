/*
 * Gives callers eleven views of a user's tile, each found once by its classroom_user_ts id in the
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
 * The views of a classroom user's tile (R.layout.F) that callers use, taken from the layout by id;
 * the layout binds no variables.
 */
public class OnlineClassRoomUserViewTSBinding extends ViewDataBinding {
    /**
     * b to g and i are ImageViews, j and k are TextViews, h is typed only as View, and l is a
     * ViewGroup.
     */
    @NonNull
    public final android.widget.ImageView b;
    @NonNull
    public final android.widget.ImageView c;
    @NonNull
    public final android.widget.ImageView d;
    @NonNull
    public final android.widget.ImageView e;
    @NonNull
    public final android.widget.ImageView f;
    @NonNull
    public final android.widget.ImageView g;
    @NonNull
    public final View h;
    @NonNull
    public final android.widget.ImageView i;
    @NonNull
    public final android.widget.TextView j;
    @NonNull
    public final android.widget.TextView k;
    /**
     * l is typed as a ViewGroup, so callers can add or remove children in the view found under
     * classroom_user_ts_star_group.
     */
    @NonNull
    public final android.view.ViewGroup l;

    public OnlineClassRoomUserViewTSBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 tells ViewDataBinding that there are no observable local fields to track.
        super(bindingComponent, root, 0);
        b = root.findViewById(R.id.classroom_user_ts_audio_close);
        c = root.findViewById(R.id.classroom_user_ts_change_level);
        d = root.findViewById(R.id.classroom_user_ts_loading);
        e = root.findViewById(R.id.classroom_user_ts_operate_close);
        f = root.findViewById(R.id.classroom_user_ts_paint_close);
        g = root.findViewById(R.id.classroom_user_ts_star);
        h = root.findViewById(R.id.classroom_user_ts_info_container);
        i = root.findViewById(R.id.classroom_user_ts_network_status);
        j = root.findViewById(R.id.classroom_user_ts_star_count);
        k = root.findViewById(R.id.classroom_user_ts_user_name);
        l = root.findViewById(R.id.classroom_user_ts_star_group);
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

/*
 * Gives callers the RecyclerView of the course-level layout, found once by id when the binding is
 * built. With no variables and no observable fields, each binding hook below returns false or does
 * nothing.
 */
package com.rendavel.classroom.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.rendavel.classroom.R;

/**
 * The views of activity_official_course_level_select that callers use, taken from the layout by id; the layout binds no variables.
 */
public class ActivityOfficialCourseLevelSelectBinding extends ViewDataBinding {
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView recyclerView;

    public ActivityOfficialCourseLevelSelectBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 tells ViewDataBinding that there are no observable local fields to track.
        super(bindingComponent, root, 0);
        recyclerView = root.findViewById(R.id.recyclerView);
        // Tagging the root lets DataBindingUtil.getBinding find this binding again from the view.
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

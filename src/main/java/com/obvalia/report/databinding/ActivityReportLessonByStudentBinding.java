/*
 * Built directly by the mapper rather than through mapBindings, so each view comes from a single
 * id lookup done once in the constructor. It keeps no dirty state: invalidateAll and
 * executeBindings do nothing, and hasPendingBindings is always false.
 */
package com.obvalia.report.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obvalia.report.R;

/**
 * The views of activity_report_lesson_by_student that the lesson report screen uses, taken from
 * the layout by id; the layout binds no variables.
 */
public class ActivityReportLessonByStudentBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.TextView textSelectType;
    @NonNull
    public final android.widget.ListView listTypes;
    @NonNull
    public final android.widget.EditText textInputWords;
    @NonNull
    public final android.widget.TextView textInputLength;
    @NonNull
    public final android.widget.GridView gridView;
    @NonNull
    public final android.widget.TextView textCommit;

    public ActivityReportLessonByStudentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // A local field count of 0 means no observable objects are watched, which matches
        // onFieldChange returning false.
        super(bindingComponent, root, 0);
        // Each lookup searches the root and its descendants, so every id must exist in this layout
        // for its field to be set.
        textSelectType = root.findViewById(R.id.textSelectType);
        listTypes = root.findViewById(R.id.listTypes);
        textInputWords = root.findViewById(R.id.textInputWords);
        textInputLength = root.findViewById(R.id.textInputLength);
        gridView = root.findViewById(R.id.gridView);
        textCommit = root.findViewById(R.id.textCommit);
        setRootTag(root);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        // Returns false for every id, unlike the Impl bindings in this package, which report true.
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
        return false;
    }
}

package com.obvalia.course.databinding;

import android.view.View;
import android.widget.LinearLayout;
import cn.cydevex.ui.widget.list.HeaderGridView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the official course photo upload screen (OfficialCourseUploadPhotoActivity): the photo grid under its header.
 */
public abstract class ActivityOfficialCourseUploadPhotoBinding extends ViewDataBinding {
    @NonNull
    public final HeaderGridView gridView;

    protected ActivityOfficialCourseUploadPhotoBinding(Object bindingComponent, View root, int localFieldCount, HeaderGridView gridView) {
        super(bindingComponent, root, localFieldCount);
        this.gridView = gridView;
    }
}

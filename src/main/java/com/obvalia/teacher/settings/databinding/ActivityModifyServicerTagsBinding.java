/*
 * Holds final references to the three tag-row containers, the custom section and the empty-labels
 * view of its layout, so the page can reach them without id lookups. The fields are final, so they
 * point to the same views for the life of the binding.
 */
package com.obvalia.teacher.settings.databinding;

import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the teacher tags page: personal, custom and recommended tag rows.
 */
public abstract class ActivityModifyServicerTagsBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout customLabelContainer;

    @NonNull
    public final View customLabelSection;

    @NonNull
    public final LinearLayout personalLabelContainer;

    @NonNull
    public final LinearLayout recommendedLabelContainer;

    @NonNull
    public final View tvEmptyLabels;

    /**
     * Two of the five parameters are plain Views and three are LinearLayouts. The subclass casts
     * each slot to these types in this order.
     */
    protected ActivityModifyServicerTagsBinding(Object bindingComponent, View root, int localFieldCount, LinearLayout customLabelContainer, View customLabelSection, LinearLayout personalLabelContainer, LinearLayout recommendedLabelContainer, View tvEmptyLabels) {
        super(bindingComponent, root, localFieldCount);
        this.customLabelContainer = customLabelContainer;
        this.customLabelSection = customLabelSection;
        this.personalLabelContainer = personalLabelContainer;
        this.recommendedLabelContainer = recommendedLabelContainer;
        this.tvEmptyLabels = tvEmptyLabels;
    }
}

/*
 * Base of the generated binding for the locked product layout. It only exposes the product grid,
 * which the Impl subclass hands in from its mapped views.
 */
package com.alvevel.reading.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import cn.cydevex.ui.widget.queryview.QueryGridView;

/**
 * Binding for activity_locked_picturebook_product: the product grid.
 */
public abstract class ActivityLockedPicturebookProductBinding extends ViewDataBinding {
    /**
     * Assigned once in the constructor from the view found under the product_grid id.
     */
    @NonNull
    public final QueryGridView productGrid;

    protected ActivityLockedPicturebookProductBinding(Object bindingComponent, View root, int localFieldCount, QueryGridView productGrid) {
        super(bindingComponent, root, localFieldCount);
        this.productGrid = productGrid;
    }
}

/*
 * Base of the generated binding for the explain layout. It only exposes the product grid, which
 * the Impl subclass hands in from its mapped views.
 */
package com.alvevel.reading.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import cn.cydevex.ui.widget.queryview.QueryGridView;

/**
 * Binding for activity_picture_book_explain: the product grid.
 */
public abstract class ActivityPictureBookExplainBinding extends ViewDataBinding {
    /**
     * Assigned once in the constructor from the view found under the product_grid id.
     */
    @NonNull
    public final QueryGridView productGrid;

    protected ActivityPictureBookExplainBinding(Object bindingComponent, View root, int localFieldCount, QueryGridView productGrid) {
        super(bindingComponent, root, localFieldCount);
        this.productGrid = productGrid;
    }
}

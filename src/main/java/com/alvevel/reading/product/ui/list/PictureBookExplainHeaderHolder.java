/*
 * Builds the header shown above the main grid: a one-row preview of up to three products from the
 * same kind of list LockedPictureBookProductActivity shows, plus a button that opens that screen.
 * The constructor inflates the layout, finds its views, creates a limited ExplainProductList with
 * an ExplainProductGridAdapter bound to it, wires the button, and only then starts the query.
 * findViews must run first because setupGrid and setupListeners both use the views it finds. On a
 * successful query, onQueryFinish shows or hides the preview and the more button and tells the
 * host through OnHeaderUpdate. On an unlock, the holder opens the product for reading, reloads its
 * preview and tells the host through OnUnlockPictureBook.
 */
package com.alvevel.reading.product.ui.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvevel.reading.R;
import com.alvevel.reading.book.model.PictureBook;
import com.alvevel.reading.product.model.ExplainProductList;
import com.alvevel.reading.product.ui.pages.PictureBookPagesActivity;
import com.obvalia.network.data.list.IQueryList;
import com.obvalia.utils.AndroidPlatformUtil;

public class PictureBookExplainHeaderHolder implements IQueryList.OnQueryFinishListener, ExplainProductGridAdapter.UnlockFinish {
    private Context context;
    private View headerView;
    private LinearLayout emptyContainer;
    private GridView gridView;
    private TextView moreButton;

    private ExplainProductList productList;
    private OnUnlockPictureBook unlockListener;
    private OnHeaderUpdate headerUpdateListener;

    public PictureBookExplainHeaderHolder(Context context, AbsListView listView) {
        this.context = context;

        // Inflated against the list view without attaching, so the host adds it with
        // addHeaderView; the tag lets code holding only the view reach this holder.
        this.headerView = LayoutInflater.from(context).inflate(R.layout.view_picture_book_explain_header, listView, false);
        this.headerView.setTag(this);

        findViews();
        setupGrid();
        setupListeners();

        refreshList();
    }

    private void findViews() {
        this.emptyContainer = this.headerView.findViewById(R.id.ll_locked_header);
        this.gridView = this.headerView.findViewById(R.id.grid_view);
        this.moreButton = this.headerView.findViewById(R.id.tv_more);
    }

    private void setupGrid() {
        this.productList = new ExplainProductList(2);
        // Caps the query at 3 items, one row of the three columns set below.
        this.productList.setLimit(3);
        this.productList.registerOnQueryFinishListener(this);

        int horizontalSpacing = AndroidPlatformUtil.dpToPx(10.0F, this.context);
        this.gridView.setNumColumns(3);
        this.gridView.setHorizontalSpacing(horizontalSpacing);
        // The holder itself is the UnlockFinish listener; the width calculation subtracts 10dp on
        // each side, the same padding PictureBookExplainActivity puts on its grid.
        ExplainProductGridAdapter adapter = new ExplainProductGridAdapter(this.context, productList, this, 3, horizontalSpacing, AndroidPlatformUtil.dpToPx(10.0F, this.context));
        this.gridView.setAdapter(adapter);

    }

    private void setupListeners() {
        this.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getContext reads the holder's context from inside the anonymous listener.
                LockedPictureBookProductActivity.open(getContext(PictureBookExplainHeaderHolder.this));
            }
        });
    }

    @Override
    public void onProductUnlocked(long productId, PictureBook.Orientation orientation) {
        if (context != null) {
            PictureBookPagesActivity.startProductReading(context, productId, orientation, 2);
        }
        // Reloads the preview first, then lets the host reload its own list.
        productList.refresh();
        if (unlockListener != null) {
            unlockListener.onUnlock();
        }
    }

    public View getView() {
        return headerView;
    }

    public void refreshList() {
        this.productList.refresh();
    }

    public void setHeaderUpdateListener(OnHeaderUpdate l) {
        this.headerUpdateListener = l;
    }

    public void setUnlockListener(OnUnlockPictureBook l) {
        this.unlockListener = l;
    }

    @Override
    public void onQueryFinish(boolean success, boolean haveData, String errorContent) {
        // A failed query leaves the header as it was and sends no update.
        if (success) {
            // With no items, both the grid and its container are hidden, which collapses the
            // header; otherwise both are shown.
            if (this.productList.itemCount() == 0) {
                this.gridView.setVisibility(View.GONE);
                this.emptyContainer.setVisibility(View.GONE);
            } else {
                this.gridView.setVisibility(View.VISIBLE);
                this.emptyContainer.setVisibility(View.VISIBLE);
            }
            // INVISIBLE rather than GONE keeps the button's space, so the header height stays the
            // same whether or not more items exist.
            this.moreButton.setVisibility(this.productList.hasMore() ? View.VISIBLE : View.INVISIBLE);

            if (this.headerUpdateListener != null) {
                // Lets the host redraw its grid now that the header's visibility has changed.
                this.headerUpdateListener.onHeaderUpdate();
            }
        }
    }

    /**
     * Package-level accessor that only returns the holder's context.
     */
    static Context getContext(PictureBookExplainHeaderHolder holder) {
        return holder.context;
    }

    interface OnHeaderUpdate {
        void onHeaderUpdate();
    }

    interface OnUnlockPictureBook {
        void onUnlock();
    }
}

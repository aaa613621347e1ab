/*
 * Shows a list of picture-book products in a three-column pull-to-refresh grid and reacts when one
 * is unlocked. initViews sets the grid's spacing and padding and passes the same values to
 * ExplainProductGridAdapter, so the cover widths fit the columns. It then binds the adapter and an
 * ExplainProductList to the refreshable view and starts the first load. As the adapter's
 * UnlockFinish listener, the activity opens the unlocked product for reading and reloads the list.
 */
package com.alvevel.reading.product.ui.list;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.cydevex.ui.widget.list.HeaderGridView;

import com.alvevel.reading.R;
import com.alvevel.reading.book.model.PictureBook;
import com.alvevel.reading.databinding.ActivityLockedPicturebookProductBinding;
import com.alvevel.reading.product.model.ExplainProductList;
import com.alvevel.reading.product.ui.pages.PictureBookPagesActivity;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.utils.AndroidPlatformUtil;

public class LockedPictureBookProductActivity extends BaseBindingActivity<RendaVelViewModel, ActivityLockedPicturebookProductBinding> implements ExplainProductGridAdapter.UnlockFinish {
    private ExplainProductList productList;

    /**
     * Starts the activity without extras; the list loads all of its own data.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, LockedPictureBookProductActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_locked_picturebook_product;
    }

    @Override
    protected void getViews() {
    }

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected void initViews() {
        // The refreshable view wraps a HeaderGridView, so the layout settings below go on the
        // inner grid.
        HeaderGridView gridView = mBindingView.productGrid.getRefreshableView();

        int horizontalSpacing = AndroidPlatformUtil.dpToPx(10.0F, this);
        int verticalSpacing = AndroidPlatformUtil.dpToPx(10.0F, this);
        int padding = AndroidPlatformUtil.dpToPx(10.0F, this);

        gridView.setPadding(padding, 0, padding, 0);

        gridView.setNumColumns(3);
        gridView.setHorizontalSpacing(horizontalSpacing);
        gridView.setVerticalSpacing(verticalSpacing);

        // An empty View is added as the grid's only header; it carries no content.
        View view = new View(this);
        gridView.addHeaderView(view);

        this.productList = new ExplainProductList(2);
        // The adapter gets 3 columns and the same spacing and padding set on the grid above, which
        // its width calculation subtracts from the screen width.
        ExplainProductGridAdapter adapter = new ExplainProductGridAdapter(this, productList, this, 3, horizontalSpacing, padding);
        mBindingView.productGrid.setLoaderAdapter(productList, adapter);
        // Further pages load when the last item becomes visible.
        mBindingView.productGrid.setLoadMoreOnLastItemVisible(true);
        mBindingView.productGrid.setupRefresh();

        productList.refresh();

    }

    @Override
    protected void registerListeners() {

    }

    @Override
    public void onProductUnlocked(long productId, PictureBook.Orientation orientation) {
        PictureBookPagesActivity.startProductReading(this, productId, orientation, 2);
        // Re-queries the list after opening the reader, so the grid shows lock states from a fresh
        // load rather than only the status the adapter set in memory.
        productList.refresh();
    }
}

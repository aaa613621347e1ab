/*
 * Main screen: a three-column grid of products that open straight into reading, under a header
 * that previews products from a second list. initData creates the grid's ExplainProductList.
 * initViews builds the header holder, registers this activity for its unlock and update events,
 * styles the grid and binds UnlockExplainProductGridAdapter before the first refresh. When the
 * header reports an unlock, the main list is reloaded. When the header's own query finishes, the
 * adapter is notified so the grid lays out again around the changed header.
 */
package com.alvevel.reading.product.ui.list;

import cn.cydevex.ui.widget.list.HeaderGridView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alvevel.reading.R;
import com.alvevel.reading.databinding.ActivityPictureBookExplainBinding;
import com.alvevel.reading.product.model.ExplainProductList;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.utils.AndroidPlatformUtil;

@Route(path = "/picturebook/reading/picturebook/main")
public class PictureBookExplainActivity extends BaseBindingActivity<RendaVelViewModel, ActivityPictureBookExplainBinding> implements PictureBookExplainHeaderHolder.OnUnlockPictureBook, PictureBookExplainHeaderHolder.OnHeaderUpdate {
    private ExplainProductList productList;
    /**
     * Stays null until initViews runs, which is why onHeaderUpdate checks it.
     */
    private UnlockExplainProductGridAdapter gridAdapter;

    @Override
    public void onUnlock() {
        // Called after a product is unlocked from the header, so the main grid is re-queried as
        // well.
        productList.refresh();
    }

    @Override
    public void onHeaderUpdate() {
        if (gridAdapter != null) {
            // Notifying makes the grid lay out again with the header's new visibility and size.
            gridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_picture_book_explain;
    }

    @Override
    protected boolean initData() {
        // Must exist before initViews, which binds it to the grid and refreshes it.
        this.productList = new ExplainProductList(1);
        return true;
    }

    @Override
    protected void initViews() {
        HeaderGridView gridView = mBindingView.productGrid.getRefreshableView();

        // The holder inflates its header against this grid and starts its own query in its
        // constructor.
        PictureBookExplainHeaderHolder holder = new PictureBookExplainHeaderHolder(this, gridView);
        holder.setUnlockListener(this);
        holder.setHeaderUpdateListener(this);

        int padding = AndroidPlatformUtil.dpToPx(10.0F, this);

        int horizontalSpacing = AndroidPlatformUtil.dpToPx(10.0F, this);
        int verticalSpacing = AndroidPlatformUtil.dpToPx(10.0F, this);

        gridView.setPadding(padding, 0, padding, 0);

        gridView.setNumColumns(3);
        gridView.setHorizontalSpacing(horizontalSpacing);
        gridView.setVerticalSpacing(verticalSpacing);
        // Clipping is turned off on the inner grid and its wrapper, so items and the header can
        // draw into the padding instead of being cut at it.
        gridView.setClipToPadding(false);
        gridView.setClipChildren(false);
        mBindingView.productGrid.setClipToPadding(false);
        mBindingView.productGrid.setClipChildren(false);

        gridView.addHeaderView(holder.getView());

        // padding is passed as the adapter's rowSpacing argument, which it subtracts on both sides
        // when sizing covers.
        gridAdapter = new UnlockExplainProductGridAdapter(this, productList, 3, horizontalSpacing, padding);
        mBindingView.productGrid.setLoaderAdapter(productList, gridAdapter);
        mBindingView.productGrid.setLoadMoreOnLastItemVisible(true);
        mBindingView.productGrid.setupRefresh();

        productList.refresh();
    }

    @Override
    protected void registerListeners() {

    }
}

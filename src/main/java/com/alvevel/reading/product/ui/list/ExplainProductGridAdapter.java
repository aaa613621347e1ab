/*
 * Binds picture-book products to a grid of fixed-width covers and sends each tap either to reading
 * or to an unlock prompt. getItemView sizes each newly inflated cover from the screen width, draws
 * the cover with a mask chosen by lock status, and attaches a click handler bound to that item. A
 * tap on an unlocked product opens reading at once. A tap on a locked one reports an analytics
 * event and shows an unlock alert, whose callback marks the product unlocked and passes its id and
 * orientation to the UnlockFinish listener. getCount and getItem read from cachedItems when it is
 * set, otherwise from the base list.
 */
package com.alvevel.reading.product.ui.list;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.cydevex.ui.BaseListAdapter;

import com.alvevel.reading.R;
import com.alvevel.reading.book.model.PictureBook;
import com.alvevel.reading.book.ui.BookView;
import com.alvevel.reading.product.model.PictureBookProduct;
import com.alvevel.reading.product.ui.pages.PictureBookPagesActivity;
import com.alvevel.reading.widgets.PictureBookUnlockAlert;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.Util;

import java.util.ArrayList;

public class ExplainProductGridAdapter extends BaseListAdapter<PictureBookProduct> {
    /**
     * Receives the unlocked product's id and orientation; may be null, in which case unlocking
     * only changes the product's status in memory.
     */
    private final UnlockFinish unlockFinishListener;
    /**
     * When non-null, replaces the base list as the source for both getCount and getItem, so the
     * two always read the same collection.
     */
    private ArrayList cachedItems;
    private int columnCount;
    private int horizontalSpacing;
    private int horizontalPadding;
    /**
     * Optional; when set, it is told on each tap of a product that has a book whether that product
     * was already unlocked.
     */
    private OnClickExplain clickListener;

    /**
     * columnCount, horizontalSpacing and horizontalPadding should match the host grid's columns,
     * spacing and side padding so the computed cover widths fill a row; columnCount must be
     * positive because the width is divided by it.
     */
    public ExplainProductGridAdapter(Context context, BaseList dataList, UnlockFinish listener, int columnCount, int horizontalSpacing, int horizontalPadding) {
        super(context, dataList);
        this.unlockFinishListener = listener;
        this.columnCount = columnCount;
        this.horizontalSpacing = horizontalSpacing;
        this.horizontalPadding = horizontalPadding;
    }

    // Splits the screen width into columnCount covers, minus the spacing between them and the side padding.
    private void setItemWidth(ExplainProductGridAdapter.ViewHolder vh) {
        // Example: a 1080px screen with 3 columns, 30px spacing and 30px padding gives (1080 − 60
        // − 60) / 3 = 320px; the int cast drops any fraction.
        int width = (int)((float)(AndroidPlatformUtil.getScreenWidth(vh.cover.getContext()) - horizontalSpacing * (columnCount - 1) - horizontalPadding * 2) /columnCount);
        vh.cover.setWidth(width);
    }

    private static class ViewHolder {
        BookView cover;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        ExplainProductGridAdapter.ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_explain_product, parent, false);
            viewHolder = new ExplainProductGridAdapter.ViewHolder();
            viewHolder.cover = convertView.findViewById(R.id.book_view);

            convertView.setTag(viewHolder);

            // Width is set only when a view is first inflated; recycled views keep it, which works
            // because it depends only on the screen and constructor values.
            setItemWidth(viewHolder);
        } else {
            viewHolder = (ExplainProductGridAdapter.ViewHolder) convertView.getTag();
        }

        // Goes through this class's getItem, so cachedItems takes effect here as well.
        PictureBookProduct item = (PictureBookProduct) getItem(position);
        PictureBook book = item.getBook();
        if (book != null) {
            viewHolder.cover.setBookCover(book.getCoverThumb());
            // Sign-in lock and share lock each get their own mask; any other status, including
            // unlock, clears the mask with 0.
            if (item.getStatus() == PictureBookProduct.PictureBookLockStatus.signInLock) {
                viewHolder.cover.setMask(R.drawable.mask_sign_in_lock);
            } else if (item.getStatus() == PictureBookProduct.PictureBookLockStatus.shareLock) {
                viewHolder.cover.setMask(R.drawable.mask_share_lock);
            } else {
                viewHolder.cover.setMask(0);
            }
        } else {
            // A product without a book gets the share-lock mask and no cover update; onItemClick
            // ignores its taps.
            viewHolder.cover.setMask(R.drawable.mask_share_lock);
        }

        // The handler is replaced on every bind, so a recycled view always acts on the product it
        // currently shows.
        convertView.setOnClickListener(v -> onItemClick(book, item, parent, v));
        return convertView;
    }

    /**
     * Runs from the unlock alert's callback, where book is non-null because onItemClick returns
     * early for null books; the status is changed in memory before the listener is told.
     */
    private void unlockProduct(PictureBookProduct product, PictureBook book) {
        product.setStatus(PictureBookProduct.PictureBookLockStatus.unlock);
        if (unlockFinishListener != null) {
            unlockFinishListener.onProductUnlocked(product.getProcutId(), book.getOrientation());
        }
    }

    private void onItemClick(PictureBook book, PictureBookProduct product, ViewGroup parent, View v) {
        if (book == null) {
            return;
        }

        if (clickListener != null) {
            clickListener.onExplainClicked(product.getStatus() == PictureBookProduct.PictureBookLockStatus.unlock);
        }

        if (product.getStatus() == PictureBookProduct.PictureBookLockStatus.unlock) {
            PictureBookPagesActivity.startProductReading(parent.getContext(), product.getProcutId(), book.getOrientation(), 2);
        } else {
            // Requires the adapter to have been built with an Activity context; any other Context
            // makes this cast throw.
            Activity activity = (Activity) this.mContext;
            UMAnalyticsHelper.reportEvent(activity, false, 1, Util.getSessionId(), "1.2_A512444_page.2_Default_area.2_A512445_ele");
            // The alert gets the product's lock status value and runs unlockProduct when the
            // unlock completes.
            PictureBookUnlockAlert.show(activity, book, product, product.getStatus().value(), () -> unlockProduct(product, book));
        }
    }

    @Override
    public int getCount() {
        if (cachedItems != null) {
            return cachedItems.size();
        }
        return super.getCount();
    }

    @Override
    public Object getItem(int position) {
        if (cachedItems != null) {
            return cachedItems.get(position);
        }
        return super.getItem(position);
    }

    public interface UnlockFinish {
        void onProductUnlocked(long productId, PictureBook.Orientation orientation);
    }

    public interface OnClickExplain {
        void onExplainClicked(boolean unlocked);
    }
}

/*
 * Binds picture-book products to a grid of fixed-width covers in which each item with a book opens
 * straight into reading. Each newly inflated item gets a cover width computed from the screen
 * width. On every bind, a product with a book has its cover shown and a click handler set; a
 * product without one has its cover hidden and its handler cleared. No lock status is read or
 * shown.
 */
package com.alvevel.reading.product.ui.list;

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
import com.obvalia.network.data.list.BaseList;
import com.obvalia.utils.AndroidPlatformUtil;

public class UnlockExplainProductGridAdapter extends BaseListAdapter<PictureBookProduct> {

    private int columnCount;
    private int rowSpacing;
    private int horizontalSpacing;

    /**
     * Argument order is columnCount, horizontalSpacing, rowSpacing; callers pass the side padding
     * as rowSpacing, and columnCount must be positive because the width is divided by it.
     */
    public UnlockExplainProductGridAdapter(Context context, BaseList dataList, int columnCount, int horizontalSpacing, int rowSpacing) {
        super(context, dataList);
        this.columnCount = columnCount;
        this.rowSpacing = rowSpacing;
        this.horizontalSpacing = horizontalSpacing;
    }

    // Splits the screen width into columnCount covers, minus the spacing between them and twice rowSpacing as side padding.
    private void setItemWidth(UnlockExplainProductGridAdapter.ViewHolder vh) {
        // Example: a 1080px screen with 3 columns, 30px spacing and 30px rowSpacing gives (1080 −
        // 60 − 60) / 3 = 320px.
        int width = (int)((float)(AndroidPlatformUtil.getScreenWidth(vh.cover.getContext()) - horizontalSpacing * (columnCount - 1) - rowSpacing * 2) /columnCount);
        vh.cover.setWidth(width);
    }

    private static class ViewHolder {
        View rootView;
        BookView cover;
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        UnlockExplainProductGridAdapter.ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_unlock_explain_product, parent, false);
            viewHolder = new UnlockExplainProductGridAdapter.ViewHolder();
            viewHolder.rootView = convertView.findViewById(R.id.root_view);
            viewHolder.cover = convertView.findViewById(R.id.book_view);

            convertView.setTag(viewHolder);

            // Width is set only at inflation; recycled views keep it because it depends only on
            // the screen and constructor values.
            setItemWidth(viewHolder);
        } else {
            viewHolder = (UnlockExplainProductGridAdapter.ViewHolder) convertView.getTag();
        }

        PictureBookProduct item = (PictureBookProduct) getItem(position);
        PictureBook book = item.getBook();
        if (book != null) {
            viewHolder.cover.setVisibility(View.VISIBLE);
            viewHolder.cover.setBookCover(book.getCoverThumb());
            // The handler captures this item's product id and its book's orientation; it is
            // replaced on each bind so it always matches the shown item.
            convertView.setOnClickListener(v -> PictureBookPagesActivity.startProductReading(parent.getContext(), item.getProcutId(), book.getOrientation(), 2));
        } else {
            // INVISIBLE keeps the cell's size, so the grid rows stay aligned.
            viewHolder.cover.setVisibility(View.INVISIBLE);
            // Clearing the handler stops a recycled view from opening the book it showed before.
            convertView.setOnClickListener(null);
        }
        return convertView;
    }
}

/*
 * Lists a course's price packages as one TextView row each, inflated from
 * course_detail_price_item. Two display flags choose each row's text, and each row's selected
 * state mirrors selectedIndex. A row's click handler updates selectedIndex, refreshes the list and
 * reports that row's package. The prices list is held by reference, so changes made to it show
 * after notifyDataSetChanged.
 */
package com.obvalia.course.create;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvalia.course.R;
import com.obvalia.course.base.ExtendPrice;
import com.obvalia.utils.FormatUtils;

import java.util.ArrayList;

/**
 * The price packages of a course as a vertical list of rows, one selected. A tap selects the row
 * and tells the listener, unless selecting is turned off.
 */
public class ExtendPriceVerticalShowAdapter extends BaseAdapter {

    public interface OnPriceSelected {
        void onPriceSelected(ExtendPrice extendPrice);
    }

    private final Context context;
    private final ArrayList<ExtendPrice> prices;
    /**
     * -1 means no row is highlighted until setSelectedIndex or a tap sets one.
     */
    private int selectedIndex = -1;
    private boolean selectable = true;
    private boolean showLessonCount;
    private boolean showGroupBuyPrice;
    private OnPriceSelected listener;

    public ExtendPriceVerticalShowAdapter(Context context, ArrayList<ExtendPrice> prices) {
        this.context = context;
        this.prices = prices;
    }

    /** Rows show the package's lesson count with its price; otherwise the price alone. */
    public void setShowLessonCount(boolean show) {
        showLessonCount = show;
        notifyDataSetChanged();
    }

    /** Rows show the group-buy price where the package has one. */
    public void setShowGroupBuyPrice(boolean show) {
        showGroupBuyPrice = show;
        notifyDataSetChanged();
    }

    public void setOnPriceSelectedListener(OnPriceSelected listener) {
        this.listener = listener;
    }

    /**
     * Unlike the other setters this does not refresh the list; it only affects later taps.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return prices.size();
    }

    @Override
    public ExtendPrice getItem(int position) {
        return prices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both new and recycled views are cast to TextView, so the row layout's root must be one.
        TextView item = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.course_detail_price_item, parent, false));
        ExtendPrice price = getItem(position);
        // A group-buy price of 0 or less falls back to the normal price. For example, price 9900
        // with group-buy 6900 shows 6900 when showGroupBuyPrice is on, and price 9900 with
        // group-buy 0 shows 9900.
        long cents = showGroupBuyPrice && price.getGroupBuyPrice() > 0 ? price.getGroupBuyPrice() : price.getPrice();
        item.setText(showLessonCount
                ? context.getString(R.string.course_price_package, price.getLessonCount(), FormatUtils.formatPrice(cents))
                : context.getString(R.string.price_format, FormatUtils.formatPrice(cents)));
        // Selected state is set on every bind, so a recycled row does not keep an old highlight.
        item.setSelected(position == selectedIndex);
        item.setOnClickListener(v -> {
            // A tap on the row that is already selected returns early, so the listener hears only
            // real changes.
            if (!selectable || position == selectedIndex) {
                return;
            }
            selectedIndex = position;
            notifyDataSetChanged();
            if (listener != null) {
                // The listener gets the package captured when this row was bound.
                listener.onPriceSelected(price);
            }
        });
        return item;
    }
}

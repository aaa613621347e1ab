/*
 * Supplies one padded TextView row per live category, showing the category's title, and reuses a
 * row whenever the list hands back a TextView.
 */
package com.obvalia.livebroadcast;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.cydevex.ui.BaseListAdapter;

import com.obvalia.live.common.model.DirectBroadcastingCategory;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.utils.AndroidVersion;

/**
 * The live categories to pick from, one title a row.
 */
public class CategorySelectAdapter extends BaseListAdapter<DirectBroadcastingCategory> {

    public CategorySelectAdapter(Context context, BaseList list) {
        super(context, list);
    }

    @Override
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        // A recycled view that is not a TextView is dropped and a new one is made, so the cast on
        // this line never fails.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        int padding = AndroidVersion.dpToPx(15f, mContext);
        view.setPadding(padding, padding, padding, padding);
        // The item is cast to DirectBroadcastingCategory, so the list given to the constructor
        // must hold only categories.
        view.setText(((DirectBroadcastingCategory) getItem(position)).getTitle());
        return view;
    }
}

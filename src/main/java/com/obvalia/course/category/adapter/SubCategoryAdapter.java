/*
 * Lists sub-category names in a plain BaseAdapter, each row with a 1px-high divider. The divider
 * of every row except the last is inset 15dp on both sides, and the last row's divider spans the
 * full width. Rows are reused through a holder stored in the view's tag.
 */
package com.obvalia.course.category.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvalia.course.R;
import com.obvalia.course.category.model.SubCategory;
import com.obvalia.utils.AndroidPlatformUtil;

import java.util.ArrayList;

public class SubCategoryAdapter extends BaseAdapter {

    private final Context context;

    /**
     * The caller's list is kept by reference, not copied.
     */
    private final ArrayList subCategories;

    public SubCategoryAdapter(Context context, ArrayList subCategories) {
        this.subCategories = subCategories;
        this.context = context;
    }

    @Override
    public int getCount() {
        return subCategories == null ? 0 : subCategories.size();
    }

    @Override
    public Object getItem(int i) {
        return subCategories.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        View result = convertView;
        // A view is inflated only when there is none to reuse. Otherwise the holder comes back
        // from the tag.
        if (result == null) {
            viewHolder = new ViewHolder();
            final LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.X, null);
            viewHolder.setNameText(viewHolder,((TextView)view.findViewById(R.id.j1)));
            viewHolder.setDivider(viewHolder, view.findViewById(R.id.p));
            view.setTag(viewHolder);
            result = view;
        } else {
            viewHolder = (ViewHolder)result.getTag();
        }

        SubCategory subCategory = (SubCategory)getItem(i);
        viewHolder.getNameText(viewHolder).setText(subCategory.getSubName());

        // New params are built on every bind, with height 1px and margins at 0. This way a
        // recycled view that last showed an inner row loses its old insets when it becomes the
        // last row.
        ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // For example, with 5 items, rows 0 to 3 get a 15dp inset on each side and row 4 stays
        // full width.
        if (i != getCount() - 1) {
            layoutParams.setMargins(AndroidPlatformUtil.dpToPx(15, context), 0, AndroidPlatformUtil.dpToPx(15, context), 0);
        }
        viewHolder.getDivider(viewHolder).setLayoutParams(layoutParams);
        return result;
    }

    /**
     * Holds the name text and divider, reached only through the static getters and setters.
     */
    private static class ViewHolder {
        private TextView nameText;
        private View divider;

        static TextView getNameText(ViewHolder holder) {
            return holder.nameText;
        }

        static View getDivider(ViewHolder holder) {
            return holder.divider;
        }

        static void setNameText(ViewHolder holder, TextView textView) {
            holder.nameText = textView;
        }

        static void setDivider(ViewHolder holder, View divider) {
            holder.divider = divider;
        }
    }
}

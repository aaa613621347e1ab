/*
 * Lists course category names with a divider under each row. A row is inflated only when no
 * convertView is passed in; otherwise the holder stored in the reused view's tag is taken back.
 * The divider is inset except on the last row, so the bottom line runs the full width.
 */
package com.obvalia.course.category.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.ui.BaseListAdapter;

import com.obvalia.course.R;
import com.obvalia.course.category.model.CourseCategory;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.utils.AndroidPlatformUtil;

public class CourseCategoryAdapter extends BaseListAdapter<CourseCategory> {
    private final LayoutInflater inflater;

    public CourseCategoryAdapter(Context context, BaseList list) {
        super(context, list);
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    protected View getItemView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        View itemView;
        if (view == null) {
            holder = new ViewHolder();
            itemView = inflater.inflate(R.layout.X, null);

            holder.setNameText(itemView.findViewById(R.id.j1));
            holder.setDividerView(itemView.findViewById(R.id.p));
            itemView.setTag(holder);
        } else {
            // The cast assumes every reused view came from this method and carries a ViewHolder
            // tag.
            holder = (ViewHolder) view.getTag();
            itemView = view;
        }

        // Each list element is expected to be a CourseCategory.
        CourseCategory category = (CourseCategory) getItem(i);
        holder.getNameText().setText(category.categoryName());

        // The divider is 1 pixel high. Every row except the last gets 15-unit side margins from
        // AndroidPlatformUtil.dpToPx, and the last row spans the full width. Fresh params on each bind
        // keep a reused view from carrying over old margins.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        // With five categories, only index 4 equals getCount() - 1, so only that row's divider has
        // no margins.
        if (i != getCount() - 1) {
            lp.setMargins(AndroidPlatformUtil.dpToPx( 15.f, mContext), 0, AndroidPlatformUtil.dpToPx( 15.f, mContext), 0);
        }
        holder.getDividerView().setLayoutParams(lp);

        return itemView;
    }

    /**
     * Holds the two views looked up once per inflated row, so reused rows skip findViewById.
     */
    private static class ViewHolder {
        private TextView nameText;
        private View dividerView;

        TextView getNameText() {
            return nameText;
        }

        View getDividerView() {
            return dividerView;
        }

        void setNameText(TextView nameText) {
            this.nameText = nameText;
        }

        void setDividerView(View dividerView) {
            this.dividerView = dividerView;
        }
    }
}

/*
 * Lists course groups through BaseListAdapter2. getItemView inflates a row and fills a holder with
 * its cover, title, description, click area and divider. onBindViewHolder fills these from the
 * group at the given index. The description is hidden when empty, and the divider is hidden on the
 * last row. A tap logs an analytics event and opens the group detail route, passing the group's
 * type.
 */
package com.obvalia.course.category.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.ui.BaseListAdapter2;

import com.obvalia.course.R;
import com.obvalia.course.category.model.CourseGroup;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.log.Param;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.talk.baseservice.route.RouterConstants;

public class LessonGroupGridAdapter extends BaseListAdapter2<LessonGroupGridAdapter.ViewHolder, CourseGroup> {

    public LessonGroupGridAdapter(Context context, BaseList categories) {
        super(context, categories);
    }

    /**
     * The detail route is given the group's type() value, not an index or position.
     */
    private void onGroupClick(CourseGroup group, View view) {
        UMAnalyticsHelper.onEvent(mContext, "More_Subject_List", "点击专题");
        Param params = new Param();
        params.put("type", group.type());
        RouterConstants.INSTANCE.openUrl(null, "/course/activity/lesson_group_detail", params);
    }

    @Override
    protected void onBindViewHolder(int i, ViewHolder viewHolder) {
        // A null holder is skipped, so nothing is bound for that call.
        if (viewHolder == null) {
            return;
        }

        CourseGroup item = getItem(i);

        ImageLoadUtil.INSTANCE.getInstance().displayImage(item.getAvatarStr(),
                viewHolder.coverImage);

        // Hides the divider only on the last row. Every other row sets it visible again, because a
        // reused view may still carry GONE.
        if (i == getItemCount() - 1) {
            viewHolder.getDivider(viewHolder).setVisibility(View.GONE);
        } else {
            viewHolder.getDivider(viewHolder).setVisibility(View.VISIBLE);
        }

        viewHolder.titleText.setText(item.groupName());

        String description = item.description();
        // A null or empty description sets the view to GONE so it takes no space. Any other value
        // makes it visible and sets the text.
        if (!TextUtils.isEmpty(description)) {
            viewHolder.descriptionText.setVisibility(View.VISIBLE);
            viewHolder.descriptionText.setText(description);
        } else {
            viewHolder.descriptionText.setVisibility(View.GONE);
        }

        viewHolder.getClickArea(viewHolder).setOnClickListener(view -> {
            onGroupClick(item, view);
        });
    }

    @Override
    protected View getItemView(int i, ViewGroup viewGroup) {
        LessonGroupGridAdapter.ViewHolder viewHolder = new LessonGroupGridAdapter.ViewHolder();
        final LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // The row is inflated without a parent, so its root takes no layout params from the XML.
        final View convertView = layoutInflater.inflate(R.layout.k0, null);
        viewHolder.coverImage = convertView.findViewById(R.id.Q);
        viewHolder.titleText = convertView.findViewById(R.id.a3);
        viewHolder.descriptionText = convertView.findViewById(R.id.x1);
        viewHolder.setClickArea(viewHolder, convertView.findViewById(R.id.Q0));
        viewHolder.setDivider(viewHolder, convertView.findViewById(R.id.h4));
        convertView.setTag(viewHolder);
        return convertView;
    }

    /**
     * clickArea and divider are private and reached only through the static getters and setters,
     * which take the holder as an argument.
     */
    static class ViewHolder {
        public ImageView coverImage;

        public TextView titleText;

        public TextView descriptionText;

        private View clickArea;

        private View divider;

        static View getClickArea(ViewHolder viewHolder) {
            return  viewHolder.clickArea;
        }

        static View getDivider(ViewHolder viewHolder) {
            return  viewHolder.divider;
        }

        static void setClickArea(ViewHolder viewHolder, View clickArea) {
            viewHolder.clickArea = clickArea;
        }

        static void setDivider(ViewHolder viewHolder, View divider) {
            viewHolder.divider = divider;
        }

    }
}

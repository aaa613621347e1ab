/*
 * Feeds a horizontal RecyclerView of category tiles, each sized so that four and a half tiles span
 * the screen. A normal category shows its avatar and name and opens the category detail route with
 * "Category" set to its id. An entry whose id is -100 shows a fixed icon and title and opens the
 * multi-category page. The raw items list must hold only CourseCategory objects, because binding
 * casts each element.
 */
package com.obvalia.course.category.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvalia.course.R;
import com.obvalia.course.category.model.CourseCategory;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.log.Param;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.utils.AndroidPlatformUtil;

import java.util.ArrayList;

public class HorizontalLessonCategoryAdapter extends RecyclerView.Adapter<HorizontalLessonCategoryAdapter.ViewHolder> {

    private final Context context;
    /**
     * May be null. getItemCount then reports no tiles.
     */
    private final ArrayList items;
    private final int itemWidth;

    public HorizontalLessonCategoryAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        // Computed once here. A 1080px wide screen gives 1080 / 4.5 = 240px per tile, and the
        // fractional part is truncated by the int cast.
        itemWidth = (int) (AndroidPlatformUtil.getScreenWidth(context) / 4.5f);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CourseCategory category = (CourseCategory) getItem(position);

        // -100 marks the "more categories" entry
        if (category.id() == -100) {
            // The sentinel tile returns early, so it never loads an avatar or gets the normal
            // detail listener.
            holder.iconImage.setImageResource(R.drawable.n);
            holder.titleText.setText(R.string.f0);
            holder.container.setOnClickListener(view -> {
                RouterConstants.INSTANCE.openUrl(null, "/course/activity/category/detail/multi", new Param());
            });
            return;
        }

        // R.drawable.y is passed as the fallback image for this load.
        ImageLoadUtil.INSTANCE.getInstance().displayImage(category.getAvatarStr(), holder.iconImage, R.drawable.y);
        holder.titleText.setText(category.categoryName());
        holder.container.setOnClickListener(view -> {
            Param param = new Param();
            // The detail route receives the category id under the key "Category".
            param.put("Category", category.id());
            RouterConstants.INSTANCE.openUrl(null, "/course/activity/category/detail", param);
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Tiles are inflated with no parent, and the width is set on the container view below.
        View view = LayoutInflater.from(context).inflate(R.layout.h0, null);
        View container = view.findViewById(R.id.Q0);
        ImageView iconImage = view.findViewById(R.id.z0);
        TextView titleText = view.findViewById(R.id.j1);

        // The container's existing params must be AbsListView.LayoutParams or null, or this cast
        // throws.
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) container.getLayoutParams();
        if (lp != null) {
            // Existing params keep their height, and only the width is replaced.
            lp.width = itemWidth;
        } else {
            // If the container has no params, new ones use itemWidth and wrap the content height.
            lp = new AbsListView.LayoutParams(itemWidth, AbsListView.LayoutParams.WRAP_CONTENT);
        }

        container.setLayoutParams(lp);

        return new ViewHolder(view, container, titleText, iconImage);
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }

        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Stores the container that receives the click listener, plus the title and icon views, for
     * onBindViewHolder.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        public View container;
        public TextView titleText;
        public ImageView iconImage;

        ViewHolder(View itemView, View container, TextView titleText, ImageView iconImage) {
            super(itemView);
            this.container = container;
            this.titleText = titleText;
            this.iconImage = iconImage;
        }
    }
}

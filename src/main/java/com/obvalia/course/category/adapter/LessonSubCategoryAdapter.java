/*
 * Fills a grid of the sub-categories of one parent category, whose id is set through
 * setCategoryId. As in the category grid, a list longer than rows times columns is cut to that
 * many cells, and the last cell becomes a "more" cell. Tapping "more" opens the sub-category list
 * route for the parent. Tapping any other cell opens the detail route with the parent id, the
 * sub-category id and its name as the title. A sub-category with id 0 shows the fixed drawable G
 * instead of a loaded image.
 */
package com.obvalia.course.category.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvalia.course.R;
import com.obvalia.course.category.model.SubCategory;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.log.Param;
import com.obvalia.talk.baseservice.route.RouterConstants;

import java.util.ArrayList;

/**
 * 子分类item适配器
 *
 */
public class LessonSubCategoryAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList subCategories;
    private final boolean isTruncated;
    private final int limit;

    /**
     * Stays 0 until setCategoryId is called. It is read only when a cell is clicked, so it may be
     * set after construction.
     */
    private int categoryId;


    public LessonSubCategoryAdapter(Context context, ArrayList subCategories, int rows, int column) {
        this.context = context;
        this.subCategories = subCategories;

        this.limit = rows * column;
        // For example, 1 row and 4 columns give a limit of 4, so 6 sub-categories show 4 cells,
        // with position 3 as "more".
        isTruncated = limit > 0 && subCategories != null && subCategories.size() > limit;
    }

    private void onSubCategoryClick(int position, SubCategory categoryItem, View view) {
        if (isTruncated && position == limit - 1) {
            Param params = new Param();
            // The list route gets the parent id under the key "category".
            params.put("category", categoryId);
            RouterConstants.INSTANCE.openUrl(null, "/course/activity/subcategory/list", params);
        } else {
            Param params = new Param();
            params.put("Category", categoryId);
            params.put("subCategory", categoryItem.getSubCategoryId());
            params.put("title", categoryItem.getSubName());
            RouterConstants.INSTANCE.openUrl(null, "/course/activity/category/detail", params);
        }
    }

    /**
     * Returns the adapter itself so the call can be chained after the constructor.
     */
    public LessonSubCategoryAdapter setCategoryId(int categoryId) {
        this.categoryId = categoryId;
        return this;
    }

    @Override
    public int getCount() {
        // A null list gives 0 cells, and a truncated list gives exactly limit cells.
        return subCategories == null ? 0 : isTruncated ? limit : subCategories.size();
    }

    @Override
    public Object getItem(int i) {
        return subCategories.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder lessonCategoryViewHolder;
        View result = convertView;
        if (convertView == null) {
            lessonCategoryViewHolder = new ViewHolder();
            final LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.j0, null);
            lessonCategoryViewHolder.clickArea = view.findViewById(R.id.Q0);
            lessonCategoryViewHolder.iconImage = view.findViewById(R.id.z0);
            lessonCategoryViewHolder.nameText = view.findViewById(R.id.j1);
            // The scale type is set only when the view is created. Recycled views keep it from
            // then on.
            lessonCategoryViewHolder.iconImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.setTag(lessonCategoryViewHolder);
            result = view;
        } else {
            lessonCategoryViewHolder = (ViewHolder)result.getTag();
        }

        final SubCategory validSubCategory = (SubCategory)getItem(position);

        if (isTruncated && position == limit - 1) {
            lessonCategoryViewHolder.iconImage.setImageResource(R.drawable.G);
            lessonCategoryViewHolder.nameText.setText(context.getString(R.string.J1));

        } else {
            String avatarStr = validSubCategory.getAvatarStr();

            // Id 0 skips the image load and shows the same drawable G as the "more" cell.
            if (validSubCategory.getSubCategoryId() == 0) {
                lessonCategoryViewHolder.iconImage.setImageResource(R.drawable.G);
            } else {
                ImageLoadUtil.INSTANCE.getInstance().displayImage(avatarStr,
                        lessonCategoryViewHolder.iconImage,
                        R.drawable.y);
            }

            lessonCategoryViewHolder.nameText.setText(validSubCategory.getSubName());
        }
        // The listener is set again on each call, so a recycled view acts on its current position.
        lessonCategoryViewHolder.clickArea.setOnClickListener(view -> {
            onSubCategoryClick(position, validSubCategory, view);
        });

        return result;
    }

    private static class ViewHolder {
        public View clickArea;
        public ImageView iconImage;
        public TextView nameText;
    }
}

/*
 * Fills a grid of course categories through BaseAdapter, optionally capped at rows times columns
 * cells. When the list is longer than the cap, only the cap is shown and the last cell becomes a
 * "more" cell with a fixed icon and text. Tapping that cell logs an analytics event and opens the
 * all-categories route with the id of every category. Tapping any other cell opens the detail
 * route for its own id. getView and the click handler both use the same isTruncated and limit test
 * to decide which cell is the "more" cell.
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
import com.obvalia.course.category.model.CourseCategory;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.log.Param;
import com.obvalia.talk.baseservice.route.RouterConstants;

import java.util.ArrayList;

/**
 * 分类item适配器
 *
 */
public class LessonCategoryAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList categories;
    private final boolean isTruncated;
    /**
     * Equal to rows * column. The two-argument constructor passes 0, which means no cap.
     */
    private final int limit;


    public LessonCategoryAdapter(Context context, ArrayList categories) {
        this(context, categories ,0, 0);
    }
    public LessonCategoryAdapter(Context context, ArrayList categories, int rows, int column) {
        this.context = context;
        this.categories = categories;

        this.limit = rows * column;
        // Computed once from the list size at construction. For example, rows 2 and column 4 give
        // a limit of 8, so 10 categories are truncated: 8 cells are shown and position 7 is
        // "more".
        isTruncated = limit > 0 && categories != null && categories.size() > limit;
    }

    private void onCategoryClick(int position, CourseCategory categoryItem, View view) {
        // The id list is built from the whole list, so it includes the categories hidden by
        // truncation.
        if (isTruncated && position == limit - 1) {
            ArrayList<Integer> ids = new ArrayList<>();
            for (CourseCategory category : (ArrayList<CourseCategory>)categories) {
                ids.add(category.id());
            }
            UMAnalyticsHelper.onEvent(context, "lesson_category_detail", "点击更多");
            Param params = new Param();
            params.put("categories", ids);
            RouterConstants.INSTANCE.openUrl(null, "/course/activity/category/all", params);
        } else {
            Param params = new Param();
            params.put("Category", categoryItem.id());
            RouterConstants.INSTANCE.openUrl(null, "/course/activity/category/detail", params);
        }
    }

    @Override
    public int getCount() {
        // A null list gives 0 cells. A truncated list gives exactly limit cells, otherwise the
        // count is the full size.
        return categories == null ? 0 : isTruncated ? limit : categories.size();
    }

    @Override
    public Object getItem(int i) {
        return categories.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder lessonCategoryViewHolder;
        View result = convertView;
        // A new view is inflated only when there is none to reuse, and the holder is stored as its
        // tag. Recycled views get their holder back from the tag.
        if (convertView == null) {
            lessonCategoryViewHolder = new ViewHolder();
            final LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.j0, null);
            lessonCategoryViewHolder.clickArea = view.findViewById(R.id.Q0);
            lessonCategoryViewHolder.iconImage = view.findViewById(R.id.z0);
            lessonCategoryViewHolder.nameText = view.findViewById(R.id.j1);
            view.setTag(lessonCategoryViewHolder);
            result = view;
        } else {
            lessonCategoryViewHolder = (ViewHolder)result.getTag();
        }

        // The item is read even for the "more" cell. On that path the click handler ignores it.
        final CourseCategory validCategory = (CourseCategory)getItem(position);

        if (isTruncated && position == limit - 1) {
            lessonCategoryViewHolder.iconImage.setImageResource(R.drawable.o);
            lessonCategoryViewHolder.nameText.setText(context.getString(R.string.J1));

        } else {
            String avatarStr = validCategory.getAvatarStr();

            // Loads the category image into the icon, with drawable y passed as the placeholder.
            ImageLoadUtil.INSTANCE.getInstance().displayImage(avatarStr,
                    lessonCategoryViewHolder.iconImage,
                    R.drawable.y);

            lessonCategoryViewHolder.nameText.setText(validCategory.categoryName());
        }
        // The listener is set again on each call, so a recycled view acts on its current position
        // and category.
        lessonCategoryViewHolder.clickArea.setOnClickListener(view -> {
            onCategoryClick(position, validCategory, view);
        });

        return result;
    }

    private static class ViewHolder {
        public View clickArea;
        public ImageView iconImage;
        public TextView nameText;
    }
}

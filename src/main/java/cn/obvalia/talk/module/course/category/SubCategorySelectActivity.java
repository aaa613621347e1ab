/*
 * Lists the sub categories of one cached category and returns the tapped one's id to the caller as
 * an activity result under "sub_category". initData resolves the category id from the intent and
 * keeps that category's sub category list. The inner adapter reads the same field, so list rows
 * and click positions match. The screen is refused when the category is not cached or has no sub
 * categories.
 */
package cn.obvalia.talk.module.course.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.course.model.CategoryParser;
import cn.obvalia.talk.module.course.model.SubCategory;
import cn.obvalia.talk.module.course.model.cache.CourseCache;

import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.utils.AndroidVersion;

import talk.base.core.R;

import java.util.ArrayList;

public class SubCategorySelectActivity extends BaseActivity {

  private ListView listView;
  private ArrayList<SubCategory> subCategories;

  public static void start(Activity activity, int requestCode, int categoryId) {
    Intent intent = new Intent(activity, SubCategorySelectActivity.class);
    intent.putExtra("category_id", categoryId);
    activity.startActivityForResult(intent, requestCode);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_sub_category;
  }

  @Override
  protected void getViews() {
    listView = (ListView) findViewById(R.id.lvGoals);
  }

  @Override
  protected boolean initData() {
    CategoryParser parser =
        CourseCache.getInstance().getCategory(getIntent().getIntExtra("category_id", -1));
    if (parser == null) {
      subCategories = null;
    } else {
      subCategories = parser.getSubCategories();
    }
    // The refusal covers both an uncached category and an empty list.
    return subCategories != null && !subCategories.isEmpty();
  }

  @Override
  protected void initViews() {
    if (BaseApp.isServicer()) {
      getMNavBar().setLeftText(getString(R.string.my_course_subcategory));
    }
    listView.setAdapter(new SubCategoryAdapter(this));
  }

  @Override
  protected void registerListeners() {
    listView.setOnItemClickListener((parent, view, position, id) -> {
      // The position indexes the same list the adapter draws, so it maps to the row that was
      // shown.
      SubCategory subCategory = subCategories.get(position);
      Intent data = new Intent();
      data.putExtra("sub_category", subCategory.getId());
      setResult(RESULT_OK, data);
      finish();
    });
  }

  private class SubCategoryAdapter extends BaseAdapter {
    Context context;

    public SubCategoryAdapter(Context context) {
      this.context = context;
    }

    @Override
    public int getCount() {
      // A null list gives an empty view instead of a failure.
      return subCategories == null ? 0 : subCategories.size();
    }

    @Override
    public Object getItem(int position) {
      return subCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
      // Every row reports id 0; clicks use the position, not this id.
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (convertView == null) {
        holder = new ViewHolder();
        // The row is inflated without a parent, then reused through the holder tag for later rows.
        convertView = LayoutInflater.from(context).inflate(R.layout.view_item_category, null);
        holder.title =
            (TextView) convertView.findViewById(R.id.tvCategory);
        holder.divider =
            convertView.findViewById(R.id.divider);

        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      SubCategory item = (SubCategory) getItem(position);

      holder.title.setText(item.getName());
      // A new params object, 1 pixel high and full width, is made on every bind. This way a
      // recycled row that was inset loses its margins when it becomes the last row.
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, 1);
      // Every divider except the last one is inset on both sides
      if (position != getCount() - 1) {
        // Example: with 5 rows, rows 0 to 3 get a 15 dp inset on each side, converted to pixels,
        // and row 4 spans the full width.
        params.setMargins(AndroidVersion.dpToPx(15.0f, context), 0,
            AndroidVersion.dpToPx(15.0f, context), 0);
      }
      holder.divider.setLayoutParams(params);
      return convertView;
    }

    private class ViewHolder {
      private TextView title;
      private View divider;
    }
  }
}

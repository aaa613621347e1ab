/*
 * Shows the lessons of one course category as swipeable pages, one page per sub category, with a
 * horizontal tab row above them. The static starters either open a web page for one category or
 * launch this screen with category, sub category and title extras. initData reads those extras and
 * builds the sub category list, led by an "all" entry with id 0. getViews builds the tabs and the
 * pager from that list and picks the first page to show. The tab click callback and the page
 * listener then keep tabs and pager on the same index, and onCreate may ask the server once about
 * a free trial.
 */
package cn.obvalia.talk.module.course.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.q;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.course.model.CategoryParser;
import cn.obvalia.talk.module.course.model.SubCategory;
import cn.obvalia.talk.module.course.model.cache.CourseCache;
import cn.obvalia.talk.module.course.operation.CourseApi;
import cn.obvalia.talk.module.course.operation.FreeTrialHelper;
import cn.obvalia.talk.module.search.SearchLessonActivity;
import cn.obvalia.talk.module.web.WebViewActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.talk.baseui.base.BaseApp;

import talk.base.core.R;
import talk.base.core.stat.track.EventTracker;

import java.util.ArrayList;

@Route(path = "/talk/course/category/detail")
public class CategoryDetailActivity extends BaseActivity {
  /**
   * Holds -1 when the intent carried no category.
   */
  private int categoryId;
  /**
   * -1 means no sub category was requested, and the screen opens on the first page.
   */
  private int subCategoryId;
  private ViewPager viewPager;
  private q pagerAdapter;
  private CategoryParser category;
  /**
   * The pager and the tab row both index into this list, so a tab's position equals its page
   * number.
   */
  private ArrayList<SubCategory> subCategories = new ArrayList<>();
  private CategoryTabAdapter tabAdapter;
  private RecyclerView subCategoryView;

  private boolean hasSubCategory() {
    return subCategoryId != -1;
  }

  public static void start(Context context, int category) {
    // Passing -1 as the sub category makes hasSubCategory false, so the screen opens on the "all"
    // page.
    startWithSubCategory(context, null, category, -1);
  }

  public static void startWithSubCategory(
      Context context,
      String title,
      int category,
      int subCategory) {
    // Category 6 opens the official trial web page instead of the lesson list
    if (category == 6) {
      WebViewActivity.open(
          context,
          AppInstances.getOnlineConfig().getString("junior_category_official_trail_url"));
    } else {

      // The tracking event is sent only when the category is already cached, and it is labelled
      // with the category's name.
      if (CourseCache.getInstance().getCategory(category) != null) {
        EventTracker.onEvent(context,"lesson_category_detail",
            CourseCache.getInstance().getCategory(category).getName());
      }

      Intent intent = new Intent(context, CategoryDetailActivity.class);
      intent.putExtra("Category", category);
      intent.putExtra("subCategory", subCategory);
      intent.putExtra("title", title);
      context.startActivity(intent);
    }
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_course_list;
  }

  @Override
  protected void getViews() {
    subCategoryView = findViewById(R.id.hlvSubCategories);
    tabAdapter = new CategoryTabAdapter(this, subCategories);
    tabAdapter.setOnTabClickListener(subCategory -> {
      EventTracker.onEvent(CategoryDetailActivity.this, "LessonListPage", "点击切换类目");
      // The page index is the tapped item's position in this list; the page listener then updates
      // the tab selection to match.
      viewPager.setCurrentItem(subCategories.indexOf(subCategory));
    });

    LinearLayoutManager linearLayoutManager =
        new LinearLayoutManager(this) ;
    linearLayoutManager.D2(RecyclerView.HORIZONTAL);

    subCategoryView.setLayoutManager(linearLayoutManager);
    subCategoryView.setAdapter(tabAdapter);

    viewPager = (ViewPager) findViewById(R.id.viewPager);
    pagerAdapter = new q(getSupportFragmentManager()) {
      @Override
      public int d() {
        return subCategories.size();
      }

      @Override
      public Fragment t(int i) {
        // A new fragment is built for each requested index, carrying the category id and the sub
        // category at that index.
        return LessonListFragment.newInstance(categoryId, subCategories.get(i));
      }
    };
    viewPager.setAdapter(pagerAdapter);

    // Example: with sub categories [all(0), A(12), B(15)] and subCategoryId 15, position becomes
    // 2. An id not in the list, or -1, leaves position at 0. The search can only match once
    // initData has filled the list.
    int position = 0;
    if (hasSubCategory()) {
      for (int i = 0; i < subCategories.size(); i++) {
        if (subCategoryId == subCategories.get(i).getId()) {
          position = i;
          break;
        }
      }
    }
    viewPager.setCurrentItem(position);
    tabAdapter.setSelectedPosition(position);
    subCategoryView.i1(position);
  }

  @Override
  protected boolean initData() {
    categoryId = getIntent().getIntExtra("Category", -1);
    subCategoryId = getIntent().getIntExtra("subCategory", -1);
    category = CourseCache.getInstance().getCategory(categoryId);
    // The screen is refused only when no sub category was requested and the category is not
    // cached. A requested sub category with an uncached category still opens, showing just the
    // "all" page.
    if (subCategoryId == -1 && category == null) {
      return false;
    }

    // Id 0 marks the "all" entry at index 0, so a subCategoryId of 0 selects it.
    subCategories.add(new SubCategory(0, getString(R.string.all)));
    if (category != null) {
      subCategories.addAll(category.getSubCategories());
    }

    return true;
  }

  @Override
  protected void initViews() {
    CategoryParser parser = CourseCache.getInstance().getCategory(categoryId);
    String title = getIntent().getStringExtra("title");
    // A title from the caller wins. Without one, the cached category name is shown, if cached.
    if (TextUtils.isEmpty(title)) {
      getMNavBar().setLeftText(parser != null ? parser.getName() : "");
    } else {
      getMNavBar().setLeftText(title);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventTracker.onEvent(this, "LessonListPage", "页面进入");
    // The free trial check runs only once per install
    if (!AppInstances.getPreferences().getBoolean("has_check_free_trial", false)
        && BaseApp.isCustomer()
        && categoryId == 6) {
      // The flag is stored whatever status comes back, so a non-zero status is not asked again;
      // only status 0 shows the trial prompt.
      CourseApi.checkFreeTrial(-1, result -> {
        AppInstances.getPreferences().edit()
            .putBoolean("has_check_free_trial", true).apply();
        if (result.getStatus() == 0) {
          FreeTrialHelper.showFreeTrial(
              CategoryDetailActivity.this, 0);
        }
      });
    }

  }

  @Override
  protected void onNavBarRightViewClick() {
    // Opens lesson search from the nav bar's right button, passing this page's tracking name.
    SearchLessonActivity.start(
        this,
        "",
        "Lesson_Search_Page");
  }

  @Override
  protected void registerListeners() {
    viewPager.b(new ViewPager.i_2() {
      @Override
      public void L(int i, float v, int i1) {

      }

      @Override
      public void P2(int i) {
        // Runs for each newly selected page, swipes included, and passes its index to the tab
        // adapter and the tab list so the highlighted tab follows the page.
        tabAdapter.setSelectedPosition(i);
        subCategoryView.i1(i);
        EventTracker.onEvent(CategoryDetailActivity.this, "LessonListPage", "二级类目切换");
      }

      @Override
      public void y2(int i) {

      }
    });
  }
}

/*
 * Shows one course category as a horizontal strip of subcategory tabs over a pager with one
 * CategoryDetailFragment per tab. initData resolves the category and subcategory ids from the
 * launch intent and builds the shared subCategories list. initViews feeds that same list to both
 * the strip adapter and the pager, then opens the requested tab. Tapping a tab moves the pager
 * through selectCategory, and the page listener moves the strip highlight back, so the two stay in
 * step. onCreate also logs entry and may run a one-time free trial check.
 */
package com.obvalia.course.category;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.baselogic.FragmentSelector;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.utils.FreeTrialUrlProvider;
import com.obvalia.course.R;
import com.obvalia.course.category.adapter.HorizontalSubCategoryAdapter;
import com.obvalia.course.category.model.CourseCategory;
import com.obvalia.course.category.model.CourseCategoryManager;
import com.obvalia.course.category.model.SubCategory;
import com.obvalia.course.category.operation.CategoryOperation;
import com.obvalia.course.databinding.ActivityCourseListBinding;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.log.Param;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.utils.storage.AppKeyValueStore;

import java.util.ArrayList;

import kotlin.Unit;

@Route(path = "/course/activity/category/detail")
public class CategoryDetailActivity extends BaseBindingActivity<RendaVelViewModel, ActivityCourseListBinding> {
    /**
     * Subcategory to open first; -1 means none was requested, and the first tab is shown.
     */
    private int subCategoryId;
    /**
     * Raw list whose entries are all SubCategory, so reads cast. Index 0 is always the leading
     * entry with id 0 added in initData, and tab positions equal pager positions.
     */
    private final ArrayList subCategories = new ArrayList<SubCategory>();
    private HorizontalSubCategoryAdapter subCategoryAdapter;
    /**
     * Stays -1 when the launch intent carries no category.
     */
    private int categoryId;

    @Override
    protected int getLayoutResId() {
        return R.layout.l;
    }

    private boolean hasSubCategory() {
        // Any id other than -1 counts, including 0, which matches the leading entry.
        return subCategoryId != -1;
    }

    @Override
    protected boolean initData() {
        categoryId = getIntent().getIntExtra("Category", -1);
        subCategoryId = getIntent().getIntExtra("subCategory", -1);

        CourseCategory category = CourseCategoryManager.instance().getItem(categoryId);
        // Fails only when no subcategory id was passed and the category does not resolve. A
        // subcategory id alone is enough to go on, with a list that holds just the leading entry.
        if (subCategoryId == -1 && category == null) {
            return false;
        } else if (category != null){
            UMAnalyticsHelper.onEvent(this, "lesson_category_detail",category.categoryName());
        }

        // The leading entry with id 0 comes first, so the category's own subcategories start at
        // position 1.
        subCategories.add(new SubCategory(0, getString(R.string.a)));
        if (category != null) {
            subCategories.addAll(category.getSubCategories());
        }
        return true;
    }

    @Override
    protected void initViews() {
        subCategoryAdapter = new HorizontalSubCategoryAdapter(this, subCategories);
        subCategoryAdapter.setClickListener(this::selectCategory);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mBindingView.b.setLayoutManager(layoutManager);
        mBindingView.b.setAdapter(subCategoryAdapter);

        // Keeping every page alive means switching tabs does not rebuild fragments or reload their
        // lists.
        mBindingView.e.setOffscreenPageLimit(subCategories.size());
        mBindingView.e.setAdapter(getFragmentAdapter(new FragmentSelector() {
            @Override
            public long getItemId(int position) {
                return position;
            }
            @Override
            public int getCount() {
                return subCategories.size();
            }

            @Override
            public Fragment getItem(int position) {
                return CategoryDetailFragment.newInstance(categoryId, ((SubCategory)subCategories.get(position)));
            }

            @Override
            public int getItemPosition(Object object) {
                return -1;
            }
        }));

        // Finds the tab for the requested id. For example, list ids [0, 12, 15] and subCategoryId
        // 15 give index 2. An id not in the list, or no id at all, leaves index 0.
        int index = 0;
        if (hasSubCategory()) {
            for (int i = 0; i < subCategories.size(); ++i) {
                SubCategory subCategory = (SubCategory) subCategories.get(i);
                if (subCategoryId == subCategory.getSubCategoryId()) {
                    index = i;
                    break;
                }
            }
        }
        // Pager, strip highlight and strip scroll are all set to the same index so the opening tab
        // is consistent.
        mBindingView.e.setCurrentItem(index);
        subCategoryAdapter.setSelectedPosition(index);
        mBindingView.b.scrollToPosition(index);
        // The title extra wins. Otherwise the category's name is used, when the category
        // resolves here.
        CourseCategory parent = CourseCategoryManager.instance().getItem(categoryId);
        String title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            if (parent != null) {
                mBindingView.c.setTitle(parent.categoryName());
            }
        } else {
            mBindingView.c.setTitle(title);
        }
    }

    private void selectCategory(SubCategory subCategory) {
        // indexOf finds the tapped entry's position; the page listener then updates the strip.
        UMAnalyticsHelper.onEvent(this, "LessonListPage", "点击切换类目");
        mBindingView.e.setCurrentItem(subCategories.indexOf(subCategory));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UMAnalyticsHelper.onEvent(this, "LessonListPage", "页面进入");

        // One-time free trial check for category 6
        if (!AppKeyValueStore.getBoolean("has_check_free_trial", false) && BaseApp.isDebugMode()) {
            // Reached only while the stored flag is unset and the app is in debug mode.
            if (categoryId == 6) {
                CategoryOperation.INSTANCE.
                        checkJuniorFreeTrial(-1, status -> {
                            // The flag is stored before the status is read, so the check does not
                            // run again whatever the result. Only status 0 opens the free trial
                            // page in a web view.
                            AppKeyValueStore.putBoolean("has_check_free_trial", true);
                            if (status.getStatus() == 0) {
                                ARouter.getInstance().build("/webview/web/webview")
                                        .withString("url", FreeTrialUrlProvider.INSTANCE.getFreeTrialJuniorUrl(3))
                                        .navigation();
                            }

                            // The callback is a Kotlin function type, so the lambda must hand back
                            // Unit.
                            return Unit.INSTANCE;
                        });
            }

        }

    }

    @Override
    protected void onNavBarRightViewClick() {
        // The right nav-bar button opens the lesson search screen with empty parameters.
        RouterConstants.INSTANCE.openUrl(this, "/course/activity/search/lesson", new Param());
    }

    @Override
    protected void registerListeners() {
        mBindingView.e.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Mirrors a swipe onto the strip, the reverse of selectCategory, and logs the
                // switch.
                subCategoryAdapter.setSelectedPosition(position);
                mBindingView.b.scrollToPosition(position);
                UMAnalyticsHelper.onEvent(CategoryDetailActivity.this, "LessonListPage", "二级类目切换");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}

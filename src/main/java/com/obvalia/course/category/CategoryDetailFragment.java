/*
 * Shows the lesson list for one subcategory, with a header holding the sort order, banners and a
 * foreigner filter checkbox. onViewCreated drives setup in order: readArguments builds the
 * OffPriceLessonList and sort options, initViews attaches the header and binds the list view,
 * registerListeners hooks the title click and query results, then setRankMode starts loading. Sort
 * choices from the action sheet go through onSortSelected into setRankMode. The checkbox goes
 * through onForeignChecked into setFilter and a refresh, and a successful but empty query triggers
 * loadBanners. These paths share lessonList and sortIndex.
 */
package com.obvalia.course.category;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.cydevex.ui.widget.XCActionSheet;
import cn.cydevex.ui.widget.queryview.QueryListView2;

import com.obvalia.talk.baseui.model.banner.BannerOperation;
import com.obvalia.course.R;
import com.obvalia.course.category.adapter.CategoryLessonAdapter;
import com.obvalia.course.category.model.CourseCategory;
import com.obvalia.course.category.model.CourseCategoryManager;
import com.obvalia.course.category.model.SubCategory;
import com.obvalia.course.list.OffPriceLessonList;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.network.data.list.IQueryList;
import com.obvalia.talk.baseservice.course.Channel;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.AndroidPlatformUtil;

import java.util.ArrayList;
import java.util.Collections;

public class CategoryDetailFragment extends Fragment implements IQueryList.OnQueryFinishListener, View.OnClickListener, CategoryDetailHeaderHolder.OnForeignerChecked {
    private QueryListView2 listView;
    private CategoryDetailHeaderHolder headerHolder;
    private TextView titleView;
    /**
     * Display strings of the sort options, loaded from a string array; their positions are the
     * rank modes passed to setRankMode.
     */
    final ArrayList sortOptions = new ArrayList();
    private OffPriceLessonList lessonList;
    /**
     * Index into sortOptions of the active sort; 0 is the default shown at first.
     */
    private int sortIndex = 0;
    private int categoryId;
    private SubCategory subCategory;


    private void initViews() {
        headerHolder = new CategoryDetailHeaderHolder(getActivity());
        headerHolder.setOnForeignerCheckedListener(this);
        titleView = headerHolder.getTitleView();
        // Needs sortOptions filled, so readArguments must have run first.
        titleView.setText((CharSequence) sortOptions.get(sortIndex));
        listView.getRefreshableView().addHeaderView(headerHolder.getRootView());
        listView.setLoadMoreOnLastItemVisible(true);
        listView.init(lessonList, new CategoryLessonAdapter(getActivity(), lessonList, Channel.kCourseCategory));
        lessonList.setSubcategory(subCategory.getSubCategoryId());

    }

    private void loadBanners() {
        CourseCategory category = CourseCategoryManager.instance().getItem(categoryId);
        // An unresolved category or a missing subcategory is sent as id 0.
        BannerOperation.b(getActivity(), category == null ? 0L : category.id(),
                subCategory == null ? 0L : subCategory.getSubCategoryId(),new BannerOperation.OnGetBanner() {
                    @Override
                    public void a(String s) {
                        // On failure the message is shown as a toast and the banner area is
                        // hidden.
                        RendavelToastUtils.INSTANCE.showLENGTH_LONG(s);
                        if (headerHolder != null) {
                            headerHolder.setBanners(null);
                        }
                    }


                    @Override
                    public void b(ArrayList banners) {
                        // headerHolder is null only before initViews; the header itself hides an
                        // empty list.
                        if (headerHolder != null) {
                            headerHolder.setBanners(banners);
                        }
                    }
                });
    }

    private void registerListeners()  {
        titleView.setOnClickListener(this);
        lessonList.registerOnQueryFinishListener(this);
    }

    private void readArguments() {
        // newInstance stores the id as a boxed Integer, which getInt reads back from the same
        // bundle.
        categoryId = getArguments().getInt("category");
        subCategory = (SubCategory) getArguments().getSerializable("sub_category");
        String[] options = getResources().getStringArray(R.array.a);
        sortOptions.clear();
        Collections.addAll(sortOptions, options);
        lessonList = new OffPriceLessonList("/ugc/curriculum/banner", true);
        // Filter 0 is the unchecked state of the foreigner checkbox, matching onForeignChecked.
        lessonList.setFilter(0);
        lessonList.setCategory(categoryId);
        // Requires a non-null sub_category argument, since getSubCategoryId is called on it.
        lessonList.setSubcategory(subCategory.getSubCategoryId());
    }

    private void onSortSelected(String select) {

        // An empty selection changes nothing but still runs the styling below, which restores the
        // arrow that onClick swapped when the sheet opened.
        if (!TextUtils.isEmpty(select)) {
            int index = sortOptions.indexOf(select);
            // Picking the active option again returns before any restyling or reload.
            if (sortIndex == index) {
                return;
            }

            sortIndex = index;
            titleView.setText(select);
            // For example, picking the second option sets sortIndex to 1, shows that option in the
            // title and reloads with rank mode 1. The title then gets drawable t and color d, and
            // the event for index 1 is logged.
            lessonList.setRankMode(sortIndex);
        }


        // The default sort gets drawable s and color j; any other sort gets t and color d.
        if (sortIndex == 0) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.s,0);
            titleView.setTextColor(getResources().getColor(R.color.j));
        } else {
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.t,0);
            titleView.setTextColor(getResources().getColor(R.color.d));
        }

        if (sortIndex == 0) {
            UMAnalyticsHelper.onEvent(getActivity(), "LessonListPage", "综合排序点击");
        } else if (sortIndex == 1) {
            UMAnalyticsHelper.onEvent(getActivity(), "LessonListPage", "价格排序点击");
        } else if (sortIndex == 2) {
            UMAnalyticsHelper.onEvent(getActivity(), "LessonListPage", "销量排序点击");
        }

    }

    public static CategoryDetailFragment newInstance(int categoryId, SubCategory subCategory) {
        CategoryDetailFragment fragment = new CategoryDetailFragment();
        fragment.setArguments(new Bundle());
        // Both values go into a fresh bundle so the fragment can be recreated from its arguments.
        fragment.getArguments().putSerializable("category", categoryId);
        fragment.getArguments().putSerializable("sub_category", subCategory);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        int wid = v.getId();
        // R.id.t2 is the header's title view, the only view this listener is set on.
        if (R.id.t2 == wid) {
            int[] location = new int[2];
            titleView.getLocationOnScreen(location);
            // The sheet is anchored top-end, placed below the title's on-screen y.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(AndroidPlatformUtil.dpToPx(178.0F, this.getActivity()), FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.END | Gravity.TOP;
            // For example, a title at screen y 400 px on a 2x screen gives a top margin of 400 +
            // 50 = 450 px, placing the sheet just below the title.
            layoutParams.topMargin = location[1] + AndroidPlatformUtil.dpToPx(25.0F, this.getActivity());
            layoutParams.rightMargin = AndroidPlatformUtil.dpToPx(15.0F, this.getActivity());
            // While the sheet is open the arrow switches to u or v; onSortSelected sets it back to
            // s or t.
            if (sortIndex == 0) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.u,0);
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.v,0);
            }
            // The sheet marks the current sortIndex in color d and passes the picked string to
            // onSortSelected.
            XCActionSheet.show(this.getActivity(), sortOptions, true, sort -> onSortSelected(sort), layoutParams).highlight(sortIndex, getResources().getColor(R.color.d));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates the layout and finds the list; setup waits for onViewCreated.
        View root = inflater.inflate(R.layout.M, container, false);
        listView = root.findViewById(R.id.G0);

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // lessonList is null if the view was never created, so there is nothing to unregister.
        if (lessonList != null) {
            lessonList.unregisterOnQueryFinishedListener(this);
        }
    }

    @Override
    public void onForeignChecked(boolean checked) {
        if (lessonList != null) {
            if (checked) {
                // Checked filters with 1 and unchecked returns to 0; either way the list reloads
                // with the new filter.
                lessonList.setFilter(1);
            } else {
                lessonList.setFilter(0);
            }
            listView.refresh();
        }
    }

    @Override
    public void onQueryFinish(boolean succeed, boolean isNoData, String error) {
        // Banners load only when a query succeeds with no data. Failures and non-empty results
        // leave the header as it is.
        if (succeed && isNoData) {
            loadBanners();
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: arguments build the list and options first, and the listener is
        // registered before the first refresh so that result reaches onQueryFinish. setRankMode
        // refreshes with the sort the title shows.
        readArguments();
        initViews();
        registerListeners();
        lessonList.setRankMode(sortIndex);
    }

}

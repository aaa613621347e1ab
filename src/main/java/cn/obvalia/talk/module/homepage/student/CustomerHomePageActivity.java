/*
 * Customer home page showing recommended servicers in a three-column grid under a RecommendHeader,
 * with sorting, a filter screen, a foreign-only check box and a floating filter bar. The bar and
 * the header each carry their own range and filter labels, and every change updates both copies.
 * Sort picks come from an action sheet, and filter results return from ServicerFilterActivity
 * under request code 1000. Both paths end in refreshList, whose loading dialog is dismissed in
 * onTeacherQueryFinished. The class also counts cached loads of the shared ServicerList to offer a
 * market-rating prompt. It observes a HomePageViewModel for an end-experience dialog.
 */
package cn.obvalia.talk.module.homepage.student;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.LoadingDialogUtil;
import cn.cydevex.ui.widget.XCActionSheet;
import cn.cydevex.ui.widget.list.HeaderGridView;
import cn.cydevex.ui.widget.queryview.QueryGridView;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.common.HttpRequester;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.homepage.RecommendServicerAdapter;
import cn.obvalia.talk.module.homepage.filter.FilterRecorder;
import cn.obvalia.talk.module.homepage.student.dialog.EndExperienceDialog;
import cn.obvalia.talk.module.homepage.student.viewmodel.HomePageViewModel;
import cn.obvalia.talk.module.profile.servicer.RecommendServicerList;
import cn.obvalia.talk.module.search.SearchCombineActivity;
import cn.obvalia.talk.utils.widgets.SearchView;

import com.tencent.bugly.crashreport.CrashReport;
import com.obvalia.talk.baseui.utils.PreferenceUtils;
import com.obvalia.talk.profile.account.AccountListener;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.TimeUtil;
import com.obvalia.utils.event.EventListener;
import com.obvalia.utils.toast.ToastUtil;

import app.data.query.list.listener.OnQueryFinishedListener;
import app.talk.core.ArrayRes;
import app.talk.core.ColorRes;
import app.talk.core.DrawableRes;
import app.talk.core.IdRes;
import app.talk.core.LayoutRes;
import app.talk.core.module.servicer.ServicerList;
import app.talk.core.module.stat.EventTracker;

import lib.foundation.account.MemberInfo;
import lib.foundation.framework.data.location.CityInfo;
import lib.foundation.framework.ui.activity.ActivityContext;
import lib.foundation.framework.ui.viewmodel.BroadcastingPresenter;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerHomePageActivity extends BaseActivity implements
    OnQueryFinishedListener, View.OnClickListener,
    RecommendHeader.OnFilterChangeListener, EventListener,
    RecommendHeader.OnHeaderLayoutListener,
    AccountListener.ProfileUpdateListener {

  /**
   * Grid view that displays teacherAdapter. It is also the view whose scrolling drives the filter
   * bar.
   */
  private QueryGridView teacherGrid;
  /**
   * Shared recommend list model taken from AppInstances in initData. It holds the sort type, the
   * foreign-only flag, the filter labels and the page limit.
   */
  private RecommendServicerList teacherAdapter;
  /**
   * Grid header holding the user info and a second set of range and filter labels. It reports the
   * scroll threshold and foreign-only changes back to this activity.
   */
  private RecommendHeader recommendHelper;

  //搜索
  private SearchView searchView;

  /**
   * Floating bar shown once the grid scrolls past scrollThreshold and hidden otherwise.
   */
  private View filterBar;

  private CheckBox foreignerCheckBox;

  private TextView rangeText;
  private TextView headerRangeText;

  private TextView filterText;
  private TextView headerFilterText;

  private HomePageViewModel viewModel;

  /**
   * Sort labels loaded from resources in initData. Their positions map to sort types through
   * sortTypeFromIndex, and entry 0 is the initial label for the general sort.
   */
  final ArrayList<String> sortNames = new ArrayList<>();

  /**
   * 首次执行筛选时置位，查询完成后上报筛选标签
   */
  private boolean pendingFirstFilter = false;

  /**
   * Current sort type. It starts as the general sort, matching the initial label sortNames.get(0).
   */
  private int sortType = RecommendServicerList.SortType.kGeneralSort.value();
  private RecommendServicerAdapter teacherListHelper = null;

  /**
   * Pixel scroll offset at which the filter bar appears, set by the header through
   * setScrollThreshold. While it is 0, any non-negative offset shows the bar.
   */
  private int scrollThreshold = 0;


  // 登录次数回调，登录多次，弹出好评提示
  private OnQueryFinishedListener loginCountListener = (success, cache, errMsg) -> {

    // Counts only successful, cached results of the shared list that contain at least one item,
    // keeping the total in the "login_times" preference. Only the 20th, 50th and 100th counted
    // call open the prompt, with the first servicer. For example, a stored count of 19 becomes 20
    // and triggers it, while 21 does not.
    if (success && cache && ServicerList.instance().itemCount() > 0) {
      int loginCount = AppInstances.getPreferences().getInt("login_times", 0);
      loginCount += 1;
      AppInstances.getPreferences().edit().putInt("login_times", loginCount).apply();
      if (loginCount == 20 || loginCount == 50 || loginCount == 100) {
        showOpenMarketDialog(500L, ServicerList.instance().itemAt(0), null);
      }
    }
  };

  /**
   * The index is a position in sortNames. 0, and -1 from a failed indexOf, map to general sort.
   */
  private int sortTypeFromIndex(int index) {
    switch (index) {
      case 1: {
        return RecommendServicerList.SortType.kPriceSort.value();
      }
      case 2: {
        return RecommendServicerList.SortType.kRateSort.value();
      }

      case 3: {
        return RecommendServicerList.SortType.kDurationSort.value();
      }
      default: {
        return RecommendServicerList.SortType.kGeneralSort.value();
      }
    }
  }


  /**
   * Lets other code reload this page only when it is the top activity; otherwise nothing happens.
   */
  public static void refreshIfVisible() {
    Activity activity = ActivityContext.Companion.getTopActivity();
    if (activity instanceof CustomerHomePageActivity) {
      ((CustomerHomePageActivity) activity).refreshList();
    }
  }

  /**
   * Filtered means green text with the green icon on both labels, and unfiltered means grey with
   * the plain icon. Both views must already be found, in getViews and initViews.
   */
  private void updateFilterColor(boolean filtered) {
    if (filtered) {
      filterText.setTextColor(getResources().getColor(ColorRes.main_green));
      filterText.setCompoundDrawablesWithIntrinsicBounds(
          0, 0, DrawableRes.filter_teacher_green, 0);

      headerFilterText.setTextColor(getResources().getColor(ColorRes.main_green));
      headerFilterText.setCompoundDrawablesWithIntrinsicBounds(
          0, 0, DrawableRes.filter_teacher_green, 0);
    } else {
      filterText.setTextColor(getResources().getColor(ColorRes.text_color_50));
      filterText.setCompoundDrawablesWithIntrinsicBounds(
          0, 0, DrawableRes.filter_teacher, 0);

      headerFilterText.setTextColor(getResources().getColor(ColorRes.text_color_50));
      headerFilterText.setCompoundDrawablesWithIntrinsicBounds(
          0, 0, DrawableRes.filter_teacher, 0);
    }
  }

  /**
   * Sets foreign-only on the list and recolors from whether the list now reports any filter
   * labels. When a current city is known, it records the choice per country and city through
   * FilterRecorder, then reloads. Nothing happens before teacherAdapter exists.
   */
  private void applyFilter(boolean v) {
    if (null != teacherAdapter) {
      teacherAdapter.setOnlyForeign(v);
      boolean filtered = teacherAdapter.getFilterLabels().length() > 0;
      updateFilterColor(filtered);
      CityInfo currentCity = AppInstances.getCityManager().getCurrentCity();
      if (null != currentCity) {
        if (teacherAdapter.isOnlyForeign()) {
          FilterRecorder.saveForeignOnly(
              currentCity.getCountryId(), currentCity.getCityId()
          );
        } else {
          FilterRecorder.saveAllTeachers(
              currentCity.getCountryId(), currentCity.getCityId()
          );
        }
      }

      refreshList();
    }
  }

  @Override
  public void onForeignFilterChanged(boolean foreignCourses) {
    if (null != foreignerCheckBox) {
      foreignerCheckBox.setChecked(foreignCourses);
    }
    applyFilter(foreignCourses);
  }

  /**
   * Does nothing until the grid has been found. The dialog shown here is dismissed when the list
   * reports back in onTeacherQueryFinished.
   */
  public void refreshList() {
    if (null != teacherGrid) {
      LoadingDialogUtil.show(this);
      teacherGrid.refresh();
    }
  }

  @Override
  public void onTeacherQueryFinished(boolean success,
                                     boolean noMore, String msg) {
    // Called for every query on teacherAdapter, because of the registration in registerListeners.
    LoadingDialogUtil.dismiss(this);
    if (noMore) {
      recommendHelper.refresh();
    }
    // An empty result only shows a toast; the grid still binds the empty list.
    if (teacherAdapter.itemCount() < 1) {
      ToastUtil.showError(AndroidVersion.isChinese() ? "没有符合条件的老师" : "No teacher matches");
    }

    // Runs once, after the first query that follows the first non-empty filter. It clears the
    // preference so later filters are not reported, then posts the current labels.
    if (pendingFirstFilter) {
      pendingFirstFilter = false;

      AppInstances.getPreferences().edit().putBoolean("first_perform_filter", false).apply();
      JSONObject o = new JSONObject();
      try {
        o.put("labels", teacherAdapter.getFilterLabels());
      } catch (JSONException e) {
        e.printStackTrace();
      }
      HttpRequester.post(this, "/recommend/filtlabels/first", o, null);
    }
  }

  public void applyFilterResult(JSONArray array, long startTime, long endTime) {
    // Arms the one-time report only for a non-empty filter and only while "first_perform_filter"
    // is unset or true. For example, two labels on the first filter ever set pendingFirstFilter to
    // true.
    if (null != array && array.length() > 0) {
      pendingFirstFilter =
          AppInstances.getPreferences().getBoolean("first_perform_filter", true);
    }
    if (null != teacherAdapter) {
      // A null array is treated as no filter. This method does not reload; callers such as
      // onActivityResult call refreshList afterwards.
      teacherAdapter.setFilter(null == array ? new JSONArray() : array,
          startTime, endTime);
      if (null != recommendHelper) {
        // The foreign-only flag is read back from the list after setFilter, and both check boxes
        // are aligned to it.
        boolean showForeignTeacher = teacherAdapter.isOnlyForeign();
        recommendHelper.setForeignChecked(showForeignTeacher);
        if (null != foreignerCheckBox) {
          foreignerCheckBox.setChecked(showForeignTeacher);
        }
      }
      updateFilterColor(null != array && array.length() > 0);
    }
  }

  /**
   * Pushes the account's avatar and name into the header. It has no effect before initViews
   * creates the header.
   */
  public void refreshRecommend() {
    if (null != recommendHelper) {
      recommendHelper.setUserInfo(
          AppInstances.getAccount().getAvatarUrl(),
          AppInstances.getAccount().getName()
      );
    }
  }

  @Override
  protected int getLayoutResId() {
    return LayoutRes.activity_customer_home_page;
  }

  @Override
  protected void getViews() {
    teacherGrid = (QueryGridView) findViewById(IdRes.qvServicerRecommend);
    searchView = (SearchView) findViewById(IdRes.vgSearch);
    filterBar = findViewById(IdRes.vgFilter);

    foreignerCheckBox = (CheckBox) findViewById(IdRes.cbFilterForeigner);
    rangeText = (TextView) findViewById(IdRes.tvRange);
    filterText = (TextView) findViewById(IdRes.tvFilter);
  }

  @Override
  public void setScrollThreshold(int threshold) {
    // Called from the header's layout callback. notifyListUpdate redraws the list, and
    // teacherAdapter must already be set by initData.
    this.scrollThreshold = threshold;
    teacherAdapter.notifyListUpdate();
  }

  @Override
  protected boolean initData() {
    AppInstances.getCityManager().refresh();
    // sortNames has to be filled here, before initViews reads sortNames.get(0).
    Collections.addAll(sortNames, getResources().getStringArray(ArrayRes.teacher_order_methods));
    teacherAdapter = AppInstances.getRecommendServicerList();
    // Each query of the shared list uses a limit of 24.
    teacherAdapter.setLimit(24);
    return true;
  }

  @Override
  protected void initViews() {
    HeaderGridView gridView = (HeaderGridView) teacherGrid.getRefreshableView();
    gridView.setNumColumns(3);
    // The header gets both listeners before its views are read below.
    recommendHelper = new RecommendHeader(this);
    recommendHelper.setOnFilterChangeListener(this);
    recommendHelper.setOnHeaderLayoutListener(this);
    refreshRecommend();
    headerFilterText = recommendHelper.getFilterView();
    headerRangeText = recommendHelper.getRangeView();

    // Both range labels start on the first sort name, matching the initial general sort.
    headerRangeText.setText(sortNames.get(0));
    rangeText.setText(sortNames.get(0));

    gridView.addHeaderView(recommendHelper.getHeaderView());
    teacherListHelper = new RecommendServicerAdapter(this, teacherAdapter);
    teacherListHelper.init();
    teacherListHelper.setClickEvent("teacher_tab", "点击老师");
    teacherGrid.bind(teacherAdapter, teacherListHelper);
    teacherGrid.setLoadMoreOnLastItemVisible(true);
    // The list starts with an empty label array.
    teacherAdapter.setLabels(new JSONArray());
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Code 1000 is the filter screen started from onClick, which returns a JSON string in "array"
    // and times in "starttime" and "endtime" that default to 0. Malformed JSON is only logged, so
    // nothing is applied or reloaded.
    if (RESULT_OK == resultCode && 1000 == requestCode) {
      EventTracker.onEvent(this, "teacher_tab", "点击确定筛选");
      String json = data.getStringExtra("array");
      long startTime = data.getLongExtra("starttime", 0);
      long endTime = data.getLongExtra("endtime", 0);
      try {
        applyFilterResult(new JSONArray(json), startTime, endTime);
        refreshList();
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else if (RESULT_OK == resultCode && 1001 == requestCode) {
      if (recommendHelper != null) {
        // Any RESULT_OK under code 1001 only refreshes the header.
        recommendHelper.refresh();
      }
    }
  }

  @Override
  @AutoClick
  public void onClick(View view) {
    // Handles the two range labels, the search view and the two filter labels, as wired in
    // registerListeners.
    ClickTracker.trackClick(view);
    int id = view.getId();
    if (IdRes.tvHeaderRange == id || IdRes.tvRange == id) {

      EventTracker.onEvent(this, "teacher_tab", "点击展开排序项");
      int[] location = new int[2];
      view.getLocationOnScreen(location);
      // The sheet is 178dp wide, pinned top-end, 15dp from the right and 25dp below the tapped
      // label's screen top. For example, a label at y=400px on a 2x-density screen puts the sheet
      // at 400+50=450px.
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
          AndroidVersion.dpToPx(178f, this),
          FrameLayout.LayoutParams.WRAP_CONTENT);
      layoutParams.gravity = Gravity.END | Gravity.TOP;
      layoutParams.topMargin = location[1] + AndroidVersion.dpToPx(25f, this);
      layoutParams.rightMargin = AndroidVersion.dpToPx(15f, this);
      // While the sheet is open the arrows point up, black for the general sort and green
      // otherwise.
      if (sortType == RecommendServicerList.SortType.kGeneralSort.value()) {
        rangeText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
            DrawableRes.filter_up_black, 0);
        headerRangeText.setCompoundDrawablesWithIntrinsicBounds(0,0,
            DrawableRes.filter_up_black,0);
      } else {
        rangeText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
            DrawableRes.filter_up_green, 0);
        headerRangeText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
            DrawableRes.filter_up_green, 0);
      }
      XCActionSheet actionSheet = XCActionSheet.show(CustomerHomePageActivity.this, sortNames, true,
          new XCActionSheet.XCACtionListener() {
            @Override
            public void onActionPressed(String strActionName) {
              // An empty action name skips the sort change but still falls through to the arrow
              // reset below. Picking the current sort also skips the change and still resets.
              if (!TextUtils.isEmpty(strActionName)) {
                // The picked name is turned into its index and then a type. A name not in
                // sortNames gives -1, which maps to the general sort.
                int type = sortTypeFromIndex(sortNames.indexOf(strActionName));
                if (sortType != type) {
                sortType = type;
                rangeText.setText(strActionName);

                headerRangeText.setText(strActionName);

                // The list and the grid helper both get the new type before the reload.
                teacherAdapter.setSortType(sortType);
                teacherListHelper.setSortType(sortType);
                EventTracker.onEvent(
                    CustomerHomePageActivity.this,
                    "teacher_tab",
                    sortType == RecommendServicerList.SortType.kGeneralSort.value()
                        ? "选择“综合排序”" :
                        sortType == RecommendServicerList.SortType.kPriceSort.value()
                            ? "选择“价格排序”"

                            : sortType == RecommendServicerList.SortType.kRateSort.value()
                                ? "选择“学生好评”"

                                : sortType == RecommendServicerList.SortType.kDurationSort.value()
                                    ? "选择“授课时长”" :
                                    ""
                );
                refreshList();
                }
              }
              // After any pick the arrows point down again, with green text and icons for any sort
              // other than general.
              if (sortType == RecommendServicerList.SortType.kGeneralSort.value()) {
                rangeText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    DrawableRes.filter_down_black, 0);
                rangeText.setTextColor(getResources().getColor(ColorRes.text_color_50));

                headerRangeText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    DrawableRes.filter_down_black, 0);
                headerRangeText.setTextColor(getResources().getColor(ColorRes.text_color_50));
              } else {
                rangeText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    DrawableRes.filter_down_green, 0);
                rangeText.setTextColor(getResources().getColor(ColorRes.main_green));

                headerRangeText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    DrawableRes.filter_down_green, 0);
                headerRangeText.setTextColor(getResources().getColor(ColorRes.main_green));
              }
            }
          }, layoutParams);
      if (null != actionSheet) {
        actionSheet.highlight(sortType,
            getResources().getColor(ColorRes.main_green));
      }
    } else if (IdRes.vgSearch == id) {
      SearchCombineActivity.start(this);
    } else if (IdRes.tvFilter == id || IdRes.tvHeaderFilter == id) {
      // The result comes back in onActivityResult under request code 1000.
      ServicerFilterActivity.start(CustomerHomePageActivity.this, 1000);
    }
  }

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // Loads the shared ServicerList, whose results feed loginCountListener once that listener is
    // registered.
    ServicerList.instance().refresh();

    viewModel = BroadcastingPresenter.Companion.create(getApplication(), this,
        HomePageViewModel.class);
    viewModel.getEndExperience().observe(this, info -> {
      // A non-null info sets the "ShowEndExperienceDialog" preference, shows the dialog with its
      // data and logs the event.
      if (null != info) {
        PreferenceUtils.putBoolean("ShowEndExperienceDialog", true);
        EndExperienceDialog.show(CustomerHomePageActivity.this, info.getData());
        EventTracker.onEvent(CustomerHomePageActivity.this,
            "new_free_talk_event", "橙子口语首页_活动-老师呼叫弹窗展示");
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Undoes the three registrations from registerListeners, then releases the header and clears
    // the grid helper.
    AppInstances.getAccount().unregisterProfileUpdateListener(this);
    ServicerList.instance().unregisterOnQueryFinishedListener(loginCountListener);
    teacherAdapter.unregisterOnQueryFinishedListener(this);
    if (null != recommendHelper) {
      recommendHelper.release();
    }
    if (null != teacherListHelper) {
      teacherListHelper.clear();
    }
  }

  @Override
  public void onProfileUpdate() {
    MemberInfo memberInfo = AppInstances.getAccount();
    if (null != memberInfo) {
      // Tags crash reports with the account id, then refreshes the header's name and avatar.
      CrashReport.setUserId(Long.toString(memberInfo.getId()));
    }
    refreshRecommend();
  }

  @Override
  protected void onResume() {
    AppInstances.getNoticeManager().update();

    // Reloads after a return from the home screen, but only when a press time was recorded and
    // TimeUtil.getInterval from that time to now exceeds 3.
    if (getMMillsWhenPressHome() > 0
        && TimeUtil.getInterval(System.currentTimeMillis(),
        getMMillsWhenPressHome()) > 3) {
      refreshList();
    }
    super.onResume();
  }

  @Override
  protected void registerListeners() {
    // Each registration here is undone in onDestroy.
    ServicerList.instance().registerOnQueryFinishListener(loginCountListener);
    AppInstances.getAccount().registerProfileUpdateListener(this);
    teacherAdapter.registerOnQueryFinishListener(this);
    rangeText.setOnClickListener(this);
    headerRangeText.setOnClickListener(this);
    searchView.setOnClickListener(this);
    filterText.setOnClickListener(this);
    // The header filter label is null-checked here, but headerRangeText above is used without a
    // check.
    if (null != headerFilterText) {
      headerFilterText.setOnClickListener(this);
    }
    foreignerCheckBox
        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The text color follows the state. The header is synced before applyFilter saves the
            // choice and reloads.
            if (isChecked) {
              EventTracker.onEvent(CustomerHomePageActivity.this, "teacher_tab", "仅外教按钮点击");
              foreignerCheckBox.setTextColor(getResources().getColor(ColorRes.main_green));
            } else {
              foreignerCheckBox.setTextColor(getResources().getColor(ColorRes.text_color_50));
            }
            if (null != recommendHelper) {
              recommendHelper.setForeignChecked(isChecked);
            }
            applyFilter(isChecked);
          }
        });

    HeaderGridView gridView = ((HeaderGridView) teacherGrid.getRefreshableView());
    gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
      // Cache of the last measured height and top of each position that has been the first visible
      // item, keyed by adapter position.
      private SparseArray<ItemInfo> itemInfos = new SparseArray<>(0);
      private int firstVisibleItem = 0;

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
      }

      @Override
      public void onScroll(AbsListView listView, int firstVisibleItem,
                           int visibleItemCount, int totalItemCount) {
        // Kept for getScrollOffset, which sums the entries below this position.
        this.firstVisibleItem = firstVisibleItem;
        View v = listView.getChildAt(0);
        if (null != v) {
          ItemInfo itemInfo = itemInfos.get(firstVisibleItem);
          if (null == itemInfo) {
            itemInfo = new ItemInfo();

          }
          itemInfo.height = v.getHeight();
          itemInfo.top = v.getTop();
          // Re-measuring on every scroll keeps the stored height and top current for this
          // position.
          itemInfos.append(firstVisibleItem, itemInfo);

          int offset = getScrollOffset();
          // Each scroll callback posts one visibility change. The bar shows when the offset
          // reaches scrollThreshold and hides below it.
          if (offset >= scrollThreshold) {
            filterBar.post(new Runnable() {
              @Override
              public void run() {
                filterBar.setVisibility(View.VISIBLE);
              }
            });
          } else {
            filterBar.post(new Runnable() {
              @Override
              public void run() {
                filterBar.setVisibility(View.GONE);
              }
            });
          }
        }
      }

      // 已滚出的条目高度之和减去首个可见条目的顶部偏移，即当前滚动距离
      private int getScrollOffset() {
        int height = 0;
        // Positions never recorded as first visible add 0. For example, position 0 at 600px and
        // first visible position 3 with top -40 give 600-(-40)=640.
        for (int i = 0; i < firstVisibleItem; i++) {
          ItemInfo info = itemInfos.get(i);
          if (null != info) {
            height += info.height;
          }
        }

        ItemInfo itemInfo = itemInfos.get(firstVisibleItem);
        // onScroll records the current position before calling this method, so the fallback top of
        // 0 only guards the lookup.
        if (null == itemInfo) {
          itemInfo = new ItemInfo();
        }

        return height - itemInfo.top;
      }

      // Pixel height and top of the first visible child, as last seen at its position.
      class ItemInfo {
        int height = 0;
        int top = 0;
      }
    });
  }
}

/*
 * Runs the home page grid of recommended servicers. A shared RecommendServicerQuery from
 * AppInstance feeds a three-column grid with a banner header, and this activity listens to the
 * query for load results. The right nav button, or a kClickFilterMask event, opens
 * ServicerSearchAndFilterActivity with request code 1000. The label array it returns is set on the
 * query and switches the filter icon. A SharedPreferences flag records whether a filter was ever
 * applied, so the labels of the first non-empty filter are posted to the server once. Banners are
 * fetched at start and after every load until one is shown.
 */
package cn.obvalia.talk.ui.homepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import cn.cydevex.EventMessage;
import cn.cydevex.data.list.OnDataLoadedListener;
import cn.cydevex.ui.widget.PictureView;
import cn.cydevex.ui.widget.RelativeLayoutFlingOut;
import cn.cydevex.ui.widget.list.HeaderGridView;
import cn.cydevex.ui.widget.queryview.QueryGridView;
import cn.cydevex.util.DisplayUtils;
import cn.obvalia.talk.Drawables;
import cn.obvalia.talk.Ids;
import cn.obvalia.talk.Layouts;
import cn.obvalia.talk.model.AppInstance;
import cn.obvalia.talk.model.entity.Banner;
import cn.obvalia.talk.model.filter.FilterManager;
import cn.obvalia.talk.model.servicer.RecommendServicerQuery;
import cn.obvalia.talk.model.util.HttpApi;
import cn.obvalia.talk.model.util.ToastUtil;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.base.BaseConstants;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.my.invite.InviteActivityLauncher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicerListActivity extends BaseActivity implements View.OnClickListener, OnDataLoadedListener {
    private QueryGridView gridView;
    private RecommendServicerQuery servicerQuery;
    private FilterManager filterManager;
    private View bannerPlaceholder;
    private RelativeLayoutFlingOut rootLayout;
    private View inviteButton;

    /**
     * Set when a non-empty filter is applied while the stored flag is still true. onDataLoaded
     * consumes it once, so the first-filter report is sent once and the flag is saved as false.
     */
    private boolean pendingFirstFilter = false;
    private SharedPreferences prefs;

    @Override
    protected int getLayoutId() {
        return Layouts.activity_servicer_list;
    }

    @Override
    protected boolean initParams() {
        prefs = getSharedPreferences("first_perform_filter", Context.MODE_PRIVATE);
        servicerQuery = AppInstance.getRecommendServicerQuery();
        // The query is shared through AppInstance, so this listener is removed again in onDestroy
        // to stop callbacks reaching a destroyed activity.
        servicerQuery.addListener(this);
        filterManager = AppInstance.getFilterManager();
        filterManager.load();
        return true;
    }

    @Override
    protected void initViews() {
        gridView = (QueryGridView) findViewById(Ids.qvServicerRecommend);
        rootLayout = (RelativeLayoutFlingOut) findViewById(Ids.rootView);
        inviteButton = findViewById(Ids.ivInviteFriends);
    }

    @Override
    protected void initData() {
        navBar.setLeftImageResource(Drawables.homepage_logo);
        rootLayout.setFlingOutEnable(false);
        final HeaderGridView listView = (HeaderGridView) gridView.getRefreshableView();
        final int column = 3;
        int margin = DisplayUtils.dipToPx(2, this);
        listView.setNumColumns(column);
        listView.setHorizontalSpacing(margin);
        listView.setVerticalSpacing(margin);
        // An empty View holds the header slot until a banner arrives. While it is non-null,
        // onDataLoaded keeps calling loadBanners; showBanner swaps it out and sets it to null.
        bannerPlaceholder = new View(this);
        listView.addHeaderView(bannerPlaceholder);
        FilterServicerAdapter servicerAdapter = new FilterServicerAdapter(this, servicerQuery);
        gridView.init(servicerQuery, servicerAdapter);
        gridView.setLoadMoreOnLastItemVisible(true);
        // Resets the labels on the shared query to an empty array, dropping any labels set on it
        // earlier.
        servicerQuery.setLabels(new JSONArray());
        loadBanners();
    }

    @Override
    protected void setListeners() {
        inviteButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1000 matches the request code used in openFilter; results with other codes and cancelled
        // results are ignored.
        if (Activity.RESULT_OK == resultCode && 1000 == requestCode) {
            String sessionId = "teacher_tab";
            String content = "点击确定筛选";
            //筛选界面点击事件
            EventTracker.track(this, sessionId, content);
            String ids = data.getStringExtra("array");
            JSONArray array = null;
            try {
                array = new JSONArray(ids);
                // A non-empty array shows the pressed filter icon and arms pendingFirstFilter only
                // while the stored flag is still true. An empty array clears the labels and
                // restores the normal icon. Malformed JSON is only printed and leaves the labels
                // unchanged.
                if (array.length() > 0) {
                    navBar.setRightImageResource(Drawables.filter_press);
                    if (prefs.getBoolean("first_perform_filter", true)) {
                        pendingFirstFilter = true;
                    } else {
                        pendingFirstFilter = false;
                    }
                    servicerQuery.setLabels(array);
                } else {
                    servicerQuery.setLabels(array);
                    navBar.setRightImageResource(Drawables.filter_normal);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDataLoaded(boolean hasData, boolean hasMore, String hintForUser) {
        //返回的数据如果是空，需要提示
        if (servicerQuery.getCount() < 1) {
            ToastUtil.show(DisplayUtils.isChinese() ? "没有符合条件的老师" : "No teacher matches");
        }
        // The first non-empty filter arms this flag. The next load then writes false with commit,
        // which saves synchronously, and posts the labels with no callback. Later filters find
        // false in prefs and never arm it.
        if (pendingFirstFilter) {
            pendingFirstFilter = false;
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("first_perform_filter", false);
            edit.commit();
            JSONObject data = new JSONObject();
            try {
                data.put("labels", servicerQuery.getLabels());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //将标签列表传给服务器，记录首次筛选过
            HttpApi.post(this, "/recommend/filtlabels/first", data, null);
        }
        //banner尚未展示时重新加载
        if (null != bannerPlaceholder) {
            loadBanners();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (Ids.ivInviteFriends == id) {
            String sessionId = "homepage_invite";
            String content = "点击邀请按钮";
            //页面点击事件
            EventTracker.track(this, sessionId, content);
            InviteActivityLauncher.start(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        servicerQuery.removeListener(this);
    }

    @Override
    public void onEventMainThread(EventMessage event) {
        super.onEventMainThread(event);
        // A kClickFilterMask event takes the same path as tapping the right nav button and opens
        // the filter screen.
        if (BaseConstants.kClickFilterMask == event.getType()) {
            onRightButtonClick();
        }
    }

    @Override
    protected void onRightButtonClick() {
        super.onRightButtonClick();
        openFilter();
    }

    private void openFilter() {
        String sessionId = "teacher_tab";
        String content = "点击筛选";
        //老师界面点击事件
        EventTracker.track(this, sessionId, content);
        ServicerSearchAndFilterActivity.start(this, 1000);
    }

    private void loadBanners() {
        JSONObject post = new JSONObject();
        HttpApi.post(this, "/specialoffer/banneractivity", post, new BannerLoadCallback(this));
    }

    private void showBanner(Banner data) {
        HeaderGridView listView = (HeaderGridView) gridView.getRefreshableView();
        // The placeholder is removed and nulled before the banner header is added, which also
        // stops onDataLoaded from loading banners again.
        listView.removeHeaderView(bannerPlaceholder);
        bannerPlaceholder = null;
        //展示banner
        View banner = LayoutInflater.from(this).inflate(Layouts.view_banner, null);
        // The banner spans the full width at a fixed 55 dp height. It uses
        // AbsListView.LayoutParams because it sits as a header inside the grid.
        banner.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(55, this)));
        PictureView p = (PictureView) banner.findViewById(Ids.pvBanner);
        p.setData(data.getImageUrl());
        banner.setOnClickListener(new BannerClickListener(this, data));
        listView.addHeaderView(banner);
    }

    public static void refreshServicerList() {
        // Refreshes only when the current activity is this list; otherwise the call does nothing.
        Activity activity = BaseActivity.getCurrentActivity();
        if (activity instanceof ServicerListActivity) {
            ServicerListActivity listActivity = (ServicerListActivity) activity;
            listActivity.gridView.refresh();
        }
    }
}

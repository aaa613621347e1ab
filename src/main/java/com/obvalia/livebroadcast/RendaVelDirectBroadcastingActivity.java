/*
 * Live hall screen: a horizontal strip of category tabs above a ViewPager that holds one live-list
 * fragment per category. bIsPlayback, set from the "isplayback" route extra, switches between
 * replay and live mode. It changes the title, whether a filter button appears, and whether a "hot"
 * tab is added. LiveListDataSource.refresh leads to onListUpdate, which rebuilds the shared
 * categories list that both the tabs and the pager read. A tab tap moves the pager to that page,
 * and a page change marks the matching tab as selected.
 */
package com.obvalia.livebroadcast;

import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.q;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.livebroadcast.model.Category;
import com.obvalia.livebroadcast.model.LiveListDataSource;
import com.obvalia.utils.event.EventListener;

import helper.util.data.list.callback.CourseSelectCallback;
import lib.framework.stats.StatisticsUtil;
import lib.framework.ui.base.activity.BaseActivity;
import lib.framework.ui.base.viewmodel.BroadcastingPresenter;

import java.util.ArrayList;

@Route(path = "/livecast/directbroadcasting/hall", name = "直播大厅")
public class RendaVelDirectBroadcastingActivity extends BaseActivity<BroadcastingPresenter, ViewDataBinding>
        implements CourseSelectCallback, EventListener {

    /**
     * Package-private so the injector class can write it directly; it is false unless the intent
     * sets it.
     */
    @Autowired(name = "isplayback")
    boolean bIsPlayback;

    private RecyclerView categoryRecyclerView;
    private ViewPager viewPager;

    private LiveListDataSource liveListModel;

    private CategoryTabAdapter categoryAdapter;
    /**
     * Its d() returns categories.size() and its t(position) builds the page for
     * categories.get(position), so both read the shared list.
     */
    private q pagerAdapter;


    /**
     * Index i is both tab i and page i. Index 0 is always "all" (id 0); in live mode index 1 is
     * "hot" (id -1); after those come the model's categories in order.
     */
    private ArrayList<Category> categories = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.livecast_activity_direct_broadcasting2;
    }

    @Override
    protected void getViews() {
        categoryRecyclerView = (RecyclerView) findViewById(R.id.hlvCategories);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    @Override
    protected boolean initData() {
        i.a.a.a.d.a.c().e(this);

        liveListModel = new LiveListDataSource();
        return true;
    }

    @Override
    protected void initViews() {
        if (getMNavBar() != null) {
            if (bIsPlayback) {
                getMNavBar().setLeftText(getString(R.string.direct_broadcasting_replay));
            } else {
                getMNavBar().setLeftText(getString(R.string.direct_broadcasting_square));
                getMNavBar().setRightImageResource(R.drawable.livecast_filter_normal);
            }
        }

        // Starts with its own empty list; onListUpdate later hands it the real categories through
        // setData.
        categoryAdapter = new CategoryTabAdapter(this, new ArrayList<Category>());
        categoryAdapter.setOnTabClickListener(new CategoryTabAdapter.OnClickListener() {
            @Override
            public void onClick(int i) {
                StatisticsUtil.onEvent(RendaVelDirectBroadcastingActivity.this, "s_live_list_page", "点击切换TAB");
                // The tab index is used as the page index, which relies on the tabs and pages both
                // following the order of categories.
                viewPager.setCurrentItem(i);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.D2(LinearLayoutManager.HORIZONTAL);
        categoryRecyclerView.setLayoutManager(layoutManager);
        categoryRecyclerView.setAdapter(categoryAdapter);

        pagerAdapter = new q(getSupportFragmentManager()) {
            @Override
            public int d() {
                return categories.size();
            }

            @Override
            public Fragment t(int position) {
                // Each page gets its category id and the mode, for example id 0 for "all" and -1
                // for "hot".
                return LiveListFragmentFactory.create(categories.get(position).getId(), bIsPlayback);
            }
        };
        viewPager.setAdapter(pagerAdapter);

        liveListModel.refresh();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in registerListeners, so the data source stops calling back
        // into this activity once it is destroyed.
        liveListModel.unregisterOnListUpdateListener(this);
    }

    @Override
    protected void onNavBarRightViewClick() {
        StatisticsUtil.onEvent(this, "s_live_list_page","搜索按钮点击");
        // Sends the "/talk/search/livecast" path to the router and calls navigation() on the
        // result; in live mode this button shows the filter icon.
        i.a.a.a.d.a.c().a("/talk/search/livecast").navigation();
    }

    @Override
    protected void registerListeners() {
        liveListModel.registerOnListUpdateListener(this);
        viewPager.b(new ViewPager.i_2() {
            @Override
            public void P2(int i) {
                StatisticsUtil.onEvent(RendaVelDirectBroadcastingActivity.this, "s_live_list_page",  "滑动切换TAB");
                // In live mode index 1 is the "hot" tab, inserted just after "all". In playback
                // mode index 1 is the model's first category, so no "hot" event is logged.
                if (!bIsPlayback && i == 1) {
                    StatisticsUtil.onEvent(RendaVelDirectBroadcastingActivity.this, "s_live_list_page",  "热门TAB进入");
                }

                categoryAdapter.setSelectedTab(i);
                categoryRecyclerView.i1(i);
            }

            @Override
            public void L(int i, float v, int i1) {

            }

            @Override
            public void y2(int i) {

            }
        });
    }

    @Override
    public void onListUpdate() {
        // Rebuilt from scratch on every update, so repeated updates never duplicate entries. With
        // 3 model categories, playback mode ends with 4 entries and live mode with 5.
        categories.clear();
        categories.add(new Category(0, getString(R.string.all)));
        if (!bIsPlayback) {
            categories.add(new Category(-1, getString(R.string.hot_podcast)));
        }

        for (int i = 0; i < liveListModel.itemCount(); i++) {
            categories.add(liveListModel.itemAt(i));
        }

        // Creates an adapter over categories if none exists yet; otherwise the existing adapter is
        // given the new list.
        if (categoryAdapter == null) {
            categoryAdapter = new CategoryTabAdapter(this, categories);
        } else {
            categoryAdapter.setData(categories);
        }

        pagerAdapter.j();
        // Every update sends the pager and the tab strip back to index 0, the "all" category.
        viewPager.setCurrentItem(0);
        categoryAdapter.setSelectedTab(0);
        categoryRecyclerView.i1(0);
    }
}

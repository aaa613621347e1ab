/*
 * Shows live casts as swipeable pages, one LiveCastFragment per category, with a horizontal
 * RecyclerView tab strip kept in step with the ViewPager. The CategoryList calls refreshCategories
 * through the listener added in registerListeners and removed in onDestroy. That call rebuilds the
 * shared categories list, which both the tab adapter and the pager adapter read. A tab tap moves
 * the pager, and each page change moves the tab highlight back. The playback flag drops the hot
 * tab and the right nav image, and it is passed on to every fragment.
 */
package cn.obvalia.talk.module.directbroadcasting;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.z;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.cydevex.data.list.BaseList.OnCategoriesChangedListener;
import cn.obvalia.talk.R;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.directbroadcasting.model.Category;
import cn.obvalia.talk.module.directbroadcasting.model.CategoryList;
import cn.obvalia.talk.module.search.SearchLiveCastActivity;
import cn.obvalia.talk.utils.analytics.EventTracker;

import java.util.ArrayList;

public class RendaVelDirectBroadcastingActivity extends BaseActivity implements OnCategoriesChangedListener {

    private RecyclerView categoryRecycler;
    private ViewPager viewPager;
    private z pagerAdapter;
    private TabAdapter tabAdapter;

    /**
     * Read from the "isplayback" extra, defaulting to false. It decides whether the hot tab
     * exists, which nav title and image are shown, and what each fragment is told.
     */
    private boolean isPlayback;

    /**
     * refreshCategories rebuilds this list in place. The pager's getCount and getItem read it
     * directly, so it must be updated before notifyDataSetChanged.
     */
    private ArrayList<Category> categories = new ArrayList<>();
    private CategoryList categoryData;

    public static void start(Context context) {
        startWithPlayback(context, false);
    }

    public static void startWithPlayback(Context context, boolean isPlayback){
        EventTracker.trackEvent(context, "s_live_list_page", "页面进入");
        Intent intent = new Intent(context, RendaVelDirectBroadcastingActivity.class);
        intent.putExtra("isplayback", isPlayback);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_direct_broadcasting2;
    }


    @Override
    protected boolean initData() {
        categoryData = new CategoryList();
        isPlayback = getIntent().getBooleanExtra("isplayback", false);
        return true;
    }

    @Override
    protected void getViews() {

        categoryRecycler = (RecyclerView) findViewById(R.id.hlvCategories);

        tabAdapter = new TabAdapter(this, new ArrayList<Category>());
        tabAdapter.setTabSelectListener(new TabAdapter.TabSelectListener() {
            @Override
            public void onTabSelected(int position) {
                EventTracker.trackEvent(
                        RendaVelDirectBroadcastingActivity.this, "s_live_list_page", "点击切换TAB");
                // viewPager is assigned further down in getViews, and this listener only runs on a
                // tap, which happens after that.
                viewPager.setCurrentItem(position);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryRecycler.setLayoutManager(layoutManager);
        categoryRecycler.setAdapter(tabAdapter);

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        pagerAdapter = new z(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return categories.size();
            }

            @Override
            public Fragment getItem(int position) {
                // Each page's fragment gets its category id (0 for the all tab, -1 for the hot
                // tab) plus the playback flag.
                return LiveCastFragment.newInstance(categories.get(position).getId(), isPlayback);
            }
        };
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void initViews() {

        if (isPlayback) {
            getMNavBar().setLeftText(getString(R.string.direct_broadcasting_replay));
        } else {
            getMNavBar().setLeftText(getString(R.string.direct_broadcasting_square));
            getMNavBar().setRightImageResource(R.mipmap.filter_normal);
        }

        categoryData.refresh();
    }

    @Override
    protected void registerListeners() {
        categoryData.addListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                EventTracker.trackEvent(
                        RendaVelDirectBroadcastingActivity.this, "s_live_list_page", "滑动切换TAB");
                // Position 1 is the hot tab only outside playback. In playback mode, position 1 is
                // the first loaded category, so this check skips it.
                if (!isPlayback && position == 1) {
                    EventTracker.trackEvent(
                            RendaVelDirectBroadcastingActivity.this, "s_live_list_page", "热门TAB进入");
                }
                // onPageSelected fires for swipes and for setCurrentItem calls that change the
                // page, so tab taps also keep the highlight in sync through here.
                tabAdapter.setSelectedPosition(position);
                // bring the selected tab into view
                categoryRecycler.a(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        categoryData.removeListener(this);
    }

    @Override
    public void refreshCategories() {
        // For example, outside playback with three loaded categories this builds five pages: all
        // (0), hot (-1), then the three. In playback the same load gives four pages.
        categories.clear();
        categories.add(new Category(0, getString(R.string.all)));
        if (!isPlayback) {
            categories.add(new Category(-1, getString(R.string.hot_podcast)));
        }
        for (int i = 0; i < categoryData.getCount(); i++) {
            categories.add(categoryData.getCategory(i));
        }
        if (tabAdapter == null) {
            tabAdapter = new TabAdapter(this, categories);
        } else {
            tabAdapter.setData(categories);
        }
        // After the data change, both the pager and the tab highlight reset to the first page, so
        // every refresh returns the user to the all tab.
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(0);
        tabAdapter.setSelectedPosition(0);
        categoryRecycler.a(0);
    }

    @Override
    protected void onNavBarRightViewClick() {
        EventTracker.trackEvent(this, "s_live_list_page", "搜索按钮点击");
        SearchLiveCastActivity.start(this, "");
    }
}

/*
 * Hosts a horizontal category strip above a ViewPager of room-list pages and keeps the two on the
 * same index. initData injects the isplayback extra and creates the category list. initViews
 * builds both adapters and starts the category load, and registerListeners subscribes to that list
 * and to page changes. Each list update rebuilds the shared categories list with fixed leading
 * entries, pushes it to the strip and the pager, and resets both to the first tab. Each page is a
 * RendaVelDirectBroadcastingFragment built from one category's id and the playback flag.
 */
package com.obvalia.live.common.hall;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.baselogic.FragmentSelector;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.live.common.model.DirectBroadcastingCategory;
import com.obvalia.live.common.model.DirectBroadcastingCategoryList;
import com.obvalia.livebroadcast.R;
import com.obvalia.livebroadcast.databinding.LivecastActivityDirectBroadcasting2Binding;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;

import java.util.ArrayList;

@Route(path = "/livecast/directbroadcasting/hall", name = "直播大厅")
public class RendaVelDirectBroadcastingActivity extends BaseBindingActivity<RendaVelViewModel,
        LivecastActivityDirectBroadcasting2Binding> implements BaseList.OnListUpdateListener {


    /**
     * Filled by ARouter.inject in initData from the "isplayback" extra; stays false when the extra
     * is absent.
     */
    @Autowired(name = "isplayback")
    boolean bIsPlayback;

    private FragmentPagerAdapter pagerAdapter;
    private RendaVelDirectBroadcastingCategoryAdapter categoryAdapter;
    private DirectBroadcastingCategoryList categoryList;
    /**
     * Raw list of DirectBroadcastingCategory read by the pager's selector. After the first update,
     * the strip adapter holds this same instance through setCategories, so both see every later
     * rebuild.
     */
    private ArrayList categories = new ArrayList();

    /**
     * Records a tab-click event and moves the pager. The strip already set its own selection in
     * onItemClick, and onPageSelected then scrolls it into view.
     */
    private void selectTab(int index){
        UMAnalyticsHelper.onEvent(RendaVelDirectBroadcastingActivity.this, "s_live_list_page", "点击切换TAB");
        mBindingView.e.setCurrentItem(index);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.a;
    }

    @Override
    protected boolean initData() {
        // Fills bIsPlayback, which initViews, onListUpdate and the page listener all read.
        ARouter.getInstance().inject(this);
        categoryList = new DirectBroadcastingCategoryList();

        return true;
    }

    @Override
    protected void initViews() {
        // Playback mode gets its own title. Only the other mode shows the right-side search icon,
        // whose tap is handled by onNavBarRightViewClick.
        if (bIsPlayback) {
            mBindingView.c.setTitle(getString(R.string.N));
        } else {
            mBindingView.c.setTitle(getString(R.string.R));
            mBindingView.c.setRightImageResource(R.mipmap.e, getString(R.string.navbar_search));
        }
        // Starts from an empty copy; the real entries arrive through setCategories in
        // onListUpdate.
        categoryAdapter = new RendaVelDirectBroadcastingCategoryAdapter(this,new ArrayList());
        categoryAdapter.setOnSubcategoryClickListener(index ->{
                selectTab(index);
        });
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);

        mBindingView.b.setLayoutManager(manager);
        mBindingView.b.setAdapter(categoryAdapter);

        // Count and items come straight from categories, so there are no pages until onListUpdate
        // fills it. getItemId returns the position, and POSITION_UNCHANGED tells ViewPager to keep
        // existing pages on notifyDataSetChanged. So a page already created keeps the category it
        // was made for, even if a later update puts a different category at its position.
        pagerAdapter = getFragmentAdapter(new FragmentSelector() {
            @Override
            public int getCount() {
                return categories.size();
            }

            @Override
            public Fragment getItem(int position) {
                // The cast relies on every entry being a DirectBroadcastingCategory, which
                // onListUpdate ensures.
                return RendaVelDirectBroadcastingFragment.newInstance(
                        ((DirectBroadcastingCategory) categories.get(position)).getId(),
                        bIsPlayback);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getItemPosition(Object object) {
                return PagerAdapter.POSITION_UNCHANGED;
            }
        });
        mBindingView.e.setAdapter(pagerAdapter);

        // Starts loading the category list; the results reach the screen through onListUpdate.
        categoryList.refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the registration in registerListeners, so list updates stop reaching this
        // activity once it is destroyed.
        categoryList.unregisterOnListUpdateListener(this);
    }

    @Override
    public void onListUpdate() {

        // Rebuilds in place the list that the pager's selector and the strip both read. Entry 0 is
        // a fixed category with id 0, and outside playback mode an entry with id -1 takes position
        // 1; fetched categories follow. With three fetched items, that gives five tabs outside
        // playback and four in it.
        categories.clear();
        categories.add(new DirectBroadcastingCategory(0, getString(R.string.c)));
        if (!bIsPlayback) {
            categories.add(new DirectBroadcastingCategory(-1, getString(R.string.Z)));
        }
        for (int i = 0; i < categoryList.itemCount(); i++) {
            categories.add(categoryList.itemAt(i));
        }

        // Creates the adapter if none exists yet; otherwise the strip switches to the shared list.
        if (null == categoryAdapter) {
            categoryAdapter = new RendaVelDirectBroadcastingCategoryAdapter(this, categories);
        } else {
            categoryAdapter.setCategories(categories);
        }

        // Makes the pager re-read getCount after the rebuild.
        pagerAdapter.notifyDataSetChanged();

        // Both views go back to the first tab; setSelectedPosition(0) does nothing if the strip
        // already has 0 selected.
        mBindingView.e.setCurrentItem(0);
        categoryAdapter.setSelectedPosition(0);
        mBindingView.b.scrollToPosition(0);
    }

    @Override
    protected void onNavBarRightViewClick() {
        UMAnalyticsHelper.onEvent(RendaVelDirectBroadcastingActivity.this, "s_live_list_page", "搜索按钮点击");
        ARouter.getInstance()
                .build("/search/livecast").navigation();
    }

    @Override
    protected void registerListeners() {
        categoryList.registerOnListUpdateListener(this);

        // Swipes and programmatic moves both reach onPageSelected, which keeps the strip's
        // highlight and scroll position in step with the pager.
        mBindingView.e.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                UMAnalyticsHelper.onEvent(RendaVelDirectBroadcastingActivity.this, "s_live_list_page", "滑动切换TAB");
                // Outside playback, position 1 is the hot tab added in onListUpdate.
                if (!bIsPlayback && position == 1) {
                    UMAnalyticsHelper.onEvent(RendaVelDirectBroadcastingActivity.this, "s_live_list_page", "热门TAB进入");
                }
                categoryAdapter.setSelectedPosition(position);
                mBindingView.b.scrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

}

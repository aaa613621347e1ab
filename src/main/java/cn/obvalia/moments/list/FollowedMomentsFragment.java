/*
 * Shows moments from followed users: a FansPodcastList created in onCreate and displayed by the
 * layout's QueryListView, with adapter operations turned off. The fragment listens to its own
 * list. List updates toggle the empty view and, in standard release, reload the header banner;
 * finished queries log pull-to-refresh analytics. The EventBus registration and list listeners
 * added in onCreate are removed in onDestroy, and onActivityResult inserts a podcast returned by
 * another screen.
 */
package cn.obvalia.moments.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.obvalia.moments.R;
import cn.obvalia.moments.adapter.AbsMomentAdapter;
import cn.obvalia.moments.adapter.GrowUpMomentsHeaderHolder;
import cn.obvalia.moments.databinding.MomentsViewPodcastFragmentBinding;
import cn.obvalia.moments.model.FansPodcastList;
import cn.obvalia.moments.model.Podcast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.log.Param;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.network.data.list.IQueryList;

import de.greenrobot.event.EventBus;

@Route(path = "/moments/followed/fragment")
public class FollowedMomentsFragment extends BaseMomentListFragment<MomentsViewPodcastFragmentBinding>
        implements BaseList.OnListUpdateListener, IQueryList.OnQueryFinishListener {

    private GrowUpMomentsHeaderHolder headerHolder;

    @Override
    protected int getLayoutResId() {
        return R.layout.moments_view_podcast_fragment;
    }

    @Override
    public View getNavBar() {
        return dataBindingView.navBar;
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The custom empty text and the header banner are both limited to standard release builds.
        // Other builds keep the layout's text and get no header, so headerHolder stays null there.
        if (BaseApp.isStandardRelease()) {
            dataBindingView.emptyTextView.setText(getString(R.string.moments_followed_empty_tip));
        }

        // setOperationEnabled(false) turns off the adapter's item operations for this list, unlike
        // the recommended feed.
        AbsMomentAdapter adapter = new AbsMomentAdapter.Builder(getActivity(), getMPodcastList())
                .setOption(new AbsMomentAdapter.MomentsAdapterOption().setOperationEnabled(false))
                .build();
        adapter.setOnItemClickEventHandler((podcastId, showSoft) -> openPodcastDetail(podcastId, showSoft));
        adapter.setOnVoiceStart(() -> UMAnalyticsHelper.onEvent(BaseApp.getApplication(), "FriendCircle", "语音播放"));

        if (BaseApp.isStandardRelease()) {
            headerHolder = new GrowUpMomentsHeaderHolder(getActivity(), dataBindingView.podcastListView);
            dataBindingView.podcastListView.getRefreshableView().addHeaderView(headerHolder.getLayoutView());
        }
        dataBindingView.podcastListView.setLoadMoreOnLastItemVisible(true);
        dataBindingView.podcastListView.init(getMPodcastList(), adapter);
        dataBindingView.podcastListView.refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An item is added only for request codes 1000 or 1001, with RESULT_OK and non-null data.
        // The podcast is read from the "live" serializable extra.
        if (Activity.RESULT_OK == resultCode && (null != data)
                && (requestCode == 1001 || requestCode == 1000)) {
            if (getMPodcastList() != null) {
                getMPodcastList().addItem((Podcast) data.getSerializableExtra("live"));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list is created here rather than in initViews, so it exists before any view is built
        // and before the listeners below are attached.
        setMPodcastList(new FansPodcastList());

        // The isRegistered check keeps the same subscriber from being registered with EventBus
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        getMPodcastList().registerOnListUpdateListener(this);
        getMPodcastList().registerOnQueryFinishListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // These remove the same two listeners added in onCreate, so the list stops calling back
        // into this fragment after it is destroyed.
        getMPodcastList().unregisterOnListUpdateListener(this);
        getMPodcastList().unregisterOnQueryFinishedListener(this);
    }

    @Override
    public void onListUpdate() {
        // Runs on every list change, so the empty view always matches the current contents.
        updateEmptyView();

        if (headerHolder != null) {
            headerHolder.getJuniorBanner();
        }
    }

    private void openPodcastDetail(long podcastId, int showSoft) {
        UMAnalyticsHelper.onEvent(BaseApp.getApplication(), "FriendCircle", "点击进入动态");
        if (getMFragmentTransactor() != null) {
            Param param = new Param();
            param.put("showsoft", showSoft);
            param.put("podcastId", podcastId);
            getMFragmentTransactor().transactActivity("/moments/podcast/detail", param);
        }
    }

    private void updateEmptyView() {
        // Example: zero items makes emptyView VISIBLE; one or more items makes it GONE.
        if (getMPodcastList().itemCount() < 1) {
            dataBindingView.emptyView.setVisibility(View.VISIBLE);
        } else {
            dataBindingView.emptyView.setVisibility(View.GONE);
        }
    }

    public void refresh() {
        // Can be called from outside; it does nothing once the fragment is destroyed or when the
        // list view is not bound.
        if (!isDestroy()) {
            if (dataBindingView.podcastListView != null) {
                dataBindingView.podcastListView.refresh();
            }
        }
    }

    @Override
    public void onQueryFinish(boolean b, boolean needReload, String s) {
        // Logs only when the query succeeded and asked for a reload, so failed queries and queries
        // without a reload are not counted.
        if (b && needReload) {
            UMAnalyticsHelper.onEvent(BaseApp.getApplication(), "FriendCircle", "下拉刷新");
        }
    }
}

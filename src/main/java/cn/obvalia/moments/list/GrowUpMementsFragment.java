/*
 * Shows the grow-up moments list with a banner header. initViews creates a fresh
 * GrowUpMomentsList, subscribes to its updates, binds it with a default adapter to the
 * QueryListView and starts the first query. Each list update reloads the header's junior banner,
 * and item taps open the podcast detail through the fragment transactor.
 */
package cn.obvalia.moments.list;

import android.view.View;

import cn.obvalia.moments.R;
import cn.obvalia.moments.adapter.AbsMomentAdapter;
import cn.obvalia.moments.adapter.GrowUpMomentsHeaderHolder;
import cn.obvalia.moments.databinding.MomentsViewPodcastFragmentBinding;
import cn.obvalia.moments.model.GrowUpMomentsList;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obvalia.log.Param;
import com.obvalia.network.data.list.BaseList;

@Route(path = "/moments/growup/fragment")
public class GrowUpMementsFragment
        extends BaseMomentListFragment<MomentsViewPodcastFragmentBinding>
        implements BaseList.OnListUpdateListener {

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
        // The list is created inside initViews, so every view setup gets a new list, and the
        // header banner follows that list's updates.
        setMPodcastList(new GrowUpMomentsList());
        getMPodcastList().registerOnListUpdateListener(this);

        AbsMomentAdapter adapter = new AbsMomentAdapter.Builder(getActivity(), getMPodcastList())
                .build();

        adapter.setOnItemClickEventHandler((podcastId, showSoft) -> openPodcastDetail(podcastId, showSoft));
        getMPodcastList().registerOnListUpdateListener(this);

        headerHolder = new GrowUpMomentsHeaderHolder(getActivity(), dataBindingView.podcastListView);
        dataBindingView.podcastListView.getRefreshableView().addHeaderView(headerHolder.getLayoutView());
        dataBindingView.podcastListView.setLoadMoreOnLastItemVisible(true);
        dataBindingView.podcastListView.init(getMPodcastList(), adapter);
        dataBindingView.podcastListView.refresh();
    }

    private void openPodcastDetail(long podcastId, int showSoft) {
        // With no transactor the tap is ignored. Unlike the other feeds, no analytics event is
        // logged here.
        if (getMFragmentTransactor() != null) {
            Param param = new Param();
            param.put("showsoft", showSoft);
            param.put("podcastId", podcastId);
            getMFragmentTransactor().transactActivity("/moments/podcast/detail", param);
        }
    }

    @Override
    public void onListUpdate() {
        if (headerHolder != null) {
            headerHolder.getJuniorBanner();
        }
    }
}

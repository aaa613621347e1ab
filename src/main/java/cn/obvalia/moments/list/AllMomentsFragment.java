/*
 * Shows the recommended moments feed: a QueryListView bound to a RecommendMomentsList kept in a
 * field, with a header holder above the rows. The adapter gets report and shield actions only in
 * parent builds. onViewCreated wires everything together and starts the first query. After each
 * query finishes, updateTeacherBanner hands the list's item count to the header, and
 * runFragmentMethod lets a host run the query again.
 */
package cn.obvalia.moments.list;

import android.os.Bundle;
import android.view.View;

import cn.cydevex.ResourcesUtils;
import cn.cydevex.ui.widget.queryview.QueryListView;
import cn.obvalia.moments.R;
import cn.obvalia.moments.adapter.AbsMomentAdapter;
import cn.obvalia.moments.adapter.AllMomentsHeaderHolder;
import cn.obvalia.moments.databinding.MomentsViewPodcastFragmentBinding;
import cn.obvalia.moments.model.Podcast;
import cn.obvalia.moments.model.RecommendMomentsList;
import cn.obvalia.moments.operation.PodcastOperation;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.log.Param;

@Route(path = "/moments/allmoments/fragment")
public class AllMomentsFragment extends BaseMomentListFragment<MomentsViewPodcastFragmentBinding> {

    /**
     * Created once per fragment instance, so it outlives view recreation; each onViewCreated hands
     * this same object to the base class.
     */
    private RecommendMomentsList momentsList = new RecommendMomentsList();
    private QueryListView listView;

    private AllMomentsHeaderHolder headerHolder;
    /**
     * Stops onViewCreated from registering the query-finish callback again for a recreated view.
     * The list object is the same, so each extra registration would run the banner update once
     * more.
     */
    private boolean queryFinishListenerRegistered;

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
        listView = dataBindingView.podcastListView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must come before the adapter builder and listView.init, because both read
        // getMPodcastList().
        setMPodcastList(momentsList);

        AbsMomentAdapter.MomentsAdapterOption option = new AbsMomentAdapter.MomentsAdapterOption();
        option.setOnReportListener(new AbsMomentAdapter.OnReportListener() {
            @Override
            public void onReportIllegality(Podcast podcast) {
                ARouter.getInstance().build("/report/activity/illegality")
                        .withLong("lId", podcast.podcastId())
                        .navigation();
            }

            @Override
            public void onShieldPodcast(Podcast podcast) {
                PodcastOperation.shieldPodcast(podcast.podcastId());
                // The shield request is followed by removing the item from the local list, so the
                // row goes away without waiting for a refresh.
                momentsList.deleteItem(podcast.podcastId());
            }

            @Override
            public void onShieldUser(Podcast podcast) {
                PodcastOperation.shieldUser(podcast.uid());
                // The uid goes into the list's shield set before deleteUserPodcast drops that
                // user's loaded podcasts.
                momentsList.addShieldUser(podcast.uid());
                momentsList.deleteUserPodcast(podcast.uid());
            }
        });

        AbsMomentAdapter.Builder builder = new AbsMomentAdapter.Builder(getActivity(), getMPodcastList());
        // Outside parent builds the option is never set, so the adapter is built without these
        // report and shield callbacks.
        if (BaseApp.isParentBuild()) {
            builder.setOption(option);
        }

        AbsMomentAdapter adapter = builder.build();
        adapter.setOnItemClickEventHandler((podcastId, showSoft) -> openPodcastDetail(podcastId, showSoft));
        adapter.setOnVoiceStart(() -> UMAnalyticsHelper.onEvent(BaseApp.getApplication(), "FriendCircle", "语音播放"));

        listView.setLoadMoreOnLastItemVisible(true);
        listView.init(getMPodcastList(), adapter);
        headerHolder = new AllMomentsHeaderHolder(getActivity(), listView);
        // The header is added before refresh, so it is already in place when the first results
        // arrive.
        listView.getRefreshableView().addHeaderView(headerHolder.getLayoutView());
        listView.refresh();
        listView.setEmptyPrompt(getString(R.string.moments_recommend_empty_prompt),
                ResourcesUtils.getColor(getContext(), R.color.moments_empty_prompt));
        if (!queryFinishListenerRegistered) {
            // The method reference reads headerHolder when it is called. After a view recreation
            // it therefore updates the newest header, even though registration happened only once.
            getMPodcastList().registerOnQueryFinishListener(this::updateTeacherBanner);
            queryFinishListenerRegistered = true;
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

    @Override
    public boolean runFragmentMethod(Param param) {
        if (null != listView) {
            listView.refresh();
        }
        return true;
    }

    /**
     * The query outcome arguments are ignored. The banner is updated after both successful and
     * failed queries, using whatever item count the list holds.
     */
    private void updateTeacherBanner(boolean bsuccess, boolean bReload, String errMsg) {
        headerHolder.getTeacherBanner(getMPodcastList().itemCount());
    }
}

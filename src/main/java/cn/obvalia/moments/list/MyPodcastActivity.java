/*
 * Manages the signed-in user's own moments, using the account profile from the profile service and
 * PodcastByUidList's own-news list. Data loads in initData, views are set up in initViews, and
 * listeners attach in registerListeners, which needs the adapter already built. Each list change
 * asks the profile to reload, and each profile update sets the empty view and the title count from
 * the profile's live count. EventBus podcast updates replace matching items, and the plus button
 * opens the add-moments tips dialog.
 */
package cn.obvalia.moments.list;

import android.content.Intent;
import android.view.View;

import cn.obvalia.moments.R;
import cn.obvalia.moments.adapter.AbsMomentAdapter;
import cn.obvalia.moments.databinding.MomentsActivityMyPodcastBinding;
import cn.obvalia.moments.dialog.AddMomentsTipsPodCastDlg;
import cn.obvalia.moments.model.Podcast;
import cn.obvalia.moments.model.PodcastByUidList;
import cn.obvalia.moments.model.PodcastEventType;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.profile.IAccountProfile;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.baselogic.base.AccountHelper;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.service.ProfileService;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.network.data.list.BaseList;
import com.obvalia.network.data.list.IQueryList;
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel;
import com.obvalia.utils.Event;

/**
 * 朋友圈管理
 */
@Route(path = "/moments/teacher/pod/activity")
public class MyPodcastActivity extends BaseBindingActivity<RendaVelViewModel, MomentsActivityMyPodcastBinding>
        implements IAccountProfile.OnProfileUpdateListener, IQueryList.OnQueryFinishListener,
        BaseList.OnListUpdateListener {
    private PodcastByUidList podcastList;
    private IAccountProfile accountProfile;
    private AbsMomentAdapter adapter;

    /**
     * Filled by ARouter injection in initData; a value of zero or less means it was not supplied
     * that way.
     */
    @Autowired(name = "count")
    int mCount;

    @Override
    protected int getLayoutResId() {
        return R.layout.moments_activity_my_podcast;
    }

    @Override
    protected boolean initData() {
        ARouter.getInstance().inject(this);
        // Falls back to the plain intent extra when injection left no positive value. If neither
        // source has one, the count stays 0.
        if (mCount <= 0) {
            mCount = getIntent().getIntExtra("count", 0);
        }

        ProfileService service = (ProfileService) ARouter.getInstance().build("/app_common/service/profile").navigation();
        this.accountProfile = service.getAccountProfile();

        // Returning false here leaves podcastList unset; registerListeners and onDestroy both
        // null-check it.
        if (null == accountProfile) {
            return false;
        }

        podcastList = PodcastByUidList.getMyNewsList();
        return true;
    }

    @Override
    protected void initViews() {
        mBindingView.navBar.setRightImageResource(R.drawable.moments_icon_add, getString(R.string.moments_add));
        // This first title uses the passed-in count. Each profile update replaces it with the
        // profile's live count.
        updateTitle(mCount);

        adapter = new AbsMomentAdapter.Builder(this, podcastList).build();
        mBindingView.podcastListView.init(podcastList, adapter);
        // Guests get no initial query, so their list stays empty until something else refreshes
        // it.
        if (!AccountHelper.INSTANCE.getAccount().isGuest()) {
            podcastList.refresh();
        }
    }

    @Override
    protected void registerListeners() {
        if (null != this.accountProfile) {
            this.accountProfile.addListener(this);
        }
        if (null != this.podcastList) {
            podcastList.registerOnQueryFinishListener(this);
            podcastList.registerOnListUpdateListener(this);
        }
        // This uses the adapter built in initViews; if it ran before initViews, adapter would be
        // null and these calls would throw.
        adapter.setOnItemClickEventHandler((podcastId, showSoft) -> openPodcastDetail(podcastId, showSoft));
        adapter.setOnVoiceStart(() -> trackVoicePlay());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != this.podcastList) {
            podcastList.unregisterOnQueryFinishedListener(this);
            podcastList.unregisterOnListUpdateListener(this);
        }
        if (null != this.accountProfile) {
            accountProfile.removeListener(this);
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        UMAnalyticsHelper.onEvent(getActivity(), "MyMoments", "点击加号");
        new AddMomentsTipsPodCastDlg(this, 1, 2).show();
    }

    @Override
    public void onProfileUpdate() {
        // The empty state comes from the profile's live count, not from the list's item count.
        if (accountProfile.getLiveCount() == 0) {
            mBindingView.emptyView.setVisibility(View.VISIBLE);
        } else {
            mBindingView.emptyView.setVisibility(View.GONE);
        }

        updateTitle(accountProfile.getLiveCount());
    }

    @Override
    public void onQueryFinish(boolean success, boolean needReload, String msg) {
        if (success && needReload) {
            UMAnalyticsHelper.onEvent(getActivity(), "MyMoments", "下拉刷新");
        }
    }

    @Override
    public void onListUpdate() {
        if (this.accountProfile != null) {
            // Any list change, such as an item update, requests the profile again, so
            // onProfileUpdate can refresh the title count and the empty view.
            this.accountProfile.requestProfile();
        }
    }

    private void openPodcastDetail(long podcastId, int showSoft) {
        UMAnalyticsHelper.onEvent(getActivity(), "MyMoments", "点击进入动态");
        // Opens the detail screen directly through ARouter with NEW_TASK and SINGLE_TOP, so a
        // detail activity already on top is reused instead of stacked.
        ARouter.getInstance().build("/moments/podcast/detail")
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .withInt("showsoft", showSoft)
                .withLong("podcastId", podcastId)
                .navigation();
    }

    private void trackVoicePlay() {
        UMAnalyticsHelper.onEvent(getActivity(), "MyMoments", "语音播放");
    }

    @Override
    public void onEventMainThread(Event event) {
        super.onEventMainThread(event);
        if (event.getType() == PodcastEventType.kUpdatePodcastList) {
            Object object = event.getData();
            // Events of other types, or with data that is not a Podcast, are ignored; a Podcast
            // replaces its entry through updateItem.
            if (object != null && object instanceof Podcast) {
                podcastList.updateItem((Podcast) object);
            }
        }
    }

    private void updateTitle(int count) {
        // Example with count 3: standard release shows the my-moments title plus "(3)". Debug mode
        // shows the podcast title with no count, and other builds show the podcast title plus
        // "(3)".
        if (BaseApp.isStandardRelease()) {
            mBindingView.navBar.setTitle(getString(R.string.moments_my_moments_title) + "(" + count + ")");
        } else if (BaseApp.isDebugMode()) {
            mBindingView.navBar.setTitle(getString(R.string.moments_my_podcast_title));
        } else {
            mBindingView.navBar.setTitle(getString(R.string.moments_my_podcast_title) + "(" + count + ")");
        }
    }
}

/*
 * Shows moments for one topic label, read from the fragment arguments "labelId" and "labelText".
 * initViews puts the label in the nav bar title, binds a GrowUpMomentsList built with the label id
 * to the QueryListView and starts the first query. In standard release it also adds a share button
 * whose panel offers three actions. Two of them share through shareWebPage and the share service,
 * and the third copies the link.
 */
package cn.obvalia.moments.list;

import android.view.View;

import cn.cydevex.ResourcesUtils;
import cn.obvalia.moments.R;
import cn.obvalia.moments.adapter.AbsMomentAdapter;
import cn.obvalia.moments.databinding.MomentsFragmentTopicMonmentsBinding;
import cn.obvalia.moments.dialog.SharePanel;
import cn.obvalia.moments.model.GrowUpMomentsList;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lxj.xpopup.XPopup;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.constants.RendaVelShareUrlSuffix;
import com.obvalia.baselogic.service.ShareService;
import com.obvalia.baselogic.share.SharePlatform;
import com.obvalia.baselogic.share.ViewModuleShare;
import com.obvalia.baselogic.utils.ClipboardUtil;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.log.Param;

public class TopicMomentsFragment extends BaseMomentListFragment<MomentsFragmentTopicMonmentsBinding> {

    @Override
    protected int getLayoutResId() {
        return R.layout.moments_fragment_topic_monments;
    }

    @Override
    protected void initViews() {
        super.initViews();

        UMAnalyticsHelper.onEvent("into_moments", "into_page");

        // getArguments() must not be null. A missing labelId reads as 0 and a missing labelText as
        // null.
        long labelId = getArguments().getLong("labelId");
        String labelText = getArguments().getString("labelText");

        dataBindingView.navBar.setTitleTextColor(ResourcesUtils.getColor(getMActivity(), R.color.moments_title_text));
        dataBindingView.navBar.setTitle(labelText);

        if (BaseApp.isStandardRelease()) {
            dataBindingView.navBar.setRightImageResource(R.drawable.moments_icon_share, getString(R.string.share));

            // The id is appended straight onto the topic URL, so labelId 42 gives that URL
            // followed by "42".
            String shareUrl = RendaVelShareUrlSuffix.kMomentTopicList.getUrl() + labelId;
            String shareTitle = labelText + "丨来自示例学堂的热门话题";
            String shareDesc = "点击查看更多陪练优质内容分享，随时随地，在线轻松学英语~";

            // The URL, title and description are captured once here, so every share uses the label
            // that was present when initViews ran.
            dataBindingView.navBar.setOnRightImageClick(view -> {
                showSharePanel(shareUrl, shareTitle, shareDesc, view);
            });
        }

        // Unlike the grow-up feed, which uses the no-argument list, this list is built with
        // labelId.
        setMPodcastList(new GrowUpMomentsList(labelId));

        AbsMomentAdapter adapter = new AbsMomentAdapter.Builder(getActivity(), getMPodcastList())
                .build();
        adapter.setOnItemClickEventHandler((podcastId, showSoft) -> openPodcastDetail(podcastId, showSoft));
        dataBindingView.podcastListView.setLoadMoreOnLastItemVisible(true);
        dataBindingView.podcastListView.init(getMPodcastList(), adapter);
        dataBindingView.podcastListView.refresh();
    }

    private void showSharePanel(String shareUrl, String shareTitle, String desc, View shareBtn) {
        UMAnalyticsHelper.onEvent(getMActivity(), "into_moments", "click_share_all");
        // The array hands SharePanel its listeners in this order: chat circle, chat, copy link.
        new XPopup.Builder(getMActivity())
                .atView(dataBindingView.anchorView)
                .asCustom(new SharePanel(getMActivity(),
                        new View.OnClickListener[]{
                                view -> shareToWechatCircle(shareUrl, shareTitle, view),
                                view -> shareToWechat(shareUrl, shareTitle, desc, view),
                                view -> copyLink(shareUrl, view)
                }))
                .show();
    }

    private void copyLink(String shareUrl, View view) {
        ClipboardUtil.copyText(getActivity(), shareUrl);
    }

    private void shareToWechat(String shareUrl, String shareTitle, String desc, View view) {
        shareWebPage(shareTitle, shareUrl, SharePlatform.WECHAT, desc);
    }

    private void shareToWechatCircle(String shareUrl, String shareTitle, View view) {
        // The circle share passes no title and puts the share title in the description slot, while
        // shareToWechat sends the title and description separately.
        shareWebPage(null, shareUrl, SharePlatform.WECHAT_CIRCLE, shareTitle);
    }

    private void shareWebPage(String title, String url, SharePlatform platform, String desc) {
        ShareService service =
                (ShareService) ARouter.getInstance().build("/app_common/service/share").navigation();
        // Content is always shared as a web page, and the remaining arguments are passed as null.
        service.share(getMActivity(), platform, ViewModuleShare.WXMediaType.kWebPage,
                title, desc, null, url,
                null, null, null);
    }

    private void openPodcastDetail(long podcastId, int showSoft) {
        if (getMFragmentTransactor() != null) {
            Param param = new Param();
            param.put("showsoft", showSoft);
            param.put("podcastId", podcastId);
            getMFragmentTransactor().transactActivity("/moments/podcast/detail", param);
        }
    }
}

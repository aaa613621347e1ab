/*
 * Receives the new podcast through the "live" extra that open puts in, and initData reports false
 * when the extra is missing. initViews chooses the prompt text by two tests: whether the user is a
 * servicer, and whether the podcast is an article. Each of the seven share buttons reaches share
 * through onClick. share looks up a ShareService with ARouter, picks the media type from the
 * podcast type, and calls PodcastOperation.reportShare only when the platform callback reports
 * success. An analytics event is logged when the screen is opened and on every button tap.
 */
package cn.obvalia.moments.create;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.weldalor.im.chat.data.ChatMessageType;
import cn.obvalia.moments.R;
import cn.obvalia.moments.model.Podcast;
import cn.obvalia.moments.operation.PodcastOperation;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.baselogic.activity.RendaVelBaseActivity;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.constants.RendaVelShareUrlSuffix;
import com.obvalia.baselogic.service.ShareService;
import com.obvalia.baselogic.share.RendaVelShareContent;
import com.obvalia.baselogic.share.SharePlatform;
import com.obvalia.baselogic.share.ViewModuleShare;
import com.obvalia.data.UMAnalyticsHelper;

/**
 * Share prompt shown after a podcast is created: one button per platform, each sharing the new
 * podcast's page there.
 */
public class PodcastShareActivity extends RendaVelBaseActivity implements View.OnClickListener {
    private TextView subTitleView;
    private TextView promptView;
    private Podcast podcast;

    /**
     * Logs the page-entry event before starting the activity, then stores the podcast under
     * "live", the key initData reads back with getSerializableExtra.
     */
    public static void open(Context context, Podcast podcast) {
        UMAnalyticsHelper.onEvent(context, "share_podcast", "页面进入");
        Intent intent = new Intent(context, PodcastShareActivity.class);
        intent.putExtra("live", podcast);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.moments_activity_share;
    }

    @Override
    protected void getViews() {
        subTitleView = findViewById(R.id.tvSubTitle);
        promptView = findViewById(R.id.tvPrompt);
    }

    @Override
    protected boolean initData() {
        podcast = (Podcast) getIntent().getSerializableExtra("live");
        // Every later step reads the podcast, so the screen needs the "live" extra.
        return podcast != null;
    }

    @Override
    protected void initViews() {
        // getMNavBar can return null, so the title is set only when a nav bar exists.
        if (getMNavBar() != null) {
            getMNavBar().setLeftText(getString(R.string.share_podcast_title));
        }
        subTitleView.setText(getString(R.string.create_podcast_successfully));
        // The prompt text depends on whether the user is a servicer and whether the podcast is an
        // article.
        boolean article = podcast.getType() == Podcast.Type.kArticle;
        // For example, a servicer's article gets share_moment_to_attract_more, while a
        // non-servicer's video gets share_podcast_to_attract_more2.
        if (BaseApp.isServicer()) {
            promptView.setText(getString(article ? R.string.share_moment_to_attract_more
                    : R.string.share_podcast_to_attract_more));
        } else {
            promptView.setText(getString(article ? R.string.share_moment_to_attract_more2
                    : R.string.share_podcast_to_attract_more2));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The event is logged before the view id is matched, so every tap counts even before a
        // platform is chosen.
        UMAnalyticsHelper.onEvent(this, "share_podcast", "分享开宝箱");
        if (R.id.tvShareRendaVel == id) {
            share(SharePlatform.RENDAVEL);
        } else if (R.id.tvShareWeChatCircle == id) {
            share(SharePlatform.WECHAT_CIRCLE);
        } else if (R.id.tvShareWeChatFriend == id) {
            share(SharePlatform.WECHAT);
        } else if (R.id.tvShareSina == id) {
            share(SharePlatform.SINA);
        } else if (R.id.tvShareQQZone == id) {
            share(SharePlatform.QZONE);
        } else if (R.id.tvShareQQFriend == id) {
            share(SharePlatform.QQ);
        } else if (R.id.tvShareCopyLink == id) {
            share(SharePlatform.CLIPBOARD);
        }
    }

    /** Audio and video are shared as music and video media; anything else as a web page. */
    private void share(SharePlatform platform) {
        // When no share service is found, the tap does nothing and shows no message.
        ShareService service = (ShareService) ARouter.getInstance().build("/app_common/service/share")
                .navigation();
        if (service == null) {
            return;
        }
        // Video maps to kVideo and audio to kMusic; an article, or any other type, falls back to
        // kWebPage.
        ViewModuleShare.WXMediaType type;
        if (podcast.getType() == Podcast.Type.kVideo) {
            type = ViewModuleShare.WXMediaType.kVideo;
        } else if (podcast.getType() == Podcast.Type.kAudio) {
            type = ViewModuleShare.WXMediaType.kMusic;
        } else {
            type = ViewModuleShare.WXMediaType.kWebPage;
        }
        // memberInfo may be null, and then the share is sent without an avatar.
        String avatar = podcast.memberInfo() == null ? null : podcast.memberInfo().avatarUrl();
        // The shared URL is the podcast share prefix followed by the podcast id. The
        // RendaVelShareContent carries a kSharePodcast chat message built from the podcast's link
        // as JSON.
        service.share(this, platform, type, podcast.title(), podcast.content(), avatar,
                RendaVelShareUrlSuffix.kPodcastShareUrl.value() + podcast.podcastId(),
                new RendaVelShareContent(ChatMessageType.kSharePodcast,
                        podcast.getRendaVelLink().toJsonShare().toString()),
                (success, socialType) -> {
                    // Only a share the callback reports as successful is passed to
                    // PodcastOperation.reportShare for this podcast.
                    if (success) {
                        PodcastOperation.reportShare(this, podcast.podcastId());
                    }
                    // The callback is a Kotlin function type, so the Java lambda has to return
                    // Unit.INSTANCE.
                    return kotlin.Unit.INSTANCE;
                }, null);
    }

    @Override
    protected void registerListeners() {
        // Every button uses this activity as its listener, and onClick tells them apart by view
        // id.
        findViewById(R.id.tvShareRendaVel).setOnClickListener(this);
        findViewById(R.id.tvShareWeChatCircle).setOnClickListener(this);
        findViewById(R.id.tvShareWeChatFriend).setOnClickListener(this);
        findViewById(R.id.tvShareSina).setOnClickListener(this);
        findViewById(R.id.tvShareQQZone).setOnClickListener(this);
        findViewById(R.id.tvShareQQFriend).setOnClickListener(this);
        findViewById(R.id.tvShareCopyLink).setOnClickListener(this);
    }
}

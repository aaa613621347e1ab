/*
 * Shows the share screen that PodcastEditActivity opens after creating a podcast. The podcast
 * arrives under "live". initViews chooses the prompt text by whether the app is the servicer one
 * and whether the podcast is an article. It then asks ShareService for a share sheet, with a code
 * chosen by podcast type (4 for video, 3 for audio, 2 otherwise) and the podcast's share link.
 * Each share button goes through onClick, which passes a fixed item number to the sheet's
 * onItemSelected.
 */
package cn.obvalia.moments;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.XCEditSheet;
import cn.obvalia.moments.model.Podcast;

import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.service.ShareService;

import app.base.stats.StatisticsUtil;
import app.base.ui.common.activity.ActivityContext;

public class PodcastShareActivity extends ActivityContext implements View.OnClickListener {
    private TextView subTitleView;
    private TextView promptView;
    private TextView inAppShareView;

    private XCEditSheet.OnItemSelectedListener shareSheet;
    private Podcast podcast;

    public static void launch(Context context, Podcast podcast) {
        // The entry event is logged in launch, before the activity starts, so every opening
        // through this method is counted.
        StatisticsUtil.logEvent(context, "share_podcast", "页面进入");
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
        inAppShareView = findViewById(R.id.tvShareRendaVel);
    }

    @Override
    protected boolean initData() {
        podcast = (Podcast) getIntent().getSerializableExtra("live");
        // Reports false when the launching intent carried no podcast; initViews uses podcast
        // without a null check.
        return podcast != null;
    }

    @Override
    protected void initViews() {
        getMNavBar().setLeftText(getString(R.string.share_podcast_title));
        // The subtitle always shows the creation success text, whatever the podcast type.
        subTitleView.setText(getString(R.string.create_podcast_successfully));
        if (BaseApp.isServicer()) {
            if (podcast.getType() == Podcast.PodcastType.kArticle) {
                promptView.setText(getString(R.string.share_moment_to_attract_more));
            } else {
                promptView.setText(getString(R.string.share_podcast_to_attract_more));
            }
        } else {
            if (podcast.getType() == Podcast.PodcastType.kArticle) {
                promptView.setText(getString(R.string.share_moment_to_attract_more2));
            } else {
                promptView.setText(getString(R.string.share_podcast_to_attract_more2));
            }
        }

        ShareService service = (ShareService) ARouter.getInstance().build("/talk/service/share").navigation();
        if (podcast.getType() == Podcast.PodcastType.kVideo) {
            shareSheet = service.createShareSheet(this, 4, "", podcast.getShareLink());
        } else if (podcast.getType() == Podcast.PodcastType.kAudio) {
            shareSheet = service.createShareSheet(this, 3, "", podcast.getShareLink());
        } else {
            shareSheet = service.createShareSheet(this, 2, "", podcast.getShareLink());
        }
        // The in-app share icon comes from the running app instance and is placed above the text.
        inAppShareView.setCompoundDrawablesWithIntrinsicBounds(0, BaseApp.getInstance().appShareLogoRoundResId(), 0, 0);
    }

    @AutoClick
    @Override
    public void onClick(View v) {
        ClickTracker.track(v);
        int id = v.getId();

        // The event is logged on every click before the id is matched.
        StatisticsUtil.logEvent(this, "share_podcast", "分享开宝箱");

        // Each button maps to its own item number on the sheet, and the numbers do not follow
        // button order; an id not listed here does nothing beyond the logged event.
        if (R.id.tvShareRendaVel == id) {
            shareSheet.onItemSelected(10);
        } else if (R.id.tvShareWeChatCircle == id) {
            shareSheet.onItemSelected(2);
        } else if (R.id.tvShareWeChatFriend == id) {
            shareSheet.onItemSelected(1);
        } else if (R.id.tvShareSina == id) {
            shareSheet.onItemSelected(3);
        } else if (R.id.tvShareQQZone == id) {
            shareSheet.onItemSelected(4);
        } else if (R.id.tvShareQQFriend == id) {
            shareSheet.onItemSelected(5);
        } else if (R.id.tvShareCopyLink == id) {
            shareSheet.onItemSelected(6);
        }
    }

    @Override
    protected void registerListeners() {
        // All seven share buttons share this activity as their listener, and onClick tells them
        // apart by id.
        findViewById(R.id.tvShareRendaVel).setOnClickListener(this);
        findViewById(R.id.tvShareWeChatCircle).setOnClickListener(this);
        findViewById(R.id.tvShareWeChatFriend).setOnClickListener(this);
        findViewById(R.id.tvShareSina).setOnClickListener(this);
        findViewById(R.id.tvShareQQZone).setOnClickListener(this);
        findViewById(R.id.tvShareQQFriend).setOnClickListener(this);
        findViewById(R.id.tvShareCopyLink).setOnClickListener(this);
    }
}

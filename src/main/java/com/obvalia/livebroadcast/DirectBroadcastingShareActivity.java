package com.obvalia.livebroadcast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.LoadingDialogUtil;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.livebroadcast.model.RoomInfo;
import com.obvalia.livebroadcast.api.LiveApi;
import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.service.ShareService;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.event.EventListener;
import com.obvalia.utils.ImageUtils;
import com.obvalia.utils.toast.ToastUtil;

import foundation.image.loader.ImageLoader;
import foundation.social.core.type.EventType;
import foundation.social.core.content.ShareInfo;

import com.platform.account.AccountManagerProvider;
import com.platform.stat.StatisticsUtil;
import com.platform.net.JsonResult;
import com.platform.ui.base.activity.BaseActivity;
import com.platform.ui.base.web.WebRouter;
import com.platform.ui.base.model.share.ShareLink;
import com.platform.ui.base.share.ShareContent;
import com.platform.ui.base.viewmodel.BroadcastingPresenter;

/**
 * Share page for a room. It loads the room's share info, shows the poster and tip, and hands the
 * room to ShareService for the chosen channel.
 */
public class DirectBroadcastingShareActivity extends BaseActivity<BroadcastingPresenter, ViewDataBinding>
        implements View.OnClickListener, EventListener {

    private ImageView pictureView;
    private ImageView logoView;
    private TextView tipView;
    private ShareInfo shareInfo;
    private String shareUrl;
    private Bitmap posterBitmap;
    private RoomInfo roomInfo;

    /**
     * Returns null when there is no room or no share link. That null is passed on to the share
     * call as is.
     */
    private ShareContent buildShareContent() {
        if (null == roomInfo) {
            return null;
        }

        ShareLink shareLink = roomInfo.getShareLink();
        if (null == shareLink) {
            return null;
        }
        return new ShareContent(EventType.kDirectBroadcastingShare, shareLink.getParams().toString());
    }

    private boolean isOwnRoom() {
        return roomInfo != null && roomInfo.getOwnerId() == AccountManagerProvider.getAccount().getUserId();
    }

    /**
     * The entry event depends on the viewer: owners get the after-create event, others the free or
     * discount event. roomInfo is dereferenced here, so it must not be null.
     */
    public static void startShare(Activity activity, RoomInfo roomInfo, int requestCode) {
        if (roomInfo.getOwnerId() == AccountManagerProvider.getAccount().getUserId()) {
            StatisticsUtil.onEvent(activity, "tab_share_live_cast_after_create", "页面进入");
        } else {
            StatisticsUtil.onEvent(activity, roomInfo.isFree() ? "free_share" : "discount_share", "页面进入");
        }
        Intent intent = new Intent(activity, DirectBroadcastingShareActivity.class);
        intent.putExtra("room_info", roomInfo);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.livecast_activity_direct_broadcasting_discount_share;
    }

    @Override
    protected void getViews() {
        if (isOwnRoom() && getMNavBar() != null) {
            getMNavBar().setRightText("");
        }
        pictureView = findViewById(R.id.imvPicture);
        logoView = findViewById(R.id.imvShareRendaVel);
        tipView = findViewById(R.id.tvTip);
    }


    @Override
    protected boolean initData() {
        roomInfo = (RoomInfo) getIntent().getSerializableExtra("room_info");
        // An owner is required because every share click reads the owner's avatar URL.
        return roomInfo != null && roomInfo.getOwner() != null;
    }

    @Override
    protected void initViews() {
        if (getMNavBar() != null) {
            getMNavBar().setRightTextColor(getResources().getColor(R.color.text_color_clickable));
        }
        logoView.setImageResource(BaseApp.getInstance().appShareLogoRoundResId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Share info is only requested when a room was read. Until the request succeeds, shareInfo
        // and shareUrl stay null.
        if (roomInfo == null) {
            return;
        }
        LoadingDialogUtil.show(this);
        LiveApi.getShareInfo(roomInfo.getRoomId(), new LiveApi.ShareCallback() {
            @Override
            public void onFailure(String error) {
                LoadingDialogUtil.dismiss(DirectBroadcastingShareActivity.this);
                ToastUtil.show(error);
            }

            @Override
            public void onSuccess(ShareInfo shareInfo, String url, String tip) {
                LoadingDialogUtil.dismiss(DirectBroadcastingShareActivity.this);
                shareUrl = url;
                DirectBroadcastingShareActivity.this.shareInfo = shareInfo;
                // An empty tip hides the tip row. Otherwise the tip is rendered as HTML.
                if (TextUtils.isEmpty(tip)) {
                    tipView.setVisibility(View.GONE);
                } else {
                    tipView.setVisibility(View.VISIBLE);
                    tipView.setText(Html.fromHtml(tip));
                }
                if (null != DirectBroadcastingShareActivity.this.shareInfo) {
                    ImageLoader.getInstance().loadImage(DirectBroadcastingShareActivity.this.shareInfo.getImageUrl(), new ImageLoader.Listener() {
                        @Override
                        public void onImageLoaded(boolean success, Bitmap bitmap, String uri) {
                            // The rounded 2dp copy is used only for display. The unrounded bitmap
                            // is what gets shared. After a failed load posterBitmap stays null and
                            // is shared as null.
                            if (success) {
                                pictureView.setImageBitmap(ImageUtils.toRoundCorner(bitmap,
                                        AndroidVersion.dpToPx(2.0f, DirectBroadcastingShareActivity.this)));
                                posterBitmap = bitmap;
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void registerListeners() {
        findViewById(R.id.imvShareWeChatFriend).setOnClickListener(this);
        findViewById(R.id.imvShareSina).setOnClickListener(this);
        findViewById(R.id.imvShareQQ).setOnClickListener(this);
        findViewById(R.id.imvShareRendaVel).setOnClickListener(this);
        findViewById(R.id.imvShareWeChat).setOnClickListener(this);
    }

    @AutoClick
    @Override
    public void onClick(View v) {
        ClickTracker.trackClick(v);
        // Clicks are tracked, but ignored until share info has loaded.
        if (null == shareInfo) {
            return;
        }

        if (roomInfo.getOwnerId() == AccountManagerProvider.getAccount().getUserId()) {
            StatisticsUtil.onEvent(this, "tab_share_live_cast_after_create", "点击所有分享渠道");
        } else {
            StatisticsUtil.onEvent(this, roomInfo.isFree() ? "free_share" : "discount_share", "点击所有分享渠道");
        }

        // Every button makes the same call; only the channel number in the third argument differs.
        int id = v.getId();
        if (R.id.imvShareRendaVel == id) {
            ((ShareService) ARouter.getInstance().build("/talk/service/share").navigation())
                    .share(this,
                            0,
                            7,
                            buildShareContent(),
                            shareInfo,
                            posterBitmap,
                            roomInfo.getRoomId(),
                            roomInfo.getTitle(),
                            roomInfo.getOwner().getAvatarUrl());
        } else if (R.id.imvShareWeChatFriend == id) {
            ((ShareService) ARouter.getInstance().build("/talk/service/share").navigation())
                    .share(this,
                            0,
                            2,
                            buildShareContent(),
                            shareInfo,
                            posterBitmap,
                            roomInfo.getRoomId(),
                            roomInfo.getTitle(),
                            roomInfo.getOwner().getAvatarUrl());
        } else if (R.id.imvShareSina == id) {
            ((ShareService) ARouter.getInstance().build("/talk/service/share").navigation())
                    .share(this,
                            0,
                            3,
                            buildShareContent(),
                            shareInfo,
                            posterBitmap,
                            roomInfo.getRoomId(),
                            roomInfo.getTitle(),
                            roomInfo.getOwner().getAvatarUrl());
        } else if (R.id.imvShareQQ == id) {
            ((ShareService) ARouter.getInstance().build("/talk/service/share").navigation())
                    .share(this,
                            0,
                            5,
                            buildShareContent(),
                            shareInfo,
                            posterBitmap,
                            roomInfo.getRoomId(),
                            roomInfo.getTitle(),
                            roomInfo.getOwner().getAvatarUrl());
        } else if (R.id.imvShareWeChat == id) {
            ((ShareService) ARouter.getInstance().build("/talk/service/share").navigation())
                    .share(this,
                            0,
                            1,
                            buildShareContent(),
                            shareInfo,
                            posterBitmap,
                            roomInfo.getRoomId(),
                            roomInfo.getTitle(),
                            roomInfo.getOwner().getAvatarUrl());
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        // This uses the URL from the share info response, which is null until that response
        // arrives.
        WebRouter.UrlOpener.open(this, shareUrl, new JsonResult());
    }
}

/*
 * Lets a user share a live room. The room comes in the "room_info" extra, and onCreate asks the
 * view model for the room's share picture, page URL and tip; the share buttons do nothing until
 * that answer arrives. The picture is shown with rounded corners, and each of the five share
 * buttons passes the room title, owner avatar, picture URL, room share URL and in-app share
 * content to the share service. The right nav button opens the returned page URL, and its text is
 * cleared when the room belongs to the current user.
 */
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

import cn.weldalor.im.chat.data.ChatMessageType;
import cn.weldalor.im.picture.PictureMessageContent;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.live.common.model.RoomInfo;
import com.obvalia.live.common.roombase.viewmodel.OnGetPictureUrl;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.service.ShareService;
import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.event.EventListener;
import com.obvalia.utils.ImageUtils;
import com.obvalia.utils.toast.ToastUtil;

import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.image.imageloader.ImageLoader;
import com.obvalia.baselogic.constants.RendaVelShareUrlSuffix;
import com.obvalia.baselogic.share.SharePlatform;
import com.obvalia.baselogic.share.ViewModuleShare;

import com.obvalia.account.AccountImpl;
import com.obvalia.data.UMAnalyticsHelper;
import com.obvalia.log.Param;
import com.obvalia.baselogic.activity.BaseBindingActivity;
import com.obvalia.talk.baseservice.route.RouterConstants;
import com.obvalia.baselogic.model.RendaVelLink;
import com.obvalia.baselogic.share.RendaVelShareContent;
import com.obvalia.live.common.roombase.viewmodel.DirectBroadcastingViewModel;

@Route(path = "/livecast/directbroadcasting/share")
public class DirectBroadcastingShareActivity extends BaseBindingActivity<DirectBroadcastingViewModel, ViewDataBinding>
        implements View.OnClickListener, EventListener {

    private ImageView pictureView;
    private ImageView logoView;
    private TextView tipView;
    /**
     * Set by the share picture callback and null until then; onClick ignores taps while it is
     * null.
     */
    private PictureMessageContent shareInfo;
    /**
     * Page URL from the same callback, opened by the right nav button.
     */
    private String shareUrl;
    private Bitmap posterBitmap;
    private RoomInfo roomInfo;

    /**
     * Returns null when there is no room or the room has no link, so the share service then gets
     * no in-app content.
     */
    private RendaVelShareContent buildShareContent() {
        if (null == roomInfo) {
            return null;
        }

        RendaVelLink shareLink = roomInfo.getRendaVelLink();
        if (null == shareLink) {
            return null;
        }
        return new RendaVelShareContent(ChatMessageType.kDirectBroadcastingShare, shareLink.toJsonShare().toString());
    }

    /** The room's share page, for the room id and the sharing user, as the live room shares it. */
    private static String roomShareUrl(long roomId) {
        // The room id and the current user id are turned into strings to fill the pattern's two
        // placeholders.
        return String.format(RendaVelShareUrlSuffix.kShareDirectBroadcasting.value(), "" + roomId,
                "" + AccountImpl.getImpl().getUserId());
    }

    private boolean isOwnRoom() {
        // True only when a room is loaded and its owner id equals the signed-in user's id.
        return roomInfo != null && roomInfo.getOwnerId() == AccountImpl.getImpl().getUserId();
    }

    public static void startShare(Activity activity, RoomInfo roomInfo, int requestCode) {
        // The entry event differs by viewer: the owner logs the after-create event, and others log
        // a free or a discount event depending on whether the room is free. roomInfo must not be
        // null here.
        if (roomInfo.getOwnerId() == AccountImpl.getImpl().getUserId()) {
            UMAnalyticsHelper.onEvent(activity, "tab_share_live_cast_after_create", "页面进入");
        } else {
            UMAnalyticsHelper.onEvent(activity, roomInfo.isFree() ? "free_share" : "discount_share", "页面进入");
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
        // For the room's owner the right nav text is set to empty.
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
        // Also requires an owner, because onClick reads the owner's avatar URL for every share.
        return roomInfo != null && roomInfo.getOwner() != null;
    }

    @Override
    protected void initViews() {
        if (getMNavBar() != null) {
            getMNavBar().setRightTextColor(getResources().getColor(R.color.text_color_clickable));
        }
        // The in-app share button shows the app's round share logo.
        logoView.setImageResource(BaseApp.getInstance().appShareLogoRoundResId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No request is made when roomInfo is still null after the base class's onCreate.
        if (roomInfo == null) {
            return;
        }
        // The loading dialog is dismissed in both callbacks below.
        LoadingDialogUtil.show(this);
        mViewModel.getPictureUrl(roomInfo.getRoomId(), new OnGetPictureUrl() {
            @Override
            public void onFailure(String error) {
                LoadingDialogUtil.dismiss(DirectBroadcastingShareActivity.this);
                ToastUtil.show(error);
            }

            @Override
            public void onSuccess(PictureMessageContent shareInfo, String url, String tip) {
                LoadingDialogUtil.dismiss(DirectBroadcastingShareActivity.this);
                shareUrl = url;
                DirectBroadcastingShareActivity.this.shareInfo = shareInfo;
                // An empty tip hides the tip view; otherwise the tip is rendered as HTML.
                if (TextUtils.isEmpty(tip)) {
                    tipView.setVisibility(View.GONE);
                } else {
                    tipView.setVisibility(View.VISIBLE);
                    tipView.setText(Html.fromHtml(tip));
                }
                // The picture is loaded only when share info came back.
                if (null != DirectBroadcastingShareActivity.this.shareInfo) {
                    ImageLoadUtil.INSTANCE.getInstance().loadImage(DirectBroadcastingShareActivity.this.shareInfo.getUrl(), new ImageLoader.OnLoadComplete() {
                        @Override
                        public void onLoadComplete(boolean success, Bitmap bitmap, String uri) {
                            // The rounded 2dp copy is used only for display. The share service
                            // takes the poster by its url (shareInfo), so a failed load here only
                            // leaves the picture empty.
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
        // All five share buttons go to onClick, which tells them apart by view id.
        findViewById(R.id.imvShareWeChatFriend).setOnClickListener(this);
        findViewById(R.id.imvShareSina).setOnClickListener(this);
        findViewById(R.id.imvShareQQ).setOnClickListener(this);
        findViewById(R.id.imvShareRendaVel).setOnClickListener(this);
        findViewById(R.id.imvShareWeChat).setOnClickListener(this);
    }

    @AutoClick
    @Override
    public void onClick(View v) {
        // The click is tracked before the share info check, so taps made before the callback
        // arrives are still counted.
        ClickTracker.trackClick(v);
        if (null == shareInfo) {
            return;
        }

        // Same owner, free and discount split as in startShare, here logged for a click on any
        // share channel.
        if (roomInfo.getOwnerId() == AccountImpl.getImpl().getUserId()) {
            UMAnalyticsHelper.onEvent(this, "tab_share_live_cast_after_create", "点击所有分享渠道");
        } else {
            UMAnalyticsHelper.onEvent(this, roomInfo.isFree() ? "free_share" : "discount_share", "点击所有分享渠道");
        }

        // Every button makes the same call; only the platform in the second argument differs.
        int id = v.getId();
        // Each call shares an image type with the room title, the owner's avatar URL, the poster
        // URL from the callback, the room's share page for the current user and the in-app
        // content, and passes null for the last two arguments.
        if (R.id.imvShareRendaVel == id) {
            ((ShareService) ARouter.getInstance().build("/app_common/service/share").navigation())
                    .share(this,
                            SharePlatform.RENDAVEL,
                            ViewModuleShare.WXMediaType.kImage,
                            roomInfo.getTitle(),
                            roomInfo.getOwner().getAvatarUrl(),
                            shareInfo.getUrl(),
                            roomShareUrl(roomInfo.getRoomId()),
                            buildShareContent(), null, null);
        } else if (R.id.imvShareWeChatFriend == id) {
            ((ShareService) ARouter.getInstance().build("/app_common/service/share").navigation())
                    .share(this,
                            SharePlatform.WECHAT_CIRCLE,
                            ViewModuleShare.WXMediaType.kImage,
                            roomInfo.getTitle(),
                            roomInfo.getOwner().getAvatarUrl(),
                            shareInfo.getUrl(),
                            roomShareUrl(roomInfo.getRoomId()),
                            buildShareContent(), null, null);
        } else if (R.id.imvShareSina == id) {
            ((ShareService) ARouter.getInstance().build("/app_common/service/share").navigation())
                    .share(this,
                            SharePlatform.SINA,
                            ViewModuleShare.WXMediaType.kImage,
                            roomInfo.getTitle(),
                            roomInfo.getOwner().getAvatarUrl(),
                            shareInfo.getUrl(),
                            roomShareUrl(roomInfo.getRoomId()),
                            buildShareContent(), null, null);
        } else if (R.id.imvShareQQ == id) {
            ((ShareService) ARouter.getInstance().build("/app_common/service/share").navigation())
                    .share(this,
                            SharePlatform.QQ,
                            ViewModuleShare.WXMediaType.kImage,
                            roomInfo.getTitle(),
                            roomInfo.getOwner().getAvatarUrl(),
                            shareInfo.getUrl(),
                            roomShareUrl(roomInfo.getRoomId()),
                            buildShareContent(), null, null);
        } else if (R.id.imvShareWeChat == id) {
            ((ShareService) ARouter.getInstance().build("/app_common/service/share").navigation())
                    .share(this,
                            SharePlatform.WECHAT,
                            ViewModuleShare.WXMediaType.kImage,
                            roomInfo.getTitle(),
                            roomInfo.getOwner().getAvatarUrl(),
                            shareInfo.getUrl(),
                            roomShareUrl(roomInfo.getRoomId()),
                            buildShareContent(), null, null);
        }
    }

    @Override
    protected void onNavBarRightViewClick() {
        // Does nothing until the share picture callback has supplied a page URL.
        if (null == shareUrl) {
            return;
        }
        // Opens the page with an empty Param.
        RouterConstants.INSTANCE.openWebPage(this, shareUrl, new Param());
    }
}

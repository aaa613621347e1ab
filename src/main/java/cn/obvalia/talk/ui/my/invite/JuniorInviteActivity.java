/*
 * Shows an invite picture with share buttons. onCreate shows a progress dialog and requests the
 * invite info. On success it stores the ShareContent, loads its image, shows a copy with rounded
 * corners and gives the original bitmap to the ShareDialog. The image callback uses pictureView
 * and shareHelper, which getViews assigns. Each share button passes a fixed item code to the
 * dialog, but only after the invite info has arrived.
 */
package cn.obvalia.talk.ui.my.invite;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.cydevex.image.ImageLoader;
import cn.cydevex.ui.widget.DialogUtil;
import cn.cydevex.util.BitmapUtil;
import cn.cydevex.util.LocaleUtil;
import cn.cydevex.util.ToastUtil;
import cn.weldalor.model.share.ShareContent;
import cn.obvalia.talk.R;
import cn.obvalia.talk.model.AppContext;
import cn.obvalia.talk.model.web.PageKey;
import cn.obvalia.talk.ui.base.BaseActivity;
import cn.obvalia.talk.ui.utils.ShareDialog;
import cn.obvalia.talk.ui.utils.share.ShareUtils;
import cn.obvalia.talk.ui.web.WebViewActivity;

public class JuniorInviteActivity extends BaseActivity implements View.OnClickListener {

    private ShareDialog shareHelper;
    /**
     * This stays null until the request succeeds with content, and onClick ignores taps while it
     * is null.
     */
    private ShareContent inviteInfo;
    private ImageView pictureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both result callbacks dismiss this progress dialog, so it never stays open after a
        // reply.
        DialogUtil.showProgress(this);
        InviteHelper.requestInviteInfo(new InviteHelper.OnInviteResultListener() {
            @Override
            public void onSuccess(ShareContent shareContent) {
                DialogUtil.dismissProgress(JuniorInviteActivity.this);
                inviteInfo = shareContent;
                // If the reply carries null content, the screen stays blank and the share buttons
                // stay inactive.
                if (inviteInfo != null) {
                    AppContext.getImageLoader().loadImage(inviteInfo.getImageUrl(), new ImageLoader.OnLoadCompleteListener() {
                        @Override
                        public void onLoadComplete(boolean success, final Bitmap bitmap, String url) {
                            // If the image load fails, no picture is shown and no share content is
                            // set. Sharing then still goes through the dialog, but with nothing
                            // set by this screen.
                            if (success) {
                                // The on-screen copy has 2dp rounded corners, while the unrounded
                                // bitmap is what gets shared.
                                pictureView.setImageBitmap(BitmapUtil.getRoundCornerBitmap(bitmap, LocaleUtil.dpToPx(2, JuniorInviteActivity.this)));
                                ShareUtils.setImageShareContent(shareHelper, inviteInfo, bitmap, inviteInfo.getImageUrl());
                            }
                        }
                    });
                }

            }

            @Override
            public void onFailure(String message) {
                DialogUtil.dismissProgress(JuniorInviteActivity.this);
                // On failure the server message is shown as a toast and the screen stays open with
                // no picture.
                ToastUtil.showToast(message);
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_direct_broadcasting_discount_share;
    }

    @Override
    protected boolean initData() {
        return true;
    }

    @Override
    protected void getViews() {
        // The share dialog is set up for image content, which matches the bitmap handed over in
        // onCreate.
        shareHelper = new ShareDialog(this, ShareDialog.ShareContentType.kImage);
        pictureView = (ImageView)findViewById(R.id.imvPicture);
    }

    @Override
    protected void initViews() {
        // This layout is reused from another share screen, so its tip and RendaVel share button are
        // hidden here.
        findViewById(R.id.tvTip).setVisibility(View.GONE);
        findViewById(R.id.imvShareRendaVel).setVisibility(View.GONE);

        // The right nav text opens the invite rule page through onNavBarRightViewClick.
        getMNavBar().setRightTextColor(getResources().getColor(R.color.text_color_clickable));
        getMNavBar().setRightText(getString(R.string.junior_invite_rule));
    }

    @Override
    protected void onNavBarRightViewClick() {
        WebViewActivity.open(this, PageKey.kInviteRule.getValue());
    }

    @Override
    protected void registerListeners() {
        findViewById(R.id.imvShareWeChatFriend).setOnClickListener(this);
        findViewById(R.id.imvShareSina).setOnClickListener(this);
        findViewById(R.id.imvShareQQ).setOnClickListener(this);
        findViewById(R.id.imvShareWeChat).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps before the invite info arrives do nothing. Each button maps to the dialog item code
        // used for that platform.
        if (inviteInfo != null) {
            int id = v.getId();
            if (R.id.imvShareWeChatFriend == id) {
                shareHelper.onEditItemSelected(2);
            } else if (R.id.imvShareSina == id) {
                shareHelper.onEditItemSelected(3);
            } else if (R.id.imvShareQQ == id) {
                shareHelper.onEditItemSelected(5);
            } else if (R.id.imvShareWeChat == id) {
                shareHelper.onEditItemSelected(1);
            }
        }
    }
}

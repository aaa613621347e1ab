/*
 * Shows a popup for the badge currently returned by BadgeMessageManager, drawn as obtained or
 * unobtained depending on its count, together with the signed-in account's avatar and name.
 * initData loads the badge and creates the image share module, getViews binds the views, and
 * initViews fills them. registerListeners then wires the share button and the share callbacks, so
 * it depends on both earlier steps having run. The share button asks BadgeOperation for a share
 * image behind a progress HUD, and the page finishes when a share starts or returns successfully.
 */
package cn.obvalia.badge;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.ResourcesUtils;
import cn.cydevex.ui.widget.XCProgressHUD;
import cn.weldalor.im.picture.PictureMessageContent;
import cn.obvalia.badge.operation.BadgeOperation;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rendavel.web.callback.OnShareReturnListener;
import com.obvalia.baselogic.activity.RendaVelBaseActivity;
import com.obvalia.baselogic.base.AccountHelper;
import com.obvalia.baselogic.share.ViewModuleShare;
import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.talk.baseservice.badge.Badge;
import com.obvalia.talk.baseservice.badge.BadgeMessageManager;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.bitmap.BitmapUtil;

@Route(name = "获得新徽章弹窗", path = "/common_badge/get_certification")
public class BadgeActivity extends RendaVelBaseActivity implements View.OnClickListener,
    OnShareReturnListener, ViewModuleShare.OnRendaVelShareListener {

    private View contentView;
    private ImageView badgeImage;
    private TextView badgeDescText;
    private TextView titleText;
    private TextView userNameText;
    private View countLayout;
    private TextView shareButton;
    private ViewModuleShare shareModule;
    /**
     * The badge being shown. Back navigation can replace it, so initViews reads every value from
     * it afresh each time it runs.
     */
    private Badge badge;
    private TextView badgeNameText;
    private ImageView badgeBackground;
    private ImageView avatarView;

    @Override
    protected boolean onBackNavigationRequested() {
        // The badge is fetched again so a back request can swap in whatever badge the manager now
        // returns, refilling the same views. With none, false is returned and the views stay as
        // they are.
        badge = BadgeMessageManager.getInstance().getBadge();
        if (badge == null) {
            return false;
        }
        initViews();
        return true;
    }

    @Override
    public void onRendaVelShareStart() {
        finish();
    }

    @Override
    protected boolean initData() {
        // shareModule is created only when a badge exists, and registerListeners uses it.
        badge = BadgeMessageManager.getInstance().getBadge();
        if (badge == null) {
            return false;
        }
        shareModule = new ViewModuleShare(this, ViewModuleShare.WXMediaType.kImage);
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_badge;
    }

    @Override
    protected void getViews() {
        contentView = findViewById(R.id.content_view);
        badgeImage = findViewById(R.id.iv_badge);
        badgeDescText = findViewById(R.id.tv_badge_title);
        titleText = findViewById(R.id.tv_title);
        userNameText = findViewById(R.id.tv_user_name);
        countLayout = findViewById(R.id.count_layout);
        shareButton = findViewById(R.id.tv_share);
        badgeNameText = findViewById(R.id.tv_badge_content);
        badgeBackground = findViewById(R.id.iv_badge_background);
        avatarView = findViewById(R.id.iv_avatar);
        // The close icon goes through the back dispatcher rather than finish(), so it follows the
        // same path as a system back press.
        findViewById(R.id.iv_close).setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    @Override
    protected void initViews() {
        Drawable background = null;
        // A count of zero means the badge is not held. Both branches set every view they touch,
        // including the text size and bold flag on the paint. initViews can run again for a
        // different badge and would otherwise keep the previous badge's state.
        if (badge.getCount() == 0) {
            shareButton.setVisibility(View.GONE);
            ImageLoadUtil.INSTANCE.getInstance().displayImage(badge.getUnobtainedIcon(), badgeImage);
            background = BitmapUtil.getDrawable(this, R.drawable.bg_badge_unobtained);
            countLayout.setVisibility(View.GONE);
            titleText.getPaint()
                .setTextSize(ResourcesUtils.getDimension(this, R.dimen.badge_title_text_size_normal));
            titleText.getPaint().setFakeBoldText(false);
            titleText.setText(getString(R.string.badge_title_unobtained));
        } else {
            shareButton.setVisibility(View.VISIBLE);
            ImageLoadUtil.INSTANCE.getInstance().displayImage(badge.getIcon(), badgeImage);
            background = BitmapUtil.getDrawable(this, R.drawable.bg_badge_obtained);
            countLayout.setVisibility(View.VISIBLE);
            titleText.getPaint()
                .setTextSize(ResourcesUtils.getDimension(this, R.dimen.badge_title_text_size_bold));
            titleText.getPaint().setFakeBoldText(true);
            titleText.setText(getString(R.string.badge_title_obtained));
        }

        // Background image with rounded corners of 4dp
        if (background != null) {
            badgeBackground.setImageBitmap(
                BitmapUtil.toRoundCorner(((BitmapDrawable) background).getBitmap(),
                    AndroidPlatformUtil.dpToPx(4, this)));
        } else {
            // The bitmap is cleared when no drawable is found, so one left from an earlier
            // initViews call does not remain.
            badgeBackground.setImageBitmap(null);
        }
        badgeNameText.setText(badge.getContent());
        badgeDescText.setText(badge.getTitle());
        // The name and avatar come from the signed-in account, not from the badge.
        showUserInfo(AccountHelper.INSTANCE.getAccount().getAvatar(), AccountHelper.INSTANCE.getAccount().getName());
    }

    @Override
    protected void registerListeners() {
        shareButton.setOnClickListener(this);
        shareModule.setReturnListener(this);
        shareModule.setRendaVelListener(this);
    }


    @Override
    public void onClick(View view) {
        // The HUD is shown before the request and dismissed in both callbacks, so it never stays
        // up. A failure also shows the returned message as a long toast.
        if (view.getId() == R.id.tv_share) {
            XCProgressHUD.show(this);
            BadgeOperation.shareBadgeImage(getActivity(), badge.getId(), new BadgeOperation.OnGetBadgeShareImage() {
                @Override
                public void onGetBadgeShareImage(String url, String image, PictureMessageContent content) {
                    XCProgressHUD.dismiss(BadgeActivity.this);
                }

                @Override
                public void onGetBadgeShareImageFailed(String retMsg) {
                    XCProgressHUD.dismiss(BadgeActivity.this);
                    RendavelToastUtils.INSTANCE.showLENGTH_LONG(retMsg);
                }
            });
        }
    }

    @Override
    public void onShareClick(int shareDestination) {
    }

    @Override
    public void onShareReturn(boolean successful, int shareDestination) {
        if (successful) {
            // Only a successful return closes the page; an unsuccessful share leaves it open.
            finish();
        }
    }

    // A touch outside the content area closes the page
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the initial press is checked. Raw coordinates are screen-based, matching the
        // content view's global visible rect: a tap at y=100 above a content rect starting at
        // y=400 triggers back. Returning true consumes every touch that reaches the activity.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect r = new Rect();
            int x = (int)event.getRawX();
            int y = (int)event.getRawY();
            contentView.getGlobalVisibleRect(r);
            if (!r.contains(x, y)) {
                getOnBackPressedDispatcher().onBackPressed();
            }
        }
        return true;
    }

    private void showUserInfo(String avatar, String nickname) {
        ImageLoadUtil.INSTANCE.getInstance().displayCircleImage(avatar, avatarView, R.mipmap.default_avatar);
        userNameText.setText(nickname);
    }

}

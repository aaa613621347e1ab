/*
 * Shows a dialog-styled screen for whichever badge BadgeManager currently holds, in an unearned
 * (gray) or earned style, and lets the user share an earned badge as an image. initData reports
 * false when there is no badge; registerListeners uses the shareHelper built there, so it must run
 * after initData. Back, the close button and taps outside the frame re-read the badge: the screen
 * redraws if one is still present and finishes otherwise. Sharing asks BadgeShareManager for
 * images, loads the front image as a bitmap and opens the share dialog. A successful share, or
 * dismissing the dialog, finishes the screen.
 */
package cn.obvalia.talk.module.badge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.cydevex.ui.widget.LoadingDialogUtil;

import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.module.base.BaseActivity;
import cn.obvalia.talk.module.badge.api.BadgeShareManager;
import cn.obvalia.talk.utils.share.ShareImageHelper;

import com.obvalia.utils.AndroidVersion;
import com.obvalia.utils.ImageUtils;
import com.obvalia.utils.toast.ToastUtil;

import app.common.ResourceUtils;
import app.common.ui.drawable.DrawableUtils;
import app.common.web.WebViewUtils;
import app.share.core.model.ShareInfo;
import app.talk.main.DimenRes;
import app.talk.main.DrawableRes;
import app.talk.main.IdRes;
import app.talk.main.LayoutRes;
import app.talk.main.MipmapRes;
import app.talk.main.StringRes;

import lib.talk.share.ShareChannel;
import lib.talk.business.badge.model.Badge;
import lib.talk.business.badge.model.BadgeManager;
import lib.talk.business.common.share.ShareDialog;

public class BadgeActivity extends BaseActivity implements View.OnClickListener,
    WebViewUtils.WebShareCallback, ShareDialog.ShareDialogCallback {

  private ImageView badgeImage;
  private TextView titleView;
  private TextView descriptionView;

  private TextView showOffView;
  private View alertFrame;

  private View userInfoView;
  private TextView nicknameView;
  private ImageView avatarImage;
  private ImageView gloriaImage;
  private TextView headerView;

  private Badge badge;
  private ShareDialog shareHelper;

  public static void start(Context context) {
    Intent intent = new Intent(context, BadgeActivity.class);
    context.startActivity(intent);
  }

  /**
   * default_avatar is passed to the image loader as its default resource for the avatar view.
   */
  private void showUserInfo(String avatar, String nick) {
    AppInstances.getImageLoader().display(avatar, this.avatarImage, MipmapRes.default_avatar);
    this.nicknameView.setText(nick);
  }

  @Override
  protected int getLayoutResId() {
    return LayoutRes.activity_new_badge;
  }

  @Override
  protected void getViews() {
    this.alertFrame = this.findViewById(IdRes.alertDlgFrame);
    this.badgeImage = (ImageView) this.findViewById(IdRes.pvImage);
    this.titleView = (TextView) this.findViewById(IdRes.tvTitle);
    this.headerView = (TextView) this.findViewById(IdRes.tvHeader);
    this.nicknameView = (TextView) this.findViewById(IdRes.tvNickname);
    this.userInfoView = this.findViewById(IdRes.vgUserInfo);
    this.showOffView = (TextView) this.findViewById(IdRes.tvShowOff);
    this.descriptionView = (TextView) this.findViewById(IdRes.tvDescription);

    this.gloriaImage = (ImageView) this.findViewById(IdRes.imvGloria);
    this.avatarImage = (ImageView) this.findViewById(IdRes.imvAvatar);
    // The close button goes through onBackPressed, so it re-checks BadgeManager rather than
    // finishing straight away.
    this.findViewById(IdRes.imvClose).setOnClickListener((v) -> onBackPressed());
  }

  @Override
  protected boolean initData() {
    // Takes whichever badge BadgeManager holds right now; with none, setup reports failure and no
    // share dialog is created.
    badge = BadgeManager.getInstance().getBadge();
    if (null == badge) {
      return false;
    }

    shareHelper = new ShareDialog(this, ShareDialog.ShareDialogListener.kImage);
    return true;
  }

  @Override
  protected void initViews() {
    Drawable bgDrawable;
    // Status 0 is treated as not yet earned: the show-off button and user info are hidden, the
    // gray image and background are used, and the header is 15-size and not bold. Any other status
    // gets the earned styling with an 18-size bold header.
    if (badge.getStatus() == 0) {
      showOffView.setVisibility(View.GONE);
      AppInstances.getImageLoader().display(badge.getGrayImageUrl(), badgeImage);
      bgDrawable = DrawableUtils.getDrawable(this, DrawableRes.bg_badge_dialog_gray);
      userInfoView.setVisibility(View.GONE);

      headerView.getPaint().setTextSize(ResourceUtils.getDimension(this,
          DimenRes.text_size_15));
      headerView.getPaint().setFakeBoldText(false);
      headerView.setText(getString(StringRes.not_receive_badges_yet));
    } else {
      showOffView.setVisibility(View.VISIBLE);
      AppInstances.getImageLoader().display(badge.getImageUrl(), badgeImage);
      bgDrawable = DrawableUtils.getDrawable(this, DrawableRes.bg_badge_dialog);
      userInfoView.setVisibility(View.VISIBLE);

      headerView.getPaint().setTextSize(ResourceUtils.getDimension(this,
          DimenRes.text_size_18));
      headerView.getPaint().setFakeBoldText(true);
      headerView.setText(getString(StringRes.receive_badges));
    }

    // The cast requires the background resource to be a BitmapDrawable. Its bitmap is redrawn with
    // 4 dp rounded corners into the gloria view.
    if (bgDrawable != null) {
      BitmapDrawable bitmapDrawable = (BitmapDrawable) bgDrawable;
      gloriaImage.setImageBitmap(ImageUtils.getRoundBitmap(bitmapDrawable.getBitmap(), AndroidVersion.dp(4.0f, this)));
    } else {
      gloriaImage.setImageBitmap(null);
    }

    descriptionView.setText(this.badge.getDescription());

    this.titleView.setText(this.badge.getTitle());
    this.showUserInfo(AppInstances.getMemberInfo().getAvatar(), AppInstances.getMemberInfo().getNickname());
  }

  /**
   * Instead of closing, this re-reads the badge from BadgeManager. If one is still there, the
   * views are rebuilt for it; the activity finishes only when none remains.
   */
  @Override
  public void onBackPressed() {
    badge = BadgeManager.getInstance().getBadge();
    if (null == badge) {
      this.finish();
      return;
    }
    initViews();
  }

  @AutoClick
  @Override
  public void onClick(View v) {
    ClickTracker.track(v);
    if (v.getId() == IdRes.tvShowOff) {
      LoadingDialogUtil.show(this);
      // The loading dialog shown just above is dismissed in both the error and the success
      // callback.
      BadgeShareManager.share(this.badge.getId(), new BadgeShareManager.BadgeShareListener() {
        @Override
        public void onError(String message) {
          LoadingDialogUtil.dismiss(BadgeActivity.this);
          ToastUtil.show(message);
        }

        @Override
        public void onSuccess(String bgPath, String frontPath, ShareInfo shareInfo) {
          LoadingDialogUtil.dismiss(BadgeActivity.this);
          // Only the front image is loaded here. The share dialog is filled and shown only when
          // the loader reports success through tag.
          AppInstances.getImageLoader().loadBitmap(frontPath, (tag, bitmap, failedInfo) -> {
            if (tag) {
              ShareImageHelper.shareImage(BadgeActivity.this.shareHelper, shareInfo, bitmap, frontPath);
              BadgeActivity.this.shareHelper.show("", true, null);
            }
          });
        }
      });
    }
  }

  /**
   * Only a successful share closes the screen; a failed one leaves it open.
   */
  @Override
  public void onShareReturn(boolean success, ShareChannel share_channel) {
    if (success) {
      finish();
    }
  }

  /**
   * Raw coordinates and the global visible rect are both in screen space, so they can be compared
   * directly. Returning true consumes every touch event, not just ACTION_DOWN.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      Rect rect = new Rect();
      int x = (int) event.getRawX();
      int y = (int) event.getRawY();
      this.alertFrame.getGlobalVisibleRect(rect);
      // a touch outside the dialog frame acts like back
      if (!rect.contains(x, y)) {
        this.onBackPressed();
      }
    }

    return true;
  }

  @Override
  protected void registerListeners() {
    this.showOffView.setOnClickListener(this);

    this.shareHelper.setListener(this);
    this.shareHelper.setCallback(this);
  }

  /**
   * Closing the share dialog finishes the activity even if nothing was shared.
   */
  @Override
  public void onShareDismiss() {
    finish();
  }

  @Override
  public void onShareClick(ShareChannel share_channel) {

  }
}

/*
 * Shows a badge image in an overlay on the activity's root view group, with five buttons for
 * sharing it. The constructor creates a ShareDialog helper for image content and registers this
 * view as its share listener. When the share flow returns, onShareReturn hides the overlay whether
 * the share succeeded or not. setShareImage sizes the preview and hands the image, content and
 * title to the helper, and each button only picks a target on that helper. Showing, finding and
 * hiding follow the same root-view and id pattern as the badge detail overlay.
 */
package cn.obvalia.talk.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.cydevex.ui.UiUtil;
import cn.cydevex.util.BitmapUtil;
import cn.cydevex.util.LocaleUtil;
import cn.weldalor.core.share.ShareContent;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.app.AppConfig;
import cn.obvalia.talk.ui.utils.EventTracker;
import cn.obvalia.talk.ui.utils.ShareDialog;
import cn.obvalia.talk.ui.utils.ShareManager;
import cn.obvalia.talk.ui.utils.WeixinConfig;
import cn.obvalia.talk.ui.utils.share.ShareUtils;

public class BadgeShareDialog extends FrameLayout implements
        View.OnClickListener, ShareManager.OnShareListener {

    private ImageView pictureView;
    private ImageView qqButton;
    private ImageView sinaButton;
    private ImageView rendaVelButton;
    private ImageView weChatFriendButton;
    private ImageView weChatButton;
    private ShareDialog shareHelper;
    private View dialogFrame;
    private ViewGroup rootView;

    public BadgeShareDialog(Context context) {
        super(context);
    }

    /**
     * Inflates the layout, starts GONE, caches the root view, and shows the app's own icon from
     * AppConfig on one share button.
     */
    public BadgeShareDialog(final Activity activity) {
        super(activity);
        LayoutInflater.from(activity).inflate(
                AppResources.Layout.view_badge_share_dialog, this);
        this.setId(AppResources.Id.view_badge_share_dialog);
        this.setVisibility(GONE);
        this.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        dialogFrame = findViewById(AppResources.Id.alertDlgFrame);
        rootView = findRootView(activity);
        pictureView = (ImageView) findViewById(AppResources.Id.pvImage);
        qqButton = (ImageView) findViewById(AppResources.Id.imvShareQQ);
        sinaButton = (ImageView) findViewById(AppResources.Id.imvShareSina);
        rendaVelButton = (ImageView) findViewById(AppResources.Id.imvShareRendaVel);
        weChatFriendButton = (ImageView) findViewById(AppResources.Id.imvShareWeChatFriend);
        weChatButton = (ImageView) findViewById(AppResources.Id.imvShareWeChat);

        rendaVelButton.setImageResource(AppConfig.getInstance().getAppIconResId());

        qqButton.setOnClickListener(this);
        sinaButton.setOnClickListener(this);
        rendaVelButton.setOnClickListener(this);
        weChatFriendButton.setOnClickListener(this);
        weChatButton.setOnClickListener(this);

        // The helper is created for image content and reports back to this view's onShareReturn.
        shareHelper = new ShareDialog(activity, ShareDialog.ShareContentType.kImage);
        shareHelper.setOnShareListener(this);
    }

    /**
     * Returns null when the resolved activity has no root view; otherwise it hides any overlay
     * already under the same id and returns a new, visible one.
     */
    public static BadgeShareDialog showBadgeShare(Activity activity) {
        BadgeShareDialog dlg = null;
        activity = UiUtil.resolveActivity(activity);
        if (null == UiUtil.getRootView(activity)) {
            return dlg;
        }

        dlg = findDialog(activity);
        if (null != dlg) {
            dlg.hide();
        }

        dlg = new BadgeShareDialog(activity);
        dlg.show();

        return dlg;
    }

    private static BadgeShareDialog findDialog(Activity activity) {
        View rootView = findRootView(UiUtil.resolveActivity(activity));
        return rootView == null
                ? null :
                (BadgeShareDialog) rootView
                        .findViewById(AppResources.Id.view_badge_share_dialog);
    }

    private static ViewGroup findRootView(Activity activity) {
        return (ViewGroup) activity.findViewById(AppResources.Id.rootView);
    }

    /**
     * Returns true only when a visible overlay was found and hidden.
     */
    public static boolean hideIfShowing(Activity activity) {
        boolean ret = false;
        BadgeShareDialog dlg = findDialog(UiUtil.resolveActivity(activity));
        if (null != dlg) {
            if (dlg.isShowing()) {
                dlg.hide();
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public void onShareReturn(boolean success, WeixinConfig.ShareType info) {
        hide();
    }

    @Override
    public void onShareClick(WeixinConfig.ShareType info) {

    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Adds the view only while it is GONE, so it is never added twice.
     */
    public void show() {
        if (GONE == getVisibility()) {
            setVisibility(VISIBLE);
            rootView.addView(this);
        }
    }

    /**
     * Removes the view only while it is visible; otherwise the call has no effect.
     */
    public void hide() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            rootView.removeView(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Each of the five buttons logs the same tracking event under the achievement category
        // before choosing its target.
        EventTracker.onEvent(getContext(), "achievement", "徽章分享按钮点击");
        int viewId = v.getId();

        // Each button passes its own fixed index to the helper's onEditItemSelected, which selects
        // the share target.
        if (viewId == AppResources.Id.imvShareQQ) {
            shareHelper.onEditItemSelected(5);
        } else if (viewId == AppResources.Id.imvShareSina) {
            shareHelper.onEditItemSelected(3);
        } else if (viewId == AppResources.Id.imvShareRendaVel) {
            shareHelper.onEditItemSelected(7);
        } else if (viewId == AppResources.Id.imvShareWeChatFriend) {
            shareHelper.onEditItemSelected(2);
        } else if (viewId == AppResources.Id.imvShareWeChat) {
            shareHelper.onEditItemSelected(1);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press outside the frame's on-screen bounds hides the overlay; every touch is consumed,
        // so nothing underneath reacts.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect rect = new Rect();

            int x = (int) event.getRawX();
            int y = (int) event.getRawY();

            dialogFrame.getGlobalVisibleRect(rect);

            /// outside of frame area
            if (!rect.contains(x, y)) {
                hide();
            }
        }
        return true;
    }

    /**
     * A null bitmap leaves the preview and the share content unchanged. The preview gets a bitmap
     * with 2 dp rounded corners, while the helper receives the bitmap as passed in, with the
     * content and title.
     */
    public BadgeShareDialog setShareImage(Bitmap b, ShareContent content, String title) {
        if (null != b) {
            Bitmap cornerBM = BitmapUtil.getRoundedCornerBitmap(b, LocaleUtil.dpToPx(2.f, getContext()));
            pictureView.setImageBitmap(cornerBM);

            // Height keeps the rounded bitmap's aspect ratio at a 290 dp width. For example, at 2
            // px per dp the width is 580 px, and a 600x400 bitmap gives 580 * 400 / 600 = 386 px
            // after integer division.
            int width = LocaleUtil.dpToPx(290.f, getContext());
            int height = width * cornerBM.getHeight() / cornerBM.getWidth();
            // The cast requires the image's parent to be a LinearLayout. Existing params only get
            // the new height and keep their width, while missing params are created with both
            // computed sizes.
            LinearLayout.LayoutParams lpClipLayout = (LinearLayout.LayoutParams) pictureView
                    .getLayoutParams();
            if (lpClipLayout == null) {
                lpClipLayout = new LinearLayout.LayoutParams(width, height);
            } else {
                lpClipLayout.height = height;
            }
            pictureView.setLayoutParams(lpClipLayout);

            ShareUtils.setImageShareContent(shareHelper, content, b, title);
        }

        return this;
    }
}

/*
 * Shows a badge's details in an overlay added to the activity's root view group. showBadgeDetail
 * hides any overlay already found under the same id and shows a fresh, empty one; callers then
 * fill it through the chainable setBadge and setUser. setBadge uses the badge count to choose
 * between an unearned look (gray picture and background, user row hidden) and an earned look that
 * shows the user row. The close button or a tap outside the frame hides the overlay. hideIfShowing
 * does the same from outside and reports whether anything was hidden.
 */
package cn.obvalia.talk.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.data.model.MemberInfo;
import cn.cydevex.ui.UiUtil;
import cn.cydevex.ui.widget.PictureView;
import cn.cydevex.util.BitmapUtil;
import cn.cydevex.util.LocaleUtil;
import cn.cydevex.util.image.DrawableUtil;
import cn.obvalia.talk.AppResources;
import cn.obvalia.talk.app.AppConfig;
import cn.obvalia.talk.app.AppContext;
import cn.obvalia.talk.app.badge.BadgeData;

public class BadgeDetailDialog extends FrameLayout implements
        View.OnClickListener {

    private PictureView pictureView;
    private TextView titleView;
    private TextView descriptionView;
    private TextView headerView;
    private TextView nicknameView;
    private ImageView gloriaView;
    private ImageView avatarView;
    private ImageView closeButton;
    private View userInfoView;
    private View dialogFrame;
    private ViewGroup rootView;

    /**
     * Plain view constructor: it inflates no layout and leaves every field null.
     */
    public BadgeDetailDialog(Context context) {
        super(context);
    }

    /**
     * Inflates the layout into this view and starts GONE so that show can add it; rootView is
     * looked up once here and reused by show and hide.
     */
    public BadgeDetailDialog(final Activity activity) {
        super(activity);
        LayoutInflater.from(activity).inflate(
                AppResources.Layout.view_badge_detail_dialog, this);
        this.setId(AppResources.Id.view_badge_detail_dialog);
        this.setVisibility(GONE);
        this.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        dialogFrame = findViewById(AppResources.Id.alertDlgFrame);
        userInfoView = findViewById(AppResources.Id.vgUserInfo);
        rootView = findRootView(activity);
        pictureView = (PictureView) findViewById(AppResources.Id.pvImage);
        titleView = (TextView) findViewById(AppResources.Id.tvTitle);
        descriptionView = (TextView) findViewById(AppResources.Id.tvDescription);
        headerView = (TextView) findViewById(AppResources.Id.tvHeader);
        nicknameView = (TextView) findViewById(AppResources.Id.tvNickname);
        gloriaView = (ImageView) findViewById(AppResources.Id.imvGloria);
        avatarView = (ImageView) findViewById(AppResources.Id.imvAvatar);
        closeButton = (ImageView) findViewById(AppResources.Id.imvClose);
        closeButton.setOnClickListener(this);
    }

    /**
     * Returns null when the resolved activity has no root view; otherwise the returned overlay is
     * already visible but stays empty until setBadge and setUser are called.
     */
    public static BadgeDetailDialog showBadgeDetail(Activity activity) {
        BadgeDetailDialog dlg = null;
        activity = UiUtil.resolveActivity(activity);
        if (null == UiUtil.getRootView(activity)) {
            return dlg;
        }

        dlg = findDialog(activity);
        if (null != dlg) {
            dlg.hide();
        }

        dlg = new BadgeDetailDialog(activity);
        dlg.show();

        return dlg;
    }

    /**
     * Only an overlay that show has added carries this id under the root, so one that was built
     * but not shown is never found.
     */
    private static BadgeDetailDialog findDialog(Activity activity) {
        View rootView = findRootView(UiUtil.resolveActivity(activity));
        return rootView == null
                ? null :
                (BadgeDetailDialog) rootView
                        .findViewById(AppResources.Id.view_badge_detail_dialog);
    }

    private static ViewGroup findRootView(Activity activity) {
        return (ViewGroup) activity.findViewById(AppResources.Id.rootView);
    }

    /**
     * Returns true only when a visible overlay was found and hidden, so the caller can tell
     * whether it closed something.
     */
    public static boolean hideIfShowing(Activity activity) {
        boolean ret = false;
        BadgeDetailDialog dlg = findDialog(UiUtil.resolveActivity(activity));
        if (null != dlg) {
            if (dlg.isShowing()) {
                dlg.hide();
                ret = true;
            }
        }
        return ret;
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Adds the view only while it is GONE, so repeated calls never add it twice.
     */
    public void show() {
        if (GONE == getVisibility()) {
            setVisibility(VISIBLE);
            rootView.addView(this);
        }
    }

    /**
     * Removes the view only while it is visible; on a hidden or never-shown overlay it has no
     * effect.
     */
    public void hide() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            rootView.removeView(this);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == AppResources.Id.imvClose) {
            hide();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press whose raw screen point falls outside the frame's on-screen bounds closes the
        // overlay; all touches are consumed, so views underneath get no input.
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
     * A null badge leaves every view unchanged. The background drawable is cast to BitmapDrawable,
     * so both badge background resources must be bitmaps; the bitmap gets 4 dp rounded corners and
     * is shown in gloriaView.
     */
    public BadgeDetailDialog setBadge(BadgeData badge) {
        if (null != badge) {
            Drawable bgDrawable;
            // A count of 0 means not yet earned: gray picture and background, no user row, a 15 sp
            // regular header and 15 dp horizontal padding only. Any other count uses the colored
            // picture, shows the user row, a bold 18 sp header and padding of 15, 20, 15 and 30 dp
            // (left, top, right, bottom).
            if (badge.getCount() == 0) {
                pictureView.setData(badge.getGrayPicture(AppConfig.getInstance()));
                bgDrawable = DrawableUtil.getDrawable(getContext(), AppResources.DrawableRes.bg_badge_dialog_gray);
                userInfoView.setVisibility(GONE);
                headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                headerView.getPaint().setFakeBoldText(false);
                gloriaView.setPadding(LocaleUtil.dpToPx(15.f, getContext()), 0,
                        LocaleUtil.dpToPx(15.f, getContext()), 0);
                headerView.setText(getContext().getString(AppResources.StringRes.not_receive_badges_yet));
            } else {
                pictureView.setData(badge.getPicture(AppConfig.getInstance()));
                bgDrawable = DrawableUtil.getDrawable(getContext(), AppResources.DrawableRes.bg_badge_dialog);
                userInfoView.setVisibility(VISIBLE);
                headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                headerView.getPaint().setFakeBoldText(true);
                gloriaView.setPadding(LocaleUtil.dpToPx(15.f, getContext()),
                        LocaleUtil.dpToPx(20.f, getContext()),
                        LocaleUtil.dpToPx(15.f, getContext()),
                        LocaleUtil.dpToPx(30.f, getContext()));

                headerView.setText(getContext().getString(AppResources.StringRes.receive_badges));
            }

            gloriaView.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(((BitmapDrawable) bgDrawable).getBitmap(), LocaleUtil.dpToPx(4.f, getContext())));

            descriptionView.setText(badge.getDescription());
            titleView.setText(badge.getTitle());
        }

        return this;
    }

    /**
     * Loads the avatar through the app image loader, with the default avatar as placeholder, and
     * sets the nickname; a null user leaves both unchanged. The user row is visible only for
     * earned badges.
     */
    public BadgeDetailDialog
    setUser(MemberInfo user) {

        if (null != user) {
            AppContext.getImageLoader()
                    .loadAvatar(user.getAvatarUrl(), avatarView,
                            AppResources.MipmapRes.default_avatar);
            nicknameView.setText(user.getNickname());
        }

        return this;
    }
}

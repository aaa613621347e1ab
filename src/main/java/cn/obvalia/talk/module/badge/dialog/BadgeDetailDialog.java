/*
 * Shows a badge's details as a view added straight onto the activity's decor view rather than in a
 * separate window. show finds or inflates the single instance and sets the show-off listener.
 * Callers then chain setBadge and setUser, which fill the views bound in getViews and each re-run
 * refreshShowOff, because the show-off button depends on both values. The overlay leaves the
 * screen through removeSelf, reached from the close icon, the show-off button, a touch outside the
 * frame, or the static dismiss.
 */
package cn.obvalia.talk.module.badge.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.obvalia.talk.common.AppInstances;

import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.dialog.BaseDialog;
import com.obvalia.utils.DisplayUtils;
import com.obvalia.utils.ImageUtils;

import core.base.ResourceUtils;
import core.base.ui.res.DrawableLoader;

import core.app.talk.DimenRes;
import core.app.talk.DrawableRes2;
import core.app.talk.DrawableRes3;
import core.app.talk.IdRes;
import core.app.talk.LayoutRes;
import core.app.talk.StringRes;

import platform.service.profile.MemberInfo;
import platform.service.module.badge.model.Badge;

public class BadgeDetailDialog extends BaseDialog implements View.OnClickListener {

    public BadgeDetailDialog(@NonNull Context context,
                             @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public interface ShowOffListener {
        void onShowOff();
    }

    private ImageView gloriaImage;
    private ImageView avatarImage;
    private ImageView closeImage;
    private ImageView pictureImage;
    private TextView nicknameView;
    private TextView titleView;
    private TextView descriptionView;
    private TextView showOffView;
    private TextView headerView;
    private View userInfoLayout;
    /**
     * Both start null, and refreshShowOff hides show-off until both are set, so the outcome does
     * not depend on which setter runs first.
     */
    private MemberInfo user;
    private Badge badge;
    private View alertFrame;
    /**
     * Replaced on every show; it may be null, and then the show-off click only closes the overlay.
     */
    private ShowOffListener showOffListener;

    // Show-off is only offered to the current user for a badge already received
    private void refreshShowOff() {
        if (user == null || badge == null) {
            showOffView.setVisibility(GONE);
            return;
        }
        // Example: when the profile id equals the logged-in account id and the count is 3, the
        // button shows; a count of 0 or another user's id hides it.
        if (user.getId() == AppInstances.getAccount().getUserId()) {
            if (badge.getCount() > 0) {
                showOffView.setVisibility(View.VISIBLE);
            } else {
                showOffView.setVisibility(GONE);
            }
        } else {
            showOffView.setVisibility(GONE);
        }
    }

    /**
     * Looks the instance up by the id its layout root carries; true means one was found and
     * removed, false means none was attached.
     */
    private static boolean dismissExisting(Activity activity) {
        ViewGroup rootView = ((FrameLayout) activity.getWindow().getDecorView());
        BadgeDetailDialog badgeDetailDialog = rootView.findViewById(IdRes.view_badge_detail_dialog);
        if (badgeDetailDialog != null) {
            badgeDetailDialog.removeSelf();
            return true;
        }

        return false;
    }

    public static boolean dismiss(Activity activity) {
        return dismissExisting(activity);
    }

    /**
     * Reuses an attached instance instead of stacking a second one, so a repeated call only swaps
     * the listener. A new instance is inflated with the decor view as parent for its layout
     * params, then attached explicitly with addView.
     */
    public static BadgeDetailDialog show(Activity activity, ShowOffListener listener) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        ViewGroup rootView = ((FrameLayout) activity.getWindow().getDecorView());
        BadgeDetailDialog dialog = rootView.findViewById(IdRes.view_badge_detail_dialog);
        if (dialog == null) {
            dialog = (BadgeDetailDialog) inflater.inflate(LayoutRes.view_badge_detail_dialog, rootView, false);
            rootView.addView(dialog);
        }
        dialog.setOnShowOff(listener);
        return dialog;
    }

    /**
     * Detaching is the only way the overlay closes; once detached it is no longer found by id, so
     * a later show inflates a fresh one.
     */
    public void removeSelf() {
        ViewGroup rootView = (ViewGroup) this.getParent();
        if (rootView != null) {
            rootView.removeView(this);
        }
    }

    /**
     * A count of 0 selects the not-yet-received look: gray background and icon, user row hidden,
     * and a size-15 plain header. Any other count uses the coloured assets, shows the user row and
     * sets a size-18 bold header. A null badge keeps the previous one but still refreshes
     * show-off, and the method returns this so it can be chained after show.
     */
    public BadgeDetailDialog setBadge(Badge badge) {
        if (badge != null) {
            this.badge = badge;
            Drawable drawable;
            if (badge.getCount() == 0) {
                drawable = DrawableLoader.getDrawable(getContext(), DrawableRes2.bg_badge_dialog_gray);
                AppInstances.getImageLoader().loadImage(badge.getGrayIconUrl(), pictureImage);
                userInfoLayout.setVisibility(GONE);
                headerView.getPaint().setTextSize(ResourceUtils.getDimension(BaseApp.getApplication(), DimenRes.text_size_15));
                headerView.getPaint().setFakeBoldText(false);
                headerView.setText(getContext().getString(StringRes.not_receive_badges_yet));
            } else {
                drawable = DrawableLoader.getDrawable(getContext(), DrawableRes2.bg_badge_dialog);
                AppInstances.getImageLoader().loadImage(badge.getIconUrl(), pictureImage);
                userInfoLayout.setVisibility(VISIBLE);
                headerView.getPaint().setTextSize(ResourceUtils.getDimension(BaseApp.getApplication(), DimenRes.text_size_18));
                headerView.getPaint().setFakeBoldText(true);
                headerView.setText(getContext().getString(StringRes.receive_badges));
            }
            // The background bitmap gets 4dp rounded corners, converted to pixels for the screen
            // density. Without a drawable the image is cleared, so a previous badge's background
            // does not stay.
            if (drawable != null) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                gloriaImage.setImageBitmap(ImageUtils.roundCorners(bitmap, DisplayUtils.dpToPx(
                        4.0f, getContext())));
            } else {
                gloriaImage.setImageBitmap(null);
            }
            descriptionView.setText(badge.getDescription());
            titleView.setText(badge.getTitle());
        }
        refreshShowOff();
        return this;
    }

    /**
     * A null profile is ignored and the previous one is kept; otherwise the avatar and nickname
     * are shown and show-off is re-evaluated, since it depends on who owns the badge.
     */
    public BadgeDetailDialog setUser(MemberInfo userInfo) {
        if (userInfo == null) {
            return this;
        }
        this.user = userInfo;
        AppInstances.getImageLoader().loadAvatar(userInfo.getAvatarUrl(), avatarImage, DrawableRes3.default_avatar);
        nicknameView.setText(userInfo.getNickname());
        refreshShowOff();
        return this;
    }

    @Override
    @Nullable
    public View getDialogContainer() {
        return null;
    }

    @Override
    public void getViews() {
        alertFrame = findViewById(IdRes.alertDlgFrame);
        userInfoLayout = findViewById(IdRes.vgUserInfo);
        pictureImage = findViewById(IdRes.pvImage);
        titleView = findViewById(IdRes.tvTitle);
        showOffView = findViewById(IdRes.tvShowOff);
        descriptionView = findViewById(IdRes.tvDescription);
        headerView = findViewById(IdRes.tvHeader);
        nicknameView = findViewById(IdRes.tvNickname);
        gloriaImage = findViewById(IdRes.imvGloria);
        avatarImage = findViewById(IdRes.imvAvatar);
        closeImage = findViewById(IdRes.imvClose);

        closeImage.setOnClickListener(this);
        showOffView.setOnClickListener(this);
    }

    @AutoClick
    @Override
    public void onClick(View v) {
        ClickTracker.trackClick(v);
        // Show-off notifies the listener before closing, while the close icon only removes the
        // view.
        if (v.getId() == IdRes.imvClose) {
            removeSelf();
        } else if (v.getId() == IdRes.tvShowOff) {
            if (showOffListener != null) {
                showOffListener.onShowOff();
            }
            removeSelf();
        }
    }

    // A touch outside the dialog frame closes the dialog
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the press runs the check, so a gesture that starts inside the frame and moves
        // outside does not close it. Returning true consumes every touch, which keeps touches from
        // reaching views under the overlay.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect rect = new Rect();
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            alertFrame.getGlobalVisibleRect(rect);
            if (!rect.contains(x, y)) {
                removeSelf();
            }
        }
        return true;
    }

    public void setOnShowOff(ShowOffListener listener) {
        this.showOffListener = listener;
    }

}

/*
 * Displays a certificate image in a decor-view overlay and offers to share it. show finds or
 * inflates one instance and passes the url to setImageUrl. That method loads the bitmap
 * asynchronously, sizes the image view to a fixed width that keeps the aspect ratio, and hands the
 * bitmap to the share helper created in getViews. The share icons call that helper, whose return
 * callback logs success and closes the overlay; a touch outside the frame and the static dismiss
 * close it too.
 */
package cn.obvalia.talk.module.badge.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.cydevex.autoclick.AutoClick;
import cn.cydevex.autoclick.ClickTracker;
import cn.obvalia.talk.common.AppInstances;
import cn.obvalia.talk.utils.share.ShareUtils;

import com.obvalia.talk.baseui.dialog.BaseDialog;
import com.obvalia.talk.baseui.widgets.CornerImageView;

import core.base.ResourceUtils;
import core.base.web.WebViewUtils;
import core.social.share.content.ImageShareContent;
import core.app.talk.DimenRes;
import core.app.talk.IdRes;
import core.app.talk.LayoutRes;
import core.app.talk.stats.event.EventTracker;

import platform.service.share.ShareChannel;
import platform.service.module.common.share.ShareDialog;

public class CertificationDetailDialog extends BaseDialog implements View.OnClickListener, WebViewUtils.WebShareCallback {

    public CertificationDetailDialog(@NonNull Context context,
                                     @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private ImageView certificationImage;
    /**
     * Created in getViews, and given an image only when a load succeeds.
     */
    private ShareDialog shareHelper;
    private View alertFrame;
    /**
     * The latest url requested; the load callback compares against it to drop results of
     * superseded requests.
     */
    private String currentImageUrl;

    private static boolean dismissExisting(Activity activity) {
        ViewGroup rootView = ((FrameLayout) activity.getWindow().getDecorView());
        CertificationDetailDialog dialog = rootView.findViewById(IdRes.view_certification_detail_dialog);
        if (dialog != null) {
            dialog.removeSelf();
            return true;
        }

        return false;
    }

    public static boolean dismiss(Activity activity) {
        return dismissExisting(activity);
    }

    /**
     * A repeated call on an attached instance starts a new load instead of adding another overlay.
     */
    public static CertificationDetailDialog show(@NonNull Activity activity, @NonNull String imageUrl) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        ViewGroup rootView = ((FrameLayout) activity.getWindow().getDecorView());
        CertificationDetailDialog dialog = rootView.findViewById(IdRes.view_certification_detail_dialog);
        if (dialog == null) {
            dialog = (CertificationDetailDialog) inflater.inflate(LayoutRes.view_certification_detail_dialog, rootView, false);
            rootView.addView(dialog);
        }
        dialog.setImageUrl(imageUrl);
        return dialog;
    }

    // Loads the certificate, scales its view to a fixed width and prepares the image for sharing
    private void setImageUrl(@NonNull String imageUrl) {
        currentImageUrl = imageUrl;
        AppInstances.getImageLoader().loadBitmap(imageUrl, (isSuccess, bitmap, url) -> {
            // A load for a url that is no longer the latest request is ignored.
            if (!imageUrl.equals(currentImageUrl)) {
                return;
            }
            if (!isSuccess || bitmap == null) {
                return;
            }
            int bmpWidth = bitmap.getWidth();
            int bmpHeight = bitmap.getHeight();
            int certificationWidth = (int) ResourceUtils.getDimension(getContext(), DimenRes.space_190);
            // The height keeps the bitmap's aspect ratio at the fixed width, and multiplying
            // before dividing keeps integer precision. Example: a 600x900 bitmap at a width of 380
            // px gives 900*380/600 = 570 px.
            int certificationHeight = bmpHeight * certificationWidth / bmpWidth;
            ViewGroup.LayoutParams lp = certificationImage.getLayoutParams();
            // Without layout params the view keeps its current size but still receives the bitmap.
            if (lp != null) {
                lp.height = certificationHeight;
                lp.width = certificationWidth;
            }
            certificationImage.setImageBitmap(bitmap);
            ShareUtils.setupImageShare(shareHelper, new ImageShareContent(imageUrl, bitmap), bitmap, imageUrl);
        });
    }

    public void removeSelf() {
        ViewGroup rootView = (ViewGroup) this.getParent();
        if (rootView != null) {
            rootView.removeView(this);
        }
    }

    @Override
    @Nullable
    public View getDialogContainer() {
        return null;
    }

    @Override
    public void getViews() {
        // Binds the views and builds the share helper; the cast requires the context to be an
        // Activity, which holds when the view is inflated by show.
        alertFrame = findViewById(IdRes.alertDlgFrame);
        ImageView shareFriendCircleView = findViewById(IdRes.img_share_friend_circle);
        ImageView shareFriendView = findViewById(IdRes.img_share_friend);
        certificationImage = findViewById(IdRes.img_certification);
        CornerImageView bottomBarView = findViewById(IdRes.img_bottom_bar);

        shareFriendView.setOnClickListener(this);
        shareFriendCircleView.setOnClickListener(this);

        // Two of the bottom bar's four corners are rounded by the space_9 dimension and the other
        // two stay square.
        int corner = (int) ResourceUtils.getDimension(getContext(), DimenRes.space_9);
        bottomBarView.setCornerRadius(0, 0, corner, corner);

        shareHelper = new ShareDialog((Activity) getContext(), ShareDialog.ShareDialogListener.kImage);
        shareHelper.setShareCallback(this);
    }

    @AutoClick
    @Override
    public void onClick(View v) {
        ClickTracker.trackClick(v);
        // The event is logged for every click here, before the branch picks the share target.
        EventTracker.trackEvent(getContext(), "My_Achivments", "证书分享点击");
        if (v.getId() == IdRes.img_share_friend) {
            shareHelper.share(1);
        } else if (v.getId() == IdRes.img_share_friend_circle) {
            shareHelper.share(2);
        }
    }

    // A touch outside the dialog frame closes the dialog
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the press runs the check, and returning true consumes every touch so nothing
        // reaches views under the overlay.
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

    @Override
    public void onShareClick(ShareChannel channel) {
    }

    @Override
    public void onShareReturn(boolean isShareOK, ShareChannel channel) {
        // The overlay closes after any share return, successful or not, and only success is
        // logged.
        if (isShareOK) {
            EventTracker.trackEvent(getContext(), "My_Achivments", "证书分享成功");
        }
        removeSelf();
    }
}

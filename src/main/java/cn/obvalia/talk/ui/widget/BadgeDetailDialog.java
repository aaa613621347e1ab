/*
 * Shows a badge's picture, title and description as a full-screen overlay added to the activity's
 * view with the id rootView, rather than in a separate window. The static show removes any
 * instance already found under that id and then adds a fresh one, while the static dismiss removes
 * it. Callers fill the returned instance through setBadge. Visibility doubles as attachment state:
 * GONE means detached and VISIBLE means added, and addToRoot and removeFromRoot check it so that
 * repeated calls never add or remove twice. Tapping the close icon or anywhere outside the frame
 * removes the overlay.
 */
package cn.obvalia.talk.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.ui.ActivityHelper;
import cn.cydevex.ui.widget.PictureView;
import cn.obvalia.talk.R;
import cn.obvalia.talk.common.badge.BadgeInfo;

public class BadgeDetailDialog extends FrameLayout implements View.OnClickListener {
    private ViewGroup parentView;
    private View frameView;
    private PictureView pictureView;
    private TextView titleView;
    private TextView descriptionView;
    private ImageView gloriaView;

    /**
     * The overlay starts GONE so that the first addToRoot, which acts only on GONE, attaches it.
     * The match-parent layout lets it cover the whole root view and so catch touches outside the
     * frame.
     */
    public BadgeDetailDialog(Activity activity) {
        super(activity);
        LayoutInflater.from(activity).inflate(R.layout.view_badge_detail_dialog, this);
        setId(R.id.view_badge_detail_dialog);
        setVisibility(View.GONE);
        setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        frameView = findViewById(R.id.alertDlgFrame);
        // parentView is fixed here, and both addToRoot and removeFromRoot use this view, looked up
        // by id in the given activity.
        parentView = getRootView(activity);
        pictureView = (PictureView) findViewById(R.id.pvImage);
        titleView = (TextView) findViewById(R.id.tvTitle);
        descriptionView = (TextView) findViewById(R.id.tvDescription);
        gloriaView = (ImageView) findViewById(R.id.imvGloria);


        findViewById(R.id.imvClose).setOnClickListener(this);
    }

    public BadgeDetailDialog(Context context) {
        super(context);
    }

    /**
     * Returns null without showing anything when ActivityHelper finds no root view for the root
     * activity. Otherwise a visible instance already under rootView is removed first, so repeated
     * calls replace the overlay instead of stacking a second one.
     */
    public static BadgeDetailDialog show(Activity activity) {
        activity = ActivityHelper.getRootActivity(activity);
        if (ActivityHelper.getRootView(activity) != null) {
            BadgeDetailDialog dlg = findDialog(activity);
            if (dlg != null) {
                dlg.removeFromRoot();
            }
            dlg = new BadgeDetailDialog(activity);
            dlg.addToRoot();
            return dlg;
        }
        return null;
    }

    /**
     * Returns true only when a visible instance was found and removed; a missing or already hidden
     * dialog gives false.
     */
    public static boolean dismiss(Activity activity) {
        activity = ActivityHelper.getRootActivity(activity);
        BadgeDetailDialog dlg = findDialog(activity);
        if (dlg != null && dlg.isShowing()) {
            dlg.removeFromRoot();
            return true;
        }
        return false;
    }

    /**
     * Looks the dialog up by the id set in the constructor, so only an instance currently attached
     * under rootView can be found.
     */
    private static BadgeDetailDialog findDialog(final Activity activity) {
        Activity root = ActivityHelper.getRootActivity(activity);
        ViewGroup vg = getRootView(root);
        if (vg == null) {
            return null;
        }
        BadgeDetailDialog dlg
                = (BadgeDetailDialog) vg.findViewById(R.id.view_badge_detail_dialog);
        return dlg;
    }

    private static ViewGroup getRootView(Activity activity) {
        ViewGroup vg = (ViewGroup) activity.findViewById(R.id.rootView);
        return vg;
    }

    /**
     * A nonzero status selects the full-color picture, the glow background and the yellow title;
     * status 0 selects the gray picture, gray background and dimmed title. A null badge leaves the
     * views as they were. Returns this so the call can chain onto show.
     */
    public BadgeDetailDialog setBadge(BadgeInfo badge) {
        if (null != badge) {
            if (badge.getStatus() != 0) {
                pictureView.setData(badge.getPicture());
                gloriaView.setImageResource(R.mipmap.bg_badge_dialog);
                titleView.setTextColor(getContext().getResources().getColor(R.color.main_yellow));
            } else {
                pictureView.setData(badge.getGrayPicture());
                gloriaView.setImageResource(R.mipmap.bg_badge_dialog_gray);
                titleView.setTextColor(getContext().getResources().getColor(R.color.text_color_50));
            }
            descriptionView.setText(badge.getDescription());
            titleView.setText(badge.getTitle());
        }
        return this;
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public void addToRoot() {
        if (View.GONE == getVisibility()) {
            setVisibility(View.VISIBLE);
            parentView.addView(this);
        }
    }

    public void removeFromRoot() {
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
            parentView.removeView(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imvClose) {
            removeFromRoot();
        }
    }


    /**
     * Only ACTION_DOWN is tested, comparing the raw touch coordinates with the frame's global
     * visible rectangle. Returning true for every event consumes all touches, so views under the
     * overlay receive none while it is shown.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // a touch outside the dialog frame closes the dialog
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect rect = new Rect();
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            frameView.getGlobalVisibleRect(rect);
            if (!rect.contains(x, y)) {
                removeFromRoot();
            }
        }
        return true;
    }
}

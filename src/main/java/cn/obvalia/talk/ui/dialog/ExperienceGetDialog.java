/*
 * Plays a short reward animation with a "+count" figure over the activity's decor view, then fades
 * itself out and removes itself. show reuses an instance already in the decor view or inflates and
 * adds one, then sets the count and starts playEnterAnimation. That animation sizes the images
 * from the screen width, fades the whole view in, grows the background and bounces the pop-up
 * through setPopUpScale. It also schedules dismiss after 2200 ms. dismiss can be reached from that
 * timer, from a touch or from dismissIfShowing; it cancels the bounce and runs a single fade-out,
 * at the end of which the view is detached.
 */
package cn.obvalia.talk.ui.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cydevex.util.LocaleUtil;
import cn.cydevex.util.image.DrawableUtil;
import cn.obvalia.talk.R;

public class ExperienceGetDialog extends FrameLayout {
    private ViewGroup popUpLayout;
    private ImageView bgImage;
    private ImageView popUpImage;
    private TextView countText;
    /**
     * Drives the pop-up bounce; kept in a field so dismiss can cancel it mid-run.
     */
    private ObjectAnimator animator;

    /**
     * Set by the first dismiss call, so later calls, such as the 2200 ms timer firing after a tap,
     * do not start a second fade-out.
     */
    private boolean dismissing = false;

    public ExperienceGetDialog(Context context) {
        super(context);
    }

    public ExperienceGetDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExperienceGetDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public ExperienceGetDialog(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        popUpImage = (ImageView) findViewById(R.id.imvPopUp);
        bgImage = (ImageView) findViewById(R.id.imvBg);
        countText = (TextView) findViewById(R.id.tvCount);
        popUpLayout = (ViewGroup) findViewById(R.id.vgPopUp);
        bgImage.setImageDrawable(DrawableUtil.getDrawable(getContext(), R.drawable.bg_exp_get));
        popUpImage.setImageDrawable(DrawableUtil.getDrawable(getContext(), R.drawable.img_star_get_popup));
    }

    public static void show(Context context, int count) {
        Activity activity = (Activity) context;
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // Looked up by R.id.viewExperienceGetDlg. When a view is found, calling show again while
        // it is visible reuses it, replaying the animation with the new count instead of stacking
        // a second view.
        ExperienceGetDialog dialog = (ExperienceGetDialog) decorView.findViewById(R.id.viewExperienceGetDlg);
        if (null == dialog) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            dialog = (ExperienceGetDialog) inflater.inflate(R.layout.view_alert_experience_get, decorView, false);
            decorView.addView(dialog);
        }
        dialog.setCount(count);
        dialog.playEnterAnimation();
    }

    /**
     * Returns true when a dialog was found and its fade-out requested; the view is detached only
     * when that 300 ms fade ends.
     */
    public static boolean dismissIfShowing(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        ExperienceGetDialog dialog = (ExperienceGetDialog) decorView.findViewById(R.id.viewExperienceGetDlg);
        if (dialog != null) {
            dialog.dismiss();
            return true;
        } else {
            return false;
        }
    }

    /**
     * A touch anywhere ends the display early and is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dismiss();
        return true;
    }

    private void dismiss() {
        // Stops the bounce where it is, so it no longer scales the pop-up during the fade.
        if (null != animator && animator.isRunning()) {
            animator.cancel();
            animator = null;
        }
        if (!dismissing) {
            dismissing = true;
            animate().alpha(0.f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Removal is skipped when the view no longer has a parent at the end of the
                    // fade.
                    ViewGroup parent = (ViewGroup) getParent();
                    if (null != parent) {
                        parent.removeView(ExperienceGetDialog.this);
                    }
                }
            }).start();
        }
    }

    /**
     * Timeline from the call: from 0 to 300 ms the view fades in. From 300 to 600 ms the
     * background scales linearly from 0 to 1. From 300 to 1300 ms the pop-up passes through 0,
     * 1.2, 0.9 and 1.1 and settles at 1. At 2200 ms dismiss starts a 300 ms fade, so the view is
     * gone about 2500 ms after show.
     */
    private void playEnterAnimation() {
        adjustSize();
        // Every starting value is reset here, so a reused view replays from nothing instead of
        // from its last frame.
        setAlpha(0.f);
        bgImage.setScaleX(0.f);
        bgImage.setScaleY(0.f);
        popUpLayout.setScaleX(0.f);
        popUpLayout.setScaleY(0.f);

        animate().alpha(1.f).setDuration(300).start();
        bgImage.animate().scaleX(1.f).scaleY(1.f).setDuration(300).setStartDelay(300).setInterpolator(new LinearInterpolator()).start();

        // "popUpScale" is resolved by reflection to setPopUpScale(float)
        animator = ObjectAnimator.ofFloat(this,
                "popUpScale",
                new float[]{0.f, 1.2f, 0.9f, 1.1f, 1.f});
        animator.setStartDelay(300);
        animator.setDuration(1000);
        animator.start();

        postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 2200);
    }

    /**
     * Makes the background a square 0.8 of the screen width and the pop-up image a square
     * 0.74034005 of that. On a screen 1080 px wide the background is 864 px and the pop-up is
     * (int)(864 × 0.74034005) = 639 px.
     */
    private void adjustSize() {
        int width = (int)(LocaleUtil.getScreenWidth(getContext()) * 0.8f);
        int popUpWidth = (int)(width * 0.74034005f);
        ViewGroup.LayoutParams lp = bgImage.getLayoutParams();
        lp.height = width;
        lp.width = width;
        bgImage.setLayoutParams(lp);
        lp = popUpImage.getLayoutParams();
        lp.height = popUpWidth;
        lp.width = popUpWidth;
        popUpImage.setLayoutParams(lp);
    }

    /**
     * For a count of 5 the label reads "+5".
     */
    private void setCount(int count) {
        String countText = "+" + Integer.toString(count);
        this.countText.setText(countText);
    }

    /**
     * Called on every frame by the animator, so it must stay public under this exact name; it
     * scales the pop-up group equally on both axes.
     */
    @SuppressWarnings("unused")
    public void setPopUpScale(float scale) {
        popUpLayout.setScaleX(scale);
        popUpLayout.setScaleY(scale);
    }
}

/*
 * Shows a confirm and cancel overlay with a picture, attached under the activity's rootView
 * container, and reports the choice through a ResultListener. showDialog replaces any earlier
 * instance found by its id and returns the new one, whose setters return this so text, colour and
 * picture can be chained. Confirm reports true; cancel, a touch outside the frame while
 * cancelOnTouchOutside is set, and dismissIfShowing report false. Each path hides the view before
 * calling the listener.
 */
package cn.obvalia.talk.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.cydevex.picture.data.PictureData;
import cn.cydevex.ui.ActivityUtil;
import cn.cydevex.ui.widget.PictureView;
import cn.obvalia.talk.AppResources;

/**
 * 示例图片AlertDialog
 */

public class WritingFormAlertDialog extends FrameLayout implements View.OnClickListener {

    private ViewGroup rootView;
    private View frame;
    private ResultListener listener;
    private PictureView pictureView;
    /**
     * Defaults to true; setCancelOnTouchOutside can turn outside dismissal off.
     */
    private boolean cancelOnTouchOutside = true;

    public WritingFormAlertDialog(Context context) {
        super(context);
    }

    public WritingFormAlertDialog(Activity activity, ResultListener listener) {
        super(activity);
        LayoutInflater.from(activity).inflate(
                AppResources.Layout.view_miss_helper_dialog, this);
        setId(AppResources.Id.view_miss_helper_dialog);
        setVisibility(GONE);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        rootView = findRootView(activity);
        frame = findViewById(AppResources.Id.alertDlgFrame);
        pictureView = (PictureView) findViewById(AppResources.Id.pvImage);
        findViewById(AppResources.Id.bnConfirm).setOnClickListener(this);
        findViewById(AppResources.Id.bnCancel).setOnClickListener(this);
        this.listener = listener;
    }

    /**
     * 显示弹框
     *
     * @param activity 当前容器Activity
     * @param listener 确定取消按钮的监听回调
     * @return 新建的弹框，找不到根布局时返回null
     */
    public static WritingFormAlertDialog showDialog(final Activity activity, ResultListener listener) {
        Activity hostActivity = ActivityUtil.resolveActivity(activity);
        WritingFormAlertDialog dialog = null;
        // With no root container nothing is built and null is returned.
        if (ActivityUtil.getRootView(hostActivity) == null) {
        } else {
            // An earlier instance is detached without notifying its listener, then replaced.
            WritingFormAlertDialog alertDialog = findDialog(hostActivity);
            if (alertDialog != null) {
                alertDialog.hide();
            }

            dialog = new WritingFormAlertDialog(hostActivity, listener);
            dialog.show();
        }
        return dialog;
    }

    private static WritingFormAlertDialog findDialog(Activity activity) {
        ViewGroup rootView = findRootView(ActivityUtil.resolveActivity(activity));
        return rootView == null ? null
                : (WritingFormAlertDialog) rootView
                .findViewById(AppResources.Id.view_miss_helper_dialog);
    }

    private static ViewGroup findRootView(Activity activity) {
        return (ViewGroup) activity.findViewById(AppResources.Id.rootView);
    }

    /**
     * Returns true only when a visible instance was found; it is hidden and its listener gets
     * false. With no instance, or one already hidden, nothing happens and false is returned.
     */
    public static boolean dismissIfShowing(Activity activity) {
        WritingFormAlertDialog dialog = findDialog(ActivityUtil.resolveActivity(activity));
        boolean dismissed = false;
        if (dialog != null && dialog.isShowing()) {
            dialog.hide();
            if (dialog.listener != null) {
                dialog.listener.onResult(false);
            }
            dismissed = true;
        }

        return dismissed;
    }

    public WritingFormAlertDialog setConfirmText(String text) {
        ((TextView) findViewById(AppResources.Id.bnConfirm)).setText(text);
        return this;
    }

    /**
     * Takes a colour resource id, not a colour value, because it is resolved through
     * getResources().getColor.
     */
    public WritingFormAlertDialog setConfirmTextColor(int color) {
        ((TextView) findViewById(AppResources.Id.bnConfirm)).setTextColor(getContext().getResources().getColor(color));
        return this;
    }

    public WritingFormAlertDialog setCancelText(String text) {
        ((TextView) findViewById(AppResources.Id.bnCancel)).setText(text);
        return this;
    }

    @Override
    public void setBackgroundColor(int color) {
        // Colours the inner alertDlgRoot child rather than this overlay itself.
        findViewById(AppResources.Id.alertDlgRoot).setBackgroundColor(color);
    }

    public boolean isShowing() {
        // Visibility tracks attachment, because show and hide always change both together.
        return getVisibility() == View.VISIBLE;
    }

    public void show() {
        // The visibility check keeps the view from being added to the container twice.
        if (View.GONE == getVisibility()) {
            setVisibility(View.VISIBLE);
            rootView.addView(this);
        }
    }

    /**
     * Either picture setter can be called on the instance showDialog returns.
     */
    public void setPictureImage(PictureData pictureImage) {
        pictureView.setData(pictureImage);
    }

    public void setImageResource(int resId) {
        pictureView.setImageResource(resId);
    }

    public void hide() {
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
            rootView.removeView(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons end here: the view is hidden first, then the listener learns whether the
        // confirm button was the one tapped, so cancel gives false.
        hide();
        if (listener != null) {
            listener.onResult(v.getId() == AppResources.Id.bnConfirm);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The raw screen point is checked against the frame's on-screen rectangle; a press outside
        // it cancels only while cancelOnTouchOutside is set. Returning true consumes every event,
        // so views under the overlay get no touches.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect rect = new Rect();
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            frame.getGlobalVisibleRect(rect);
            if (!rect.contains(x, y) && cancelOnTouchOutside) {
                hide();
                if (listener != null) {
                    listener.onResult(false);
                }
            }
        }
        return true;
    }

    public WritingFormAlertDialog setCancelOnTouchOutside(boolean cancel) {
        cancelOnTouchOutside = cancel;
        return this;
    }

    /**
     * Receives true for confirm and false for every kind of cancel.
     */
    public interface ResultListener {
        void onResult(boolean succ);
    }
}

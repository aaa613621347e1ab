/*
 * Shows a message overlay inside the activity's rootView layout instead of in a window of its own.
 * The constructor inflates the layout hidden, show attaches it to rootView and dismiss detaches
 * it, and visibility serves as the attached flag for isShowing. The confirm button reports
 * onClosed(true), while a press outside the frame or dismissIfShowing reports onClosed(false).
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
import android.widget.TextView;

import cn.cydevex.ui.ActivityUtil;
import cn.obvalia.talk.R;

public class MissHelperDialog extends FrameLayout implements View.OnClickListener {
    private TextView messageView;

    private View dialogFrame;
    private boolean cancelable = true;
    private ViewGroup rootLayout;
    private DialogCallback callback;

    public MissHelperDialog(Context context) {
        super(context);
    }

    public MissHelperDialog(String message, Activity activity, DialogCallback callback) {
        super(activity);

        LayoutInflater.from(activity).inflate(R.layout.view_miss_helper_dialog, this);
        setId(R.id.view_miss_helper_dialog);
        // Starting GONE lets the first show() pass its check and attach the view; until then the
        // dialog sits in no hierarchy.
        setVisibility(View.GONE);
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        rootLayout = findRootView(activity);
        dialogFrame = findViewById(R.id.alertDlgFrame);
        messageView = (TextView)findViewById(R.id.textMessage);

        findViewById(R.id.bnConfirm).setOnClickListener(this);

        this.callback = callback;
        messageView.setText(message);
    }

    /**
     * Finds the dialog by its fixed id under rootView, so only an attached one is found; returns
     * true only when it closed one, after telling the callback false.
     */
    public static boolean dismissIfShowing(Activity activity) {
        MissHelperDialog dlg = findDialog(ActivityUtil.resolveActivity(activity));
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
            if (dlg.callback != null) {
                dlg.callback.onClosed(false);
            }
            return true;
        }

        return false;
    }

    private static MissHelperDialog findDialog(Activity activity) {
        View rootView = findRootView(ActivityUtil.resolveActivity(activity));
        return rootView == null ? null : (MissHelperDialog)rootView.findViewById(R.id.view_miss_helper_dialog);
    }

    private static ViewGroup findRootView(Activity activity) {
        return (ViewGroup) activity.findViewById(R.id.rootView);
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public void show() {
        // The GONE check stops a second addView of the same view, which Android rejects because
        // the view already has a parent.
        if (View.GONE == getVisibility()) {
            setVisibility(View.VISIBLE);
            rootLayout.addView(this);
        }
    }

    public void dismiss() {
        if (View.VISIBLE == getVisibility()) {
            setVisibility(View.GONE);
            rootLayout.removeView(this);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (callback != null) {
            callback.onClosed(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the initial press is judged, in raw screen coordinates against the frame's global
        // visible rectangle: with the frame at (40, 300)-(680, 900), a press at (10, 10) closes
        // the dialog.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect outRect = new Rect();
            int rawX = ((int) event.getRawX());
            int rawY = ((int) event.getRawY());
            dialogFrame.getGlobalVisibleRect(outRect);
            if (!outRect.contains(rawX, rawY) && cancelable) {
                dismiss();
                if(callback != null) {
                    callback.onClosed(false);
                }
            }
        }
        // Consuming every touch keeps views under the overlay from receiving any.
        return true;
    }

    @Override
    public void setBackgroundColor(int color) {
        findViewById(R.id.alertDlgRoot).setBackgroundColor(color);
    }
}

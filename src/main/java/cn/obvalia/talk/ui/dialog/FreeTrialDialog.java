/*
 * Presents a title, a message and a confirm button as a full-screen overlay inside the activity's
 * R.id.rootView and reports one boolean result to an OnTrialResultListener. show replaces any
 * instance already under that root with a new one. Visibility doubles as the attached flag:
 * attachToParent acts only while the view is GONE and detach only while it is VISIBLE. The result
 * is true from the confirm button and false from a touch outside the dialog frame.
 */
package cn.obvalia.talk.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.cydevex.ui.UiUtil;
import cn.cydevex.util.LogUtil;
import cn.obvalia.talk.R;

public class FreeTrialDialog extends FrameLayout implements View.OnClickListener {
    private ViewGroup parentView;
    private View dialogFrame;
    private Button confirmButton;
    private TextView titleText;
    private TextView messageText;

    private OnTrialResultListener listener;

    public interface OnTrialResultListener {
        void onResult(boolean confirm);
    }

    public FreeTrialDialog(Context context) {
        super(context);
    }

    /**
     * Inflates its layout into itself, then starts GONE so that attachToParent performs the first
     * add. parentView is resolved once here and used by both attach and detach.
     */
    public FreeTrialDialog(String title, String message, Activity activity, OnTrialResultListener listener) {
        super(activity);

        LayoutInflater.from(activity).inflate(R.layout.view_free_trial_dlg, this);

        setId(R.id.view_free_trial_dlg);
        setVisibility(GONE);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        parentView = findRootView(activity);

        dialogFrame = findViewById(R.id.alertDlgFrame);
        confirmButton = (Button) findViewById(R.id.btnConfirm);
        titleText = (TextView) findViewById(R.id.tvTitle);
        messageText = (TextView) findViewById(R.id.tvMessage);

        titleText.setText(title);
        messageText.setText(message);

        confirmButton.setOnClickListener(this);

        this.listener = listener;
    }

    /**
     * Returns null and logs the activity's name when UiUtil finds no root view. An existing dialog
     * is detached without notifying its listener, so that old listener never receives a result.
     */
    public static FreeTrialDialog show(String title, String message, Activity activity, OnTrialResultListener listener) {
        activity = UiUtil.getActivity(activity);
        ViewGroup root = UiUtil.getRootView(activity);
        if (null == root) {
            LogUtil.error("getRootView failed: " + activity.getLocalClassName());
            return null;
        }
        FreeTrialDialog dialog = findDialog(activity);
        if (null != dialog) {
            dialog.detach();
        }

        dialog = new FreeTrialDialog(title, message, activity, listener);
        dialog.attachToParent();
        return dialog;
    }

    private static FreeTrialDialog findDialog(Activity activity) {
        View container = findRootView(UiUtil.getActivity(activity));
        if (null == container) {
            return null;
        }
        return (FreeTrialDialog) container.findViewById(R.id.view_free_trial_dlg);
    }

    private static ViewGroup findRootView(Activity activity) {
        return (ViewGroup) activity.findViewById(R.id.rootView);
    }

    public void attachToParent() {
        // The visibility check turns repeated calls into no-ops instead of adding the view twice.
        if (GONE == getVisibility()) {
            setVisibility(VISIBLE);
            parentView.addView(this);
        }
    }

    public void detach() {
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            parentView.removeView(this);
        }
    }

    /**
     * Only ACTION_DOWN is examined. A press outside dialogFrame's visible bounds closes the dialog
     * with false, and every touch, inside or outside, is consumed so nothing underneath reacts.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect rect = new Rect();
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();

            dialogFrame.getGlobalVisibleRect(rect);
            if (!rect.contains(x, y)) {
                detach();
                if (null != listener) {
                    listener.onResult(false);
                }
            }
        }
        return true;
    }

    /**
     * Any view other than the confirm button closes the dialog with false; the overlay is removed
     * before the listener runs.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btnConfirm == id) {
            detach();
            if (null != listener) {
                listener.onResult(true);
            }
        } else {
            detach();
            if (null != listener) {
                listener.onResult(false);
            }
        }
    }
}

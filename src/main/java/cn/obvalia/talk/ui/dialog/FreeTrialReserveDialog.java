/*
 * Offers two actions, reserve or call, in a full-screen overlay inside the activity's
 * R.id.rootView and reports the choice through OnReserveResultListener as (clicked, callNow).
 * Reserve gives (true, false) and call gives (true, true). A touch outside the frame, or
 * dismissIfShowing, gives (false, false). show swaps out any existing instance, and visibility
 * serves as the attached flag that guards attachToParent and detach.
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

import cn.cydevex.ui.UiUtil;
import cn.cydevex.util.LogUtil;
import cn.obvalia.talk.R;

public class FreeTrialReserveDialog extends FrameLayout implements View.OnClickListener {
    private ViewGroup parentView;
    private View dialogFrame;
    private View callView;
    private View reserveView;

    private OnReserveResultListener listener;

    public interface OnReserveResultListener {
        void onResult(boolean clicked, boolean callNow);
    }

    public FreeTrialReserveDialog(Context context) {
        super(context);
    }

    /**
     * Both action areas share this class's onClick, which tells them apart by view id.
     */
    public FreeTrialReserveDialog(Activity activity, OnReserveResultListener listener) {
        super(activity);

        LayoutInflater.from(activity).inflate(R.layout.view_free_trial_reserve_dlg, this);

        setId(R.id.view_free_trial_reserve_dlg);
        setVisibility(GONE);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        parentView = findRootView(activity);

        dialogFrame = findViewById(R.id.alertDlgFrame);
        callView = findViewById(R.id.vgCall);
        reserveView = findViewById(R.id.vgReserve);
        reserveView.setOnClickListener(this);
        callView.setOnClickListener(this);

        this.listener = listener;

    }

    /**
     * Returns null when UiUtil finds no root view. A previous instance is detached silently, with
     * no result sent to its listener.
     */
    public static FreeTrialReserveDialog show(Activity activity, OnReserveResultListener listener) {
        activity = UiUtil.getActivity(activity);
        ViewGroup root = UiUtil.getRootView(activity);
        if (null == root) {
            LogUtil.error("getRootView failed: " + activity.getLocalClassName());
            return null;
        }
        FreeTrialReserveDialog dialog = findDialog(activity);
        if (null != dialog) {
            dialog.detach();
        }

        dialog = new FreeTrialReserveDialog(activity, listener);
        dialog.attachToParent();
        return dialog;
    }

    /**
     * Returns true only when a visible instance was found; in that case its listener also receives
     * (false, false).
     */
    public static boolean dismissIfShowing(Activity activity) {
        boolean ret = false;
        FreeTrialReserveDialog dialog = findDialog(UiUtil.getActivity(activity));
        if (null != dialog) {
            if (dialog.isShowing()) {
                dialog.detach();
                if (null != dialog.listener) {
                    dialog.listener.onResult(false, false);
                }
                ret = true;
            }
        }

        return ret;
    }


    private static FreeTrialReserveDialog findDialog(Activity activity) {
        View container = findRootView(UiUtil.getActivity(activity));
        if (null == container) {
            return null;
        }
        return (FreeTrialReserveDialog) container.findViewById(R.id.view_free_trial_reserve_dlg);
    }

    private static ViewGroup findRootView(Activity activity) {
        return (ViewGroup) activity.findViewById(R.id.rootView);
    }

    /**
     * In this class visibility changes only in the constructor (GONE), attachToParent (VISIBLE)
     * and detach (GONE), so this is true exactly while the overlay is attached.
     */
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void attachToParent() {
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
     * A press outside dialogFrame closes the overlay with (false, false); every touch is consumed,
     * so views underneath never receive it.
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
                    listener.onResult(false, false);
                }
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Detaching first means the listener runs with the overlay already removed and can open
        // another overlay right away.
        detach();
        if (R.id.vgReserve == id) {
            if (null != listener) {
                listener.onResult(true, false);
            }
        } else if (R.id.vgCall == id){
            if (null != listener) {
                listener.onResult(true, true);
            }
        } else {
            detach();
            if (null != listener) {
                listener.onResult(false, false);
            }
        }
    }
}

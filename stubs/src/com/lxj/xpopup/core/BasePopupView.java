// Stands in for XPopup's popup base (com.github.li-xiaojun:XPopup, served only outside Maven
// Central): show() lays the popup's content over the activity's content view, below the anchor
// view when one is set; dismiss() takes it off again.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout {
    public View atView;
    private boolean created;

    public BasePopupView(Context context) {
        super(context);
    }

    protected abstract int getImplLayoutId();

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    public BasePopupView show() {
        if (getParent() != null) {
            return this;
        }
        if (!created) {
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
            created = true;
            onCreate();
        }
        Activity activity = findActivity(getContext());
        if (activity != null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (atView != null) {
                int[] anchor = new int[2];
                int[] origin = new int[2];
                atView.getLocationInWindow(anchor);
                content.getLocationInWindow(origin);
                params.topMargin = anchor[1] - origin[1] + atView.getHeight();
            }
            content.addView(this, params);
        }
        // onShow runs at once in this stub, with no show animation; XPopup calls it only after its
        // show animation ends.
        onShow();
        return this;
    }

    public boolean isShow() {
        return getParent() != null;
    }

    public void dismiss() {
        // This stub removes the popup and calls onDismiss at once, while XPopup first plays its
        // dismiss animation.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
            onDismiss();
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}

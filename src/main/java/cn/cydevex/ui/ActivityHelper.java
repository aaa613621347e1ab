package cn.cydevex.ui;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

/** The activity behind a context (its top parent) and its content view (see UiUtil). */
public final class ActivityHelper {

    private ActivityHelper() {
    }

    /** The activity a context is or wraps, or for a child activity its top parent. */
    public static Activity getRootActivity(Context context) {
        Activity activity = UiUtil.getActivity(context);
        while (activity != null && activity.getParent() != null) {
            activity = activity.getParent();
        }
        return activity;
    }

    public static ViewGroup getRootView(Activity activity) {
        return UiUtil.getRootView(activity);
    }
}

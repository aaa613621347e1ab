package cn.cydevex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.ViewGroup;

/** The activity behind a context, and an activity's content view. */
public final class UiUtil {

    private UiUtil() {
    }

    /** The activity a context is or wraps; null when there is none. */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static Activity findActivity(Context context) {
        return getActivity(context);
    }

    public static Activity resolveActivity(Context context) {
        return getActivity(context);
    }

    /** The activity's content view (android.R.id.content); null without an activity or window. */
    public static ViewGroup getRootView(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        return activity.findViewById(android.R.id.content);
    }
}

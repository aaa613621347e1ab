package com.obvalia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;

/** Finding the activity behind a context or view, and an activity's content root. */
public final class UiUtil {
    private UiUtil() {
    }

    /** The activity [context] is or wraps, null when there is none. */
    public static Activity getActivity(Context context) {
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    public static Activity getActivity(View view) {
        return view == null ? null : getActivity(view.getContext());
    }

    public static Activity findActivity(View view) {
        return getActivity(view);
    }

    public static Activity resolveActivity(Context context) {
        return getActivity(context);
    }

    /** The content view group (android.R.id.content) of [activity]'s window. */
    public static ViewGroup getRootView(Context context) {
        Activity activity = getActivity(context);
        return activity == null ? null : (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /** getRootView. */
    public static ViewGroup c(Activity activity) {
        return getRootView(activity);
    }

    public static void hideKeyboard(Activity activity) {
        AndroidPlatformUtil.hideSoftInput(activity);
    }
}

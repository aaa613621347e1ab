package cn.cydevex.ui;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

/** The activity behind a context and its content view (see UiUtil). */
public final class ActivityUtil {

    private ActivityUtil() {
    }

    public static Activity resolveActivity(Context context) {
        return UiUtil.getActivity(context);
    }

    public static ViewGroup getRootView(Activity activity) {
        return UiUtil.getRootView(activity);
    }
}

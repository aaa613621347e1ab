package cn.cydevex.ui;

import android.view.View;

/** Shows or hides views; null views are passed over. b is the short form of setVisibleAll. */
public final class ViewUtil {

    private ViewUtil() {
    }

    public static void setVisible(boolean visible, View view) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static void setVisibleAll(boolean visible, View... views) {
        for (View view : views) {
            setVisible(visible, view);
        }
    }

    public static void b(boolean visible, View... views) {
        setVisibleAll(visible, views);
    }
}

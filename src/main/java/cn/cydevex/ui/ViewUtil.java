/*
 * Maps true to VISIBLE and false to GONE, so hidden views give up their layout space;
 * setVisibleAll applies this to each view in turn.
 */
package cn.cydevex.ui;

import android.view.View;

/** Shows or hides views; null views are passed over. */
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
}

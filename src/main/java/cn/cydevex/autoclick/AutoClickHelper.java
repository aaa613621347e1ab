/*
 * Each of the four methods hands the view to ClickTracker.trackClick, which ignores a null view
 * and logs the rest; they differ only in name.
 */
package cn.cydevex.autoclick;

import android.view.View;

/** The click handlers' other entry to ClickTracker. */
public final class AutoClickHelper {

    private AutoClickHelper() {
    }

    public static void track(View view) {
        ClickTracker.trackClick(view);
    }

    public static void onClick(View view) {
        ClickTracker.trackClick(view);
    }

    public static void click(View view) {
        ClickTracker.trackClick(view);
    }

    public static void handleClick(View view) {
        ClickTracker.trackClick(view);
    }
}

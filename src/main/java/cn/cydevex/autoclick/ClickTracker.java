package cn.cydevex.autoclick;

import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

/**
 * Records the clicks that click handlers report: each click is described by the view's id name and
 * class (and the item position for list clicks) and written to the log.
 */
public final class ClickTracker {

    private static final String TAG = "ClickTracker";

    private ClickTracker() {
    }

    public static void trackClick(View view) {
        if (view == null) {
            return;
        }
        Log.d(TAG, "click " + describe(view));
    }

    public static void track(View view) {
        trackClick(view);
    }

    public static void onViewClick(View view) {
        trackClick(view);
    }

    public static void trackViewClick(View view) {
        trackClick(view);
    }

    public static void record(View view) {
        trackClick(view);
    }

    public static void trackItemClick(AdapterView<?> parent, View view, int position) {
        if (parent == null) {
            return;
        }
        Log.d(TAG, "item click " + describe(parent) + "[" + position + "]");
    }

    static String describe(View view) {
        String idName = "no_id";
        if (view.getId() != View.NO_ID) {
            try {
                idName = view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                idName = String.valueOf(view.getId());
            }
        }
        return idName + "(" + view.getClass().getSimpleName() + ")";
    }
}

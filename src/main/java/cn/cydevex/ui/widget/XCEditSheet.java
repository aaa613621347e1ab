/*
 * Keeps at most one edit sheet per activity in a weak map. show closes any earlier sheet, builds a
 * new one, records it and registers the activity with the shared destroy callback before showing
 * it. The static dismiss, dismissIfShowing and handleBackPressed all close the recorded sheet the
 * same way. A tapped row or the cancel row takes its own entry out of the map before closing, but
 * a touch outside closes the sheet without touching the map or the listener.
 */
package cn.cydevex.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.WeakHashMap;

/**
 * A bottom sheet of edit actions (copy, save, delete...) over an activity, one at a time per
 * activity, with an optional title and a cancel row. Each item carries a tag; the listener gets the
 * tag of the item tapped. Closing it any other way tells the listener nothing.
 */
public class XCEditSheet extends Dialog {

    /**
     * Called only for a tapped item row, never for the cancel row or a touch outside.
     */
    public interface OnEditItemSelectedListener {
        void onEditItemSelected(int tag);
    }

    /** An action of the sheet: the tag the listener gets and the text shown. */
    public static class Item {
        /**
         * Passed unchanged to the listener, so two items with the same tag can't be told apart.
         */
        final int tag;
        final String title;

        public Item(int tag, String title) {
            this.tag = tag;
            this.title = title;
        }
    }

    /**
     * Weak keys let a dropped activity leave the map. A sheet closed by a touch outside stays
     * recorded until the next show or dismiss for its activity, and isShowing reports false for it
     * meanwhile.
     */
    private static final WeakHashMap<Activity, XCEditSheet> SHEETS = new WeakHashMap<>();

    /**
     * The destroy callback closes and unrecords the activity's sheet through the same path as
     * dismiss.
     */
    private static final OnActivityDestroyed CLEANUP = new OnActivityDestroyed() {
        @Override public void onActivityDestroyed(Activity a) { dismiss(a); }
    };

    public static XCEditSheet show(Activity activity, String title, List<Item> items,
                                   OnEditItemSelectedListener listener) {
        // A null or finishing activity gets no sheet, and the caller gets null.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        // Closing the old sheet first keeps one sheet per activity; its listener is not told.
        dismiss(activity);
        XCEditSheet sheet = new XCEditSheet(activity, title, items, listener);
        SHEETS.put(activity, sheet);
        CLEANUP.watch(activity);
        sheet.show();
        return sheet;
    }

    public static boolean isShowing(Activity activity) {
        XCEditSheet sheet = SHEETS.get(activity);
        return sheet != null && sheet.isShowing();
    }

    /** Closes the activity's sheet; false when none shows. */
    public static boolean dismiss(Activity activity) {
        // The entry is removed even when its sheet no longer shows, so a stale entry left by a
        // touch-outside close is cleared here.
        XCEditSheet sheet = SHEETS.remove(activity);
        if (sheet == null || !sheet.isShowing()) {
            return false;
        }
        // dismiss rather than cancel, and no cancel listener is set, so no callback runs.
        sheet.dismiss();
        return true;
    }

    /**
     * Same as dismiss: true only when a sheet was showing.
     */
    public static boolean dismissIfShowing(Activity activity) {
        return dismiss(activity);
    }

    /** Back while a sheet shows closes it (true); false when none shows. */
    public static boolean handleBackPressed(Activity activity) {
        return dismiss(activity);
    }

    private XCEditSheet(Activity activity, String title, List<Item> items, OnEditItemSelectedListener listener) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 14 dp in pixels: at density 3 each side gets 42 px.
        int padding = (int) (14 * activity.getResources().getDisplayMetrics().density);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // The title row has no click listener, so tapping it does nothing and it never reaches the
        // listener.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = row(activity, title, padding);
            titleView.setTextColor(Color.GRAY);
            list.addView(titleView);
        }
        for (Item item : items) {
            TextView view = row(activity, item.title, padding);
            view.setOnClickListener(v -> {
                // Removing by value drops only this sheet's entry. Doing it before the listener
                // runs means a sheet that the listener opens for the same activity stays recorded.
                SHEETS.values().remove(this);
                dismiss();
                if (listener != null) {
                    listener.onEditItemSelected(item.tag);
                }
            });
            list.addView(view);
        }
        TextView cancelRow = row(activity, activity.getString(android.R.string.cancel), padding);
        cancelRow.setOnClickListener(v -> {
            SHEETS.values().remove(this);
            dismiss();
        });
        list.addView(cancelRow);
        setContentView(list);
        // A touch outside closes the sheet silently and leaves its entry in the map.
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams attrs = window.getAttributes();
            // Bottom gravity with full width makes the sheet span the bottom edge.
            attrs.gravity = Gravity.BOTTOM;
            attrs.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(attrs);
        }
    }

    private static TextView row(Activity activity, String text, int padding) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(padding, padding, padding, padding);
        view.setTextColor(Color.DKGRAY);
        return view;
    }
}

package cn.cydevex.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * A sheet of text actions over an activity, one at a time per activity. At the bottom of the screen
 * with a cancel row, or dropped at the place that layout params give. The listener gets the picked
 * item's text, or "" when the sheet is closed without a pick (cancel row, Back, touch outside).
 */
public class XCActionSheet extends Dialog {

    public interface ActionSheetListener {
        void onItemClick(String item);
    }

    private static final WeakHashMap<Activity, XCActionSheet> SHEETS = new WeakHashMap<>();

    private static final OnActivityDestroyed CLEANUP = new OnActivityDestroyed() {
        @Override public void onActivityDestroyed(Activity a) { SHEETS.remove(a); }
    };

    private final List<TextView> itemViews = new ArrayList<>();
    private final ActionSheetListener listener;
    private boolean answered;

    public static XCActionSheet show(Activity activity, List<String> items, ActionSheetListener listener) {
        return show(activity, items, true, listener, null);
    }

    public static XCActionSheet show(Activity activity, List<String> items, boolean cancelable,
                                     ActionSheetListener listener) {
        return show(activity, items, cancelable, listener, null);
    }

    public static XCActionSheet show(Activity activity, List<String> items, boolean cancelable,
                                     ActionSheetListener listener, FrameLayout.LayoutParams place) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        dismiss(activity);
        XCActionSheet sheet = new XCActionSheet(activity, items, cancelable, listener, place);
        SHEETS.put(activity, sheet);
        CLEANUP.watch(activity);
        sheet.show();
        return sheet;
    }

    /** Closes the activity's sheet as a cancel; false when none shows. */
    public static boolean dismiss(Activity activity) {
        XCActionSheet sheet = SHEETS.remove(activity);
        if (sheet == null || !sheet.isShowing()) {
            return false;
        }
        sheet.cancel();
        return true;
    }

    /** Back while a sheet shows closes it (true); false when none shows. */
    public static boolean handleBackPressed(Activity activity) {
        return dismiss(activity);
    }

    private XCActionSheet(Activity activity, List<String> items, boolean cancelable,
                          ActionSheetListener listener, FrameLayout.LayoutParams place) {
        super(activity);
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = activity.getResources().getDisplayMetrics().density;
        int padding = (int) (14 * density);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        for (String item : items) {
            TextView view = row(activity, item, padding);
            view.setOnClickListener(v -> answer(item));
            itemViews.add(view);
            list.addView(view);
        }
        if (place == null) {
            TextView cancelRow = row(activity, activity.getString(android.R.string.cancel), padding);
            cancelRow.setOnClickListener(v -> cancel());
            list.addView(cancelRow);
        }
        setContentView(list);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        setOnCancelListener(d -> answer(""));
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams attrs = window.getAttributes();
            if (place == null) {
                attrs.gravity = Gravity.BOTTOM;
                attrs.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                attrs.gravity = place.gravity;
                attrs.x = (place.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? place.rightMargin : place.leftMargin;
                attrs.y = (place.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? place.bottomMargin : place.topMargin;
                attrs.width = place.width;
            }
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

    private void answer(String item) {
        if (answered) {
            return;
        }
        answered = true;
        SHEETS.values().remove(this);
        if (isShowing()) {
            dismiss();
        }
        if (listener != null) {
            listener.onItemClick(item);
        }
    }

    /** Colours the item at index (the current choice); an index out of the list does nothing. */
    public void highlight(int index, int color) {
        if (index >= 0 && index < itemViews.size()) {
            itemViews.get(index).setTextColor(color);
        }
    }

    /** With immersion the sheet may lay out under the status bar, as the immersive screens do. */
    public void setSupportImmersion(boolean supportImmersion) {
        Window window = getWindow();
        if (window != null && supportImmersion) {
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }
}

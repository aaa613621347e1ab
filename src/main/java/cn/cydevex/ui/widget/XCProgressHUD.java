/*
 * Maps each context to at most one Hud dialog. show reuses the mapped Hud when it still exists,
 * otherwise builds and records one; it then sets the message and the cancelable flag, and shows
 * the dialog if it is hidden. dismiss takes the entry out before closing, so the next show builds
 * a fresh dialog. updateMessage, isShowing and handleBackPressed only look the Hud up and act when
 * it shows. The other show-style names all forward to show.
 */
package cn.cydevex.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * A progress HUD over an activity: a spinner with an optional message, one at a time per activity.
 * show/f put it up (cancelable or not), dismiss/c take it down, updateMessage changes its text,
 * handleBackPressed lets it take the Back key while it shows.
 */
public final class XCProgressHUD {

    /**
     * The value is held weakly because a Hud strongly holds its context. A strong value would keep
     * the weak key reachable, so the entry would never clear.
     */
    private static final WeakHashMap<Context, WeakReference<Hud>> HUDS = new WeakHashMap<>();

    private XCProgressHUD() {
    }

    private static Hud hudFor(Context context) {
        WeakReference<Hud> ref = HUDS.get(context);
        return ref == null ? null : ref.get();
    }

    public static void show(Context context) {
        show(context, null, false);
    }

    public static void show(Context context, boolean cancelable) {
        show(context, null, cancelable);
    }

    public static void show(Context context, CharSequence message) {
        show(context, message, false);
    }

    public static void show(Context context, CharSequence message, boolean cancelable) {
        // An activity that is finishing or destroyed gets nothing shown and nothing recorded.
        if (context instanceof Activity
                && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return;
        }
        Hud hud = hudFor(context);
        // A second show reuses the dialog. For example, show(ctx, "Loading", false) followed by
        // show(ctx, null, true) hides the text and makes the same HUD cancelable, with no second
        // dialog.
        if (hud == null) {
            hud = new Hud(context);
            HUDS.put(context, new WeakReference<>(hud));
        }
        hud.setMessage(message);
        hud.setCancelable(cancelable);
        // Already showing: only the text and flag change, without a second show call.
        if (!hud.isShowing()) {
            hud.show();
        }
    }

    public static void showProgressHUD(Context context) {
        show(context);
    }

    public static void showProgressHUB(Context context) {
        show(context);
    }

    public static void showProgress(Context context) {
        show(context);
    }

    public static void showProgress(Context context, boolean cancelable) {
        show(context, cancelable);
    }

    public static void showCancelable(Context context, boolean cancelable) {
        show(context, cancelable);
    }

    public static void showWithMessage(Context context, CharSequence message) {
        show(context, message);
    }

    public static void showMessage(Context context, CharSequence message) {
        show(context, message);
    }

    /** Changes the message of the HUD that shows; does nothing when none shows. */
    public static void updateMessage(Context context, CharSequence message) {
        Hud hud = hudFor(context);
        if (hud != null && hud.isShowing()) {
            hud.setMessage(message);
        }
    }

    public static void dismiss(Context context) {
        // Removing first means the next show always builds a new Hud, even if this one had already
        // closed some other way.
        WeakReference<Hud> ref = HUDS.remove(context);
        Hud hud = ref == null ? null : ref.get();
        if (hud != null && hud.isShowing()) {
            hud.dismiss();
        }
    }

    public static boolean isShowing(Context context) {
        Hud hud = hudFor(context);
        return hud != null && hud.isShowing();
    }

    /**
     * Back while the HUD shows: a cancelable HUD is dismissed; either way the key is taken
     * (true). False when no HUD shows.
     */
    public static boolean handleBackPressed(Context context) {
        Hud hud = hudFor(context);
        if (hud == null || !hud.isShowing()) {
            return false;
        }
        // A non-cancelable HUD still returns true, so the caller skips its own Back handling while
        // it shows.
        if (hud.cancelable) {
            dismiss(context);
        }
        return true;
    }

    private static final class Hud extends Dialog {
        private final TextView messageView;
        private boolean cancelable;

        Hud(Context context) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            float density = context.getResources().getDisplayMetrics().density;
            // 20 dp in pixels: at density 2 the box gets 40 px on each side and the message 20 px
            // above it.
            int padding = (int) (20 * density);
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            box.setPadding(padding, padding, padding, padding);
            GradientDrawable background = new GradientDrawable();
            // Translucent black behind the spinner, with corners rounded by 8 dp.
            background.setColor(0xCC000000);
            background.setCornerRadius(8 * density);
            box.setBackground(background);
            box.addView(new ProgressBar(context));
            messageView = new TextView(context);
            messageView.setTextColor(Color.WHITE);
            messageView.setGravity(Gravity.CENTER);
            messageView.setPadding(0, padding / 2, 0, 0);
            box.addView(messageView);
            setContentView(box);
            Window window = getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // The transparent window background and zero dim leave only the rounded box drawn,
                // and the screen behind is not darkened.
                window.setDimAmount(0f);
            }
            // A touch outside never closes the HUD, whatever the cancelable flag is.
            setCanceledOnTouchOutside(false);
        }

        void setMessage(CharSequence message) {
            messageView.setText(message);
            // A null or empty message hides the text view (GONE), so the spinner sits alone in the
            // centre.
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }

        @Override
        public void setCancelable(boolean flag) {
            // Recorded here so handleBackPressed can tell whether Back should dismiss.
            cancelable = flag;
            super.setCancelable(flag);
        }
    }
}

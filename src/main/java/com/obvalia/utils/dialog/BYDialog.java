/*
 * Wraps a ComponentDialog whose content, size, dim and cancel behaviour are all fixed in the
 * constructor from a Builder's fields. Builder.show runs that constructor, which inflates the
 * layout, applies the window params and calls the view-created listener. It then shows the dialog
 * unless the activity is finishing. Listeners receive this wrapper as an IDialog, not the
 * framework dialog.
 */
package com.obvalia.utils.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.activity.ComponentDialog;

/**
 * A dialog showing a layout, sized by pixels or by ratios of the screen, over a dimmed window.
 * Built with [Builder]; the layout is inflated before showing and handed to the view-created
 * listener to bind. The dialog's window carries the lifecycle and saved-state owners that Compose
 * content needs.
 */
public class BYDialog implements IDialog {
    private final Dialog dialog;

    private BYDialog(Builder b) {
        dialog = new ComponentDialog(b.activity);
        // This must come before setContentView, since the framework rejects window features
        // requested after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated without a parent, so the layout root's own layout_ attributes are not applied;
        // the window size set below decides the size.
        final View view = LayoutInflater.from(b.activity).inflate(b.layoutRes, null);
        dialog.setContentView(view);
        dialog.setCancelable(b.cancelable);
        // An outside touch closes the dialog only when Back can also close it.
        dialog.setCanceledOnTouchOutside(b.cancelable && b.cancelOnTouchOutside);
        if (b.dismissListener != null) {
            // Wraps the framework callback so the listener is handed this BYDialog.
            dialog.setOnDismissListener(d -> b.dismissListener.onDismiss(this));
        }
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own background and corners show,
            // and FLAG_DIM_BEHIND makes dimAmount take effect.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams lp = window.getAttributes();
            int screenW = b.activity.getResources().getDisplayMetrics().widthPixels;
            int screenH = b.activity.getResources().getDisplayMetrics().heightPixels;
            int width = b.width > 0 ? b.width : WindowManager.LayoutParams.WRAP_CONTENT;
            // A ratio scales the given width, or the screen width when none was given. Example: on
            // a 1080 px screen, ratio 0.8 gives 864; a width of 600 with ratio 0.5 gives 300.
            if (b.widthRatio > 0) {
                width = Math.round((b.width > 0 ? b.width : screenW) * b.widthRatio);
            }
            // Only an explicit width is capped: WRAP_CONTENT is negative and never exceeds the
            // cap. Example: a 0.9 cap on a 1080 px screen limits an explicit 1000 to 972.
            if (b.maxWidthRatio > 0 && width > screenW * b.maxWidthRatio) {
                width = Math.round(screenW * b.maxWidthRatio);
            }
            int height = b.height > 0 ? b.height : WindowManager.LayoutParams.WRAP_CONTENT;
            if (b.heightRatio > 0) {
                // Uses the same rule as the width, but height has no maximum.
                height = Math.round((b.height > 0 ? b.height : screenH) * b.heightRatio);
            }
            lp.width = width;
            lp.height = height;
            lp.gravity = b.gravity;
            lp.dimAmount = b.dimAmount;
            if (!b.animate) {
                // Zero means no window animation resource, so the dialog appears and leaves
                // without animating.
                lp.windowAnimations = 0;
            }
            window.setAttributes(lp);
        }
        if (b.viewCreatedListener != null) {
            // Runs during construction, before show, so views are bound before the first frame. It
            // still runs when show later skips a finishing activity.
            b.viewCreatedListener.onViewCreated(this, view, b.layoutRes);
        }
    }

    @Override
    public void dismiss() {
        dialog.dismiss();
    }

    @Override
    public boolean isShowing() {
        return dialog.isShowing();
    }

    public Dialog getDialog() {
        return dialog;
    }

    public static class Builder {
        final Activity activity;
        /**
         * There is no default: show inflates this id, and 0 names no resource.
         */
        int layoutRes;
        /**
         * The dim used behind the dialog when setDimAmount is not called.
         */
        float dimAmount = 0.5f;
        float widthRatio;
        float heightRatio;
        float maxWidthRatio;
        /**
         * In pixels. 0 means wrap content unless a ratio applies.
         */
        int width;
        int height;
        int gravity = Gravity.CENTER;
        boolean cancelable = true;
        boolean cancelOnTouchOutside = true;
        boolean animate = true;
        IDialog.OnDismissListener dismissListener;
        IDialog.OnViewCreatedListener viewCreatedListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setLayout(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        /** How dark the window behind gets, 0 to 1. */
        public Builder setDimAmount(float dimAmount) {
            this.dimAmount = dimAmount;
            return this;
        }

        /** Width as a share of the given width (or of the screen when none is given). */
        public Builder setWidthRatio(float ratio) {
            widthRatio = ratio;
            return this;
        }

        public Builder setHeightRatio(float ratio) {
            heightRatio = ratio;
            return this;
        }

        /** The width never exceeds this share of the screen. */
        public Builder setMaxWidthRatio(float ratio) {
            maxWidthRatio = ratio;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** Whether Back closes the dialog. */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            cancelOnTouchOutside = cancel;
            return this;
        }

        /** Whether the window animates in and out. */
        public Builder setAnimationEnabled(boolean animate) {
            this.animate = animate;
            return this;
        }

        public Builder setOnDismissListener(IDialog.OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        public Builder setOnViewCreated(IDialog.OnViewCreatedListener listener) {
            viewCreatedListener = listener;
            return this;
        }

        public Builder setOnViewCreatedListener(IDialog.OnViewCreatedListener listener) {
            return setOnViewCreated(listener);
        }

        /** Builds and shows the dialog. */
        public BYDialog show() {
            BYDialog dialog = new BYDialog(this);
            // A finishing activity's window may already be going away, so the dialog is built but
            // not shown, and isShowing then reports false.
            if (!activity.isFinishing()) {
                dialog.dialog.show();
            }
            return dialog;
        }
    }
}

package com.obvalia.utils.dialog;

import android.view.View;

/** A dialog as its builders' callbacks see it. */
public interface IDialog {
    void dismiss();

    boolean isShowing();

    /** Hears that the dialog closed. The short name a is the same call. */
    interface OnDismissListener {
        void onDismiss(IDialog dialog);

        default void a(IDialog dialog) {
            onDismiss(dialog);
        }
    }

    /** Gets the dialog's inflated layout once, before it shows, to find and bind its views. */
    interface OnViewCreatedListener {
        void onViewCreated(IDialog dialog, View view, int layoutRes);
    }
}

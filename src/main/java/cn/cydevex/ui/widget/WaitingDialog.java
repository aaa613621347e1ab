package cn.cydevex.ui.widget;

import android.content.Context;

/** The waiting HUD over an activity (see XCProgressHUD). */
public final class WaitingDialog {

    private WaitingDialog() {
    }

    public static void show(Context context, boolean cancelable) {
        XCProgressHUD.show(context, cancelable);
    }
}

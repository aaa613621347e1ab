package cn.cydevex.ui.widget;

import android.content.Context;

/** The loading HUD over an activity (see XCProgressHUD). */
public final class ProgressHud {

    private ProgressHud() {
    }

    public static void showLoading(Context context) {
        XCProgressHUD.show(context);
    }

    public static void showLoading(Context context, boolean cancelable) {
        XCProgressHUD.show(context, cancelable);
    }
}

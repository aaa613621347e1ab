package cn.cydevex.ui.widget;

import android.content.Context;

/** Shows and hides the loading HUD over an activity (see XCProgressHUD). */
public final class LoadingDialogs {

    private LoadingDialogs() {
    }

    public static void show(Context context) {
        XCProgressHUD.show(context);
    }

    public static void dismiss(Context context) {
        XCProgressHUD.dismiss(context);
    }
}

package cn.cydevex.gray;

import android.content.Context;

/**
 * Sets up the gray-release switches at start. No code of the app names where the switches are
 * fetched from, so none arrive and FunctionGray answers each caller's default.
 */
public final class GrayManager {
    private static final GrayManager INSTANCE = new GrayManager();

    private Context context;

    private GrayManager() {
    }

    public static GrayManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}

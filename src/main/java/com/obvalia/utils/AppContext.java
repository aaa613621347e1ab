package com.obvalia.utils;

import android.content.Context;

/** The application context, the same one ContextUtil holds. */
public final class AppContext {
    private AppContext() {
    }

    public static Context get() {
        return ContextUtil.getContext();
    }

    public static Context getContext() {
        return ContextUtil.getContext();
    }
}

package com.obvalia.utils.toast;

/** Short toasts under the name some screens use; the same as ToastUtil. */
public final class ToastHelper {
    private ToastHelper() {
    }

    public static void show(CharSequence text) {
        ToastUtil.show(text);
    }

    public static void show(int resId) {
        ToastUtil.show(resId);
    }

    public static void showMessage(CharSequence text) {
        ToastUtil.show(text);
    }

    public static void showMessage(int resId) {
        ToastUtil.show(resId);
    }
}

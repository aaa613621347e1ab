/*
 * Shows toasts from any thread through two private steps: every text form ends in toast, and every
 * resource form ends in toastRes. All forms use LENGTH_SHORT except showLong. The show* names
 * differ only in name, not in what they do. The Context is the Application stored by init when it
 * was called, or otherwise ContextUtil.getContext at each toast, so calling init first is not
 * required.
 */
package com.obvalia.utils.toast;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.obvalia.utils.ContextUtil;

/**
 * Short toasts from anywhere: every show form takes a text or a string resource; showLong keeps
 * it up longer. Calls off the main thread are posted to it; empty texts show nothing.
 */
public final class ToastUtil {
    /**
     * Bound to the main looper, so runnables posted from any thread run on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Null until init is called; context() reads it on every toast.
     */
    private static Context context;

    private ToastUtil() {
    }

    /**
     * An Application context outlives every activity, so holding it in a static field keeps no
     * screen alive.
     */
    public static void init(Application application) {
        context = application;
    }

    private static Context context() {
        return context != null ? context : ContextUtil.getContext();
    }

    /**
     * TextUtils.isEmpty rejects null and zero-length text; a text of only spaces still shows.
     */
    static void toast(final CharSequence text, final int duration) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Comparing loopers tells whether the caller is on the main thread, where the toast can be
        // shown at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context(), text, duration).show();
        } else {
            // Off the main thread the toast is posted, and context() is read when the runnable
            // runs, not at the time of the call.
            MAIN.post(() -> Toast.makeText(context(), text, duration).show());
        }
    }

    static void toastRes(int resId, int duration) {
        // 0 is Android's null resource id, so it shows nothing. Any other id is read with
        // getString on the calling thread, which throws if the id is not a string resource, and
        // then goes to toast. For example, showLong(id) arrives here with LENGTH_LONG.
        if (resId != 0) {
            toast(context().getString(resId), duration);
        }
    }

    public static void show(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void show(int resId) {
        toastRes(resId, Toast.LENGTH_SHORT);
    }

    /**
     * The show* forms from here down are aliases: each forwards to toast or toastRes with
     * LENGTH_SHORT, exactly as show does.
     */
    public static void showError(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showError(int resId) {
        toastRes(resId, Toast.LENGTH_SHORT);
    }

    public static void showErrorMessage(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showErrorMessage(int resId) {
        toastRes(resId, Toast.LENGTH_SHORT);
    }

    public static void showErrorRes(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showErrorRes(int resId) {
        toastRes(resId, Toast.LENGTH_SHORT);
    }

    public static void showErrorText(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showErrorText(int resId) {
        toastRes(resId, Toast.LENGTH_SHORT);
    }

    public static void showHint(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showHint(int resId) {
        toastRes(resId, Toast.LENGTH_SHORT);
    }

    public static void showMessage(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showMessage(int resId) {
        toastRes(resId, Toast.LENGTH_SHORT);
    }

    public static void showMessageRes(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showMessageRes(int resId) {
        toastRes(resId, Toast.LENGTH_SHORT);
    }

    public static void showRes(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showRes(int resId) {
        toastRes(resId, Toast.LENGTH_SHORT);
    }

    public static void showResId(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showResId(int resId) {
        toastRes(resId, Toast.LENGTH_SHORT);
    }

    public static void showResToast(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showResToast(int resId) {
        toastRes(resId, Toast.LENGTH_SHORT);
    }

    public static void showResource(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showResource(int resId) {
        toastRes(resId, Toast.LENGTH_SHORT);
    }

    /**
     * Like showError, a success toast looks no different from any other toast.
     */
    public static void showSuccess(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showSuccess(int resId) {
        toastRes(resId, Toast.LENGTH_SHORT);
    }

    public static void showSuccessToast(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showSuccessToast(int resId) {
        toastRes(resId, Toast.LENGTH_SHORT);
    }

    public static void showText(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showText(int resId) {
        toastRes(resId, Toast.LENGTH_SHORT);
    }

    public static void showTextRes(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showTextRes(int resId) {
        toastRes(resId, Toast.LENGTH_SHORT);
    }

    public static void showTip(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showTip(int resId) {
        toastRes(resId, Toast.LENGTH_SHORT);
    }

    public static void showToast(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showToast(int resId) {
        toastRes(resId, Toast.LENGTH_SHORT);
    }

    public static void showWarning(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void showWarning(int resId) {
        toastRes(resId, Toast.LENGTH_SHORT);
    }

    /**
     * The only text form that uses LENGTH_LONG.
     */
    public static void showLong(CharSequence text) {
        toast(text, Toast.LENGTH_LONG);
    }

    /**
     * Resource form of showLong; id 0 is skipped the same way as in the short forms.
     */
    public static void showLong(int resId) {
        toastRes(resId, Toast.LENGTH_LONG);
    }
}

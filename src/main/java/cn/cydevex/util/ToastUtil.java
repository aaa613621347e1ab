/*
 * Every public method ends in one of the two private toast methods, LENGTH_LONG for showLong and
 * LENGTH_SHORT for all the others. A resource id is first turned into its string and then goes
 * through the text path. The context is read from com.obvalia.log.util.ContextUtil on each call.
 * With no context, or with empty text, nothing is shown and no error is raised.
 */
package cn.cydevex.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.obvalia.log.util.ContextUtil;

/**
 * Shows short toasts on the application context (set by the app's start). Each kind of message
 * (error, success, tip...) is shown the same way; a text or a string resource may be given.
 */
public final class ToastUtil {

    /**
     * No instances: every member is static.
     */
    private ToastUtil() {
    }

    public static void show(CharSequence text) {
        toast(text, Toast.LENGTH_SHORT);
    }

    public static void show(int resId) {
        toast(resId, Toast.LENGTH_SHORT);
    }

    public static void showLong(CharSequence text) {
        toast(text, Toast.LENGTH_LONG);
    }

    public static void showLong(int resId) {
        toast(resId, Toast.LENGTH_LONG);
    }

    public static void showToast(CharSequence text) {
        show(text);
    }

    public static void showToast(int resId) {
        show(resId);
    }

    public static void showMessage(CharSequence text) {
        show(text);
    }

    public static void showMessage(int resId) {
        show(resId);
    }

    public static void showError(CharSequence text) {
        show(text);
    }

    public static void showError(int resId) {
        show(resId);
    }

    public static void showErrorMessage(CharSequence text) {
        show(text);
    }

    public static void showSuccess(CharSequence text) {
        show(text);
    }

    public static void showSuccess(int resId) {
        show(resId);
    }

    public static void showTip(CharSequence text) {
        show(text);
    }

    public static void showTip(int resId) {
        show(resId);
    }

    public static void showRes(int resId) {
        show(resId);
    }

    public static void showResource(int resId) {
        show(resId);
    }

    private static void toast(int resId, int duration) {
        Context context = ContextUtil.INSTANCE.getContext();
        if (context != null) {
            // The id is looked up against the held context, and an id that names no string makes
            // getString throw Resources.NotFoundException.
            toast(context.getString(resId), duration);
        }
    }

    private static void toast(CharSequence text, int duration) {
        Context context = ContextUtil.INSTANCE.getContext();
        // TextUtils.isEmpty treats null and an empty text alike, so show(null) does nothing.
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // Toast.makeText needs a thread with a Looper, so a call from a plain worker thread
        // throws.
        Toast.makeText(context, text, duration).show();
    }
}

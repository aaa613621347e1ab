/*
 * Copies text to the system clipboard as a plain-text clip, optionally followed by a short toast
 * built from R.string.copy_success.
 */
package com.obvalia.baselogic.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.obvalia.talk.baselogic.R;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;

/**
 * 文本复制辅助类
 */
public class ClipboardUtil {

    /**
     * 复制文本（并显示提示）
     *
     * @param context 上下文
     * @param text 文本
     */
    public static void copyText(Context context, CharSequence text) {
        // Shortcut that always shows the toast.
        ClipboardUtil.copyTextWithToast(context, text, true);
    }

    /**
     * 复制文本
     *
     * @param context 上下文
     * @param text 文本
     * @param showToast 复制后是否显示提示
     */
    public static void copyTextWithToast(Context context, CharSequence text, boolean showToast) {

        ClipboardManager clipboardManager = ((ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE));

        // If the clipboard service is unavailable, nothing is copied and no toast is shown.
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText(null, text));
            if (showToast) {
                RendavelToastUtils.INSTANCE.showLENGTH_SHORT(R.string.copy_success);
            }
        }
    }
}

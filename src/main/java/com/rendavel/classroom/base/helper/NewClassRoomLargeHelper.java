package com.rendavel.classroom.base.helper;

import android.content.Context;
import android.text.TextUtils;

import cn.cydevex.gray.FunctionGray;

import com.obvalia.utils.storage.AppKeyValueStore;

import java.io.File;

/**
 * The large (many-student) classroom: a gray switch turns it on, its SDK key and package folders
 * are kept in the app's key-value store. The assets path is the folder of classroom pages that the
 * app unpacks for large classes; it counts only while that folder exists.
 */
public class NewClassRoomLargeHelper {

    private static final String KEY_ENABLED = "new_classroom_large_enabled";
    private static final String KEY_SDK_KEY = "new_classroom_large_sdk_key";
    private static final String KEY_LARGE_CLASS = "new_classroom_large_class";
    private static final String DIR_NAME = "classroom_large";

    public static boolean isEnabled(Context context) {
        return FunctionGray.isEnabled(KEY_ENABLED, false);
    }

    public static String getSdkKey(Context context) {
        return AppKeyValueStore.getString(KEY_SDK_KEY, "");
    }

    /**
     * Whether the classroom being entered is a large class (set when the class is entered).
     */
    public static boolean isLargeClass(Context context) {
        return isEnabled(context) && AppKeyValueStore.getBoolean(KEY_LARGE_CLASS, false);
    }

    public static String getLargeClassPath(Context context) {
        return new File(context.getFilesDir(), DIR_NAME).getAbsolutePath();
    }

    public static boolean hasAssetsPath(Context context) {
        return isEnabled(context) && !TextUtils.isEmpty(getAssetsPath(context))
                && new File(getAssetsPath(context)).isDirectory();
    }

    public static String getAssetsPath(Context context) {
        return new File(getLargeClassPath(context), "assets").getAbsolutePath();
    }
}

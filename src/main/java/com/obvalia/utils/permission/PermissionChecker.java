package com.obvalia.utils.permission;

import android.content.Context;

/** Permission checks under the name some screens use; the same rules as PermissionHelper. */
public final class PermissionChecker {
    private static final PermissionChecker INSTANCE = new PermissionChecker();

    private PermissionChecker() {
    }

    public static PermissionChecker getInstance() {
        return INSTANCE;
    }

    /** Whether the storage (media) permissions are granted. */
    public boolean check(Context context) {
        return PermissionHelper.getInstance().hasStoragePermission(context);
    }

    public boolean hasRecordPermission(Context context) {
        return PermissionHelper.getInstance().hasAudioPermission(context);
    }
}

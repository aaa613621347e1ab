package com.obvalia.log.safe;

import android.content.Context;
import android.content.Intent;

import com.obvalia.log.util.ContextUtil;

import java.io.File;

/**
 * Clearing the app's saved settings when they keep it from starting: the app's data folder, the
 * recursive delete that DeleteDataService runs, and the request that binds that service.
 */
public final class SafeUtil {
    private SafeUtil() {
    }

    /** The app's data folder, ending with a separator; "" before the log context is set. */
    public static String getDataDirPath() {
        Context context = ContextUtil.INSTANCE.getContext();
        if (context == null) {
            return "";
        }
        String dir = context.getApplicationInfo().dataDir;
        return dir.endsWith(File.separator) ? dir : dir + File.separator;
    }

    /** Deletes the file or folder at [path] with everything in it. */
    public static boolean deleteFile(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        boolean ok = true;
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                ok &= delete(child);
            }
        }
        return (file.delete() || !file.exists()) && ok;
    }

    /** Binds DeleteDataService, which ends this process and deletes the saved settings. */
    public static boolean requestDataDeletion(Context context) {
        return context.bindService(new Intent(context, DeleteDataService.class),
                new SafeServiceConnection(), Context.BIND_AUTO_CREATE);
    }
}

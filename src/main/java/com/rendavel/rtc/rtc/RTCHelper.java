package com.rendavel.rtc.rtc;

import android.content.Context;
import android.os.Build;

import com.obvalia.utils.StringUtil;
import com.obvalia.utils.file.FileIo;
import com.obvalia.utils.storage.AppKeyValueStore;
import com.obvalia.utils.storage.AppStoragePaths;

import java.io.File;
import java.io.InputStream;

public class RTCHelper {
    private static String stripFilePrefix(String path) {
        if (path != null && path.startsWith("file://")) {
            return path.substring(7);
        }
        return path;
    }

    public static String resolveAssetPath(Context context, String filePath) {
        String path = filePath;
        // Anything that is not an "/assets" path, or any call without a context, skips the cache
        // and falls back to prefix stripping.
        if (path == null || !path.startsWith("/assets") || context == null) {
            //此处为了容错
            return stripFilePrefix(filePath);
        }
        try {
            // The cache name depends only on the hash of the full path, so repeated calls for one
            // asset path reuse the same file.
            String renamedAsset = StringUtil.hash(path) + ".dat";
            String fileJCDataF = AppStoragePaths.fileCacheRootDir() + "music" + File.separator;
            File dir = new File(fileJCDataF);
            if (!dir.exists()) {
                // If the cache folder cannot be created, the original "/assets" path is returned
                // as is.
                if (!dir.mkdirs()) {
                    return path;
                }
            }
            File voiceFile = new File(fileJCDataF, renamedAsset);
            // The copy happens only on the first request; later calls return the existing cached
            // file at once.
            if (!voiceFile.exists()) {

                // Only top-level asset names are listed, and the first name that the path ends
                // with wins. For "/assets/bgm.mp3", the asset "bgm.mp3" is copied.
                String[] assets = context.getAssets().list("");
                for (String asset : assets) {
                    if (!path.endsWith(asset)) {
                        continue;
                    }
                    InputStream is = context.getAssets().open(asset);
                    try {
                        FileIo.copyStreamToFile(is, voiceFile);
                    } finally {
                        is.close();
                    }
                    // When no listed asset matches, the loop ends and the method falls through to
                    // return the original path.
                    return voiceFile.getAbsolutePath();
                }
            } else {
                return voiceFile.getAbsolutePath();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return path;
    }

    public static int getSelectedVideoRotation(int userId, int defaultRotation) {
        // Returns -1 when nothing has been saved for this userId and defaultRotation pair.
        return AppKeyValueStore.getInt("use_selected_video_rotation_" + userId + "_" + defaultRotation, -1);
    }

    /**
     * Passes 0, 1 and 2 through unchanged and maps every other value to 3, including negatives and
     * degree values. For example, 5, -1 and 90 all give 3.
     */
    public static int normalizeRotation(int rotation) {
        int normalizeRotation = 0;
        if (0 == rotation) {
            normalizeRotation = 0;
        } else if (1 == rotation) {
            normalizeRotation = 1;
        } else if (2 == rotation) {
            normalizeRotation = 2;
        } else {
            normalizeRotation = 3;
        }
        return normalizeRotation;
    }

    public static boolean isHuaweiFreeformMode(Context context){
        // Checks the string form of the current configuration rather than a typed field, so the
        // marker must appear in that text.
        String configs = String.valueOf(context.getResources().getConfiguration());
        // Build.BRAND is lowercased, so the brand substrings match regardless of case.
        String brand = String.valueOf(Build.BRAND).toLowerCase();
        return (brand.contains("huawei") || brand.contains("honor"))
                && configs.contains("hw-pc-freeform");

    }


    public static boolean isRightAngleRotation(int rotation) {
        // Works in degrees, unlike normalizeRotation, which works with indices 0 to 3. For
        // example, 90 passes here, while 1 does not.
        return rotation == 0 || rotation == 90 || rotation == 180 || rotation == 270;
    }

    public static void saveSelectedVideoRotation(int userId, int defaultRotation, int selectedRotation) {
        // Uses the same key as getSelectedVideoRotation, so a value saved here is read back there
        // with the same userId and defaultRotation.
        AppKeyValueStore.putInt("use_selected_video_rotation_" + userId + "_" + defaultRotation, selectedRotation);
    }

    /** The file path of a "file://" address (the address itself when it is not one). */
    public static String getLocalFilePath(Context context, String url) {
        if (url != null && url.startsWith("file://")) {
            return url.substring("file://".length());
        }
        return url;
    }
}

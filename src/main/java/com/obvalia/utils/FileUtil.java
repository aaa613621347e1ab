package com.obvalia.utils;

import org.json.JSONObject;

import java.io.File;

/** File copying and JSON reading, the same rules as FileEx. */
public final class FileUtil {
    private FileUtil() {
    }

    public static boolean copyFile(File src, File dest) {
        return FileEx.copyFile(src, dest);
    }

    public static boolean copy(File src, File dest) {
        return FileEx.copyFile(src, dest);
    }

    /** The JSON object in [file] read with [charset]; null when missing or not JSON. */
    public static JSONObject readJsonObject(File file, String charset) {
        return FileEx.loadFromFile(file, charset);
    }
}

package com.obvalia.utils;

import android.os.Build;

public final class RomUtil {
    private RomUtil() {
    }

    /** The device's preferred ABI, "" when the system names none. */
    public static String getCpuAbi() {
        String[] abis = Build.SUPPORTED_ABIS;
        return abis != null && abis.length > 0 ? abis[0] : "";
    }

    /**
     * Whether this ROM is one on which media should play through the system player rather than
     * ExoPlayer. No such ROM is known to the app, so this answers false.
     */
    public static boolean isSpecialRom() {
        return false;
    }
}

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
}

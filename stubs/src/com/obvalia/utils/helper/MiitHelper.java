// Stands in for the app's wrapper of the MIIT/MSA device-identifier (OAID) SDK, which is not
// published on Maven Central: the SDK can't be had, so init reports that no identifier could be read.
package com.obvalia.utils.helper;

import android.content.Context;

public final class MiitHelper {
    private MiitHelper() {
    }

    /** Reads the device's advertising identifiers; false when they can't be read. */
    public static boolean init(Context context) {
        return false;
    }
}

// Stands in for AndroidAutoSize's AutoSize (me.jessyan:autosize, not served by Maven Central): the
// entry the app calls at start. Adaptation here is AutoSizeCompat's, so starting needs no setup.
package me.jessyan.autosize;

import android.content.Context;

public final class AutoSize {
    private AutoSize() {
    }

    /** Starts adaptation in every process of the app. */
    public static void initCompatMultiProcess(Context context) {
    }
}

// Stands in for Walle's channel reader (com.meituan.android.walle, not served by Maven Central).
// Walle reads the channel written into the APK's signing block; a build without one, as here, has
// no channel, and the reader answers null.
package com.meituan.android.walle;

import android.content.Context;

public final class WalleChannelReader {
    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        return null;
    }
}

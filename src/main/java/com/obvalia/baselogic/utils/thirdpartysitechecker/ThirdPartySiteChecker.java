package com.obvalia.baselogic.utils.thirdpartysitechecker;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.obvalia.log.Param;
import com.obvalia.log.TKLog;
import com.obvalia.utils.ContextUtil;

/**
 * Tells a failure of the app's own servers from a device without internet: when a request fails
 * with every server (or at start) it checks the device's connection and reports the result with the
 * reason; error reports then carry the last result.
 */
public class ThirdPartySiteChecker {
    private static final ThirdPartySiteChecker INSTANCE = new ThirdPartySiteChecker();

    private volatile boolean lastOnline = true;
    private volatile String lastReason = "";

    public static ThirdPartySiteChecker getInstance() {
        return INSTANCE;
    }

    /** Checks the connection; param holds the "reason" (and the failure's details). */
    public void check(Param param) {
        lastReason = param.getString("reason", "");
        lastOnline = isOnline();
        param.put("online", lastOnline);
        TKLog.report("third_party_site_check", param);
    }

    /** Adds the last check's result to an error report. */
    public void fillParam(Param error) {
        error.put("online", lastOnline);
        error.put("check_reason", lastReason);
    }

    private static boolean isOnline() {
        Context context = ContextUtil.getContext();
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null || manager.getActiveNetwork() == null) {
            return false;
        }
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}

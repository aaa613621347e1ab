package cn.weldalor.push.client;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import cn.weldalor.push.service.L;
import cn.weldalor.push.service.PushService;

import foundation.messaging.push.config.PushConfig;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Client side of the app's own push connection: holds what init was given (app name, device id,
 * route and report urls), the keep-alive and foreground switches, and the names of the local
 * broadcasts the push service sends. Each broadcast carries a fresh "aid" so receivers can drop
 * repeats.
 */
public final class PushManager {
    public static boolean debugEnabled;
    public static Context appContext;
    public static String appName;
    public static String appVersion = "";
    public static String deviceId;
    public static String routeBaseUrl;
    public static String reportDeviceUrl;

    private static boolean keepAlive = true;
    private static boolean appForeground;
    private static final AtomicLong lastAid = new AtomicLong(System.currentTimeMillis());

    private PushManager() {
    }

    /**
     * Keeps the values and starts the push service when push is enabled.
     */
    public static void init(Context context, String name, String devId, String routeUrl, String reportUrl) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        appName = name;
        deviceId = devId;
        routeBaseUrl = routeUrl;
        reportDeviceUrl = reportUrl;
        try {
            PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            appVersion = info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            L.i("read app version failed: %s", e);
        }
        startService(appContext);
    }

    public static void startService(Context context) {
        if (!PushConfig.isEnabled()) {
            return;
        }
        try {
            context.startService(new Intent(context, PushService.class));
        } catch (Exception e) {
            // Background start limits can refuse the start; the next receiver broadcast retries.
            L.i("start push service failed: %s", e);
        }
    }

    public static void setKeepAlive(boolean alive) {
        keepAlive = alive;
    }

    public static boolean isKeepAlive() {
        return keepAlive;
    }

    public static void setAppForeground(boolean foreground) {
        appForeground = foreground;
    }

    public static boolean isAppForeground() {
        return appForeground;
    }

    /**
     * A new id for every broadcast, rising from the time the process started.
     */
    public static long getAid() {
        return lastAid.incrementAndGet();
    }

    private static String action(String name) {
        return appName + ".push.action." + name;
    }

    /**
     * Sent when the connection is acknowledged; carries "client_id".
     */
    public static String getClientIdAction() {
        return action("CLIENT_ID");
    }

    public static String getConnectedAction() {
        return getClientIdAction();
    }

    public static String getAliveAction() {
        return action("ALIVE");
    }

    /**
     * Carries "msg_id", "dt" (data type) and "data" (the payload bytes).
     */
    public static String getMessageAction() {
        return action("MESSAGE");
    }

    public static String getDisconnectAction() {
        return action("DISCONNECT");
    }

    public static String getHeartbeatAction() {
        return action("HEARTBEAT");
    }
}

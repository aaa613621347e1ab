package cn.weldalor.push.distribute;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.weldalor.im.util.NotificationBuilder;
import cn.weldalor.push.service.L;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the push payloads the push service delivers to the app's handlers. A payload is a JSON
 * object: "type" (int), "data" (object), optional "aps" (notification part), optional
 * "support_third" (the message also goes out through a third-party vendor push) and optional
 * "cmd" (a name that keyed JSON handlers are registered under).
 * Every payload goes to the message handlers, in registration order. A payload with "aps" is also
 * shown: by the APS handler when one is registered, otherwise as a plain notification that opens
 * the launch class.
 */
public final class PushMessageHandler {

    public interface MessageHandler2 {
        void onMessage(int type, JSONObject data) throws JSONException;
    }

    public interface MessageHandleAps {
        void onHandleAps(int type, JSONObject aps, JSONObject data);
    }

    public interface JsonMessageHandler {
        void onMessage(JSONObject data);
    }

    private static final Map<Object, MessageHandler2> handlers = new LinkedHashMap<>();
    private static final Map<String, JsonMessageHandler> cmdHandlers = new LinkedHashMap<>();
    private static MessageHandleAps apsHandler;
    private static boolean showMessageNotification = true;
    private static boolean showMessageIfNotSupportThird = false;
    private static Class<?> launchClass;
    private static int notificationIcon;
    private static String appName = "";

    private PushMessageHandler() {
    }

    public static void setNotificationConfig(Class<?> launchActivity, int iconId, String name) {
        launchClass = launchActivity;
        notificationIcon = iconId;
        appName = name;
    }

    /**
     * Off: no notification is shown for any push (a vendor push shows them instead).
     */
    public static void setShowMessageNotification(boolean show) {
        showMessageNotification = show;
    }

    /**
     * On: notifications are shown only for pushes that the third-party vendor does not carry.
     */
    public static void setShowMessageIfNotSupportThird(boolean show) {
        showMessageIfNotSupportThird = show;
    }

    /**
     * One handler per key; registering the key again replaces the handler.
     */
    public static synchronized void registerHandler(Object key, MessageHandler2 handler) {
        handlers.put(key, handler);
    }

    public static void register(Object key, MessageHandler2 handler) {
        registerHandler(key, handler);
    }

    public static void registerMessageHandler(String key, MessageHandler2 handler) {
        registerHandler(key, handler);
    }

    public static synchronized void register(String cmd, JsonMessageHandler handler) {
        cmdHandlers.put(cmd, handler);
    }

    public static synchronized void unregisterHandler(Object key) {
        handlers.remove(key);
    }

    public static void unregister(Object key) {
        unregisterHandler(key);
    }

    public static synchronized void registerApsHandler(MessageHandleAps handler) {
        apsHandler = handler;
    }

    static boolean shouldNotify(boolean supportThird) {
        if (!showMessageNotification) {
            return false;
        }
        return !showMessageIfNotSupportThird || !supportThird;
    }

    /**
     * Text that is not a JSON object is logged and dropped.
     */
    public static void handle(Context context, String text, long msgId) {
        JSONObject payload;
        try {
            payload = new JSONObject(text);
        } catch (JSONException e) {
            L.i("push %d is not json: %s", msgId, e);
            return;
        }
        int type = payload.optInt("type");
        JSONObject data = payload.optJSONObject("data");

        String cmd = payload.optString("cmd");
        List<MessageHandler2> list;
        JsonMessageHandler cmdHandler;
        MessageHandleAps aps;
        synchronized (PushMessageHandler.class) {
            list = new ArrayList<>(handlers.values());
            cmdHandler = TextUtils.isEmpty(cmd) ? null : cmdHandlers.get(cmd);
            aps = apsHandler;
        }
        if (cmdHandler != null) {
            cmdHandler.onMessage(data);
        }
        for (MessageHandler2 handler : list) {
            try {
                handler.onMessage(type, data);
            } catch (JSONException e) {
                L.i("push %d type %d: %s", msgId, type, e);
            }
        }

        JSONObject apsObj = payload.optJSONObject("aps");
        if (apsObj == null || !shouldNotify(payload.optBoolean("support_third"))) {
            return;
        }
        if (aps != null) {
            aps.onHandleAps(type, apsObj, data);
        } else {
            showNotification(context, type, new Aps(apsObj));
        }
    }

    private static void showNotification(Context context, int type, Aps aps) {
        if (launchClass == null || TextUtils.isEmpty(aps.body)) {
            return;
        }
        Intent intent = new Intent(context, launchClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!TextUtils.isEmpty(aps.route)) {
            intent.putExtra("route", aps.route);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, type, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        new NotificationBuilder(context, type, false)
                .setSmallIcon(notificationIcon)
                .setTitle(TextUtils.isEmpty(aps.title) ? appName : aps.title)
                .setContent(aps.body)
                .setSound(aps.sound(), false)
                .setContentIntent(pendingIntent)
                .setTicker(aps.body)
                .build();
    }
}

/*
 * Turns app calls into log records and routes each to one of the LogManager loggers. Text lines
 * and events go to the event logger, crashes to the crash logger, block reports to the performance
 * logger and connection statistics to the net stats logger. Each record's content is a JSON object
 * built here and sent as text with a numeric record type. Every text line is also printed to
 * logcat. The optimized-log switch keeps lines below warning level out of the event logger. Until
 * init runs, the logger getters return null and everything except logcat output is dropped without
 * notice, uploadEvent included.
 */
package com.obvalia.log;

import android.content.Context;
import android.util.Log;

import com.obvalia.log.model.AppConfig;
import com.obvalia.log.model.DeviceConfig;
import com.obvalia.log.model.IndexParam;
import com.obvalia.log.model.LogItem;
import com.obvalia.log.net.NetStatsLogger;
import com.obvalia.log.util.ContextUtil;
import com.obvalia.log.util.PlatformUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The app's log facade. Text lines go to logcat and, unless the optimized-log switch is on, to
 * the event logger; events, crashes and performance values go to their loggers and from there to
 * the log server. Before [init] only logcat gets anything.
 */
public final class TKLog {
    /**
     * Record types written with each record: TYPE_TEXT marks plain text lines, and the others mark
     * events, crashes, blocks and statistics.
     */
    public static final int TYPE_TEXT = 0x00;
    public static final int TYPE_EVENT = 9000;
    public static final int TYPE_BEHAVIOR = 9006;
    public static final int TYPE_RTC = 8000;
    public static final int TYPE_CRASH = 9102;
    public static final int TYPE_ANR = 9103;
    public static final int TYPE_BLOCK = 9104;
    public static final int TYPE_NET_STATS = 1004;

    /** Hears the network records that describe a failed request. */
    public interface NetErrorReportListener {
        void onError(String json);
    }

    private TKLog() {
    }

    /**
     * When no context is stored yet, the application context of the given one is kept, or the
     * given one itself if that is null. LogManager.init handles the rest of the setup, including
     * repeat calls.
     */
    public static void init(Context context, String url, AppConfig appConfig, DeviceConfig deviceConfig) {
        if (ContextUtil.INSTANCE.getContext() == null) {
            ContextUtil.INSTANCE.setContext(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        LogManager.getInstance().init(context, url, appConfig, deviceConfig);
    }

    public static void setAppConfig(AppConfig appConfig) {
        LogManager.getInstance().setAppConfig(appConfig);
    }

    /** [force] replaces a config that is already set. */
    public static void initDeviceConfig(boolean force, DeviceConfig deviceConfig) {
        // Without force, a config set earlier (by init or here) is kept and the new one is
        // ignored.
        if (force || LogManager.getInstance().getDeviceConfig() == null) {
            LogManager.getInstance().setDeviceConfig(deviceConfig);
        }
    }

    /** The user id of the app config, 0 before there is one. */
    public static long getUserId() {
        AppConfig config = LogManager.getInstance().getAppConfig();
        return config == null ? 0 : config.getUserId();
    }

    /** The device id of the device config. */
    public static String getDeviceId() {
        DeviceConfig config = LogManager.getInstance().getDeviceConfig();
        return config == null ? null : config.getDeviceId();
    }

    /** The MAC address of the device config. */
    public static String getMacAddress() {
        DeviceConfig config = LogManager.getInstance().getDeviceConfig();
        return config == null ? null : config.getMacAddress();
    }

    /** This install's visitor id. */
    public static String getVid() {
        // Without a stored context, as before init, this gives empty text instead of an id.
        Context context = ContextUtil.INSTANCE.getContext();
        return context == null ? "" : PlatformUtil.INSTANCE.getDeviceID(context);
    }

    // ---- text lines ----

    private static void text(int priority, String tag, String msg) {
        // Logcat always gets the line, using tag TKLog for a null tag and the text null for a null
        // message.
        Log.println(priority, tag == null ? "TKLog" : tag, msg == null ? "null" : msg);
        // With the switch on, VERBOSE, DEBUG and INFO lines stop here, while WARN, ERROR and
        // ASSERT still reach the event logger. Example: info with the switch on prints only to
        // logcat, whereas error also queues a record.
        if (LogManager.getInstance().isOptimizeLog() && priority < Log.WARN) {
            return;
        }
        Logger logger = LogManager.getEventLogger();
        if (logger != null) {
            JSONObject json = new JSONObject();
            try {
                // org.json drops a key whose value is null, so a null tag or message leaves that
                // key out of the record.
                json.put("tag", tag);
                json.put("msg", msg);
                json.put("level", priority);
            } catch (JSONException ignored) {
            }
            logger.report(TYPE_TEXT, json.toString(), null);
        }
    }

    public static void debug(String tag, String msg) {
        text(Log.DEBUG, tag, msg);
    }

    public static void log(String tag, String msg) {
        text(Log.INFO, tag, msg);
    }

    public static void info(String tag, String msg) {
        text(Log.INFO, tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        text(Log.INFO, tag, msg);
    }

    public static void logMessage(String tag, String msg) {
        text(Log.INFO, tag, msg);
    }

    public static void warn(String tag, String msg) {
        text(Log.WARN, tag, msg);
    }

    public static void error(String tag, String msg) {
        text(Log.ERROR, tag, msg);
    }

    public static void logError(String tag, String msg) {
        text(Log.ERROR, tag, msg);
    }

    public static void logParams(String tag, Param params) {
        // The Param is logged as its JSON text, or as null when absent.
        text(Log.INFO, tag, params == null ? null : params.toString());
    }

    // ---- events ----

    private static void event(int type, String name, Object data, IndexParam indexParam) {
        // Events are dropped silently before init; unlike text lines, they never reach logcat.
        Logger logger = LogManager.getEventLogger();
        if (logger == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            // Without a name, as with the numeric-id variants, the record has no event key and
            // only its record type identifies it.
            if (name != null) {
                json.put("event", name);
            }
            // A Param becomes a nested object, a JSONObject is kept as is, and anything else is
            // stored as its text. Example: logEvent("login", new Param("uid", 5)) queues type 9000
            // with {"event":"login","params":{"uid":5}}.
            if (data instanceof Param) {
                json.put("params", ((Param) data).toJSONObject());
            } else if (data instanceof JSONObject) {
                json.put("params", data);
            } else if (data != null) {
                json.put("params", String.valueOf(data));
            }
        } catch (JSONException ignored) {
        }
        logger.report(type, json.toString(), indexParam);
    }

    public static void logEvent(String name, Param param) {
        event(TYPE_EVENT, name, param, null);
    }

    public static void logEvent(String name, String value) {
        event(TYPE_EVENT, name, value, null);
    }

    public static void event(String name, Param param) {
        event(TYPE_EVENT, name, param, null);
    }

    public static void report(String name, Object data) {
        event(TYPE_EVENT, name, data, null);
    }

    /**
     * The id becomes the record type in place of TYPE_EVENT.
     */
    public static void report(int eventId, Object data) {
        event(eventId, null, data, null);
    }

    public static void reportEvent(int eventId, Param param) {
        event(eventId, null, param, null);
    }

    public static void logEventWithId(int eventId, Param param) {
        event(eventId, null, param, null);
    }

    public static void logEventCode(int eventId, Param param) {
        event(eventId, null, param, null);
    }

    /** Sends the event at once instead of with the next batch. */
    public static void uploadEvent(int eventId, Param param) {
        JSONObject json = new JSONObject();
        try {
            // The params key is always written, as an empty object when param is null, and no
            // event name is added.
            json.put("params", param == null ? new JSONObject() : param.toJSONObject());
        } catch (JSONException ignored) {
        }
        // LogManager.reportRealTime sends it under the event log type, without passing through the
        // event logger's queue or its enabled switch.
        LogManager.getInstance().reportRealTime(new LogItem(eventId, json.toString(), null, 1,
                System.currentTimeMillis(), null, null));
    }

    public static void logRtcEvent(int type, Param param) {
        // The numeric type becomes the event name as text, under the record type TYPE_RTC.
        event(TYPE_RTC, String.valueOf(type), param, null);
    }

    public static void behavior(String module, Param param) {
        // The module name is stored as the event name.
        event(TYPE_BEHAVIOR, module, param, null);
    }

    /** Sends the queued events now. */
    public static void reportBehavior() {
        // Only the event logger is flushed; flush below sends every logger's queue.
        Logger logger = LogManager.getEventLogger();
        if (logger != null) {
            logger.flush();
        }
    }

    public static void flush() {
        LogManager.getInstance().flushAll();
    }

    // ---- crashes ----

    private static void crash(int type, int crashType, String errorType, String errorMessage,
                              String errorStack, IndexParam indexParam) {
        // Logcat gets the crash line even before init.
        Log.e("TKLog", "crash " + crashType + " " + errorType + ": " + errorMessage);
        Logger logger = LogManager.getCrashLogger();
        if (logger == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("crashtype", crashType);
            json.put("errortype", errorType);
            json.put("message", errorMessage);
            json.put("stack", errorStack);
            // Each crash record carries this install's visitor id, which is empty when no context
            // is stored.
            json.put("vid", getVid());
        } catch (JSONException ignored) {
        }
        logger.report(type, json.toString(), indexParam);
        // Flushing right after queuing sends the crash now, together with whatever else the crash
        // logger holds, instead of waiting for a full batch.
        logger.flush();
    }

    public static void logCrash(int crashType, String errorType, String errorMessage, String errorStack, IndexParam indexParam) {
        crash(TYPE_CRASH, crashType, errorType, errorMessage, errorStack, indexParam);
    }

    public static void logAnr(int crashType, String errorType, String errorMessage, String errorStack, IndexParam indexParam) {
        crash(TYPE_ANR, crashType, errorType, errorMessage, errorStack, indexParam);
    }

    /**
     * Block reports go to the performance logger and wait for the batch, with no logcat line and
     * no flush.
     */
    public static void logBlock(long costMs, String stack, IndexParam indexParam) {
        Logger logger = LogManager.getPerfLogger();
        if (logger == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("cost", costMs);
            json.put("stack", stack);
        } catch (JSONException ignored) {
        }
        logger.report(TYPE_BLOCK, json.toString(), indexParam);
    }

    // ---- network statistics ----

    public static void reportNetStats(Map<NetStatsLogger.NetInfo, NetStatsLogger.ConnectInfo> stats, long time) {
        reportNetStatsWithParam(stats, time, null);
    }

    /** One record listing, per host, service and tag, the connections that held and failed. */
    public static void reportNetStatsWithParam(Map<NetStatsLogger.NetInfo, NetStatsLogger.ConnectInfo> stats,
                                               long time, IndexParam indexParam) {
        // The net stats logger is handed out as a listener and cast back to Logger to queue the
        // record.
        Logger logger = (Logger) LogManager.getSocketConnectListener();
        // With no logger (as before init) or no statistics, no record is made.
        if (logger == null || stats == null || stats.isEmpty()) {
            return;
        }
        JSONArray list = new JSONArray();
        // All entries share one try, so a JSONException on any entry drops the whole record.
        try {
            for (Map.Entry<NetStatsLogger.NetInfo, NetStatsLogger.ConnectInfo> e : stats.entrySet()) {
                JSONObject item = new JSONObject();
                item.put("host", e.getKey().getHost());
                item.put("service", e.getKey().getService());
                item.put("tag", e.getKey().getTag());
                item.put("success", e.getValue().getSuccessCount());
                item.put("fail", e.getValue().getFailureCount());
                // The failure reasons are written as a JSON array.
                item.put("reasons", new JSONArray(e.getValue().getReasons()));
                list.put(item);
            }
            JSONObject json = new JSONObject();
            // The time is written as given, next to one entry per statistics key.
            json.put("time", time);
            json.put("stats", list);
            logger.report(TYPE_NET_STATS, json.toString(), indexParam);
        } catch (JSONException ignored) {
        }
    }
}

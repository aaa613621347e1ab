/*
 * Keeps one process-wide set of loggers, one per log type, along with the log server address and
 * the app and device configs they report with. init builds a shared LogReporter and five loggers
 * that all send through it. The reporter stamps every request with commonParams, which reads the
 * current configs at send time. loadConfigs, and each successful batch report from Logger.flush,
 * feed server configs back through applyConfigs, which matches them to loggers by log type. Until
 * init runs, the logger getters return null, and flushAll, loadConfigs and reportRealTime do
 * nothing.
 */
package com.obvalia.log;

import android.content.Context;

import com.obvalia.log.model.AppConfig;
import com.obvalia.log.model.DeviceConfig;
import com.obvalia.log.model.LogConfig;
import com.obvalia.log.model.LogItem;
import com.obvalia.log.monitor.MonitorLogger;
import com.obvalia.log.net.NetStatsLogger;
import com.obvalia.log.net.NetworkLogger;
import com.obvalia.log.net.SockerConnectListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Holds the log server address, the app and device configs and one logger per log type.
 * [init] (through TKLog.init) creates the loggers; before it the getters give null and callers
 * drop their records.
 */
public class LogManager {
    /**
     * Log types of the five loggers. defaultConfig stamps them on each logger's starting config,
     * and applyConfigs matches server configs against them.
     */
    public static final int TYPE_EVENT = 1;
    public static final int TYPE_PERF = 2;
    public static final int TYPE_CRASH = 3;
    public static final int TYPE_NETWORK = 4;
    public static final int TYPE_NET_STATS = 5;

    /**
     * Created eagerly, so getInstance and instance return this same object from the first use on.
     */
    private static final LogManager INSTANCE = new LogManager();

    private volatile boolean optimizeLog;
    private volatile String baseUrl = "";
    private volatile AppConfig appConfig;
    private volatile DeviceConfig deviceConfig;
    /**
     * Built on the first init and kept afterwards; the send lambda in init reads this field on
     * every report.
     */
    private volatile LogReporter reporter;
    private MonitorLogger eventLogger;
    private MonitorLogger perfLogger;
    private MonitorLogger crashLogger;
    private NetworkLogger networkLogger;
    private NetStatsLogger netStatsLogger;

    public static LogManager getInstance() {
        return INSTANCE;
    }

    public static LogManager instance() {
        return INSTANCE;
    }

    /**
     * The static getters read the logger fields directly, so each returns null until init has
     * built the loggers.
     */
    public static Logger getCrashLogger() {
        return INSTANCE.crashLogger;
    }

    public static Logger getPerfLogger() {
        return INSTANCE.perfLogger;
    }

    public static Logger getEventLogger() {
        return INSTANCE.eventLogger;
    }

    public static Logger getNetworkLogger() {
        return INSTANCE.networkLogger;
    }

    /**
     * The network statistics logger, handed out through its listener interface; null before init.
     */
    public static SockerConnectListener getSocketConnectListener() {
        return INSTANCE.netStatsLogger;
    }

    /** When on, plain text lines stay in logcat and only events go to the log server. */
    public boolean isOptimizeLog() {
        return optimizeLog;
    }

    public void setOptimizeLog(boolean optimizeLog) {
        this.optimizeLog = optimizeLog;
    }

    public void setOptimizeLogEnabled(boolean enabled) {
        setOptimizeLog(enabled);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public DeviceConfig getDeviceConfig() {
        return deviceConfig;
    }

    public void setDeviceConfig(DeviceConfig deviceConfig) {
        this.deviceConfig = deviceConfig;
    }

    public synchronized void init(Context context, String baseUrl, AppConfig appConfig, DeviceConfig deviceConfig) {
        // A null address is kept as empty text, so setBaseUrl never receives null.
        this.baseUrl = baseUrl == null ? "" : baseUrl;
        this.appConfig = appConfig;
        this.deviceConfig = deviceConfig;
        // The reporter overrides getCommonParams to call commonParams, so every request carries
        // the configs as they are when it is sent, not as they were at init.
        if (reporter == null) {
            LogReporter created = new LogReporter() {
                @Override
                protected JSONObject getCommonParams() {
                    return commonParams();
                }
            };
            created.setBaseUrl(this.baseUrl);
            reporter = created;
        }
        // Runs on every init, so a later call with a new address redirects the existing reporter
        // too.
        reporter.setBaseUrl(this.baseUrl);
        // Loggers are built only once. A second init changes the address and configs but keeps the
        // loggers, with their storage root and product id from the first call.
        if (eventLogger != null) {
            return;
        }
        // Records are kept under a log folder in the app config's cache path, or in the context's
        // cache directory when there is no app config. The product id falls back to 0 the same
        // way.
        File root = new File(appConfig != null ? appConfig.getCachePath() : context.getCacheDir().getPath(), "log");
        int productId = appConfig != null ? appConfig.getProductId() : 0;
        // Every logger reports through this one lambda into the shared reporter.
        Logger.Reporter send = (logType, items, listener) -> reporter.reportLogs(logType, items, listener);
        eventLogger = new MonitorLogger(context, productId, defaultConfig(TYPE_EVENT), root, send);
        perfLogger = new MonitorLogger(context, productId, defaultConfig(TYPE_PERF), root, send);
        crashLogger = new MonitorLogger(context, productId, defaultConfig(TYPE_CRASH), root, send);
        networkLogger = new NetworkLogger(context, productId, defaultConfig(TYPE_NETWORK), root, send);
        netStatsLogger = NetStatsLogger.getInstance(context, productId, defaultConfig(TYPE_NET_STATS), root, send);
    }

    /**
     * Starting config for a logger until the server sends one: enabled, with the default batch
     * size.
     */
    private static LogConfig defaultConfig(int type) {
        return new LogConfig(type, LogConfig.DEFAULT_SIZE_LIMIT, true);
    }

    /**
     * Fields are put one by one, so a JSONException keeps those already added and drops the rest,
     * platform included. With neither config set, the result holds only platform android.
     */
    JSONObject commonParams() {
        JSONObject json = new JSONObject();
        try {
            // The volatile fields are read once into locals, so the null check and the reads use
            // the same object even if a setter runs meanwhile.
            AppConfig app = appConfig;
            if (app != null) {
                json.put("uid", app.getUserId());
                json.put("appsrc", app.getAppSrc());
                json.put("apptype", app.getAppType());
                json.put("productid", app.getProductId());
                json.put("applabel", app.getAppLabel());
            }
            DeviceConfig device = deviceConfig;
            if (device != null) {
                json.put("deviceid", device.getDeviceId());
                json.put("phonedeviceid", device.getPhoneDeviceID());
                json.put("nettype", device.getNetType());
            }
            json.put("platform", "android");
        } catch (JSONException ignored) {
        }
        return json;
    }

    /**
     * A fresh array on each call, in event, perf, crash, network, net stats order; before init all
     * five entries are null.
     */
    private Logger[] loggers() {
        return new Logger[]{eventLogger, perfLogger, crashLogger, networkLogger, netStatsLogger};
    }

    /** Asks the server for the configs; nothing happens before init. */
    void loadConfigs() {
        LogReporter r = reporter;
        if (r == null) {
            return;
        }
        // A failed request is ignored, so the loggers keep the configs they already have.
        r.getLogConfigs(new LogReporter.OnLogReportListener() {
            @Override
            public void onError(String error) {
            }

            @Override
            public void onSuccess(List<LogConfig> configs, Map<String, Object> jsonObject) {
                applyConfigs(configs, jsonObject);
            }
        });
    }

    /** Gives each logger the config of its type and takes the alert thresholds. */
    void applyConfigs(List<LogConfig> configs, Map<String, Object> extra) {
        // Each server config goes to every logger of the same type. If the list holds two configs
        // for one type, the later one wins.
        if (configs != null) {
            for (LogConfig config : configs) {
                for (Logger logger : loggers()) {
                    if (logger != null && logger.getLogType() == config.getLogType()) {
                        logger.setConfig(config);
                    }
                }
            }
        }
        // Missing or non-number thresholds become 0. Example: extra {fps: 30, cpu: 80.5} gives fps
        // 30, cpu 80 and block 0.
        if (extra != null) {
            MonitorLogger.setThresholds(intOf(extra.get("fps")), intOf(extra.get("cpu")), intOf(extra.get("block")));
        }
    }

    /**
     * Numbers are truncated by intValue, while text such as "30" gives 0, not 30.
     */
    private static int intOf(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /**
     * Each logger sends its queue as one batch; empty queues send nothing.
     */
    void flushAll() {
        for (Logger logger : loggers()) {
            if (logger != null) {
                logger.flush();
            }
        }
    }

    /** Sends one record of the event type at once. */
    void reportRealTime(LogItem item) {
        // Goes straight to the reporter under the event log type, skipping the event logger's
        // queue and its enabled switch. No listener is given, so the outcome is not heard, and
        // before init the record is dropped.
        LogReporter r = reporter;
        if (r != null) {
            r.reportRealTimeLog(TYPE_EVENT, item, null, null);
        }
    }
}

package com.obvalia.log;

import android.content.Context;

import com.obvalia.log.model.IndexParam;
import com.obvalia.log.model.LogConfig;
import com.obvalia.log.model.LogItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Gathers the records of one log type and reports them in batches through its [Reporter] once
 * the batch reaches the configured size, or when [flush] is called. Records of a failed report
 * are put back in front of the queue for the next one. The static members run the whole set of
 * loggers that [LogManager] holds.
 */
public class Logger {
    /** Sends a batch of records of one log type. */
    public interface Reporter {
        void report(int logType, List<LogItem> items, LogReporter.OnLogReportListener listener);
    }

    /** Records kept at most while reports keep failing; the oldest go first. */
    static final int MAX_PENDING = 2000;

    private static volatile boolean initialized;

    protected final Context context;
    protected final int productId;
    protected final File storagePath;
    protected final Reporter reporter;
    private volatile LogConfig config;
    private final List<LogItem> pending = new ArrayList<>();

    public Logger(Context context, int productId, LogConfig config, File storagePath, Reporter reporter) {
        this.context = context;
        this.productId = productId;
        this.config = config;
        this.storagePath = storagePath;
        this.reporter = reporter;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** Asks the log server for the per-type configs and applies them to every logger. */
    public static void initialize() {
        initialized = true;
        LogManager.getInstance().loadConfigs();
    }

    /** Reports what every logger holds. */
    public static void uploadLogs() {
        LogManager.getInstance().flushAll();
    }

    public LogConfig getConfig() {
        return config;
    }

    public void setConfig(LogConfig config) {
        if (config != null) {
            this.config = config;
        }
    }

    public int getLogType() {
        return config.getLogType();
    }

    public int pendingCount() {
        synchronized (pending) {
            return pending.size();
        }
    }

    public void report(int type, String content, IndexParam indexParam) {
        add(new LogItem(type, content, null, 1, System.currentTimeMillis(), indexParam, null));
    }

    public void reportWithExtras(int type, String content, Map<String, Object> extras, IndexParam indexParam) {
        add(new LogItem(type, content, null, 1, System.currentTimeMillis(), indexParam, extras));
    }

    protected void add(LogItem item) {
        if (!config.isEnabled()) {
            return;
        }
        boolean full;
        synchronized (pending) {
            pending.add(item);
            while (pending.size() > MAX_PENDING) {
                pending.remove(0);
            }
            full = pending.size() >= config.getSizeLimit();
        }
        if (full) {
            flush();
        }
    }

    /** Reports one record at once, apart from the batch; [listener] hears the outcome. */
    protected void reportNow(LogItem item, LogReporter.OnLogReportListener listener) {
        if (reporter == null || !config.isEnabled()) {
            if (listener != null) {
                listener.onError("logger disabled");
            }
            return;
        }
        List<LogItem> one = new ArrayList<>();
        one.add(item);
        reporter.report(config.getLogType(), one, listener);
    }

    /** Reports the queued records. */
    public void flush() {
        final List<LogItem> batch;
        synchronized (pending) {
            if (pending.isEmpty() || reporter == null) {
                return;
            }
            batch = new ArrayList<>(pending);
            pending.clear();
        }
        reporter.report(config.getLogType(), batch, new LogReporter.OnLogReportListener() {
            @Override
            public void onError(String error) {
                synchronized (pending) {
                    pending.addAll(0, batch);
                    while (pending.size() > MAX_PENDING) {
                        pending.remove(0);
                    }
                }
            }

            @Override
            public void onSuccess(List<LogConfig> configs, Map<String, Object> jsonObject) {
                LogManager.getInstance().applyConfigs(configs, jsonObject);
            }
        });
    }
}

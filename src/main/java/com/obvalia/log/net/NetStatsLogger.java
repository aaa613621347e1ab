/*
 * Counts connection successes and failures per host, service and tag key, and flushes the counts
 * as one batch every minute. Two callback sets feed the same counters: the socket callbacks, and
 * INetStatsCallback's onSuccess and onFail, which put the path in the service slot and the service
 * in the tag slot. A single instance is built lazily; its constructor offers itself to the
 * net-state hook in LoggerReporterUtils and starts a repeating Timer. Recording and flushing both
 * lock the map itself, so an increment cannot fall between the report and the clear.
 */
package com.obvalia.log.net;

import android.content.Context;
import android.text.TextUtils;

import com.obvalia.log.Logger;
import com.obvalia.log.TKLog;
import com.obvalia.log.model.IndexParam;
import com.obvalia.log.model.LogConfig;
import com.obvalia.log.util.INetStatsCallback;
import com.obvalia.log.util.LoggerReporterUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class NetStatsLogger extends Logger implements SockerConnectListener, INetStatsCallback {

    /**
     * Map key for the counters: host and service must match exactly, and tags match when equal or
     * when both are null or empty.
     */
    public static class NetInfo {
        private final String host;
        private final String service;
        private final String tag;

        NetInfo(String host, String service, String tag) {
            this.host = host;
            this.service = service;
            this.tag = tag;
        }

        public String getService() {
            return service;
        }

        public String getTag() {
            return tag;
        }

        public String getHost() {
            return host;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof NetInfo)) {
                return false;
            }

            NetInfo identifier = (NetInfo)obj;
            return this.host.equals(identifier.host) &&
                    this.service.equals(identifier.service) &&
                    ((TextUtils.isEmpty(tag) && TextUtils.isEmpty(identifier.tag)) || tag.equals(identifier.tag));
        }

        @Override
        public int hashCode() {
            // Null and empty tags both add 0, which keeps this hash consistent with equals
            // treating them as the same. Each step multiplies by 7, for example 7*(7+h) for the
            // host hash h, and overflow simply wraps.
            int hash = 7;
            hash = 7 * (hash + this.host.hashCode());
            hash = 7 * (hash + this.service.hashCode());
            hash = hash + (TextUtils.isEmpty(this.tag) ? 0 : this.tag.hashCode());

            return hash;
        }
    }

    /**
     * Counters for one key within one flush window. Reasons are de-duplicated and kept in
     * insertion order.
     */
    public static class ConnectInfo {
        private int successCount;
        private int failureCount;
        private final ArrayList<String> reasons = new ArrayList<>();

        /**
         * A repeated reason such as "timeout" is stored once, though each failure still raises the
         * failure count in recordFailure.
         */
        public void addReason(String reason) {
            if (!TextUtils.isEmpty(reason) && !reasons.contains(reason)) {
                reasons.add(reason);
            }
        }

        public int getFailureCount() {
            return failureCount;
        }

        /**
         * Returns the live list, not a copy.
         */
        public ArrayList<String> getReasons() {
            return reasons;
        }

        public int getSuccessCount() {
            return successCount;
        }

        public void setFailureCount(int failureCount) {
            this.failureCount = failureCount;
        }

        public void setSuccessCount(int successCount) {
            this.successCount = successCount;
        }
    }

    private static volatile NetStatsLogger instance;

    /**
     * Double-checked locking relies on the volatile field. Only the first call's arguments are
     * used; later calls return the same instance and ignore theirs.
     */
    public static NetStatsLogger getInstance(Context context, int productId, LogConfig config, File storagePath, Reporter reporter) {
        if (instance == null) {
            synchronized (NetStatsLogger.class) {
                if (instance == null) {
                    instance = new NetStatsLogger(context, productId, config, storagePath, reporter);
                }
            }
        }
        return instance;
    }

    /**
     * The map is concurrent, but the get, increment and put sequence below is made atomic only by
     * synchronizing on the map object.
     */
    private final Map<NetInfo, ConnectInfo> connectStats = new ConcurrentHashMap<>();

    static Map<NetInfo, ConnectInfo> getConnectStats(NetStatsLogger logger) {
        return logger.connectStats;
    }

    /**
     * Events with an empty host or service are dropped; the tag may be null. A first failure
     * creates an entry with failure 1 and success 0.
     */
    private void recordFailure(String host, String service, String tag, String reason) {
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(service)) {
            NetInfo identifier = new NetInfo(host, service, tag);
            synchronized (connectStats) {
                ConnectInfo entry = connectStats.get(identifier);
                if (entry != null) {
                    entry.setFailureCount(entry.getFailureCount() + 1);
                    entry.addReason(reason);
                } else {
                    entry = new ConnectInfo();
                    entry.setFailureCount(1);
                    entry.addReason(reason);
                    connectStats.put(identifier, entry);
                }
            }
        }
    }

    /**
     * Mirrors recordFailure: a first success creates an entry with success 1 and failure 0, and no
     * reason is recorded.
     */
    private void recordSuccess(String host, String service, String tag) {
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(service)) {
            NetInfo identifier = new NetInfo(host, service, tag);
            synchronized (connectStats) {
                ConnectInfo entry = connectStats.get(identifier);
                if (entry != null) {
                    entry.setSuccessCount(entry.getSuccessCount() + 1);
                } else {
                    entry = new ConnectInfo();
                    entry.setSuccessCount(1);
                    connectStats.put(identifier, entry);
                }
            }
        }
    }

    private NetStatsLogger(Context context, int productId, LogConfig config, File storagePath, Reporter reporter) {
        super(context, productId, config, storagePath, reporter);
        final LoggerReporterUtils reporterUtils = LoggerReporterUtils.INSTANCE;
        if (reporterUtils.getNetStateLogger() != null) {
            reporterUtils.getNetStateLogger().invoke(this);
        }
        // The first run happens at once (delay 0), then every 60,000 ms on the timer's own thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (connectStats) {
                    if (!connectStats.isEmpty()) {
                        // Clearing under the same lock starts a fresh window, so each event is
                        // counted in exactly one flush.
                        TKLog.reportNetStats(connectStats, System.currentTimeMillis());
                        connectStats.clear();
                    }
                }

            }
        }, 0, 60 * 1000L);
    }

    @Override
    public void onConnectSuccess(String host, String service, String tag) {
        recordSuccess(host, service, tag);
    }

    @Override
    public void onConnectFail(String host, String service, String tag, String reason) {
        recordFailure(host, service, tag, reason);
    }

    /**
     * Arguments are shifted: path fills the service slot and service fills the tag slot, so these
     * entries are keyed by host and path. No reason is recorded.
     */
    @Override
    public void onFail(final String host, final String path, String service) {
        recordFailure(host, path, service, null);
    }

    @Override
    public void onSuccess(final String host, final String path, String service) {
        recordSuccess(host, path, service);
    }

    /**
     * Same flush as the constructor's timer, but it also passes indexParam. The logger field must
     * be set before run, because run reads that logger's map.
     */
    static class ParamFlushTask extends TimerTask {
        NetStatsLogger logger;
        IndexParam indexParam;

        @Override
        public void run() {
            if (!NetStatsLogger.getConnectStats(logger).isEmpty()) {
                TKLog.reportNetStatsWithParam(NetStatsLogger.getConnectStats(logger), System.currentTimeMillis(), indexParam);
                NetStatsLogger.getConnectStats(logger).clear();
            }
        }
    }
}

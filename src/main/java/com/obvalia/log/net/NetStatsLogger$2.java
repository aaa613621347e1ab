package com.obvalia.log.net;

import com.obvalia.log.TKLog;
import com.obvalia.log.model.IndexParam;

import java.util.TimerTask;

/**
 * Flush task that reports with an IndexParam, then clears the same map the constructor's timer
 * uses.
 */
class NetStatsLogger$2 extends TimerTask {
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

/*
 * Queues statistics reports and posts them one at a time to baseUrl plus a fixed path, through the
 * IStatisticsReporter that LoggerReporterUtils holds. The sending flag keeps one request in
 * flight. Each success or final failure removes that report and starts the next one.
 */
package com.obvalia.log.statistics;

import com.obvalia.log.util.IStatisticsReporter;
import com.obvalia.log.util.LoggerReporterUtils;

import java.util.ArrayList;

import kotlin.Unit;

import org.json.JSONObject;

public class StatisticsReporter {

    private final String baseUrl;

    private boolean sending = false;

    private final ArrayList pendingReports;

    public StatisticsReporter(String baseUrl){
        this.pendingReports = new ArrayList();
        this.baseUrl = baseUrl;
    }

    private Unit onReportSuccess(JSONObject report){
        this.sending = false;
        this.pendingReports.remove(report);
        this.sendNext();
        return Unit.INSTANCE;
    }

    private Unit onReportFailure(int currentRetryCount, JSONObject report){
        this.sending = false;
        // Counts start at 0, so failures at counts 0 and 1 are retried and a failure at count 2
        // drops the report: three attempts in all.
        if(currentRetryCount <= 1){
            this.send(report, currentRetryCount  + 1);
        }else{
            this.pendingReports.remove(report);
            this.sendNext();
        }

        return Unit.INSTANCE;
    }

    private void send(final JSONObject report, final int retryCount){
        IStatisticsReporter statisticsReporter = LoggerReporterUtils.INSTANCE.getStatisticsReporter();
        // With no reporter set nothing is sent, sending stays false and the report waits in the
        // queue until the next report() call.
        if(statisticsReporter != null){
            sending = true;
            statisticsReporter.reportStatistics(baseUrl + "/rtc/multi/room/report/statistics", report, () ->
                onReportSuccess(report), () -> onReportFailure(retryCount, report));
        }
    }

    private void sendNext(){
        if(!this.sending && !this.pendingReports.isEmpty()){
            send((JSONObject) this.pendingReports.get(0), 0);
        }
    }

    public void report(final JSONObject statistics){
        // Inserted at the head, and sendNext always takes the head, so the newest pending report
        // is sent next.
        this.pendingReports.add(0, statistics);
        this.sendNext();
    }
}

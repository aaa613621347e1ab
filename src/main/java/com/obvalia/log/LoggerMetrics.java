package com.obvalia.log;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts the log reports: records sent, batched sends, and batches that succeeded or failed.
 * [report] sends the counts as one performance record and starts over.
 * Short names: j = a plain report of n records, b = a batched report, c = one batch's outcome.
 */
public final class LoggerMetrics {
    private static final AtomicLong records = new AtomicLong();
    private static final AtomicLong batchedReports = new AtomicLong();
    private static final AtomicLong batches = new AtomicLong();
    private static final AtomicLong batchSuccesses = new AtomicLong();
    private static final AtomicLong batchFailures = new AtomicLong();

    private LoggerMetrics() {
    }

    public static void countRecords(int total) {
        records.addAndGet(total);
    }

    public static void countBatchedReport(int total, int totalBatches) {
        records.addAndGet(total);
        batchedReports.incrementAndGet();
        batches.addAndGet(totalBatches);
    }

    public static void countBatchResult(boolean success) {
        (success ? batchSuccesses : batchFailures).incrementAndGet();
    }

    /** Sends the counts through the performance logger and resets them; nothing when there is none. */
    public static void report() {
        Logger logger = LogManager.getPerfLogger();
        if (logger == null) {
            return;
        }
        long r = records.getAndSet(0);
        long br = batchedReports.getAndSet(0);
        long bt = batches.getAndSet(0);
        long bs = batchSuccesses.getAndSet(0);
        long bf = batchFailures.getAndSet(0);
        logger.report(9004, "{\"records\":" + r + ",\"batched_reports\":" + br
                + ",\"batches\":" + bt + ",\"batch_success\":" + bs
                + ",\"batch_fail\":" + bf + "}", null);
    }
}

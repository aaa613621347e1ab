/*
 * Sends client log records to a server and fetches log configuration from it, handing results back
 * through OnLogReportListener. getLogConfigs posts the common parameters, reportLogs builds a JSON
 * payload, gzips it and posts it, and lists over 500 items are split into 400-item batches sent
 * one after another and tallied by BatchReportTracker. reportRealTimeLog posts a single item
 * without compression. Every successful reply goes through parseResponse, which turns it into a
 * LogConfig list plus a metadata map. setBaseUrl should run before any request, since each URL is
 * built by appending a path to baseUrl.
 */
package com.obvalia.log;

import android.text.TextUtils;

import com.obvalia.log.model.IndexParam;
import com.obvalia.log.model.LogConfig;
import com.obvalia.log.model.LogItem;
import com.obvalia.log.util.ITKLogReporter;
import com.obvalia.log.util.LoggerReporterUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network calls go through the reporter held by LoggerReporterUtils; when that reporter is null,
 * each request method returns without sending and without calling its listener.
 */
public class LogReporter {
    /**
     * Prefix for every request URL; while unset, the concatenation produces a URL starting with
     * the text "null".
     */
    private String baseUrl;

    public LogReporter() {
    }

    /**
     * Subclasses can override this to supply fields that are copied into every request body;
     * returning null means the body starts empty.
     */
    protected JSONObject getCommonParams() {
        return null;
    }

    /**
     * Builds an IndexParam tagged with module "Log" and bizdomain "Reporter", carrying the
     * message, the current time, the user id and, when non-empty, the url as a JSON string. Any
     * exception is swallowed, so callers in error paths can use it without a try block of their
     * own.
     */
    void reportInternalError(String url, String content) {
        try {
            IndexParam indexParam = new IndexParam();
            indexParam.setModule("Log");
            indexParam.setBizdomain("Reporter");
            JSONObject customObject = new JSONObject();
            customObject.put("current_time", System.currentTimeMillis());
            customObject.put("content", content);
            customObject.put("usrid", TKLog.getUserId());

            if (!TextUtils.isEmpty(url)) {
                customObject.put("url", url);
            }

            indexParam.setCustom(customObject.toString());
        } catch (Exception ignored) {
        }
    }

    /**
     * Each request method reports at most once through one of these two methods per request, and
     * only when the reporter calls back.
     */
    public interface OnLogReportListener {
        void onError(String error);

        /**
         * configs and jsonObject arrive null when reportLogsInBatches gets an empty list, so
         * implementations must tolerate nulls.
         */
        void onSuccess(List<LogConfig> configs, Map<String, Object> jsonObject);
    }

    /**
     * 获取日志配置列表
     */
    public void getLogConfigs(OnLogReportListener listener) {
        // The request body is only the common parameters; nothing else is added for the config
        // call.
        String url = baseUrl + "/report/log/config";

        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject commonParams = getCommonParams();
            if (commonParams != null) {
                // Round-tripping through toString parses into a new JSONObject, so later puts
                // never touch the object the subclass returned.
                jsonObject = new JSONObject(commonParams.toString());
            }

            ITKLogReporter tkLogReporter = LoggerReporterUtils.INSTANCE.getTkLogReporter();
            if (tkLogReporter != null) {
                tkLogReporter.reportTKLog(
                        url,
                        jsonObject,
                        jsonResponse -> handleConfigSuccess(listener, url, jsonResponse),
                        (code, message, responseStr) -> handleConfigError(url, listener, code, message, responseStr)
                );
            }
        } catch (JSONException e) {
            // A JSONException here means the listener is never called.
            reportInternalError("/report/log/config", "getLogConfigs JSONException: " + e.getMessage());
        }
    }

    /**
     * 处理日志配置成功响应
     */
    private Unit handleConfigSuccess(OnLogReportListener listener, String url, JSONObject jsonRet) {
        // Config replies carry no trace id, so an empty string is passed.
        parseResponse(jsonRet, listener, url, "");
        return Unit.INSTANCE;
    }

    /**
     * 处理日志配置错误响应
     */
    private Unit handleConfigError(String url, OnLogReportListener listener,
                                   Integer code, String message, String responseStr) {
        // The listener gets only the message; the code and raw response go solely into the
        // internal error record.
        reportInternalError(url,
                "process response error code: " + code +
                        "/n Message: " + message + " response: " +
                        responseStr + " trace id " );
        if (listener != null) {
            listener.onError(message);
        }
        return Unit.INSTANCE;
    }

    /**
     * 处理实时日志成功响应
     */
    private Unit handleRealtimeSuccess(OnLogReportListener listener, String url, JSONObject jsonResponse) {
        // Real-time replies are parsed the same way as config replies, without a trace id.
        parseResponse(jsonResponse, listener, url, "");
        return Unit.INSTANCE;
    }

    /**
     * 处理实时日志错误响应
     */
    private Unit handleRealtimeError(String url, OnLogReportListener listener,
                                     Integer code, String message, String responseStr) {
        reportInternalError(url,
                "process response error code: " + code +
                        "/n Message: " + message + " response: " +
                        responseStr + " trace id " );
        if (listener != null) {
            listener.onError(message);
        }
        return Unit.INSTANCE;
    }

    /**
     * 处理日志上传成功响应
     */
    private Unit handleLogSuccess(OnLogReportListener listener, String url, String traceId, JSONObject jsonResponse) {
        // The traceId generated in uploadLogs is passed through, although parseResponse does not
        // read it.
        parseResponse(jsonResponse, listener, url, traceId);
        return Unit.INSTANCE;
    }

    /**
     * 处理日志上传错误响应
     */
    private Unit handleLogError(String url, OnLogReportListener listener,
                                Integer code, String message, String responseStr) {
        reportInternalError(url,
                "process response error code: " + code +
                        "/n Message: " + message + " response: " +
                        responseStr + " trace id " );
        if (listener != null) {
            listener.onError(message);
        }
        return Unit.INSTANCE;
    }

    /**
     * 解析响应数据
     */
    private void parseResponse(JSONObject jsonRet, OnLogReportListener listener, String url, String traceId) {
        // 解析性能数据
        JSONObject performanceData = jsonRet.optJSONObject("performance");
        // When the reply has no "performance" object, all three values stay 0; optInt also yields
        // 0 for a missing key.
        int fps = 0;
        int cpu = 0;
        int block = 0;
        if (performanceData != null) {
            fps = performanceData.optInt("fps");
            cpu = performanceData.optInt("cpu");
            block = performanceData.optInt("block");
        }

        // Configs, the immediate config, the client IP and the trace id are all read from the
        // "ent" object.
        JSONObject data = jsonRet.optJSONObject("ent");
        JSONArray configs = data == null ? null : data.optJSONArray("items");
        List<LogConfig> logConfigList = LogConfig.fromJsonArray(configs);

        JSONObject immediate = data == null ? null : data.optJSONObject("immediate");
        if (immediate != null) {
            try {
                LogConfig logConfig = LogConfig.fromJsonObject(immediate);
                // The immediate config's size limit is stored through a static setter before the
                // config joins the returned list, so it applies beyond this listener.
                LogConfig.setImmediateSizeLimit(logConfig.getSizeLimit());
                logConfigList.add(logConfig);
            } catch (JSONException e) {
                reportInternalError("", "processResponse JSONException: " + e.getMessage());
                e.printStackTrace();
            }
        }

        // optString returns an empty string for a missing key, so these stay null only when "ent"
        // itself is absent.
        String clientIp = data == null ? null : data.optString("clientip");
        String serverTraceId = data == null ? null : data.optString("trace_id");

        // With no listener the parsed result is simply dropped, but the static size-limit update
        // above has already happened.
        if (listener != null) {
            Map<String, Object> map = new HashMap<>();
            if (clientIp != null) {
                map.put("clientip", clientIp);
            }
            map.put("fps", fps);
            map.put("cpu", cpu);
            map.put("block", block);

            if (serverTraceId != null) {
                map.put("trace_id", serverTraceId);
            }
            listener.onSuccess(logConfigList, map);
        }
    }

    /**
     * 分批上报日志
     */
    private void reportLogsInBatches(int logType, List<LogItem> logItems, OnLogReportListener listener) {
        // An empty or null list counts as success with null results, so a caller waiting on the
        // listener still gets a callback.
        if (logItems == null || logItems.isEmpty()) {
            if (listener != null) {
                listener.onSuccess(null, null);
            }
            return;
        }

        // 每批最大日志数量
        final int maxBatchSize = 450;
        final int total = logItems.size();
        // The minimum always picks 400, so maxBatchSize never limits anything; e.g. total 1001
        // gives ceil(1001/400) = 3 batches.
        final int batchSize = Math.min(400, maxBatchSize);
        int totalBatches = (int) Math.ceil((double) total / batchSize);

        reportInternalError("/report/log/data",
                String.format(Locale.getDefault(),
                        "Starting batch report: total=%d, batchSize=%d, batches=%d",
                        total, batchSize, totalBatches));

        // 上报监控统计
        LoggerMetrics.countBatchedReport(total, totalBatches);

        // One tracker is shared by every batch of this call and collects their outcomes until
        // finish.
        BatchReportTracker tracker = new BatchReportTracker(totalBatches, batchSize, listener);
        reportBatch(logType, logItems, 0, batchSize, totalBatches, tracker);
    }

    /**
     * 批次上报追踪器
     */
    private static class BatchReportTracker {
        /**
         * Counters and results are touched only inside synchronized methods, so callbacks arriving
         * on another thread see consistent values.
         */
        private int successBatches = 0;
        private int successLogCount = 0;
        private List<LogConfig> resultList = null;
        private Map<String, Object> resultMap = null;
        private final OnLogReportListener listener;
        private final int totalBatches;
        private final int batchSize;

        BatchReportTracker(int totalBatches, int batchSize, OnLogReportListener listener) {
            this.totalBatches = totalBatches;
            this.batchSize = batchSize;
            this.listener = listener;
        }

        /**
         * Later non-null configs and metadata replace earlier ones, so the final result comes from
         * the last batch whose reply held them.
         */
        synchronized void onBatchSucceeded(int logCount, List<LogConfig> configs,
                                           Map<String, Object> metadata) {
            successBatches++;
            successLogCount += logCount;

            if (configs != null) {
                resultList = configs;
            }
            if (metadata != null) {
                resultMap = metadata;
            }
        }

        /**
         * A failed batch changes nothing; the gap between successBatches and totalBatches is what
         * reveals it in finish.
         */
        synchronized void onBatchFailed() {
            // 失败不累加
        }

        /**
         * Picks one outcome: full success passes the last results unchanged, partial success adds
         * counts to a copied map, and no successes reports an error.
         */
        synchronized void finish() {
            if (listener == null) return;

            if (successBatches == totalBatches) {
                // 全部成功
                listener.onSuccess(resultList, resultMap);
            } else if (successBatches > 0) {
                // 部分成功
                Map<String, Object> partialMap = resultMap != null ?
                        new HashMap<>(resultMap) : new HashMap<>();
                // With 1001 logs and the middle batch failing, this is 400 + 201 = 601, and
                // success_batches is 2 of 3.
                partialMap.put("partial_success_count", successLogCount);
                partialMap.put("total_batches", totalBatches);
                partialMap.put("success_batches", successBatches);
                listener.onSuccess(resultList, partialMap);
            } else {
                // 全部失败
                listener.onError("All " + totalBatches + " batches failed");
            }
        }
    }

    /**
     * 递归批次上报
     */
    private void reportBatch(int logType, List<LogItem> allItems, int batchIndex,
                             int batchSize, int totalBatches, BatchReportTracker tracker) {
        // Batches go out one at a time: the next call happens only from inside the previous
        // batch's callback, and finish runs once the index passes the last batch. If uploadLogs
        // returns without calling its listener (empty batch, gzip failure, no reporter set), the
        // chain stops there and finish is never reached.
        if (batchIndex >= totalBatches) {
            tracker.finish();
            return;
        }

        // Batch 2 of a 1001-item list spans start 800 and end min(1200, 1001) = 1001, so the last
        // batch holds the remainder of 201.
        int start = batchIndex * batchSize;
        int end = Math.min(start + batchSize, allItems.size());
        // subList is a view over allItems, so the caller's list must not be structurally changed
        // until every batch has been sent.
        List<LogItem> batch = allItems.subList(start, end);

        reportInternalError("/report/log/data",
                String.format(Locale.getDefault(),
                        "Reporting batch %d/%d: logs %d-%d (total %d)",
                        batchIndex + 1, totalBatches, start, end - 1, batch.size()));

        uploadLogs(logType, batch, new OnLogReportListener() {
            @Override
            public void onSuccess(List<LogConfig> configs, Map<String, Object> metadata) {
                // batch.size() is counted only on success, which is how partial_success_count
                // excludes failed batches.
                tracker.onBatchSucceeded(batch.size(), configs, metadata);
                LoggerMetrics.countBatchResult(true);

                reportInternalError("/report/log/data",
                        String.format(Locale.getDefault(),
                                "Batch %d/%d completed successfully",
                                batchIndex + 1, totalBatches));

                // 继续上传下一批
                reportBatch(logType, allItems, batchIndex + 1, batchSize, totalBatches, tracker);
            }

            @Override
            public void onError(String error) {
                tracker.onBatchFailed();
                LoggerMetrics.countBatchResult(false);
                reportInternalError("/report/log/data",
                        String.format(Locale.getDefault(),
                                "Batch %d/%d failed: %s",
                                batchIndex + 1, totalBatches, error));

                // 继续上传下一批（即使失败）
                reportBatch(logType, allItems, batchIndex + 1, batchSize, totalBatches, tracker);
            }
        });
    }

    /**
     * 上传单批日志到服务器
     */
    private void uploadLogs(int logType, List<LogItem> logItems, OnLogReportListener listener) {
        // An empty or null list returns with no listener call at all, unlike reportLogsInBatches.
        if (logItems == null || logItems.isEmpty()) {
            return;
        }

        String url = baseUrl + "/report/log/data";

        // 构建JSON数据
        byte[] data;
        try {
            JSONObject jsonObject;
            JSONObject jsonLog = getCommonParams();
            if (jsonLog != null) {
                // Copying the common parameters keeps the per-request fields logtype, data and
                // header off the subclass's object.
                jsonObject = new JSONObject(jsonLog.toString());
            } else {
                jsonObject = new JSONObject();
            }

            jsonObject.put("logtype", logType);

            JSONArray jsonList = new JSONArray();
            for (int i = 0, count = logItems.size(); i < count; i++) {
                LogItem item = logItems.get(i);
                jsonList.put(item.toJson());
            }
            jsonObject.put("data", jsonList);

            // 设置header
            JSONObject headerJson = new JSONObject();
            // The header getter, when set, fills headerJson in place and returns nothing useful;
            // without it, an empty header object is sent.
            Function1<JSONObject, Unit> param = LoggerReporterUtils.INSTANCE.getHeaderGetter();
            if (param != null) {
                param.invoke(headerJson);
            }
            jsonObject.put("header", headerJson);

            // Building the whole payload in memory is why OutOfMemoryError is caught next and
            // reported to the listener as an ordinary error.
            data = jsonObject.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            reportInternalError("/report/log/data", "reportLogs JSONException: " + e.getMessage());
            if (listener != null) {
                listener.onError("reportLogs JSONException: " + e.getMessage());
            }
            return;
        } catch (OutOfMemoryError e) {
            reportInternalError("/report/log/data", "reportLogs OutOfMemoryError: " + e.getMessage());
            if (listener != null) {
                listener.onError("reportLogs OutOfMemoryError: " + e.getMessage());
            }
            return;
        }

        // GZIP压缩
        byte[] dataZip;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bos);
            gzip.write(data);
            // close must run before toByteArray, because it writes the remaining compressed data
            // and the gzip trailer into bos.
            gzip.close();
            dataZip = bos.toByteArray();
        } catch (IOException e) {
            // An IOException here ends the call without notifying the listener.
            reportInternalError("/report/log/data", "reportLogs IOException: " + e.getMessage());
            return;
        }

        // 准备请求头
        final LinkedHashMap<String, String> headers = new LinkedHashMap<>();
        // A random UUID joined to the send time in milliseconds gives each upload its own id in
        // the pfl-trace-id header.
        final String traceId = UUID.randomUUID().toString() + "-" + System.currentTimeMillis();
        headers.put("pfl-trace-id", traceId);

        // 发送请求
        ITKLogReporter tkLogReporter = LoggerReporterUtils.INSTANCE.getTkLogReporter();
        // The third argument is 60 here and 2 for the real-time call; that is the only difference
        // between the two reportTKLog calls.
        if (tkLogReporter != null) {
            tkLogReporter.reportTKLog(
                    url,
                    dataZip,
                    60,
                    headers,
                    jsonResponse -> handleLogSuccess(listener, url, traceId, jsonResponse),
                    (code, message, responseStr) -> handleLogError(url, listener, code, message, responseStr)
            );
        }
    }

    /**
     * A null list returns without any callback.
     */
    public void reportLogs(int logType, List<LogItem> logItems, OnLogReportListener listener) {
        if (logItems == null) {
            return;
        }

        // Exactly 500 items still go up in one request; only 501 or more switch to batching, and
        // countRecords runs only on the single-request path.
        int total = logItems.size();

        // 如果日志过多，使用分批上报
        if (total > 500) {
            reportInternalError("/report/log/data",
                    "Large log batch detected (" + total + " logs), using batch reporting");
            reportLogsInBatches(logType, logItems, listener);
            return;
        }

        // 正常上报流程
        LoggerMetrics.countRecords(total);
        uploadLogs(logType, logItems, listener);
    }

    public void reportRealTimeLog(int logType, LogItem logItem, OnLogReportListener listener, String traceId) {
        if (logItem == null) {
            return;
        }

        // Unlike uploadLogs, the body built here is sent uncompressed.
        String url = baseUrl + "/report/realtime/log/data";
        // 构建JSON数据
        byte[] data;
        try {
            JSONObject jsonObject;
            JSONObject jsonLog = getCommonParams();
            if (jsonLog != null) {
                jsonObject = new JSONObject(jsonLog.toString());
            } else {
                jsonObject = new JSONObject();
            }
            jsonObject.put("logtype", logType);

            JSONArray jsonList = new JSONArray();
            // The single item is still wrapped in a one-element array, matching the "data" shape
            // used by uploadLogs.
            jsonList.put(logItem.toJson());
            jsonObject.put("data", jsonList);

            // 添加header...
            JSONObject headerJson = new JSONObject();
            Function1<JSONObject, Unit> param = LoggerReporterUtils.INSTANCE.getHeaderGetter();
            if (param != null) {
                param.invoke(headerJson);
            }
            jsonObject.put("header", headerJson);

            data = jsonObject.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            // JSON and memory failures are only recorded internally; the listener is not told,
            // unlike in uploadLogs.
            reportInternalError("", "reportRealTimeLogs json error: " + e.getMessage());
            return;
        } catch (OutOfMemoryError e) {
            reportInternalError("", "reportRealTimeLogs OutOfMemoryError: " + e.getMessage());
            return;
        }

        // 准备请求头
        final LinkedHashMap<String, String> headers;
        // Without a caller-supplied trace id, headers stay null and no pfl-trace-id header is
        // sent.
        if (!TextUtils.isEmpty(traceId)) {
            headers = new LinkedHashMap<>();
            // Underscores become hyphens, so "a_b_c" is sent as "a-b-c".
            headers.put("pfl-trace-id", traceId.replaceAll("_", "-"));
        } else {
            headers = null;
        }

        // 发送请求
        ITKLogReporter tkLogReporter = LoggerReporterUtils.INSTANCE.getTkLogReporter();
        if (tkLogReporter != null) {
            tkLogReporter.reportTKLog(
                    url,
                    data,
                    2,
                    headers,
                    jsonResponse -> handleRealtimeSuccess(listener, url, jsonResponse),
                    (code, message, responseStr) -> handleRealtimeError(url, listener, code, message, responseStr)
            );
        }
    }

    /**
     * Every request reads this field when it is made, so changing it affects later calls but not
     * ones already under way.
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}

/*
 * Static helpers that build a JSON payload and pass it, with a fixed integer code, to the crash,
 * performance or event logger taken from LogManager and cast to MonitorLogger. Crash and
 * detailed-alert reports go to the crash logger; integer, long and percent alerts go to the
 * performance logger; tagged messages go to the event logger. Each method first filters its input
 * and then returns quietly when the chosen logger is null. A JSONException while building the
 * payload is printed, or in the message path ignored, and never reaches the caller.
 */
package com.obvalia.log.monitor.subscriber;

import android.text.TextUtils;

import com.obvalia.log.LogManager;
import com.obvalia.log.LogReporter;
import com.obvalia.log.TKLog;
import com.obvalia.log.model.IndexParam;
import com.obvalia.log.monitor.CrashUploadListener;
import com.obvalia.log.monitor.MonitorLogger;
import com.obvalia.log.util.ContextUtil;
import com.obvalia.log.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonitorLog {
    /**
     * Uses code 9102, which reportAlert also uses, with an empty key and the value 2. The listener
     * and index parameter are passed through unchanged.
     */
    public static void reportJavaCrash(int crashType, String errorType, String errorMessage, String errorStack,
                                       LogReporter.OnLogReportListener onLogReportListener, IndexParam indexParam) {
        MonitorLogger logger = (MonitorLogger)LogManager.getCrashLogger();
        if (logger != null) {
            try {
                JSONObject extra = new JSONObject();
                extra.put("crashType", crashType);
                extra.put("errorType", errorType);
                extra.put("errorMessage", errorMessage);
                extra.put("errorStack", errorStack);
                extra.put("source", "other");
                // The product field is the application's package name with the suffix "_android".
                extra.put("product", ContextUtil.INSTANCE.getContext().getPackageName() + "_android");
                logger.reportCrash(9102, extra.toString(), "", 2, onLogReportListener, indexParam);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the same payload as reportJavaCrash; the only difference is code 9101, which
     * reportAlertWithDetails also uses.
     */
    public static void reportNativeCrash(int crashType, String errorType, String errorMessage, String errorStack,
                                         LogReporter.OnLogReportListener onLogReportListener, IndexParam indexParam) {
        MonitorLogger logger = (MonitorLogger)LogManager.getCrashLogger();
        if (logger != null) {
            try {
                JSONObject extra = new JSONObject();
                extra.put("crashType", crashType);
                extra.put("errorType", errorType);
                extra.put("errorMessage", errorMessage);
                extra.put("errorStack", errorStack);
                extra.put("source", "other");
                extra.put("product", ContextUtil.INSTANCE.getContext().getPackageName() + "_android");
                logger.reportCrash(9101, extra.toString(), "", 2, onLogReportListener, indexParam);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void reportIntValue(int value, String key) {
        reportIntValueWithParam(value, key, null);
    }

    public static void reportIntValueWithParam(int value, String key, IndexParam indexParam) {
        // Zero is accepted and negatives are dropped, so an FPS reading of 0 is still reported. A
        // null or empty key drops the report.
        if (!TextUtils.isEmpty(key) && value >= 0) {
            MonitorLogger logger = (MonitorLogger)LogManager.getPerfLogger();
            if (logger != null) {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("alertvalue", value);
                    logger.reportEvent(9001, extra.toString(), key, 1, indexParam);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void reportLongAlert(long value, String key) {
        reportLongAlertWithParam(value, key, null);
    }

    public static void reportLongAlertWithParam(long value, String key, IndexParam indexParam) {
        // Stricter than the integer path: the value must be above zero, so a block cost of 0 is
        // dropped. This path calls reportValue rather than reportEvent.
        if (!TextUtils.isEmpty(key) && value > 0) {
            MonitorLogger logger = (MonitorLogger)LogManager.getPerfLogger();
            if (logger != null) {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("alertvalue", value);
                    logger.reportValue(9003, extra.toString(), key, 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void reportPercentAlert(int value, String key) {
        reportPercentAlertWithParam(value, key, null);
    }

    public static void reportPercentAlertWithParam(int percentValue, String key, IndexParam indexParam) {
        // Both bounds are inclusive: 0 and 100 are reported, while -1 and 101 are silently
        // dropped.
        if (!TextUtils.isEmpty(key) && percentValue >= 0 && percentValue <= 100) {
            MonitorLogger logger = (MonitorLogger)LogManager.getPerfLogger();
            if (logger != null) {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("alertvalue", percentValue);
                    logger.reportEvent(9002, extra.toString(), key, 1, indexParam);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The metric key travels as the alert value with an empty event key, on the crash logger under
     * the same code as reportJavaCrash.
     */
    public static void reportAlert(String metricKey, IndexParam indexParam) {
        if (!TextUtils.isEmpty(metricKey)) {
            MonitorLogger logger = (MonitorLogger)LogManager.getCrashLogger();
            if (logger != null) {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("alertvalue", metricKey);
                    logger.reportEvent(9102, extra.toString(), "", 2, indexParam);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void reportAlertWithDetails(String metricKey, JSONArray detailInfo, String reportId, LogReporter.OnLogReportListener onLogReportListener, IndexParam indexParam) {
        // All four inputs must be present: a non-empty key and report id, a detail array and a
        // listener. If any is missing, nothing is sent and the listener is never called.
        if (!TextUtils.isEmpty(metricKey) && onLogReportListener != null && detailInfo != null && !TextUtils.isEmpty(reportId)) {
            MonitorLogger logger = (MonitorLogger)LogManager.getCrashLogger();
            if (logger != null) {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("alertvalue", metricKey);
                    extra.put("otherinfo", detailInfo);
                    extra.put("reportId", reportId);
                    extra.put("vid", TKLog.getVid());
                    // The source here differs from the "other" used by both crash reports, and the
                    // vid and version name are added on this path only.
                    extra.put("source", "exampleapp");
                    extra.put("product", ContextUtil.INSTANCE.getContext().getPackageName() + "_android");
                    extra.put("cver", LogUtil.getVersionName(ContextUtil.INSTANCE.getContext()));

                    logger.reportDetails(9101, extra.toString(), "", 2, onLogReportListener, indexParam);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The whole Exception type is caught here because uploadCrash is not JSON building, so any
     * failure it throws stops at this method.
     */
    public static void uploadCrashFile(String crashType, CrashUploadListener listener) {
        if (!TextUtils.isEmpty(crashType)) {
            MonitorLogger logger = (MonitorLogger)LogManager.getCrashLogger();
            if (logger != null) {
                try {
                    logger.uploadCrash(crashType, TKLog.getVid(), listener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void reportMessage(String clickId, String content) {
        reportTaggedMessage(clickId, content, null);
    }

    public static void reportTaggedMessage(String clickId, String content, String tag) {
        reportTaggedMessageWithParam(clickId, content, tag, null);
    }

    /**
     * Only null is rejected; empty strings for clickId or content are still sent.
     */
    public static void reportTaggedMessageWithParam(String clickId, String content, String tag, IndexParam indexParam) {
        if (clickId == null || content == null) {
            return;
        }
        MonitorLogger logger = (MonitorLogger)LogManager.getEventLogger();
        if (logger != null) {
            try {
                JSONObject extra = new JSONObject();
                extra.put("m", clickId);
                extra.put("msg", content);
                // A null or empty tag falls back to clickId as the key; for example, tag "" with
                // clickId "btn" uses "btn". Code 0 and the value 1 are fixed for every message.
                logger.reportEvent(0x00, extra.toString(), TextUtils.isEmpty(tag) ? clickId : tag, 1, indexParam);
            } catch (JSONException e) {
                // ignore here
            }
        }
    }
}

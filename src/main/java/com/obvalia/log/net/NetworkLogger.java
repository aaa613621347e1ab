/*
 * Turns OkHttp call data into JSON records sent through the inherited report methods: DNS lookups
 * under code 1001, connection errors under 1002, and HTTP responses and application errors under
 * 1003. The four INetWorkLoggerCallback methods delegate to the public report methods with a null
 * IndexParam. The constructor hands the instance to the network hook in LoggerReporterUtils when
 * one is set. Each report method wraps all of its work in a catch of Exception, so any failure,
 * such as an unparsable Content-Length, silently drops that single record. Only the
 * application-error and connection-error records are also forwarded to errorListener.
 */
package com.obvalia.log.net;

import android.content.Context;
import android.text.TextUtils;

import com.obvalia.log.Logger;
import com.obvalia.log.TKLog;
import com.obvalia.log.model.IndexParam;
import com.obvalia.log.model.LogConfig;
import com.obvalia.log.util.INetWorkLoggerCallback;
import com.obvalia.log.util.LoggerReporterUtils;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkLogger extends Logger implements INetWorkLoggerCallback {

    /**
     * Registering with the hook is how this instance starts receiving the log callbacks below;
     * without a hook it only reports when called directly.
     */
    public NetworkLogger(Context context, int productId, LogConfig config, File storagePath, Reporter reporter) {
        super(context, productId, config, storagePath, reporter);
        final LoggerReporterUtils reporterUtils = LoggerReporterUtils.INSTANCE;
        if (reporterUtils.getNetworkLogger() != null) {
            reporterUtils.getNetworkLogger().invoke(this);
        }
    }

    @Override
    public void logAppError(Call call, Response response, int size, String appError) {
        reportAppError(call, response, size, appError, null);
    }

    @Override
    public void logConnectionError(long nowTimeMs, Call call, Request request, Connection connection, int timeMs, IOException ioException) {
        reportConnectionError(nowTimeMs, call, request, connection, timeMs, ioException, null);
    }

    @Override
    public void logDnsInfo(String domain, List list, int timeMs, String error, String eventListenerClass, String callHashCode) {
        reportDnsInfo(domain, list, timeMs, error, eventListenerClass, callHashCode, null);
    }

    @Override
    public void logHttpInfo(Call call, Response response, Connection connection, int size) {
        reportHttpInfo(call, response, connection, size, null);
    }

    /**
     * Builds the same size and timing fields as reportHttpInfo, but without ip or port and with an
     * apperr field. The record is also forwarded to errorListener.
     */
    public void reportAppError(Call call, Response response, int size, String appError, IndexParam indexParam) {
        try {
            if (appError == null) {
                appError = "unknown";
            }
            String url = response.request().url().toString();
            String requestLen = response.request().header("Content-Length");
            int reqSize = -1;
            // A missing or empty header leaves -1. A value like "abc" throws
            // NumberFormatException, and the whole record is dropped by the outer catch.
            if (requestLen != null && !requestLen.isEmpty()) {
                reqSize = Integer.parseInt(requestLen);
            }
            String responseLen = response.header("Content-Length");
            int resSize = -1;
            if (responseLen != null && !responseLen.isEmpty()) {
                resSize = Integer.parseInt(responseLen);
            }
            // A positive measured size overrides the header: header 512 with size 600 gives 600,
            // while size 0 keeps 512.
            if (size > 0) {
                resSize = size;
            }
            int statusCode = response.code();
            // time
            long beforeTime = response.sentRequestAtMillis();
            long afterTime = response.receivedResponseAtMillis();
            // Elapsed time runs from sending the request to receiving the response, for example
            // 1250 - 1000 = 250 ms, narrowed to int.
            int duration = (int) (afterTime - beforeTime);
            long nowTime = -1;
            final LoggerReporterUtils reporterUtils = LoggerReporterUtils.INSTANCE;
            // waittime is sent time minus the value from the start-time getter, added only when
            // that value is positive; a start of 900 with a send at 1000 gives 100.
            if (reporterUtils.getStartTimeGetter() != null) {
                nowTime = reporterUtils.getStartTimeGetter().invoke(call);
            }

            JSONObject json = new JSONObject();
            // The trace id is included only when the header is present and non-empty.
            String traceId = response.header("weldalor-trace-id");
            if (!TextUtils.isEmpty(traceId)) {
                json.put("traceid", traceId);
            }
            json.put("url", url);
            json.put("requestsize", reqSize);
            json.put("responsesize", resSize);
            json.put("status", statusCode);
            json.put("elapsed", duration);
            json.put("apperr", appError);
            if (nowTime > 0) {
                json.put("waittime", beforeTime - nowTime);
            }

            // The listener receives the same JSON string that was reported.
            report(1003, json.toString(), indexParam);
            if (errorListener != null) {
                errorListener.onError(json.toString());
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * There is no response here, so the URL and Content-Length come from the request, and elapsed
     * is the caller's timeMs rather than a value taken from response timestamps.
     */
    public void reportConnectionError(long nowTimeMs, Call call, Request request, Connection connection, int timeMs, IOException ioException, IndexParam indexParam) {
        try {
            String url = request.url().toString();
            InetAddress inetAddress = null;
            int port = 0;
            // Without a connection the record carries ip "unknown" and port 0.
            if (connection != null) {
                connection.socket();
                inetAddress = connection.socket().getInetAddress();
                port = connection.socket().getPort();
            }
            String ip = "unknown";
            if (inetAddress != null) {
                ip = inetAddress.getHostAddress();
            }
            String requestLen = request.header("Content-Length");
            int reqSize = -1;
            if (requestLen != null && !requestLen.isEmpty()) {
                reqSize = Integer.parseInt(requestLen);
            }

            int duration = timeMs;
            long nowTime = -1;
            final LoggerReporterUtils reporterUtils = LoggerReporterUtils.INSTANCE;
            if (reporterUtils.getStartTimeGetter() != null) {
                nowTime = reporterUtils.getStartTimeGetter().invoke(call);
            }

            JSONObject json = new JSONObject();
            json.put("url", url);
            json.put("ip", ip);
            json.put("port", port);
            json.put("requestsize", reqSize);
            json.put("elapsed", duration);
            // A null ioException throws here, and the outer catch drops the record.
            json.put("err", ioException.getMessage());
            if (nowTime > 0) {
                // Unlike the response paths, waittime here is measured from the caller's nowTimeMs
                // and not from a send timestamp.
                json.put("waittime", nowTimeMs - nowTime);
            }

            report(1002, json.toString(), indexParam);
            if (errorListener != null) {
                errorListener.onError(json.toString());
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Passing null stops forwarding; the DNS and HTTP-info paths never use the listener.
     */
    public void setErrorListener(TKLog.NetErrorReportListener errorListener) {
        this.errorListener = errorListener;
    }

    private TKLog.NetErrorReportListener errorListener;

    /**
     * Null entries in the address list are skipped, and a null or empty list leaves out the ip key
     * entirely. err is added only when non-empty. Domain and elapsed are also passed separately as
     * extras.
     */
    public void reportDnsInfo(String domain, List<InetAddress> list, int timeMs, String error, String eventListenerClass, String callHashCode, IndexParam indexParam) {
        try {
            JSONObject json = new JSONObject();
            json.put("domain", domain);
            if (list != null && !list.isEmpty()){
                JSONArray array = new JSONArray();
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    InetAddress inetAddress = list.get(i);
                    if (inetAddress != null) {
                        array.put(inetAddress.getHostAddress());
                    }
                }
                json.put("ip", array);
            }
            json.put("elapsed", timeMs);
            json.put("service", eventListenerClass);
            json.put("sessionid", callHashCode);
            if (error != null && !error.isEmpty()) {
                json.put("err", error);
            }

            Map<String, Object> extras = new HashMap<>();
            extras.put("domain", domain);
            extras.put("elapsed", timeMs);
            reportWithExtras(1001, json.toString(), extras, indexParam);
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Combines the response fields of reportAppError with the socket ip and port. It is reported
     * with extras and is not forwarded to errorListener.
     */
    public void reportHttpInfo(Call call, Response response, Connection connection, int size, IndexParam indexParam) {
        try {
            String url = response.request().url().toString();
            InetAddress inetAddress = null;
            int port = 0;
            if (connection != null) {
                connection.socket();
                inetAddress = connection.socket().getInetAddress();
                port = connection.socket().getPort();
            }
            String ip = "unknown";
            if (inetAddress != null) {
                ip = inetAddress.getHostAddress();
            }
            String requestLen = response.request().header("Content-Length");
            int reqSize = -1;
            if (requestLen != null && !requestLen.isEmpty()) {
                reqSize = Integer.parseInt(requestLen);
            }
            String responseLen = response.header("Content-Length");
            int resSize = -1;
            if (responseLen != null && !responseLen.isEmpty()) {
                resSize = Integer.parseInt(responseLen);
            }
            if (size > 0) {
                resSize = size;
            }
            int statusCode = response.code();
            // time
            long beforeTime = response.sentRequestAtMillis();
            long afterTime = response.receivedResponseAtMillis();
            int duration = (int) (afterTime - beforeTime);
            long nowTime = -1;
            final LoggerReporterUtils reporterUtils = LoggerReporterUtils.INSTANCE;
            if (reporterUtils.getStartTimeGetter() != null) {
                nowTime = reporterUtils.getStartTimeGetter().invoke(call);
            }
            JSONObject json = new JSONObject();
            String traceId = response.header("weldalor-trace-id");
            if (!TextUtils.isEmpty(traceId)) {
                json.put("traceid", traceId);
            }
            json.put("url", url);
            json.put("ip", ip);
            json.put("port", port);
            json.put("requestsize", reqSize);
            json.put("responsesize", resSize);
            json.put("status", statusCode);
            json.put("elapsed", duration);

            Map<String, Object> extras = new HashMap<>();
            extras.put("elapsed", duration);
            // waittime is written to both the JSON and the extras only when the start-time value
            // is positive, so neither carries a placeholder.
            if (nowTime > 0) {
                json.put("waittime", beforeTime - nowTime);
                extras.put("waittime", beforeTime - nowTime);
            }
            reportWithExtras(1003, json.toString(), extras, indexParam);
        } catch (Exception e) {
            // ignored
        }
    }
}

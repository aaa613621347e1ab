package com.obvalia.log.monitor;

import android.content.Context;

import com.obvalia.log.LogManager;
import com.obvalia.log.LogReporter;
import com.obvalia.log.Logger;
import com.obvalia.log.model.IndexParam;
import com.obvalia.log.model.LogConfig;
import com.obvalia.log.model.LogItem;
import com.obvalia.log.util.LoggerReporterUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The logger of crashes, performance values and app events. Crash and detail records go out at
 * once; the others are batched. It also holds the FPS and CPU alert thresholds the log server
 * sends, and uploads the crash files kept under its storage folder.
 */
public class MonitorLogger extends Logger {
    private static volatile int fpsThreshold = 30;
    private static volatile int cpuThreshold = 80;
    private static volatile int blockThreshold = 3000;

    public MonitorLogger(Context context, int productId, LogConfig config, File storagePath, Reporter reporter) {
        super(context, productId, config, storagePath, reporter);
    }

    public static int getFpsThreshold() {
        return fpsThreshold;
    }

    public static int getCpuThreshold() {
        return cpuThreshold;
    }

    public static int getBlockThreshold() {
        return blockThreshold;
    }

    /** Thresholds from the server; a value of 0 or less keeps the current one. */
    public static void setThresholds(int fps, int cpu, int block) {
        if (fps > 0) {
            fpsThreshold = fps;
        }
        if (cpu > 0) {
            cpuThreshold = cpu;
        }
        if (block > 0) {
            blockThreshold = block;
        }
    }

    public void reportCrash(int type, String content, String tag, int level,
                            LogReporter.OnLogReportListener listener, IndexParam indexParam) {
        reportNow(new LogItem(type, content, tag, level, System.currentTimeMillis(), indexParam, null), listener);
    }

    public void reportDetails(int type, String content, String tag, int level,
                              LogReporter.OnLogReportListener listener, IndexParam indexParam) {
        reportNow(new LogItem(type, content, tag, level, System.currentTimeMillis(), indexParam, null), listener);
    }

    public void reportEvent(int type, String content, String tag, int level, IndexParam indexParam) {
        add(new LogItem(type, content, tag, level, System.currentTimeMillis(), indexParam, null));
    }

    public void reportValue(int type, String content, String tag, int level) {
        add(new LogItem(type, content, tag, level, System.currentTimeMillis(), null, null));
    }

    /** The folder holding the crash files of [crashType]. */
    public File crashDir(String crashType) {
        return new File(new File(storagePath, "crash"), crashType);
    }

    /**
     * Uploads every file of [crashType] through the host's file uploader and deletes the ones
     * that went up. [listener] hears once all finished, and hears false when there is no
     * uploader or nothing to send.
     */
    public void uploadCrash(String crashType, String vid, final CrashUploadListener listener) {
        final File[] files = crashDir(crashType).listFiles();
        final LoggerReporterUtils utils = LoggerReporterUtils.INSTANCE;
        if (files == null || files.length == 0 || utils.getMonitorFileUploader() == null) {
            if (listener != null) {
                listener.onUploadFinished(false);
            }
            return;
        }
        final String url = LogManager.getInstance().getBaseUrl() + "/report/log/file";
        final AtomicInteger left = new AtomicInteger(files.length);
        final boolean[] allOk = {true};
        for (final File file : files) {
            JSONObject params = new JSONObject();
            try {
                params.put("crashtype", crashType);
                params.put("vid", vid);
                params.put("filename", file.getName());
            } catch (JSONException ignored) {
            }
            utils.getMonitorFileUploader().invoke(url, file, md5(file), params, () -> {
                file.delete();
                finishOne(left, allOk, true, listener);
                return kotlin.Unit.INSTANCE;
            }, () -> {
                finishOne(left, allOk, false, listener);
                return kotlin.Unit.INSTANCE;
            });
        }
    }

    private static void finishOne(AtomicInteger left, boolean[] allOk, boolean ok, CrashUploadListener listener) {
        synchronized (allOk) {
            allOk[0] &= ok;
        }
        if (left.decrementAndGet() == 0 && listener != null) {
            listener.onUploadFinished(allOk[0]);
        }
    }

    static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (IOException | NoSuchAlgorithmException e) {
            return "";
        }
    }
}

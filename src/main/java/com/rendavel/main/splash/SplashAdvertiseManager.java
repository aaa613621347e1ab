/*
 * Keeps one shared splash advertisement configuration and a local cache of its media. init reads
 * this account's saved JSON config on a single background thread, then asks the injected HTTP
 * provider for a fresh one. A successful reply is re-parsed, starts downloads of videos, logos and
 * images into the splash directory and rewrites the saved file, while a not-found reply wipes the
 * cache. Each download is named and flagged in the key-value store by a hash prefix of its URL.
 * The getters pick phone, pad portrait or pad landscape media and return a local path, the remote
 * URL or null.
 */
package com.rendavel.main.splash;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import cn.cydevex.util.file.ClearFileTask;

import com.obvalia.image.imageloader.ImageLoadUtil;
import com.obvalia.log.TKLog;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.network.tasks.DownloadTask;
import com.obvalia.network.tasks.RetryTask;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.AppInstanceHelper;
import com.obvalia.utils.LogEx;
import com.obvalia.utils.StringUtil;
import com.obvalia.utils.bitmap.BitmapUtil;
import com.obvalia.utils.file.FileIo;
import com.obvalia.utils.file.JsonFiles;
import com.obvalia.utils.storage.AppKeyValueStore;
import com.obvalia.utils.storage.AppStoragePaths;

import java.io.File;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class SplashAdvertiseManager {

    private volatile static SplashAdvertiseManager newInstance; //单例模式
    private Context appContext;    //App
    public ISplashHttpProvider httpProvider;    //http请求接口
    public ISplashResourceAdapter resourceAdapter;     //启动图配置资源适配器
    private SplashAdvertiseModel splashModel;  //启动图配置model
    private SplashDataListener dataListener;   //启动数据读取监听器
    /**
     * One worker thread, so the saved-config read, config writes and cache deletions queued here
     * run one after another in submission order and never overlap.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor(); //缓存文件加载的线程线程
    private Timer timer = new Timer();    //定时请求启动图配置任务
    private String splashDir = null;   //启动文件存储目录
    private volatile boolean loaded = false;    //标记启动数据是否已经读取
    private boolean isPad = false;    //标记当前机型是否为Pad
    /**
     * These three are filled only when the saved config is applied at start-up, by decoding frame
     * JPEGs already on disk; applying a fresh network config leaves them unchanged.
     */
    private volatile Bitmap videoBitmap;  //启动视频第一帧
    private volatile Bitmap videoBitmapPad;  //启动视频第一帧
    private volatile Bitmap videoBitmapPadHor;  //启动视频横屏第一帧
    /**
     * Set once the background work has been queued, so any later init call returns before touching
     * the context or provider.
     */
    private boolean initialized = false;
    /**
     * Width and height stay 0 until onSplashImageLoaded receives a bitmap.
     */
    private int imageWidth = 0;   //图片宽
    private int imageHeight = 0;  //图片高

    private SplashAdvertiseManager() {

    }

    /**
     * Double-checked locking: the volatile field lets the unlocked check see a fully built
     * instance, and the second check inside the lock stops two threads that both saw null from
     * creating two.
     */
    public static SplashAdvertiseManager getInstance() {

        if (newInstance == null) {
            synchronized (SplashAdvertiseManager.class) {
                if (newInstance == null) {
                    newInstance = new SplashAdvertiseManager();
                }
            }
        }
        return newInstance;
    }

    public interface SplashDataListener {
        void onSplashDataReady();
    }

    public void setDataListener(SplashDataListener listener) {
        dataListener = listener;
    }

    // Accessors used by ClearOversizedSplashFilesTask
    static String getSplashDir(SplashAdvertiseManager manager) {
        return manager.splashDir;
    }

    static long getDirectorySize(SplashAdvertiseManager manager, String path) throws Exception {
        return manager.computeDirectorySize(path);
    }

    /**
     * 初始化
     * @param context
     * @param provider
     */
    public void init(Context context, ISplashHttpProvider provider) {
        if (initialized) {
            return;
        }
        // The application context is stored rather than the caller's, since this singleton
        // outlives any single screen.
        appContext = context.getApplicationContext();
        httpProvider = provider;
        resourceAdapter = new SimpleSplashResourceProvider(context);
        // Same directory that getSplashFilePath builds, so deleting it removes every cached media
        // file.
        splashDir = AppStoragePaths.savedFilesDir() + "splash/";
        isPad = AndroidPlatformUtil.isPad(context);    //判断设备是否为Pad

        // Reading the saved file first fills splashModel from disk before the network reply can
        // replace it.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                //先读取启动广告数据
                loadSavedSplashData();
                //请求启动广告数据
                requestSplashConfig();
            }
        });
        initialized = true;
    }

    /**
     * Returns the local file when it exists, otherwise the remote URL, so a caller can still load
     * something. Returns null when there is no model, the ad has expired or the chosen URL is
     * empty. Orientation is read on every call, so a rotated pad gets the landscape or portrait
     * image. Unlike getVideoPath, it checks only that the file exists, not the download flag.
     */
    public String getImagePath() {

        if (null == splashModel) {
            return null;
        }

        if (isExpired()) {
            return null;
        }

        String url;

        if (isPad) {
            if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                url = splashModel.getImageUrlPadHor();
            } else {
                url = splashModel.getImageUrlPad();
            }

        } else {
            url = resourceAdapter.adaptImageUrl(splashModel);
        }

        if (TextUtils.isEmpty(url)) {
            logReport("picture url is null");
            return null;
        }

        String path = getSplashFilePath(url);

        if (fileExists(path)) {
            return path;
        }

        return url;
    }

    public String getSplashLogoPath() {
        return getLogoFilePath();
    }

    /**
     * Same local-file-else-URL rule as getImagePath; the pad logo does not depend on orientation.
     */
    public String getLogoFilePath() {
        if (null == splashModel) {
            logReport("getSplashLogo is null");
            return null;
        }

        if (isExpired()) {
            return null;
        }
        String logoUrl =  isPad ? splashModel.getVideoLogoUrlPad() : splashModel.getVideoLogoUrl();

        if (TextUtils.isEmpty(logoUrl)) {
            logReport("getSplashLogo url is null");
            return null;
        }

        String filePath = getSplashFilePath(logoUrl);
        if (fileExists(filePath)) {
            return filePath;
        }
        return logoUrl;
    }

    /**
     * Videos are only returned as local files: the URL's download flag must be set and the file
     * must exist, otherwise the result is null. A portrait pad passes both phone and pad frame
     * bitmaps to the adapter, which returns the URL to use.
     */
    public String getVideoPath() {

        if (null == splashModel) {
            return null;
        }

        if (isExpired()) {
            return null;
        }

        String videoUrl;
        if (isPad) {
            if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                videoUrl = splashModel.getVideoUrlPadHor();
            } else {
                //根据规则,从两张截图中，判断属于哪一种
                videoUrl =  resourceAdapter.adaptVideoUrl(splashModel, videoBitmap, videoBitmapPad);
            }
        } else {
            videoUrl = splashModel.getVideoUrl();
        }
        
        if (TextUtils.isEmpty(videoUrl)) {
            logReport("get splash video is null");
            return null;
        }

        if (!isDownloaded(videoUrl)) {
            logReport("video DownLoad not Compeleted");
            return null;
        }

        String filePath = getSplashFilePath(videoUrl);

        if (fileExists(filePath)) {
            return filePath;
        }

        logReport("video file path is not exist " + filePath);
        return null;
    }

    public String getVideoRouteUrl() {
        if (splashModel != null) {
            return splashModel.getVideoRoute();
        }
        return null;
    }

    /**
     * Uses the frame bitmaps decoded from cache for the current device and orientation; null when
     * the saved config has not been applied or no frame was saved.
     */
    public Drawable getSplashDrawable() {

        Bitmap splashBitmap;
        if (isPad) {
            if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                splashBitmap = videoBitmapPadHor;
            } else {
                splashBitmap = videoBitmapPad;
            }
        } else {
            splashBitmap = videoBitmap;
        }

        if (null != splashBitmap) {
            return new BitmapDrawable(splashBitmap);
        }
        return null;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public String getImageRoute() {
        if (splashModel != null) {
            return splashModel.getImageRoute();
        }
        return null;
    }

    public int getSplashTime() {
        if (splashModel == null) {
            return 0;
        }
        return splashModel.getSplashTime();
    }

    public long getAdPlanId() {
        if (splashModel == null) {
            return 0;
        }
        return splashModel.getAdPlanId();
    }

    /**
     * Reads only the store flags, not the files; the image flag is also set to true whenever a
     * config is applied, before any download reports back.
     */
    public boolean hasCachedSplash() {
        boolean imageCached = AppKeyValueStore.getBoolean("splash_image", false);
        boolean videoCached = AppKeyValueStore.getBoolean("splash_video", false);

        return imageCached || videoCached;
    }

    /**
     * 检测广告是否过期
     * @return
     */
    public boolean isExpired() {
        // Expiry is in Unix seconds and 0 means none. For example, with expiry 1000 and now 1001
        // the difference is 1, so the ad has expired; at exactly 1000 it is 0 and still valid.
        // Current time is divided by 1000 to match units.
        if (splashModel == null || splashModel.getExpiredTs() == 0) {
            return false;
        }

        long now = new Date().getTime() / 1000L;
        long seconds = now - splashModel.getExpiredTs();

        if (seconds > 0L) {
            logReport("splash not expired, Expired ts: " + splashModel.getExpiredTs());
            return true;
        }
        return false;
    }

    //判断是否打开第三方广告
    public boolean shouldOpenThirdParty() {
        if (splashModel == null) {
            return false;
        }
        return splashModel.getToThirdParty();
    }

    public boolean isVideoSplash() {
        // Type 1 marks a video splash; any other value, or no model, counts as not video.
        return splashModel != null && splashModel.getSplashType() == 1;
    }

    public void logReport(String log) {
        TKLog.logEvent("splash_lib_report", log);
    }

    /**
     * Paths come from the getters, which read the current splashModel. When a local video path
     * resolves, both image entries are written as empty strings; otherwise each non-null image and
     * logo path, local or remote, is stored.
     */
    public void saveSplashPreferences(SplashAdvertiseModel model) {
        SharedPreferences preferences = appContext.getSharedPreferences("sp_splash", Context.MODE_PRIVATE);
        String videoPath = getVideoPath();

        if (TextUtils.isEmpty(videoPath)) {
            String imagePath = getImagePath();
            if (imagePath != null) {
                preferences.edit().putString("sp_bg_image", imagePath).apply();
            }
            String logoPath = getLogoFilePath();
            if (logoPath != null) {
                preferences.edit().putString("sp_LOGO_image", logoPath).apply();
            }
        } else {
            preferences.edit().putString("sp_bg_image", "").apply();
            preferences.edit().putString("sp_LOGO_image", "").apply();
        }
    }

    /**
     * Any non-null bitmap updates the dimensions, whatever the success flag says; a null bitmap
     * keeps the previous values.
     */
    private void onSplashImageLoaded(boolean isSucc, Bitmap bitmap, String filePath) {
        if (bitmap != null) {
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
            logReport("getSplashImage " + imageWidth + "   " + imageHeight);
        }
    }

    /**
     * Gives the image loader onSplashImageLoaded as its callback, then resolves the path again
     * rather than returning the first result.
     */
    public String loadAndGetImagePath() {
        String imagePath = getImagePath();
        ImageLoadUtil.INSTANCE.getInstance().loadImage(imagePath, this::onSplashImageLoaded);
        return getImagePath();
    }


    /**
     * The saved file is per account, so nothing is read and the listener is not told while the
     * account id is 0. Otherwise the GBK JSON is applied as old data, and the listener is notified
     * after applySplashConfig returns, whether or not a model was parsed.
     */
    private void loadSavedSplashData() {
        if (AppInstanceHelper.getInstance().getAccountId() != 0) {
            String splashDataFile = getSplashDataFile();
            JSONObject savedSplash = JsonFiles.readObject(new File(splashDataFile), "GBK");
            applySplashConfig(savedSplash, false);
            loaded = true;
            if (dataListener != null) {
                dataListener.onSplashDataReady();
            }
        } else {
            logReport("account is null");
        }
    }

    /**
     * Builds a retrying request from the provider's URL and parameters. The listener splits the
     * outcome into success, not-found (cache wiped on the executor) and other errors (code and
     * body logged). Only an exception while building or starting the task schedules a new attempt
     * one hour later (60 × 60 × 1000 = 3,600,000 ms); a failed reply does not.
     */
    public void requestSplashConfig() {
        HttpEngine engine = HttpEngine.getInstance(appContext);
        try {
            RetryTask task = new RetryTask.Builder()
                    .setUrl(httpProvider.requestUrl())
                    .setEngine(engine)
                    .setParams(httpProvider.requestParams())
                    .setMaxRetries(15)
                    .setInitialRetries(3)
                    .setListener(new HttpTask.Listener() {
                        @Override
                        public void onTaskFinish(HttpTask task) {
                            HttpEngine.Result httpResult = task.result;

                            if (httpResult == null) {
                                logReport("task result is null");
                                return;
                            }

                            if (httpResult.success) {
                                handleSplashResponse(httpResult);
                            } else {
                                if (httpResult.isNotFound()) {
                                    // Deletion goes through the single executor so it is ordered
                                    // after any queued cache read or config write.
                                    executor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                deleteSplashFiles();
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                                } else {
                                    StringBuilder report = new StringBuilder();
                                    report.append("get splash info error, ");
                                    report.append("error code: ").append(task.result.errorCode);

                                    if (task.getBody() != null) {
                                        report.append(" params: ").append(task.getBody().toString());
                                    }
                                    logReport(report.toString());
                                }
                            }
                        }
                    })
                    .build();
            task.execute();
        } catch (Exception e) {
            logReport("get update config error");
            e.printStackTrace();
            scheduleRetry(60 * 60 * 1000L);   //1小时后重新获取
        }
    }

    /**
     * A reply with no data or a null ent key means there is no current ad, so cached files and
     * flags are cleared. Otherwise the config is applied as new data on the calling thread, then
     * written to disk on the executor so the next start-up reads the same config.
     */
    private void handleSplashResponse(HttpEngine.Result result) {
        try {
            final JSONObject config = result.data;

            if (config == null || config.isNull("ent")) {
                deleteSplashFiles();
                logReport("delete splash info");
            } else {
                applySplashConfig(config, true);
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        saveSplashConfig(config);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces splashModel with whatever the provider parses. New data starts video downloads,
     * while saved data decodes frames already on disk. Images and logos are requested in both
     * cases, and each download is skipped when its file and flag are both present. Exceptions from
     * parsing or downloading are caught, so callers always get control back.
     */
    private void applySplashConfig(JSONObject config, boolean isNewData) {

        if (config != null) {
            try {
                splashModel = httpProvider.parseSplashConfigResult(config);
                logReport("mSplashModel " + splashModel.getImageUrl1());

                if (splashModel == null) {
                    logReport("splash model is null");
                    return;
                }

                if (isNewData) {
                    // Pads also fetch the phone video, because its frame is one of the two bitmaps
                    // handed to the adapter in getVideoPath.
                    if (isPad) {
                        downloadVideo(splashModel.getVideoUrlPad());   //下载播放竖屏视频
                        downloadVideo(splashModel.getVideoUrlPadHor());   //下载播放横屏视频
                        downloadVideo(splashModel.getVideoUrl());
                    } else {
                        downloadVideo(splashModel.getVideoUrl());
                    }

                } else {
                    if (isPad) {
                        // Only cached frames are decoded here; the videos themselves are not
                        // requested again until a new config arrives.
                        videoBitmapPad = decodeCachedBitmap(splashModel.getVideoUrlPad());
                        videoBitmapPadHor = decodeCachedBitmap(splashModel.getVideoUrlPadHor());
                        videoBitmap = decodeCachedBitmap(splashModel.getVideoUrl());
                    } else {
                        videoBitmap = decodeCachedBitmap(splashModel.getVideoUrl());
                    }
                }

                if (isPad) {
                    downloadImage(splashModel.getVideoLogoUrlPad());   //下载视频LOGO
                    downloadImage(splashModel.getImageUrlPad());  //下载启动图，竖屏
                    downloadImage(splashModel.getImageUrlPadHor());  //下载启动图，横屏
                } else {
                    downloadImage(splashModel.getVideoLogoUrl());
                    downloadImage(splashModel.getImageUrl1());     //下载启动图1
                    downloadImage(splashModel.getImageUrl2());     //下载启动图2
                }

                // Set as soon as a model is applied; a failed image download later resets it to
                // false.
                AppKeyValueStore.putBoolean("splash_image", true);

                // Runs right after downloads are started, so the stored paths may still be remote
                // URLs, and a video not yet flagged counts as absent.
                saveSplashPreferences(splashModel);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Written in the same GBK charset that loadSavedSplashData reads with.
     */
    private void saveSplashConfig(JSONObject config) {
        JsonFiles.writeObject(config, new File(getSplashDataFile()), "GBK");
    }

    /**
     * True only after a download listener stored true under the URL's cache key.
     */
    private boolean isDownloaded(String url) {
        return AppKeyValueStore.getBoolean(
                getCacheKey(url), false
        );
    }

    /**
     * Removes this account's saved config and the whole splash directory; failures are swallowed
     * so both flags are still reset to false.
     */
    private void deleteSplashFiles() {
        try {
            FileIo.deleteFile(getSplashDataFile());
            FileIo.deleteDirectory(splashDir, true);
        } catch (Exception e) {
        }
        AppKeyValueStore.putBoolean("splash_image", false);
        AppKeyValueStore.putBoolean("splash_video", false);
    }

    /**
     * Returns true only when the file and its flag are already present; otherwise it starts a
     * download and returns false. On success it takes a frame with MediaMetadataRetriever and
     * saves it as a quality-30 JPEG at the video path plus img. Only then does it mark the URL
     * downloaded, so a frame failure leaves the flag unset even with the video on disk.
     */
    private boolean downloadVideo(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        final String filePath = getSplashFilePath(url);

        if (fileExists(filePath) && isDownloaded(url)) {
            return true;
        }

        HttpEngine engine = HttpEngine.getInstance(appContext);
        new DownloadTask(url, engine, filePath, new HttpTask.Listener() {
            @Override
            public void onTaskFinish(HttpTask task) {
                if (task.result.success) {
                    FileIo.quickMd5(filePath);

                    try {
                        //保存第一帧
                        MediaMetadataRetriever media = new MediaMetadataRetriever();
                        Bitmap bitmap;
                        try {
                            media.setDataSource(filePath);
                            bitmap = media.getFrameAtTime();
                        } finally {
                            // Released in finally so a source that fails to open or decode does
                            // not keep the retriever's resources.
                            media.release();
                        }
                        BitmapUtil.saveBitmap(bitmap, new File(filePath + "img"), Bitmap.CompressFormat.JPEG, 30);

                        AppKeyValueStore.putBoolean(getCacheKey(url), true);
                        AppKeyValueStore.putBoolean("splash_video", true);
                        logReport("save video load succ");
                    } catch (Exception e) {
                        LogEx.error("save video first frame fail url: " + url + " error: " + e.getMessage());
                    }
                } else {
                    logReport("down video load error");
                    AppKeyValueStore.putBoolean(getCacheKey(url), false);
                    AppKeyValueStore.putBoolean("splash_video", false);
                }
            }
        }).execute();
        return false;
    }

    /**
     * Same cache check and download start as downloadVideo, without frame extraction; success sets
     * the URL flag and the shared image flag, and failure clears both.
     */
    private boolean downloadImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        final String path = getSplashFilePath(url);

        if (fileExists(path) && isDownloaded(url)) {
            return true;
        }

        HttpEngine engine = HttpEngine.getInstance(appContext);
        new DownloadTask(url, engine, path, new HttpTask.Listener() {
            @Override
            public void onTaskFinish(HttpTask task) {
                if (task.result.success) {
                    try {
                        AppKeyValueStore.putBoolean(getCacheKey(url), true);
                        AppKeyValueStore.putBoolean("splash_image", true);
                        logReport("save image load succ");
                    } catch (Exception e) {
                    }
                } else {
                    logReport("down image load error");
                    AppKeyValueStore.putBoolean(getCacheKey(url), false);
                    AppKeyValueStore.putBoolean("splash_image", false);
                }
            }
        }).execute();
        return false;
    }

    /**
     * Any exception while checking, including the NullPointerException that File throws for a null
     * path, counts as missing.
     */
    private boolean fileExists(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * The first ten characters of the URL's hash serve as both the file name in the splash
     * directory and the key of its download flag.
     */
    private String getCacheKey(String url) {
        return StringUtil.hash(url).substring(0, 10);
    }

    private String getSplashFilePath(String url) {
        return AppStoragePaths.savedFilesDir() + "splash/" + getCacheKey(url);
    }

    /**
     * Reads the frame JPEG that downloadVideo saved at the video path plus img; null for an empty
     * URL or when no frame exists.
     */
    private Bitmap decodeCachedBitmap(String url) {

        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String imagePath = getSplashFilePath(url) + "img";

        if ((new File(imagePath)).exists()) {
            return BitmapUtil.decodeFile(imagePath, null);
        } else {
            return null;
        }
    }

    /**
     * The account id prefixes the file name, so each account keeps its own saved config.
     */
    private String getSplashDataFile() {
        return AppStoragePaths.internalDataDir() + AppInstanceHelper.getInstance().getAccountId() + "Splash.dat";
    }

    /**
     * Cancels the pending retry so at most one delayed request waits; a new Timer is needed
     * because a cancelled Timer rejects further tasks.
     */
    private void scheduleRetry(long delayMillis) {
        timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                requestSplashConfig();
            }
        }, delayMillis);
    }

    /**
     * Adds each direct file's length and each subdirectory's size from the file helper; a missing
     * path gives 0.
     */
    private long computeDirectorySize(String path) throws Exception {
        long size = 0L;
        File file = new File(path);
        if (!file.exists()) {
            return size;
        } else {
            File[] fileList = file.listFiles();

            for (int i = 0; i < fileList.length; ++i) {
                size += fileList[i].isDirectory() ? FileIo.directorySizeBytes(fileList[i]) : fileList[i].length();
            }
            return size;
        }
    }

    /**
     * When the splash directory exceeds 100 × 1024 × 1024 = 104,857,600 bytes, it runs the
     * file-clearing task on that directory with a span of 12 hours (43,200,000 ms); any error is
     * logged.
     */
    static class ClearOversizedSplashFilesTask implements Runnable {
        SplashAdvertiseManager manager;

        @Override
        public void run() {
            try {
                if (SplashAdvertiseManager.getDirectorySize(manager, SplashAdvertiseManager.getSplashDir(manager)) > 100 * 1024 * 1024L) {   //超过100M，清除
                    new ClearFileTask(AppStoragePaths.savedFilesDir() + "splash/", 12 * 60 * 60 * 1000L).execute();
                }
            } catch (Exception e) {
                manager.logReport("clear info error");
                e.printStackTrace();
            }
        }
    }
}

/*
 * Manages splash-screen content: it requests a JSON description over HTTP with retries, parses its
 * "ent.splash_action" object into a SplashModel with Gson, saves the raw JSON to a per-account
 * file, and downloads the referenced videos and pictures to local files. At startup,
 * LoadThenRequestTask reads the cached JSON first, then issues the network request. A cached parse
 * only decodes video thumbnails from earlier downloads, while a network parse starts the video
 * downloads and saves the JSON on the executor. The public getters pick the phone, tablet-portrait
 * (through the adapter) or tablet-landscape URL, and return a local path only when the model is
 * present, not expired and the file exists. Download state is shared through AppKeyValueStore
 * flags: one key per URL, plus the summary flags "splash_image" and "splash_video" that
 * hasSplashCache reads.
 */
package cn.cydevex.splash;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import cn.cydevex.util.file.ClearFileTask;

import com.google.gson.Gson;
import com.obvalia.log.TKLog;
import com.obvalia.network.HttpEngine;
import com.obvalia.network.HttpTask;
import com.obvalia.network.tasks.DownloadTask;
import com.obvalia.network.tasks.RetryTask;
import com.obvalia.utils.AndroidPlatformUtil;
import com.obvalia.utils.AppInstanceHelper;
import com.obvalia.utils.ContextUtil;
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

import org.json.JSONObject;

/**
 * Holds the current parsed model and the cached thumbnails between a parse and the getters. Every
 * getter re-derives its file path from the model on each call, so replacing the model changes what
 * they return.
 */
public class SplashManager {
    private String requestUrl;
    private SplashModel model;

    /**
     * Selects the pad URL fields of the model in place of the phone ones throughout the class.
     */
    private boolean tablet;

    /**
     * First-frame thumbnails read from "<localPath>img" files, assigned only when cached data is
     * parsed and passed to adapter.adaptVideoUrl. They are volatile so a value written during
     * parsing is visible to a reader on another thread.
     */
    private volatile Bitmap defaultBitmap;
    private volatile Bitmap portraitBitmap;
    private volatile Bitmap horizontalBitmap;

    private Context context;
    private Timer timer;

    public ISplashResourceAdapter adapter;
    private SplashDataListener listener;

    private String cacheDir;
    private ExecutorService executor;
    private volatile boolean dataParsed;

    /**
     * Size of the last bitmap decoded by getBackgroundDrawable; it stays zero until that call
     * succeeds and keeps its old value when a later call returns null.
     */
    private int imageWidth;
    private int imageHeight;

    /**
     * Makes the same URL choice as getBackgroundPath but returns the remote URL itself, with no
     * expiry or file check; saveSplashPreferences stores this value.
     */
    private String getImageUrl() {
        if (model == null) {
            return null;
        }
        if (tablet) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                return model.getPadLandscapeImageUrl();
            } else {
                return adapter.adaptImageUrl(model);
            }
        } else {
            return model.getImageUrl();
        }
    }

    private String getLogoUrl() {
        if (model == null) {
            return null;
        }
        if (tablet) {
            return model.getPadLogoUrl();
        } else {
            return model.getLogoUrl();
        }
    }

    private void loadCachedData() {
        // An account id of 0 means no account; the cache file name embeds the id, so there is no
        // file to read.
        if (AppInstanceHelper.getInstance().getAccountId() == 0L) {
            LogEx.debug("account is null");
            reportLog("account is null");
            return;
        }
        String dataFile = getCacheFilePath();
        JSONObject data = JsonFiles.readObject(new File(dataFile), "GBK");
        // Passing false only loads thumbnails of earlier video downloads and starts no video
        // download, though missing pictures may still be fetched by ensurePictureCached.
        parseSplashData(data, false);
        dataParsed = true;
        // The listener is called even when parsing left the model null or unchanged, so it must
        // check the getters itself.
        if (listener != null) {
            LogEx.debug("parseDataComplete");
            listener.onDataReady();
        }
    }

    private void handleResult(HttpEngine.Result result) {
        try {
            final JSONObject data = result.data;
            LogEx.debug("parseResult: " + data.toString());
            // A response whose "ent" is null means the server has no splash now, so every cached
            // file and flag is removed instead of parsing.
            if (data.isNull("ent")) {
                clearCache();
                reportLog("delete splash info");
                return;
            }
            // Parsing runs on the calling thread so the model is ready at once; only the file
            // write is moved to the executor.
            parseSplashData(data, true);

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    saveData(data);
                }
            });
        } catch (Exception e) {
            // Any failure here, such as a null data object, is printed and ignored, and the
            // previous model stays in place.
            e.printStackTrace();
        }


    }

    private void parseSplashData(JSONObject data, final boolean fromHttp) {
        if (null != data) {
            try {

                // optJSONObject returns null when a key is absent; the chained call then throws,
                // the catch below handles it, and this.model keeps its previous value.
                String splashJsonData = data.optJSONObject("ent").optJSONObject("splash_action").toString();
                this.model = new Gson().fromJson(splashJsonData, SplashModel.class);

                if (null == model) {
                    LogEx.debug("is null isOver7d5InchDevice " + tablet);
                    reportLog("splash model is null");
                    return;
                }

                LogEx.debug("logo url=" + model.getLogoUrl());

                // Only a network response starts video downloads, each of which runs
                // asynchronously. On a tablet all three variants are fetched because the URL
                // chosen later depends on orientation and on the adapter.
                if (fromHttp) {
                    if (tablet) {

                        downloadVideo(model.getPadVideoUrl());
                        downloadVideo(model.getPadLandscapeVideoUrl());
                        downloadVideo(model.getVideoUrl());

                    } else {
                        downloadVideo(model.getVideoUrl());
                    }
                } else {
                    // A cached parse reads only the thumbnails that finished downloads saved; any
                    // that are missing come back null.
                    if (tablet) {


                        portraitBitmap = loadBitmap(model.getPadVideoUrl());
                        horizontalBitmap = loadBitmap(model.getPadLandscapeVideoUrl());
                        defaultBitmap = loadBitmap(model.getVideoUrl());

                    } else {
                        defaultBitmap = loadBitmap(model.getVideoUrl());
                    }

                }
                // Pictures are checked on both paths; a missing one starts an asynchronous
                // download, and the file appears on a later call.
                if (tablet) {

                    ensurePictureCached(model.getPadLogoUrl());
                    ensurePictureCached(model.getPadImageUrl());
                    ensurePictureCached(model.getPadLandscapeImageUrl());
                    ensurePictureCached(model.getImageUrl());
                } else {
                    ensurePictureCached(model.getLogoUrl());
                    ensurePictureCached(model.getImageUrl());
                }
                // Set as soon as a model parses, whether or not any picture file exists yet.
                AppKeyValueStore.putBoolean("splash_image", true);
                // Must follow the assignment of this.model, because the path getters called inside
                // read the field rather than the argument.
                saveSplashPreferences(model);

            } catch (Exception e) {
                e.printStackTrace();
                LogEx.error(e.getMessage());
            }

        }
    }

    private void saveData(JSONObject data) {
        String resultFileName = getCacheFilePath();
        JsonFiles.writeObject(data, new File(resultFileName), "GBK");
    }

    /**
     * The per-URL flag is true only after a download succeeded and its thumbnail was saved.
     */
    private boolean isVideoDownloaded(String url) {
        return AppKeyValueStore.getBoolean(getUrlKey(url), false);
    }

    /**
     * These static helpers let the nested Runnable tasks reach the cache directory, directory
     * sizing and cached loading through a manager reference.
     */
    static String cacheDirOf(SplashManager manager) {
        return manager.cacheDir;
    }

    static long directorySizeOf(SplashManager manager, String folder) throws Exception {
        return manager.getDirectorySize(folder);
    }

    static void loadCachedDataOf(SplashManager manager) {
        manager.loadCachedData();
    }

    /**
     * Returns true only when the file is already present. False means either an empty URL or that
     * a download was just started, so false does not mean the download failed. A non-http URL maps
     * to itself as a local path and is never downloaded.
     */
    private boolean ensurePictureCached(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        LogEx.debug("check picture:" + url);
        final String destFile = getImageCachePath(url);
        if (TextUtils.isEmpty(destFile)) {
            return false;
        }
        final File file = new File(destFile);
        if (file.exists()) {
            LogEx.debug("has local file");
            return true;
        }
        LogEx.debug("start download");
        downloadPicture(url, destFile);
        LogEx.debug("download");
        reportLog("downing pic");
        return false;
    }

    /**
     * Deletion failures are only logged; the summary flags are reset in every case. Per-URL video
     * flags are left as they are, but getVideoPath also checks that the file exists.
     */
    private void clearCache() {
        try {
            FileIo.deleteFile(getCacheFilePath());

            FileIo.deleteDirectory(cacheDir, true);
            LogEx.debug("delete all splash files");
        } catch (Exception e) {
            LogEx.debug("delete file error " + e.getMessage());
        }

        AppKeyValueStore.putBoolean("splash_image", false);
        AppKeyValueStore.putBoolean("splash_video", false);
    }

    /**
     * Returns true only when the file and its per-URL flag both exist. Otherwise it launches an
     * asynchronous download and returns false at once, so callers cannot learn the outcome from
     * the return value.
     */
    private boolean downloadVideo(String url) {
        LogEx.debug("downLoadSplashVideo url: " + url);
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        final String filePath = getLocalPath(url);
        if (fileExists(filePath) && isVideoDownloaded(url)) {
            LogEx.debug("file has exist, " + filePath);
            return true;
        }
        LogEx.debug("file path=" + filePath);

        HttpEngine engine = HttpEngine.getInstance(context);
        new DownloadTask(url, engine, filePath, new HttpTask.Listener() {
            @Override
            public void onTaskFinish(HttpTask task) {
                if (task.result.success) {
                    LogEx.debug("downloadingFilesFromNetwork success url: " + url + " to:  " + filePath);
                    FileIo.quickMd5(filePath);
                    // The per-URL flag is set only after the first frame has been saved, so a
                    // video whose frame extraction fails is never offered by getVideoPath.
                    try {
                        MediaMetadataRetriever media = new MediaMetadataRetriever();
                        Bitmap bitmap;
                        try {
                            media.setDataSource(filePath);
                            bitmap = media.getFrameAtTime();
                        } finally {
                            media.release();
                        }
                        // The "img" suffix matches what loadBitmap reads, and JPEG quality 30
                        // keeps the thumbnail small.
                        BitmapUtil.saveBitmap(bitmap, new File(filePath + "img"), Bitmap.CompressFormat.JPEG, 30);
                        AppKeyValueStore.putBoolean(getUrlKey(url), true);
                        AppKeyValueStore.putBoolean("splash_video", true);
                        reportLog("save video load succ");

                    } catch (Exception e) {
                        LogEx.error("save video first frame fail url: " + url + " error: " + e.getMessage());
                    }

                } else {
                    reportLog("down video load error");
                    LogEx.debug("downloadingFilesFromNetwork fail url: " + url + " to: " + filePath + " error: " + task.result.errorMessage());
                    // A failed download clears both this URL's flag and the global video flag, so
                    // hasSplashCache may report no video even if another variant succeeded.
                    AppKeyValueStore.putBoolean(getUrlKey(url), false);
                    AppKeyValueStore.putBoolean("splash_video", false);
                }
            }
        }).execute();

        return false;
    }

    /**
     * The "http" prefix also admits https. A failure is only logged; the picture is tried again
     * the next time a parse calls ensurePictureCached.
     */
    private void downloadPicture(final String url, final String dest) {
        if (!url.startsWith("http")) {
            return;
        }
        HttpEngine engine = HttpEngine.getInstance(context.getApplicationContext());

        DownloadTask task = new DownloadTask(url, engine, dest, new HttpTask.Listener() {
            @Override
            public void onTaskFinish(HttpTask task) {
                if (null == task.result || !task.result.success) {
                    LogEx.debug("download picture fail url: " + url);
                }
            }
        });
        task.execute();
    }

    /**
     * Any exception while checking, for example from a null path, counts as missing.
     */
    private boolean fileExists(String path) {
        try {
            File file = new File(path);
            if (!file.exists()) { // 如果不存在
                return false;
            }
        } catch (Exception e) {

            return false;
        }
        return true;
    }

    private String getUrlKey(String url) {
        // The same URL always yields the same 10-character key, which serves both as the flag name
        // and as the local file name.
        return StringUtil.digest(url).substring(0, 10);
    }

    private String getLocalPath(String url) {
        // For example savedFilesDir() + "splash/" + the key. ClearOversizedSplashFilesTask clears this
        // folder.
        return AppStoragePaths.savedFilesDir() + "splash/" + getUrlKey(url);
    }

    /**
     * Returns null until a video download has finished and saved its thumbnail.
     */
    private Bitmap loadBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String filePath = getLocalPath(url) + "img";
        File file = new File(filePath);
        if (file.exists()) {
            return BitmapUtil.decodeFile(filePath, null);
        }
        return null;
    }

    private String getCacheFilePath() {
        // The account id keeps each account's cache separate; for example, account 42 maps to
        // internalDataDir() + "42Splash.dat".
        return AppStoragePaths.internalDataDir() + AppInstanceHelper.getInstance().getAccountId() + "Splash.dat";
    }

    private void scheduleRetry(long period) {
        // A cancelled Timer cannot schedule again, so a fresh one replaces it; cancelling first
        // drops any retry already pending, leaving at most one.
        timer.cancel();
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                requestSplash();

            }
        };
        timer.schedule(task, period);
    }


    /**
     * 遍历folder， 获取folder大小
     *
     * @param folder 待获取的目录
     * @return folder占用空间大小(字节)
     * @throws Exception
     */
    private long getDirectorySize(String folder) throws Exception {
        // Only direct children are listed here; the contents of subdirectories are summed by
        // FileIo.directorySizeBytes.
        File f = new File(folder);
        if (!f.exists()) {
            return 0;
        }

        long size = 0;

        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + FileIo.directorySizeBytes(flist[i]);
            } else {
                size = size + flist[i].length();
            }
        }

        return size;
    }

    /**
     * Non-http values are returned unchanged and used as local paths. An http URL maps to
     * imageCacheDir() + "url/" + a 10-character digest, which is a different folder from the
     * videos.
     */
    private String getImageCachePath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (!url.startsWith("http")) {
            return url;
        }
        return AppStoragePaths.imageCacheDir() + "url/" + StringUtil.digest(url).substring(0, 10);
    }

    /**
     * The bitmap is decoded scaled to the screen width, and its resulting size is recorded for
     * getImageWidth and getImageHeight.
     */
    public Drawable getBackgroundDrawable() {
        String backgroundPath = getBackgroundPath();
        if (backgroundPath == null) {
            return null;
        }
        Bitmap bitmap = BitmapUtil.loadScaledBitmap(backgroundPath, AndroidPlatformUtil.getScreenWidth(context));
        if (null == bitmap) {
            reportLog("picture getActualBitmap null");
            return null;
        }
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Checks run in order: model, expiry, URL choice, cached file. A path is returned only for a
     * file that already exists, never for one still downloading.
     */
    public String getBackgroundPath() {
        if (model == null) {
            return null;
        }
        if (isExpired()) {
            return null;
        }
        String pictureUrl;
        if (tablet) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                pictureUrl = model.getPadLandscapeImageUrl();
            } else {
                pictureUrl = adapter.adaptImageUrl(model);
            }
        } else {
            pictureUrl = model.getImageUrl();
        }
        if (TextUtils.isEmpty(pictureUrl)) {
            reportLog("picture url is null");
            return null;
        }
        final String cache = getImageCachePath(pictureUrl);
        if (TextUtils.isEmpty(cache)) {
            reportLog("picture is null");
            return null;
        }
        final File file = new File(cache);
        if (!file.exists()) {
            reportLog("picture is null");
            return null;
        }
        return cache;
    }

    /**
     * Same decode as getBackgroundDrawable, but the logo's dimensions are not recorded.
     */
    public Drawable getLogoDrawable() {
        String logoPath = getLogoPath();
        if (logoPath == null) {
            return null;
        }
        Bitmap bitmap = BitmapUtil.loadScaledBitmap(logoPath, AndroidPlatformUtil.getScreenWidth(context));
        if (null == bitmap) {
            reportLog("picture logo getActualBitmap null");
            return null;
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Mirrors getBackgroundPath without the orientation branch, since pads have a single logo URL.
     */
    public String getLogoPath() {
        if (model == null) {
            LogEx.debug("getSplashLogo model is null");
            reportLog("getSplashLogo is null");
            return null;
        }
        if (isExpired()) {
            return null;
        }
        String logoPath;
        if (tablet) {
            logoPath = model.getPadLogoUrl();
        } else {
            logoPath = model.getLogoUrl();
        }
        if (TextUtils.isEmpty(logoPath)) {
            reportLog("getSplashLogo url is null");
            return null;
        }

        final String cache = getImageCachePath(logoPath);
        if (TextUtils.isEmpty(cache)) {
            LogEx.debug("logo picture is null");
            reportLog("logo pic is null");
            return null;
        }
        final File file = new File(cache);

        if (!file.exists()) {
            LogEx.debug("logo picture is null");
            reportLog("logo pic is null");
            return null;
        }
        return cache;
    }

    /**
     * Needs both the per-URL flag and the file itself. In tablet portrait the adapter chooses the
     * URL from the model and the two thumbnails, which only a cached parse sets; after a network
     * parse they keep earlier values.
     */
    public String getVideoPath() {
        if (model == null) {
            return null;
        }
        if (isExpired()) {
            return null;
        }
        String url;
        if (tablet) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                LogEx.debug("return ipad horizontal url");
                url = model.getPadLandscapeVideoUrl();
            } else {
                LogEx.debug("return ipad url");
                url = adapter.adaptVideoUrl(model, defaultBitmap, portraitBitmap);
            }
        } else {
            LogEx.debug("return common url");
            url = model.getVideoUrl();
        }

        if (TextUtils.isEmpty(url)) {

            reportLog("get splash video is null");
            return null;

        }

        if (!isVideoDownloaded(url)) {
            LogEx.debug("video DownLoad not Compeleted");
            reportLog("video DownLoad not Compeleted");
            return null;
        }
        String resultPath = getLocalPath(url);
        if (fileExists(resultPath)) {
            LogEx.debug("return path: " + resultPath);
            return resultPath;
        }
        reportLog("video file path is not exist " + resultPath);
        return null;

    }

    public String getSplashText() {

        if (model != null) {
            return model.getText();
        }
        return null;

    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    /**
     * The expiry time is in epoch seconds, and 0 means it never expires. For example, with expiry
     * 1000 and now 1001 the difference is 1, so it returns true; at exactly 1000 it returns false.
     */
    public boolean isExpired() {
        if (model == null || model.getExpireTime() == 0) {
            return false;
        }
        long now = new Date().getTime() / 1000;
        long expire = now - model.getExpireTime();

        if (expire <= 0) {
            return false;
        } else {
            reportLog("splash not expired, Expired ts: " + model.getExpireTime());
            return true;
        }

    }

    public boolean isDisplayable() {
        if (model == null) {
            return false;
        }
        return model.isDisplayable();
    }

    //判断显示视频启动页
    public boolean isVideoType() {
        return (model != null && model.getType() == 1);
    }

    public void reportLog(String log) {
        TKLog.report("splash_lib_report", log);
    }

    //存储欢迎页信息
    public void saveSplashPreferences(SplashModel model) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("sp_splash",
                Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(getVideoPath())) {
            sharedPreferences.edit().putString("sp_bg_image", "").apply();
            sharedPreferences.edit().putString("sp_LOGO_image", "").apply();
        } else {
            if (!TextUtils.isEmpty(getBackgroundPath())) {
                sharedPreferences.edit().putString("sp_bg_image", this.getImageUrl()).apply();
            }
            if (!TextUtils.isEmpty(getLogoPath())) {
                sharedPreferences.edit().putString("sp_LOGO_image", this.getLogoUrl()).apply();
            }

        }
    }

    public int getDisplayMode() {
        if (model == null) {
            return 0;
        }
        return model.getDisplayMode();
    }

    public void setDataListener(SplashDataListener listener) {
        this.listener = listener;
    }

    /**
     * Sends the package name with "_android" added, plus the screen width and height, through a
     * RetryTask built with 15 maximum retries and 3 initial retries.
     */
    public void requestSplash() {
        final HttpEngine engine = HttpEngine.getInstance(context);
        LogEx.debug("send url " + requestUrl);
        try {
            JSONObject data = new JSONObject();
            data.put("product", context.getPackageName() + "_android");
            data.put("width", AndroidPlatformUtil.getScreenWidth(ContextUtil.getContext()));
            data.put("height", AndroidPlatformUtil.getScreenHeight(ContextUtil.getContext()));

            new RetryTask.Builder().setUrl(requestUrl).setEngine(engine).setParams(data).setMaxRetries(15).setInitialRetries(3).setListener(new HttpTask.Listener() {
                @Override
                public void onTaskFinish(HttpTask task) {
                    // do/while(false) lets the null-result case break out past the remaining
                    // branches.
                    do {
                        if (null == task.result) {
                            reportLog("task result is null");
                            break;
                        }
                        if (task.result.success) {
                            LogEx.debug("retry task get splash");
                            handleResult(task.result);
                        } else if (task.result.hasNoData()) {
                            LogEx.debug("retry task get splash no data " + task.result.errorCode);
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    LogEx.debug("remove cache");
                                    try {
                                        clearCache();
                                    } catch (Exception e) {
                                        LogEx.debug("remove cache fail " + e.toString());
                                    }
                                }
                            });
                        } else {
                            LogEx.debug("retry task get splash error: " + task.result.errorCode);
                            StringBuilder report = new StringBuilder();
                            report.append("get splash info error, error code: ");
                            report.append(task.result.errorCode);
                            if (null != task.getBody()) {
                                report.append(" params: ");
                                report.append(task.getBody().toString());
                            }
                            reportLog(report.toString());
                        }
                    } while (false);

                }
            }).build().execute();

        } catch (Exception e) {
            reportLog("get update config error");
            e.printStackTrace();
            scheduleRetry(3600000); // 1hour
        }
    }

    //欢迎页是否有缓存的处理
    public boolean hasSplashCache() {

        boolean hasSplashCacheImage = AppKeyValueStore.getBoolean("splash_image", false);
        boolean hasSplashCacheVideo = AppKeyValueStore.getBoolean("splash_video", false);
        return hasSplashCacheImage || hasSplashCacheVideo;

    }


    /**
     * Returns 0 when no model is loaded; otherwise the model's own duration value.
     */
    public long getShowDuration() {
        if (model == null) {
            return 0L;
        }
        return model.getDuration();
    }

    public String getRedirectUrl() {
        return model != null ? model.getRedirectUrl() : null;
    }

    public interface SplashDataListener {
        void onDataReady();
    }

    /**
     * Cached data loads first so the listener can show the previous splash before the network
     * responds; manager must be set before run.
     */
    static class LoadThenRequestTask implements Runnable {

        SplashManager manager;

        @Override
        public void run() {
            SplashManager.loadCachedDataOf(manager);
            manager.requestSplash();
        }

    }

    /**
     * When cacheDir grows past the limit, ClearFileTask runs on the video folder with the argument
     * 43200000L. Any exception, including one from the size walk, is reported and swallowed.
     */
    static class ClearOversizedSplashFilesTask implements Runnable {
        SplashManager manager;

        @Override
        public void run() {
            try {
                // clean up once the splash cache exceeds 100 MB
                if (SplashManager.directorySizeOf(manager, SplashManager.cacheDirOf(manager)) > 104857600L) {
                    new ClearFileTask(AppStoragePaths.savedFilesDir() + "splash/", 43200000L).execute();
                }
            } catch (Exception e) {
                manager.reportLog("clear info error");
                e.printStackTrace();
            }
        }
    }
}

package com.obvalia.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obvalia.network.hostswitcher.DispatchCenter;
import com.obvalia.network.tasks.DownloadTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's HTTP client over OkHttp. A url that does not start with a scheme is appended to the
 * base url (the first dispatch host, see DispatchCenter). Every request carries the common headers
 * that the header filler writes. Replies are JSON in the app's envelope:
 * {"ret": 0, "msg": "...", "ent": {...}, "ext": {...}}; a request succeeds when the HTTP status is
 * 2xx and "ret" is 0 (or absent). A failed request on a dispatch host demotes that host.
 */
public class HttpEngine {
    /** Error code of a request that never got an HTTP answer. */
    public static final int ERROR_NETWORK = -1001;
    /** Error code of an answer that is not JSON. */
    public static final int ERROR_BAD_RESPONSE = -1002;
    /** Error code of a local failure (file missing, bad arguments). */
    public static final int ERROR_LOCAL = -1003;

    /** When each call started (ms), for the network logger. */
    public static final Map<Call, Long> callStartTimes = new ConcurrentHashMap<>();

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final MediaType OCTET = MediaType.get("application/octet-stream");

    private static volatile HttpEngine instance;
    private static volatile boolean testEnv;

    /** Writes the common request headers into the given object. */
    public interface HeaderFiller {
        void fill(JSONObject headers);
    }

    /** Hears the result of an asynchronous request, on the main thread. */
    public interface ResultCallback {
        void onResult(Result result);
    }

    /** An interceptor the engine's client runs. */
    public interface NetworkInterceptor extends Interceptor {
    }

    /** A file of a multipart upload: the file, its form field name and content type. */
    public static class UploadFile {
        public final File file;
        public final String name;
        public final String contentType;

        public UploadFile(File file, String name) {
            this(file, name, null);
        }

        public UploadFile(File file, String name, String contentType) {
            this.file = file;
            this.name = name;
            this.contentType = contentType;
        }
    }

    /** What a request gave. */
    public static class Result {
        public boolean success;
        /** The envelope's code, or the HTTP status / an ERROR_ code when there is no envelope. */
        public int code;
        public int errorCode;
        public String url;
        /** The reply as JSON (the whole envelope); an empty object when the reply was not JSON. */
        public JSONObject json = new JSONObject();
        public JSONObject data = json;
        public String responseText = "";
        public String response = "";
        public byte[] bytes;
        public String md5;
        private String errorMessage = "";

        public Result() {
        }

        public Result(String url) {
            this.url = url;
        }

        static Result failure(String url, int code, String message) {
            Result r = new Result(url);
            r.code = code;
            r.errorCode = code;
            r.errorMessage = message == null ? "" : message;
            return r;
        }

        public boolean isSuccess() {
            return success;
        }

        public boolean isOk() {
            return success;
        }

        public boolean isNotFound() {
            return code == 404;
        }

        /** Succeeded but carried no "ent". */
        public boolean hasNoData() {
            return success && json.opt("ent") == null;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public JSONObject getData() {
            return data;
        }

        /** The data under the name some callers read it by. */
        public JSONObject get_data() {
            return data;
        }

        public String errorMessage() {
            return errorMessage;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public String getMessage() {
            return errorMessage;
        }

        public String errMsg() {
            return errorMessage;
        }

        public String errorMsg() {
            return errorMessage;
        }

        public void setErrorMessage(String message) {
            errorMessage = message == null ? "" : message;
        }

        /** Code and message, for logs and backup-url bookkeeping. */
        public String error() {
            return code + ":" + errorMessage;
        }

        public String errorDetail() {
            return "code=" + code + ", msg=" + errorMessage + ", url=" + url;
        }

        void readEnvelope(int httpStatus, String text) {
            responseText = text == null ? "" : text;
            response = responseText;
            JSONObject parsed = null;
            if (!TextUtils.isEmpty(responseText)) {
                try {
                    parsed = new JSONObject(responseText);
                } catch (JSONException ignored) {
                }
            }
            if (parsed != null) {
                json = parsed;
                data = parsed;
            }
            if (httpStatus < 200 || httpStatus >= 300) {
                code = httpStatus;
                errorCode = httpStatus;
                errorMessage = parsed != null ? parsed.optString("msg", "HTTP " + httpStatus) : "HTTP " + httpStatus;
                success = false;
            } else if (parsed == null) {
                code = ERROR_BAD_RESPONSE;
                errorCode = ERROR_BAD_RESPONSE;
                errorMessage = "response is not JSON";
                success = false;
            } else {
                code = parsed.optInt("ret", 0);
                errorCode = code;
                errorMessage = parsed.optString("msg", "");
                success = code == 0;
            }
        }
    }

    private final Context context;
    private volatile OkHttpClient client;
    private final List<Interceptor> interceptors = new ArrayList<>();
    private final List<Interceptor> networkInterceptors = new ArrayList<>();
    private final Map<String, Result> getCache = new ConcurrentHashMap<>();
    private final ExecutorService async = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile String baseUrl = "";
    private volatile HeaderFiller headerFiller;
    private volatile boolean httpDnsEnabled;
    private volatile String httpDnsRegion = "";
    private volatile boolean gzip;
    private volatile boolean logBodies;

    private HttpEngine(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public static HttpEngine getInstance() {
        return getInstance(null);
    }

    public static HttpEngine getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpEngine.class) {
                if (instance == null) {
                    instance = new HttpEngine(context);
                }
            }
        }
        return instance;
    }

    public static HttpEngine with(Context context) {
        return getInstance(context);
    }

    /** Creates the shared engine; [gzip] asks for compressed replies, [httpDns] is stored for the DNS setting. */
    public static void initialize(Context context, boolean gzip, boolean httpDns) {
        HttpEngine engine = getInstance(context);
        engine.gzip = gzip;
        engine.httpDnsEnabled = httpDns;
    }

    public static void prepare(Context context) {
        getInstance(context);
    }

    public static void setTestEnv(boolean test) {
        testEnv = test;
    }

    public static boolean isTestEnv() {
        return testEnv;
    }

    // ---- settings ----

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl == null ? "" : baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setOptions(boolean gzip, boolean logBodies) {
        this.gzip = gzip;
        this.logBodies = logBodies;
    }

    public void setHttpDnsEnabled(boolean enabled) {
        httpDnsEnabled = enabled;
    }

    public boolean isHttpDnsEnabled() {
        return httpDnsEnabled;
    }

    public void setHttpDnsRegion(String region) {
        httpDnsRegion = region == null ? "" : region;
    }

    public String getHttpDnsRegion() {
        return httpDnsRegion;
    }

    public void setHeaderFiller(HeaderFiller filler) {
        headerFiller = filler;
    }

    /** Adds the common headers to [headers] (a new object when null) and returns it. */
    public JSONObject appendHeaders(JSONObject headers) {
        JSONObject target = headers == null ? new JSONObject() : headers;
        HeaderFiller filler = headerFiller;
        if (filler != null) {
            filler.fill(target);
        }
        return target;
    }

    public synchronized void addInterceptor(Interceptor interceptor) {
        if (interceptor != null) {
            interceptors.add(interceptor);
            client = null;
        }
    }

    public synchronized void addNetworkInterceptor(Interceptor interceptor) {
        if (interceptor != null) {
            networkInterceptors.add(interceptor);
            client = null;
        }
    }

    public synchronized OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS);
            for (Interceptor i : interceptors) {
                builder.addInterceptor(i);
            }
            for (Interceptor i : networkInterceptors) {
                builder.addNetworkInterceptor(i);
            }
            client = builder.build();
        }
        return client;
    }

    // ---- building requests ----

    /** [url] as an absolute url: relative ones go after the base url. */
    public String resolve(String url) {
        if (url == null) {
            return baseUrl;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        if (baseUrl.endsWith("/") && url.startsWith("/")) {
            return baseUrl + url.substring(1);
        }
        if (!baseUrl.endsWith("/") && !url.startsWith("/") && !baseUrl.isEmpty()) {
            return baseUrl + "/" + url;
        }
        return baseUrl + url;
    }

    private Request.Builder newRequest(String url, Map<?, ?> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        JSONObject common = appendHeaders(null);
        Iterator<String> keys = common.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            builder.header(key, common.optString(key));
        }
        if (headers != null) {
            for (Map.Entry<?, ?> e : headers.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    builder.header(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                }
            }
        }
        if (gzip) {
            builder.header("Accept-Encoding", "gzip");
        }
        return builder;
    }

    private Result execute(Request request, int timeoutSeconds) {
        String url = request.url().toString();
        OkHttpClient c = getClient();
        if (timeoutSeconds > 0) {
            c = c.newBuilder().callTimeout(timeoutSeconds, TimeUnit.SECONDS).build();
        }
        Call call = c.newCall(request);
        callStartTimes.put(call, System.currentTimeMillis());
        try (Response response = call.execute()) {
            Result result = new Result(url);
            ResponseBody body = response.body();
            result.readEnvelope(response.code(), body == null ? "" : body.string());
            return result;
        } catch (IOException e) {
            if (DispatchCenter.containsDispatchHost(url)) {
                DispatchCenter.promoteHost(url);
            }
            return Result.failure(url, ERROR_NETWORK, e.getMessage());
        } finally {
            // The network logger reads the start time while the call runs; what it left is dropped.
            callStartTimes.remove(call);
        }
    }

    private static RequestBody jsonBody(JSONObject body) {
        return RequestBody.create(body == null ? "{}" : body.toString(), JSON);
    }

    // ---- requests ----

    /** GET [url] with [params] as query; [useCache] answers a repeated GET from memory, [retry] tries once more on a network failure. */
    public Result get(String url, boolean useCache, Map<?, ?> params, boolean retry) {
        HttpUrl parsed = HttpUrl.parse(resolve(url));
        if (parsed == null) {
            return Result.failure(url, ERROR_LOCAL, "bad url");
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        if (params != null) {
            for (Map.Entry<?, ?> e : params.entrySet()) {
                builder.addQueryParameter(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
        }
        String full = builder.build().toString();
        if (useCache) {
            Result cached = getCache.get(full);
            if (cached != null) {
                return cached;
            }
        }
        Result result = execute(newRequest(full, null).get().build(), 0);
        if (!result.success && retry && result.code == ERROR_NETWORK) {
            result = execute(newRequest(full, null).get().build(), 0);
        }
        if (result.success) {
            getCache.put(full, result);
        }
        return result;
    }

    /** POSTs [body] as JSON with extra [headers]. */
    public Result post(String url, JSONObject body, Map<?, ?> headers) {
        return execute(newRequest(resolve(url), headers).post(jsonBody(body)).build(), 0);
    }

    public Result postJson(String url, JSONObject body) {
        return post(url, body, null);
    }

    /** Like post, tried up to [maxRetries] more times while the network fails. */
    public Result postWithRetry(String url, JSONObject body, int maxRetries, Map<?, ?> headers) {
        Result result = post(url, body, headers);
        for (int i = 0; i < maxRetries && !result.success && result.code == ERROR_NETWORK; i++) {
            result = post(url, body, headers);
        }
        return result;
    }

    /** POSTs [body] with a [timeoutSeconds] limit; [headers] may be null; [cache] keeps nothing for POSTs. */
    public Result request(String url, JSONObject body, int timeoutSeconds, Map<?, ?> headers, boolean cache) {
        return execute(newRequest(resolve(url), headers).post(jsonBody(body)).build(), timeoutSeconds);
    }

    public Result requestSync(String url, JSONObject body) {
        return post(url, body, null);
    }

    private void deliver(final ResultCallback callback, final Result result) {
        if (callback != null) {
            mainHandler.post(() -> callback.onResult(result));
        }
    }

    /** POSTs [body] as JSON off the main thread; [callback] hears on the main thread. */
    public void postJson(final String url, final JSONObject body, final ResultCallback callback) {
        async.execute(() -> deliver(callback, postJson(url, body)));
    }

    /** POSTs raw bytes off the main thread with a [timeoutSeconds] limit and extra [headers]. */
    public void postBytes(final String url, final byte[] body, final ResultCallback callback,
                          final int timeoutSeconds, final Map<?, ?> headers) {
        async.execute(() -> {
            RequestBody requestBody = RequestBody.create(body == null ? new byte[0] : body, OCTET);
            deliver(callback, execute(newRequest(resolve(url), headers).post(requestBody).build(), timeoutSeconds));
        });
    }

    private static void addFile(MultipartBody.Builder builder, UploadFile file) {
        MediaType type = file.contentType == null ? OCTET : MediaType.parse(file.contentType);
        builder.addFormDataPart(file.name, file.file.getName(), RequestBody.create(file.file, type));
    }

    private static MultipartBody.Builder multipart(JSONObject fields) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (fields != null) {
            Iterator<String> keys = fields.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                builder.addFormDataPart(key, fields.optString(key));
            }
        }
        return builder;
    }

    /** Sends [files] (UploadFile items) with the [fields] as one multipart form. */
    public Result upload(String url, Collection<?> files, JSONObject fields, int timeoutSeconds) {
        MultipartBody.Builder builder = multipart(fields);
        int count = 0;
        if (files != null) {
            for (Object item : files) {
                if (item instanceof UploadFile) {
                    UploadFile file = (UploadFile) item;
                    if (!file.file.exists()) {
                        return Result.failure(url, ERROR_LOCAL, "file missing: " + file.file);
                    }
                    addFile(builder, file);
                    count++;
                }
            }
        }
        if (count == 0 && (fields == null || fields.length() == 0)) {
            return Result.failure(url, ERROR_LOCAL, "nothing to upload");
        }
        return execute(newRequest(resolve(url), null).post(builder.build()).build(), timeoutSeconds);
    }

    public Result uploadCrash(String url, Collection<?> files, JSONObject fields) {
        return upload(url, files, fields, 60);
    }

    public Result uploadFile(String url, UploadFile file, JSONObject fields) {
        List<UploadFile> one = new ArrayList<>();
        one.add(file);
        return upload(url, one, fields, 60);
    }

    /** Sends [data] as the form part [name] with the [fields]. */
    public Result uploadData(String url, String name, byte[] data, JSONObject fields) {
        MultipartBody.Builder builder = multipart(fields);
        builder.addFormDataPart(name, name, RequestBody.create(data == null ? new byte[0] : data, OCTET));
        return execute(newRequest(resolve(url), null).post(builder.build()).build(), 60);
    }

    /** The body of [url] as a stream; the caller closes it. Throws when the request fails. */
    public InputStream openStream(String url) throws IOException {
        Response response = getClient().newCall(newRequest(resolve(url), null).get().build()).execute();
        if (!response.isSuccessful() || response.body() == null) {
            response.close();
            throw new IOException("HTTP " + response.code() + " for " + url);
        }
        return response.body().byteStream();
    }

    public InputStream fetchRemoteFile(String url) throws IOException {
        return openStream(url);
    }

    /**
     * Downloads [url] into the file [fileName]. With [allowResume] and a partial file present it
     * asks for the rest only. With [checkMd5] the server's "Content-MD5" (hex) must match.
     * [listener] hears the bytes so far and the total, in units of [pageSize] kilobytes or more.
     */
    public Result download(String url, String fileName, JSONObject body, boolean checkMd5, boolean allowBreakpoint,
                           boolean allowResume, DownloadTask.ProgressListener listener, int pageSize) {
        String full = resolve(url);
        File target = new File(fileName);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return Result.failure(full, ERROR_LOCAL, "cannot create " + parent);
        }
        File part = new File(fileName + ".part");
        long have = (allowResume || allowBreakpoint) && part.exists() ? part.length() : 0;
        Request.Builder builder = newRequest(full, null);
        if (body != null) {
            builder.post(jsonBody(body));
        }
        if (have > 0) {
            builder.header("Range", "bytes=" + have + "-");
        }
        Call call = getClient().newCall(builder.build());
        try (Response response = call.execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return Result.failure(full, response.code(), "HTTP " + response.code());
            }
            boolean append = have > 0 && response.code() == 206;
            long total = response.body().contentLength();
            if (total >= 0 && append) {
                total += have;
            }
            long done = append ? have : 0;
            long step = Math.max(1, pageSize) * 1024L;
            long nextReport = done + step;
            try (InputStream in = response.body().byteStream();
                 OutputStream out = new FileOutputStream(part, append)) {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (listener != null && done >= nextReport) {
                        listener.onProgress((int) done, (int) total);
                        nextReport = done + step;
                    }
                }
            }
            String md5 = md5(part);
            String expected = response.header("Content-MD5");
            if (checkMd5 && expected != null && !expected.equalsIgnoreCase(md5)) {
                part.delete();
                return Result.failure(full, ERROR_BAD_RESPONSE, "md5 mismatch");
            }
            if (target.exists() && !target.delete()) {
                return Result.failure(full, ERROR_LOCAL, "cannot replace " + target);
            }
            if (!part.renameTo(target)) {
                return Result.failure(full, ERROR_LOCAL, "cannot move " + part);
            }
            if (listener != null) {
                listener.onProgress((int) done, (int) (total < 0 ? done : total));
            }
            Result result = new Result(full);
            result.success = true;
            result.md5 = md5;
            return result;
        } catch (IOException e) {
            if (!(allowResume || allowBreakpoint)) {
                part.delete();
            }
            return Result.failure(full, ERROR_NETWORK, e.getMessage());
        }
    }

    static String md5(File file) {
        try (InputStream in = new java.io.FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            return "";
        }
    }
}

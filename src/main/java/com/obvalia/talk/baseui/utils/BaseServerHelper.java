/*
 * Picks server hosts from a static mode flag and builds HTTPS request URLs from them, and it sends
 * JSON, multipart and raw requests whose listeners are wrapped in TaggedResponseCallback.
 * serverMode, debugHost, fallbackHost and kidHost are static, so every caller of the single
 * instance shares them. init reads the current mode only once, to add the debug interceptor and to
 * pass host lists to HostManager, so setServerMode has to run before init for those to follow the
 * mode. init then persists a remote HttpDns setting and stores a kid host once their responses
 * arrive.
 */
package com.obvalia.talk.baseui.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.obvalia.talk.baseui.base.BaseApp;
import com.obvalia.talk.baseui.utils.callback.TaggedResponseCallback;

import app.core.utils.WebViewUtils;

import lib.common.network.DownloadCallback;
import lib.common.network.HostManager;
import lib.common.network.HttpResponse;
import lib.common.network.ImageDownloadTask;
import lib.common.network.JsonPostTask;
import lib.common.network.MultipartPostTask;
import lib.common.network.RawRequestTask;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Collection;

import org.json.JSONObject;

public class BaseServerHelper {

  /**
   * 服务器Host
   */
  private static final String[] backupHosts = new String[]{
          "m-bak.service.example",
          "m-sg.service.example"};

  /**
   * Written only by fetchKidHost from a server reply; getKidHost uses it outside modes 2 and 5,
   * and falls back to the default host while it is null or empty.
   */
  private static String kidHost = null;

  /**
   * Inserted by buildUrl between the host and the request path.
   */
  private static String basePath = "/klian";

  // 1: 线上, 2: 测试, 5: 验证
  private static int serverMode = 1;

  /**
   * 测试服地址
   * 地址为空时使用默认的 test.service.example
   */
  private static String debugHost = "";

  /**
   * 备用 Host
   */
  private static String fallbackHost = null;

  /**
   * volatile so that the double-checked locking in getInstance never hands another thread a partly
   * built object.
   */
  private static volatile BaseServerHelper instance = null;

  public static BaseServerHelper getInstance() {
    // The second null check inside the lock stops two threads that both passed the first check
    // from each creating an instance.
    if (instance == null) {
      synchronized (BaseServerHelper.class) {
        if (instance == null) {
          instance = new BaseServerHelper();
        }
      }
    }
    return instance;
  }

  private BaseServerHelper() {

  }

  /**
   * Any value other than 2 or 5 takes the production branch of the host getters, but isProduction
   * and getReportHost treat only 1 as production.
   */
  void setServerMode(@DebugHelperMode int mode, String debugHost) {
    serverMode = mode;
    BaseServerHelper.debugHost = debugHost;
  }

  private String[] getApiHosts() {
    if (serverMode == 2) {
      return HostManager.testHosts;
    } else if (serverMode == 5) {
      // Mode 5 gives HostManager no API hosts at all.
      return new String[]{};
    } else {
      return HostManager.defaultHosts;
    }
  }

  /**
   * Priority is override host, then the mode's fixed host, then fallbackHost, then the default;
   * for example, mode 1 with no override and an empty fallbackHost gives "m.service.example".
   */
  private String getMainHost() {
    String serverHost = HostManager.getOverrideHost();
    if (!TextUtils.isEmpty(serverHost)) {
      return serverHost;
    }

    if (serverMode == 2) {
      return "test.service.example";
    } else if (serverMode == 5) {
      return "services-verify.service.example";
    } else {
      if (fallbackHost != null && fallbackHost.length() > 0) {
        return fallbackHost;
      }
      return "m.service.example";
    }
  }

  /**
   * Mode 5 gets the production backups here.
   */
  public String[] getBackupHosts() {
    if (serverMode == 2) {
      return new String[]{"test.service.example"};
    }
    return backupHosts;
  }

  public String getKidHost() {
    if (serverMode == 2) {
      return "test.service.example";
    } else if (serverMode == 5) {
      return "services-verify.service.example";
    } else {
      if (kidHost != null && kidHost.length() > 0) {
        return kidHost;
      }
      return "m.service.example";
    }
  }

  private String[] getHostCandidates() {
    if (serverMode == 2) {
      return new String[]{"test.service.example"};
    } else if (serverMode == 5) {
      return new String[]{"services-verify.service.example"};
    } else {
      // Builds the default host followed by the backups; with the two backups this is length 3,
      // where index 0 is the default and indexes 1 and 2 take backupHosts[0] and backupHosts[1].
      String[] hosts = new String[backupHosts.length + 1];
      for (int i = 0; i < hosts.length; i++) {
        if (i == 0) {
          hosts[i] = "m.service.example";
        } else {
          hosts[i] = backupHosts[i - 1];
        }
      }
      return hosts;
    }

  }

  private String getReportHost() {
    // Mode 1 ignores the override host entirely; in every other mode, 5 included, reports go to
    // the override, then fallbackHost, then the test host.
    if (serverMode == 1) {
      return "report.m.service.example";
    }

    String baseHost = HostManager.getOverrideHost();
    if (!TextUtils.isEmpty(baseHost)) {
      return baseHost;
    }

    if (fallbackHost != null && fallbackHost.length() > 0) {
      return fallbackHost;
    }

    return "test.service.example";
  }

  public String buildUrl(String path, String host) {
    return "https://" + host + basePath + path;
  }

  public String buildReportUrl(String path) {
    return buildUrl(path, getReportHost());
  }

  public String buildMainUrl(String path) {
    return buildUrl(path, getMainHost());
  }

  public String buildDefaultUrl(String path) {
    return buildMainUrl(path);
  }

  /**
   * 发送带Tag的Json请求
   *
   * @param tag      Tag
   * @param path     路径
   * @param jsonData Json 数据
   * @param listener OnTaskFinishListener
   */
  public JsonPostTask sendTaggedRequest(Object tag, String path, JSONObject jsonData, DownloadCallback.OnTaskFinishListener listener) {
    JsonPostTask task = new JsonPostTask(
            path, null, jsonData, new TaggedResponseCallback(path, listener));
    // The tag is attached before execute(), and the task is returned so the caller keeps a handle
    // on it.
    task.setTag(tag);
    task.execute();
    return task;
  }

  /**
   * 发送选项中没有Tag的Json请求
   *
   * @param path     请求路径
   * @param jsonData json数据
   * @param listener 结束回调
   */
  public JsonPostTask sendJsonRequest(String path, JSONObject jsonData, DownloadCallback.OnTaskFinishListener listener) {
    return sendTaggedRequest(null, path, jsonData, new TaggedResponseCallback(path, listener));
  }

  /**
   * 发送 Post 请求
   */
  public DownloadCallback sendPostRequest(String urlPath, String content, DownloadCallback.OnTaskFinishListener onFinishListener) {
    DownloadCallback task = new ImageDownloadTask(urlPath, null, content, new TaggedResponseCallback("", onFinishListener));
    task.execute();
    return task;
  }

  public DownloadCallback sendMultipartRequest(String path, Collection<HttpResponse.FilePart> files, JSONObject json, DownloadCallback.OnTaskFinishListener listener) {
    DownloadCallback task = new MultipartPostTask(path, null, files, json,
            new TaggedResponseCallback(path, listener));
    task.execute();
    return task;
  }

  /**
   * 处理Json
   *
   * @param content 数据
   */
  public void processJson(JSONObject content) {
    WebViewUtils.handleJson(content, true);
  }


  public DownloadCallback createRequest(String path, boolean gzip, boolean isMulti, DownloadCallback.OnTaskFinishListener listener) {
    // Unlike the send methods, this only builds the task; the caller must execute it.
    return new RawRequestTask(path, gzip, null, isMulti, new TaggedResponseCallback("", listener));
  }

  /**
   * SDK 初始化
   */
  public void init() {
    HttpResponse httpClient = HttpResponse.getInstance();
    // Uses the value saved by fetchDynamicConfig on an earlier run, and defaults to true, until
    // the new server config arrives.
    boolean httpDnsEnable = PreferenceUtils.getBoolean("use_http_dns", true);

    httpClient.setHttpDnsEnabled(httpDnsEnable);
    httpClient.setJsonHandler(this::processJson);
    // Debug host rewriting happens only in mode 2 with a non-empty debugHost.
    if (isTest() && !TextUtils.isEmpty(debugHost)) {
      httpClient.addInterceptor(new DebugHostInterceptor(debugHost));
    }
    httpClient.addInterceptor(new ShareCheckInFragment());

    HostManager.init(BaseApp.getApplication(), getHostCandidates(), getApiHosts(), isProduction());

    // new Handler() binds to the calling thread's Looper, so init must run on a thread that has
    // one; the config fetch runs as a later message on it.
    new Handler().post(this::fetchDynamicConfig);

    fetchKidHost();
  }

  /**
   * 读取系统是否开启 HttpDns 配置
   */
  private void fetchDynamicConfig() {
    // Walks data → ent → config, and a missing level leaves the current setting alone; a missing
    // flag counts as enabled, and the value is both saved for the next start and applied at once.
    sendJsonRequest("/appconfig/dynamic/get", null, (response) -> {
      if (response.result.success) {
        JSONObject json = response.result.data;
        if (json == null) {
          return;
        }
        json = json.optJSONObject("ent");
        if (json == null) {
          return;
        }
        json = json.optJSONObject("config");
        if (json == null) {
          return;
        }
        boolean isEnable = json.optBoolean("enable_httpdns", true);
        PreferenceUtils.putBoolean("use_http_dns", isEnable);
        HttpResponse.getInstance().setHttpDnsEnabled(isEnable);
      }
    });
  }

  /**
   * 拉取线上 Kid 地址
   */
  private void fetchKidHost() {
    sendJsonRequest("/ugc/curriculum/kid/host/get", null, (response) -> {
      if (response.result.success) {
        JSONObject json = response.result.data;
        if (json == null) {
          return;
        }
        json = json.optJSONObject("ent");
        if (json == null) {
          return;
        }
        // Requires the "host" key; an empty value is stored, but getKidHost then still returns the
        // default host.
        if (!json.has("host")) {
          return;
        }
        kidHost = json.optString("host");
      }
    });
  }

  public boolean isProduction() {
    return serverMode == 1;
  }

  public boolean isTest() {
    return serverMode == 2;
  }

  public void initialize(Context context) {
    HttpResponse.init(context);
  }

  /**
   * Source-only and without members, it only marks mode values; nothing checks that they are 1, 2
   * or 5.
   */
  @Retention(RetentionPolicy.SOURCE)
  @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
  public @interface DebugHelperMode {
  }

}

/*
 * Callback interface for logging events from OkHttp calls: connection errors per attempt, DNS
 * lookup details, application error codes, and HTTP response information. Only the signatures are
 * declared here, so all behavior comes from implementations.
 */
package com.obvalia.network.logger;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.Request;
import okhttp3.Response;

public interface NetWorkLoggerListener {
  void logConnectionError(
      long requestStartTime,
      Call call,
      Request request,
      Connection connection,
      int attemptNumber,
      IOException exception);

  void logDnsInfo(
      String hostName,
      List dnsResponse,
      int rt,
      String host1,
      String host2,
      String remark);

  void logAppError(Call call, Response response, int code, String appName);

  void logHttpInfo(Call call, Response response, Connection connection, int code);
}

/*
 * Receives per-request success or failure reports, keyed by address and IP.
 */
package com.obvalia.network.logger;

public interface NetStatsListener {
  void onFail(String address, String ip, String error);

  void onSuccess(String address, String ip, String error);
}

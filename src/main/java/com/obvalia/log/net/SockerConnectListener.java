/*
 * Callbacks for socket connection outcomes; a failure also carries an error string.
 */
package com.obvalia.log.net;

public interface SockerConnectListener {

    // 连接成功回调
    void onConnectSuccess(String url, String ip, String category);

    // 连接失败回调
    void onConnectFail(String url, String ip, String category, String err);
}

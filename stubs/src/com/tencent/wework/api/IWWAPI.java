// Stands in for the WeCom (WeChat Work) open SDK (com.tencent.wework.api, not served by Maven Central).
package com.tencent.wework.api;

import com.tencent.wework.api.model.WWBaseMessage;

public interface IWWAPI {
    boolean registerApp(String schema);

    boolean isWWAppInstalled();

    boolean sendMessage(WWBaseMessage message);

    boolean sendMessage(WWBaseMessage message, IWWAPIEventHandler handler);
}

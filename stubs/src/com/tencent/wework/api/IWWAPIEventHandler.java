// Stands in for the WeCom (WeChat Work) open SDK (com.tencent.wework.api, not served by Maven Central).
package com.tencent.wework.api;

import com.tencent.wework.api.model.WWBaseMessage;

public interface IWWAPIEventHandler {
    void handleResp(WWBaseMessage message);
}

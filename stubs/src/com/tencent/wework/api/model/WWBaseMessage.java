// Stands in for the WeCom (WeChat Work) open SDK (com.tencent.wework.api, not served by Maven Central).
package com.tencent.wework.api.model;

public class WWBaseMessage {
    public String appPkg;
    public String appName;
    public String appId;
    public String agentId;

    public boolean checkArgs() {
        return appPkg != null && appId != null && agentId != null;
    }
}

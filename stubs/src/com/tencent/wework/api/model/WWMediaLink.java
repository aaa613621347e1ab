// Stands in for the WeCom (WeChat Work) open SDK (com.tencent.wework.api, not served by Maven Central).
package com.tencent.wework.api.model;

public class WWMediaLink extends WWBaseMessage {
    public String thumbUrl;
    public String webpageUrl;
    public String title;
    public String description;
}

package com.obvalia.network.largefileupload;

import org.json.JSONObject;

/**
 * What the upload server said about a file: whether it is stored ("exist" for a check, or a
 * finished upload) and where: its url, uri, content type, the file's md5 and the extra text the server adds.
 * Fields come from the reply's "ent" object, or the reply itself when there is none.
 */
public class UploadResult {
    private final boolean success;
    private final String url;
    private final String uri;
    private final String type;
    private final String extra;
    private final String md5;

    public UploadResult(boolean success, String url, String uri, String type, String extra) {
        this(success, url, uri, type, extra, "");
    }

    public UploadResult(boolean success, String url, String uri, String type, String extra, String md5) {
        this.success = success;
        this.url = url;
        this.uri = uri;
        this.type = type;
        this.extra = extra;
        this.md5 = md5;
    }

    public static UploadResult fromJson(JSONObject json) {
        JSONObject src = json == null ? new JSONObject() : json;
        JSONObject ent = src.optJSONObject("ent");
        if (ent != null) {
            src = ent;
        }
        String url = src.optString("url", "");
        boolean success = src.has("exist") ? src.optBoolean("exist") : !url.isEmpty();
        return new UploadResult(success, url, src.optString("uri", ""), src.optString("type", ""),
                src.optString("extra", ""), src.optString("md5", ""));
    }

    public boolean isSuccess() {
        return success;
    }

    public String getUrl() {
        return url;
    }

    public String getUri() {
        return uri;
    }

    public String getType() {
        return type;
    }

    public String getExtra() {
        return extra;
    }

    public String getMd5() {
        return md5;
    }
}

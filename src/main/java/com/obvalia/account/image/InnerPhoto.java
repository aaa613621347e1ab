package com.obvalia.account.image;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A picture held on the server (its "url"), as profiles list them.
 */
public class InnerPhoto implements Serializable {
    protected String url = "";
    /** Thumbnail and full picture: local file paths before upload, server urls after. */
    protected String thumb = "";
    protected String origin = "";
    protected boolean local;
    protected String md5 = "";
    /** The server's id of the picture (a courseware page's id); 0 for a local picture. */
    protected long photoId;
    /** The audio that goes with a courseware photo ("audio"); empty for a plain picture. */
    protected String audioUrl = "";

    public InnerPhoto() {
    }

    /** A local picture, still to be uploaded. */
    public InnerPhoto(String thumb, String origin) {
        this(thumb, origin, true);
    }

    public InnerPhoto(String thumb, String origin, boolean local) {
        this.thumb = thumb;
        this.origin = origin;
        this.url = origin;
        this.local = local;
    }

    /**
     * A null object leaves the url unchanged; returns this so it can be chained.
     */
    public InnerPhoto parseJson(JSONObject json) {
        if (json != null) {
            url = json.optString("url");
            md5 = json.optString("md5");
            photoId = json.optLong("id");
            audioUrl = json.optString("audio");
            // Uploaded photos come as "tiny" and "origin" (see toJson).
            thumb = json.optString("tiny", url);
            origin = json.optString("origin", url);
            if (url.isEmpty()) {
                url = origin;
            }
        }
        return this;
    }

    public String getUrl() {
        return url;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    /** A plain picture, with no audio. */
    public boolean isPicture() {
        return audioUrl.isEmpty();
    }

    public long getPhotoId() {
        return photoId;
    }

    /** The full picture: the local file before upload, the server's address after. */
    public String getPath() {
        return origin;
    }

    public String getOrigin() {
        return origin;
    }

    /** Whether the picture is on the server. */
    public boolean isUploaded() {
        return !local;
    }

    public String getMd5() {
        return md5;
    }

    public String thumbPath() {
        return thumb;
    }

    public String originPath() {
        return origin;
    }

    public boolean isLocal() {
        return local;
    }

    /** Local pictures go to the server first; server pictures are sent as they are. */
    public boolean needUpload() {
        return local;
    }

    /** Whether the entry is a video rather than a picture, by its file's extension. */
    public boolean isVideo() {
        String path = origin == null ? "" : origin.toLowerCase(java.util.Locale.ROOT);
        return path.endsWith(".mp4") || path.endsWith(".mov") || path.endsWith(".3gp");
    }

    /** A photo with no picture at all, as an "add" cell holds. */
    public boolean isPlaceholder() {
        return (thumb == null || thumb.isEmpty()) && (origin == null || origin.isEmpty())
                && (url == null || url.isEmpty());
    }

    /** The form the server's upload reply uses: "tiny" and "origin". */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("tiny", thumb);
        json.put("origin", origin);
        return json;
    }

    /** The picture as the server lists it: its "url". */
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("url", url);
        } catch (JSONException ignored) {
        }
        return json;
    }
}

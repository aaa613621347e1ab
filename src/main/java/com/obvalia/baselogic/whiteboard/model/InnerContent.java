package com.obvalia.baselogic.whiteboard.model;

import com.obvalia.account.image.InnerPhoto;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One page of courseware shown on the whiteboard: its id, kind and picture (full size and thumb).
 */
public class InnerContent implements Serializable {
    private long id;
    private int type;
    private String url = "";
    private String thumbUrl = "";

    public static InnerContent parse(JSONObject json) {
        InnerContent content = new InnerContent();
        if (json != null) {
            content.id = json.optLong("id");
            content.type = json.optInt("type");
            content.url = json.optString("url");
            content.thumbUrl = json.optString("thumb", content.url);
        }
        return content;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    /** The page's picture as a photo of the picture screens. */
    public InnerPhoto getInnerPhoto() {
        JSONObject json = new JSONObject();
        try {
            json.put("url", url);
            json.put("id", id);
        } catch (JSONException ignore) {
        }
        return new InnerPhoto().parseJson(json);
    }

    /** A web page's content (type 1) as a page of web courseware. */
    public InnerWeb getInnerWeb() {
        return new InnerWeb(url);
    }

    /** The page's photo id (its id). */
    public long getPhotoId() {
        return id;
    }

    /** The courseware sheet the page stands for (its id). */
    public long getSheetId() {
        return id;
    }

    /** A picture page showing the photo. */
    public static InnerContent fromPhoto(InnerPhoto photo) {
        return fromPhoto(photo.getOrigin(), photo.getUrl());
    }

    /** A picture page of the given picture; its thumb is the shown url. */
    public static InnerContent fromPhoto(String originUrl, String url) {
        InnerContent content = new InnerContent();
        content.url = originUrl == null || originUrl.isEmpty() ? url : originUrl;
        content.thumbUrl = url;
        return content;
    }
}

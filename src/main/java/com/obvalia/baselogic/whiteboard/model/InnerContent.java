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
}

package com.obvalia.baselogic.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A link card shared into chats: title and description (with English versions), an avatar
 * picture, and where a tap goes — a route, or else an action. toJson writes the keys parse reads;
 * toJsonShare is the same object, as the share content of a chat message.
 */
public class RendaVelLink implements Serializable {
    private String title = "";
    private String titleEn = "";
    private String description = "";
    private String descriptionEn = "";
    private String avatar = "";
    private String route = "";
    private Action action;

    public RendaVelLink parse(JSONObject json) {
        if (json != null) {
            title = json.optString("title");
            titleEn = json.optString("title_en", title);
            description = json.optString("desc");
            descriptionEn = json.optString("desc_en", description);
            avatar = json.optString("avatar");
            route = json.optString("route");
            action = new Action().parse(json.optJSONObject("action"));
        }
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("title", title);
            json.put("title_en", titleEn);
            json.put("desc", description);
            json.put("desc_en", descriptionEn);
            json.put("avatar", avatar);
            json.put("route", route);
            if (action != null) {
                json.put("action", action.toJsonShare());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public JSONObject toJsonShare() {
        return toJson();
    }

    public String title() {
        return title;
    }

    public String titleEn() {
        return titleEn;
    }

    public String description() {
        return description;
    }

    public String descriptionEn() {
        return descriptionEn;
    }

    public String avatar() {
        return avatar;
    }

    public String getRoute() {
        return route;
    }

    public Action action() {
        return action;
    }
}

package com.obvalia.baselogic.advertise.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One advertisement as the server sends it: its image ("url", with its pixel size "length" by
 * "height"; a length of 0 means unknown), the route a tap opens ("route"), a name for analytics
 * ("name"), and an optional image to share instead of opening the route ("shareimage").
 */
public class Advertise implements Serializable {
    private String name = "";
    private String imageUrl = "";
    private String route = "";
    private String shareIemage = "";
    private int length;
    private int height;

    /** Fills this advertisement from json (missing keys read as "" or 0) and returns it. */
    public Advertise parse(JSONObject json) {
        if (json != null) {
            name = json.optString("name");
            imageUrl = json.optString("url");
            route = json.optString("route");
            shareIemage = json.optString("shareimage");
            length = json.optInt("length");
            height = json.optInt("height");
        }
        return this;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getRoute() {
        return route;
    }

    public String getShareIemage() {
        return shareIemage;
    }

    public int getLength() {
        return length;
    }

    public int getHeight() {
        return height;
    }
}

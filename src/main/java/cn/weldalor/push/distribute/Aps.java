package cn.weldalor.push.distribute;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The notification part of a push ("aps" / "notify_info"): alert text, or an alert object with
 * "title" and "body"; a sound name; and the route to open. A null object leaves everything empty.
 */
public class Aps {
    public String alert = "";
    public String title = "";
    public String body = "";
    public String sound = "";
    public String route = "";

    public Aps(JSONObject aps) {
        if (aps == null) {
            return;
        }
        JSONObject alertObj = aps.optJSONObject("alert");
        if (alertObj != null) {
            title = alertObj.optString("title");
            body = alertObj.optString("body");
            alert = body;
        } else {
            alert = aps.optString("alert");
            body = alert;
        }
        sound = aps.optString("sound");
        route = aps.optString("route");
    }

    /**
     * True when the push names a sound to play.
     */
    public boolean sound() {
        return !TextUtils.isEmpty(sound);
    }
}

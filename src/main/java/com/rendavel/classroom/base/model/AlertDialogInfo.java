package com.rendavel.classroom.base.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An alert the classroom page asks the app to show: its title, text, button texts (one or two)
 * and whether the back key closes it.
 */
public class AlertDialogInfo {
    public String title;
    public String content;
    public String[] buttons = new String[0];
    public boolean backDismiss;

    public AlertDialogInfo() {
    }

    public AlertDialogInfo(JSONObject json) {
        if (json == null) {
            return;
        }
        title = json.optString("title");
        content = json.optString("content");
        backDismiss = json.optBoolean("backDismiss");
        JSONArray array = json.optJSONArray("buttons");
        if (array != null) {
            buttons = new String[array.length()];
            for (int i = 0; i < array.length(); i++) {
                buttons[i] = array.optString(i);
            }
        }
    }
}

package com.alvevel.reading.product.model;

import org.json.JSONObject;

/**
 * The score of one spoken word or of a whole sentence: the text it is for, a score of 0 to 100 and
 * a rank (stars, 0 to 3).
 */
public class AudioScore {
    private String content = "";
    private int score;
    private int rank;

    public AudioScore parse(JSONObject json) {
        if (json != null) {
            content = json.optString("content");
            score = json.optInt("score");
            rank = json.optInt("rank");
        }
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("content", content);
            json.put("score", score);
            json.put("rank", rank);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getContent() {
        return content;
    }

    public int getScore() {
        return score;
    }

    public int getRank() {
        return rank;
    }
}

/*
 * Parses a sentence score and its per-word scores, and writes them back under the keys it reads.
 * parse rebuilds both parts on each call, so a second parse replaces the values rather than adding
 * to them.
 */
package com.alvevel.reading.product.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The score of a page read aloud: the whole sentence's score ("total") and each word's ("words").
 */
public class AudioSentenceScore {
    private AudioScore totalScore = new AudioScore();
    private final List<AudioScore> wordScores = new ArrayList<>();

    public AudioSentenceScore parse(JSONObject json) {
        if (json != null) {
            // A missing "total" still gives a fresh AudioScore, because AudioScore.parse keeps its
            // defaults on null.
            totalScore = new AudioScore().parse(json.optJSONObject("total"));
            wordScores.clear();
            JSONArray words = json.optJSONArray("words");
            // A missing "words" array leaves the list empty. An entry that is not an object
            // becomes a default score, which keeps word positions aligned.
            for (int i = 0; words != null && i < words.length(); i++) {
                wordScores.add(new AudioScore().parse(words.optJSONObject(i)));
            }
        }
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("total", totalScore.toJson());
            JSONArray words = new JSONArray();
            for (AudioScore s : wordScores) {
                words.put(s.toJson());
            }
            json.put("words", words);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public AudioScore getTotalScore() {
        return totalScore;
    }

    /**
     * This is the object's own list, so changes made through it show up in toJson.
     */
    public List<AudioScore> getWordScores() {
        return wordScores;
    }
}

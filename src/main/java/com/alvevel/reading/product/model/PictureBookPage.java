package com.alvevel.reading.product.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of a picture book: its picture, its text, the official reading and the reader's own
 * recording with its score. A page that needs recording is one the reader reads aloud.
 */
public class PictureBookPage {
    private long pageId;
    private String text = "";
    private String originUrl = "";
    private String audioUrl = "";
    private String officialAudioUrl = "";
    private boolean needRecord;
    private AudioSentenceScore score;

    public PictureBookPage parse(JSONObject json) {
        if (json != null) {
            pageId = json.optLong("pageid");
            text = json.optString("text");
            originUrl = json.optString("origin");
            audioUrl = json.optString("audio");
            officialAudioUrl = json.optString("official_audio");
            needRecord = json.optBoolean("need_record");
            JSONObject s = json.optJSONObject("score");
            score = s == null ? null : new AudioSentenceScore().parse(s);
        }
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("pageid", pageId);
            json.put("text", text);
            json.put("origin", originUrl);
            json.put("audio", audioUrl);
            json.put("official_audio", officialAudioUrl);
            json.put("need_record", needRecord);
            if (score != null) {
                json.put("score", score.toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public long getPageId() {
        return pageId;
    }

    public String getText() {
        return text;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getOfficialAudioUrl() {
        return officialAudioUrl;
    }

    public boolean needRecord() {
        return needRecord;
    }

    /** Whether the page has a reading of its own (the reader's recording, or the product's). */
    public boolean hasAudio() {
        return !TextUtils.isEmpty(audioUrl);
    }

    public AudioSentenceScore getScore() {
        return score;
    }

    public void setScore(AudioSentenceScore score) {
        this.score = score;
    }
}

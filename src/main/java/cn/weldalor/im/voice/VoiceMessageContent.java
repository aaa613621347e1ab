/*
 * Holds the payload of a voice message: a playable url, a local path, the duration, hash fields
 * and optional per-language transcription text. fromJson fills it from a message body and toJson
 * writes the same keys back. Java serialization goes through writeObject and readObject so that
 * the transient JSONObject transcription travels as a string.
 */
package cn.weldalor.im.voice;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceMessageContent implements Serializable {

    private String url;
    private String path;
    private int duration;
    private boolean autoTrans;
    private transient JSONObject transText;
    private String language;
    private String uri;
    private String md5;
    private String oriMd5;

    public VoiceMessageContent() {

    }

    public VoiceMessageContent(String path, int duration) {
        this.path = path;
        this.duration = duration;
        url = Uri.fromFile(new File(this.path)).toString();
    }

    public int getDuration() {
        return duration;
    }

    public String getLanguage() {
        return null == language ? "zh-cn" : language;
    }

    /**
     * Looks the text up under the current language key, so the result is empty when there is no
     * transcription or no entry for that language.
     */
    public String getTranslatedText() {
        if (null == transText) {
            return "";
        }

        return transText.optString(getLanguage());
    }

    public boolean isAutoTrans() {
        return autoTrans;
    }

    public VoiceMessageContent fromJson(String content) {
        try {
            JSONObject obj = new JSONObject(content);
            if (content != null) {
                url = obj.optString("url");
                duration = obj.optInt("duration");
                uri = obj.optString("uri");
                md5 = obj.optString("md5");
                oriMd5 = obj.optString("ori_md5");

                path = url.length() >= 7 ? url.substring(7) : "";

                autoTrans = obj.optBoolean("auto_trans");
                language = obj.optString("language-name", "zh-cn");
                transText = obj.optJSONObject("trans_text");
            }
        } catch (JSONException e) {
        }
        return this;
    }

    public void setLanguage(String language) {
        this.language = TextUtils.isEmpty(language) ? "zh-cn" : language;
    }

    public void setTransText(JSONObject transText) {
        this.transText = transText;
    }

    /**
     * Writes the keys that fromJson reads, so a toJson result can be fed back into fromJson.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("url", url);
            obj.put("duration", duration);
            obj.put("uri", uri);
            obj.put("md5", md5);
            obj.put("ori_md5", oriMd5);
            obj.put("auto_trans", autoTrans);
            obj.put("trans_text", transText);
            obj.put("language-name", language);
        } catch (JSONException e) {
        }

        return obj;
    }

    public String getUri() {
        return uri;
    }

    public String getUrl() {
        return url;
    }

    /**
     * transText is written as its JSON text after the default fields; readObject must read the two
     * in the same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(null == transText ? null : transText.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String text = (String) in.readObject();
        try {
            transText = null == text ? null : new JSONObject(text);
        } catch (JSONException e) {
            throw new InvalidObjectException(e.getMessage());
        }
    }
}

/*
 * Parses a push payload into a ChatMessage, copying alert, sound, route and third-party support
 * from its notify_info part, and reports whether the push is still valid.
 */
package cn.weldalor.im.base;

import android.text.TextUtils;

import cn.weldalor.im.chat.ChatMessage;
import cn.weldalor.push.distribute.Aps;

import org.json.JSONObject;

public class PushMessage {
    private long expireTime;
    private boolean needSave;
    private ChatMessage message;
    private int pushType;

    private String media;

    /**
     * expire is in seconds and is scaled to milliseconds; for example, expire 100 stays valid
     * while the current time is below 100,000 ms.
     */
    public boolean isValid() {
        return needSave
                && System.currentTimeMillis() < expireTime * 1000
                && message != null;
    }

    public ChatMessage getMessage() {
        return message;
    }

    public void parseJson(JSONObject jsonObject) {
        if (jsonObject != null) {
            expireTime = jsonObject.optLong("expire");
            pushType = jsonObject.optInt("pushtype");
            needSave = jsonObject.optBoolean("needsave");
            media = jsonObject.optString("media");
            JSONObject aps = jsonObject.optJSONObject("notify_info");
            Aps notifyInfo = new Aps(aps);
            JSONObject msg = jsonObject.optJSONObject("msg");
            if (msg != null) {
                message = ChatMessage.fromJson(msg);
                if (message != null) {
                    message.setAlert(notifyInfo.alert);
                    message.setSound(notifyInfo.sound);
                    message.setSupportThird(jsonObject.optBoolean("support_third"));
                    // The message's own route wins; the notification's route is only a fallback.
                    if (TextUtils.isEmpty(message.route())) {
                        message.setRoute(notifyInfo.route);
                    }
                    // Only push type 3 with non-empty media sets the notification icon URL.
                    if (pushType == 3 && !TextUtils.isEmpty(media)) {
                        message.setNotifyIconUrl(media);
                    }
                }
            }
        }
    }
}

/*
 * Records for each chat whether more messages remain on the server; toJson and parseJson use the
 * same chat_id and has_more keys, so saved entries read back unchanged.
 */
package cn.weldalor.im.chat;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageInfo implements Serializable {
    private long chatId;
    private boolean hasMore;

    public ChatMessageInfo(long chatId, boolean hasMore) {
        this.chatId = chatId;
        this.hasMore = hasMore;
    }

    public ChatMessageInfo() {

    }

    public long getChatId() {
        return chatId;
    }

    public boolean hasMore() {
        return hasMore;
    }

    /**
     * The argument must be non-null; missing keys give 0 and false.
     */
    public ChatMessageInfo parseJson(JSONObject jsonObject) {
        chatId = jsonObject.optLong("chat_id");
        hasMore = jsonObject.optBoolean("has_more");
        return this;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("chat_id", chatId);
            jsonObject.put("has_more", hasMore);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}

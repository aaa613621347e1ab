/*
 * Builds the request that sends one-to-one chat messages: the constructor fixes the chat type as
 * kSingleChat, and createSendMessageTask turns a ChatMessage into a JSON body and posts it to
 * /im/chat through the shared ImServerHelper. The given listener is what the started task reports
 * to.
 */
package cn.weldalor.im.chat.single;

import android.content.Context;

import cn.weldalor.im.chat.Chat;
import cn.weldalor.im.chat.ChatMessage;
import cn.weldalor.im.chat.data.ChatType;
import cn.weldalor.im.util.ImServerHelper;

import com.obvalia.network.HttpTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One-to-one conversation; messages are sent to /im/chat addressed by the peer's user id.
 */
public class SingleChat extends Chat {
    public SingleChat(Context context, long peerId, boolean loadFromDb) {
        super(context, peerId, ChatType.kSingleChat, loadFromDb);
    }

    @Override
    protected HttpTask createSendMessageTask(ChatMessage chatMessage, HttpTask.Listener listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("touid", chatMessage.chatId());
            jsonObject.put("localid", chatMessage.localId());
            jsonObject.put("mtype", chatMessage.type().getValue());
            jsonObject.put("content", chatMessage.content());
            jsonObject.put("scene", chatMessage.scene);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ImServerHelper.getInstance()
                .startPostTaskWithoutTag("/im/chat", jsonObject, listener);
    }
}

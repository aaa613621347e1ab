/*
 * Group-chat variant of Chat that turns an outgoing ChatMessage into a POST to /im/group/chat. The
 * request body carries the dialog id, local id, type code, content and scene, plus an "at" list
 * when members are mentioned.
 */
package cn.weldalor.im.chat.group;

import android.content.Context;

import androidx.collection.LongSparseArray;

import cn.weldalor.im.chat.Chat;
import cn.weldalor.im.chat.ChatMessage;
import cn.weldalor.im.chat.data.ChatType;
import cn.weldalor.im.util.ImServerHelper;

import com.obvalia.account.image.MemberInfo;
import com.obvalia.network.HttpTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupChat extends Chat {
    public GroupChat(Context context, long id, boolean loadFromDb) {
        // This shorter constructor fixes the type to kGroupChat; the other one lets callers pass a
        // different group type.
        this(context, id, ChatType.kGroupChat, loadFromDb);
    }

    public GroupChat(Context context, long id, ChatType chatType, boolean loadFromDb) {
        super(context, id, chatType, loadFromDb);
    }

    @Override
    protected HttpTask createSendMessageTask(ChatMessage chatMessage, HttpTask.Listener listener) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("dialogid", chatMessage.chatId());
            jsonObject.put("localid", chatMessage.localId());
            jsonObject.put("mtype", chatMessage.type().getValue());
            jsonObject.put("content", chatMessage.content());
            jsonObject.put("scene", chatMessage.scene);

            LongSparseArray<MemberInfo> members = chatMessage.atMembers();
            // The "at" key is added only when at least one member is mentioned, and each member is
            // written as its MemberInfo JSON.
            if (members.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < members.size(); i++) {
                    jsonArray.put(members.valueAt(i).toJson());
                }
                jsonObject.put("at", jsonArray);
            }
        } catch (JSONException e) {
            // A JSON error is only logged; the request is still sent with the fields that were put
            // before the error.
            e.printStackTrace();
        }


        return ImServerHelper.getInstance()
                .startPostTaskWithoutTag("/im/group/chat", jsonObject, listener);
    }

}

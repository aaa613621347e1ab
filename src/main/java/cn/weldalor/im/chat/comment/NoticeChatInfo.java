/*
 * Models the notice entry in the chat list: a kNotice ChatInfo that keeps the latest notice
 * message and derives its icon, name, cover and preview from it. When NoticeMessageManager's
 * filter accepts that message, the unread count and its reset go to that manager instead of the
 * base class. update swaps in a newer message, rebuilds the preview and writes the row to the
 * database.
 */
package cn.weldalor.im.chat.comment;

import android.content.Context;

import cn.weldalor.im.R;
import cn.weldalor.im.chat.ChatInfo;
import cn.weldalor.im.chat.ChatMessage;
import cn.weldalor.im.chat.data.ChatMessageType;
import cn.weldalor.im.chat.data.ChatType;
import cn.weldalor.im.comment.NoticeMessageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeChatInfo extends ChatInfo {
    private ChatMessage chatMessage;

    public NoticeChatInfo(Context context, ChatMessage chatMessage) {
        super(context, chatMessage);
        mType = ChatType.kNotice;
        this.chatMessage = chatMessage;
    }

    public NoticeChatInfo(JSONObject jsonObject) {
        super(ChatType.kNotice, jsonObject);
        // Restores the message that toJson saved under "message", so a round trip keeps the icon
        // and name logic working.
        chatMessage = new ChatMessage(chatType()).parse(jsonObject.optJSONObject("message"));
    }

    public NoticeChatInfo(Context context) {
        // Placeholder entry: id -10001 matches the kNotice code, it is pinned, and its
        // followed-podcast message makes iconResId and name take their first branch.
        mId = -10001;
        mType = ChatType.kNotice;
        mMessageType = ChatMessageType.kFollowedPodcastMessage;
        mContent = context.getResources().getString(R.string.u);
        mTop = true;
        chatMessage = new ChatMessage(ChatType.kNotice, ChatMessageType.kFollowedPodcastMessage
                .getValue());
    }

    public int iconResId() {
        if (chatMessage.type() == ChatMessageType.kFollowedPodcastMessage) {
            return R.drawable.b;
        } else {
            return R.drawable.a;
        }
    }


    @Override
    public String coverString() {
        if (chatMessage != null) {
            chatMessage.peerInfo();
            // The avatar is shown only while unread notices exist; with zero unread the method
            // returns null.
            if (unreadMessageCount() > 0) {
                return chatMessage.peerInfo().avatarUrl();
            }
        }
        return null;
    }

    @Override
    public String name(Context context) {
        // The followed-podcast check comes first, so it decides the name even when the filter
        // would also accept the message.
        if (chatMessage.type() == ChatMessageType.kFollowedPodcastMessage) {
            return context.getString(R.string.v);
        } else if (NoticeMessageManager.getInstance().passesFilter(chatMessage)) {
            return context.getString(R.string.y);

        } else {
            return chatMessage.peerInfo().showName();
        }
    }

    @Override
    public void resetUnreadMessageCount() {
        if (NoticeMessageManager.getInstance().passesFilter(chatMessage)) {
            NoticeMessageManager.getInstance().resetUnreadCount();
        } else {
            super.resetUnreadMessageCount();
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = super.toJson();
        jsonObject.put("message", chatMessage.toJson());
        return jsonObject;
    }

    @Override
    public int unreadMessageCount() {
        if (NoticeMessageManager.getInstance().passesFilter(chatMessage)) {
            return NoticeMessageManager.getInstance().getUnreadCount();
        }
        return super.unreadMessageCount();
    }

    @Override
    public void update(Context context, ChatMessage chatMessage) {
        this.chatMessage = chatMessage;
        super.update(context, chatMessage);
        String content = "";
        // The preview is "name:" plus a field read from the message content JSON; with peer name X
        // and content {"content":"hi"}, a filtered message gives "X:hi".
        if (this.chatMessage.peerInfo().showName() != null) {
            content = this.chatMessage.peerInfo().showName() + ":";
        }

        if (NoticeMessageManager.getInstance().passesFilter(chatMessage)) {
            try {
                // If the content is not valid JSON the exception is swallowed and mContent keeps
                // whatever super.update left.
                content += new JSONObject(this.chatMessage.content()).optString("content");
                mContent = content;
            } catch (JSONException ignored) {
            }
        } else if (chatMessage.type() == ChatMessageType.kFollowedPodcastMessage) {
            try {
                content += new JSONObject(this.chatMessage.content()).optString("title");
                mContent = content;
            } catch (JSONException ignored) {

            }
        }
        saveToDb(context);
    }
}

/*
 * Immutable key of a chat that pairs an id with a type; isSameChat counts two identifiers as the
 * same when both match, comparing types with ==, and both arguments must be non-null.
 */
package cn.weldalor.im.chat;

import cn.weldalor.im.chat.callbacks.IChatIdentifier;
import cn.weldalor.im.chat.data.ChatType;

import java.io.Serializable;

class ChatIdentifier implements IChatIdentifier, Serializable {

    private final long chatId;
    private final ChatType chatType;

    ChatIdentifier(long chatId, ChatType chatType) {
        this.chatId = chatId;
        this.chatType = chatType;
    }

    public static boolean isSameChat(IChatIdentifier id1, IChatIdentifier id2) {
        return id1.chatId() == id2.chatId() &&
                id1.chatType() == id2.chatType();
    }

    @Override
    public long chatId() {
        return this.chatId;
    }

    @Override
    public ChatType chatType() {
        return chatType;
    }
}

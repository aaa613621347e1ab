package cn.weldalor.im.chat.callbacks;

import cn.weldalor.im.chat.ChatMessage;

/**
 * Receives the dependable push messages of the types it registered for; type is the message
 * type's value.
 */
public interface MessageHandler {
    void onMessage(int type, ChatMessage message);
}

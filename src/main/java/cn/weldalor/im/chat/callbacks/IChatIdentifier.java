/*
 * Exposes the id and type pair that together identify one chat.
 */
package cn.weldalor.im.chat.callbacks;

import cn.weldalor.im.chat.data.ChatType;

public interface IChatIdentifier {
    long chatId();
    ChatType chatType();
}

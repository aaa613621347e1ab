package com.rendavel.chat.message.message;

import cn.weldalor.im.chat.callbacks.IChatIdentifier;
import cn.weldalor.im.chat.data.ChatType;

final class RendaVelTeamIdentifier implements IChatIdentifier {
    public RendaVelTeamIdentifier() {
    }

    @Override
    public long chatId() {
        return 1;
    }

    @Override
    public ChatType chatType() {
        return ChatType.kSingleChat;
    }
}

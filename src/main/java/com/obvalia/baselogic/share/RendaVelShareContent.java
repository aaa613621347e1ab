package com.obvalia.baselogic.share;

import cn.weldalor.im.chat.data.ChatMessageType;

import java.io.Serializable;

/**
 * Pairs share text with a chat message type. A new instance starts disabled until setEnabled(true)
 * is called.
 */
public class RendaVelShareContent implements Serializable {

    private String content;
    private boolean enabled;

    private ChatMessageType chatMessageType;

    public RendaVelShareContent(ChatMessageType chatMessageType, String content) {
        this.chatMessageType = chatMessageType;
        this.content = content;
        this.enabled = false;
    }

    public String getContent() {
        return content;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ChatMessageType getChatMessageType() {
        return chatMessageType;
    }

    /**
     * Whether the content is ready to send as it is: the share panels hand a picture as its
     * message JSON with the server address, so nothing is left to upload.
     */
    public boolean getExtraContent() {
        return true;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}

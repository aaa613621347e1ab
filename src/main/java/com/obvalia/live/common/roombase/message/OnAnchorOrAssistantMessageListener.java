/*
 * Receives chat text messages from the anchor or from a watched assistant user, together with the
 * sender's member info.
 */
package com.obvalia.live.common.roombase.message;

import cn.weldalor.im.chat.ChatMessage;

import com.obvalia.account.image.MemberInfo;

public interface OnAnchorOrAssistantMessageListener {
    void onAnchorMessage(MemberInfo info, ChatMessage message);

    void onAssistantMessage(MemberInfo info, ChatMessage message);
}

package com.rendavel.chat.message.model

import cn.weldalor.im.chat.ChatMessage

/**
 * One row of a message list. Time and tip rows carry the text they show and the message they
 * stand before (a time row) or for (a tip row).
 */
class MessageItem(
    val type: MessageItemType,
    val message: ChatMessage,
    val text: String? = null
)

package com.rendavel.chat.message.model

/**
 * A row of a message list: a time line, a tip line, or a message sent by me or received.
 */
enum class MessageItemType {
    kTime,
    kTip,
    kMessageSend,
    kMessageReceived
}

package com.rendavel.chat.message.model

/**
 * Where a message list is shown: the chat screen, or the chat inside a call.
 */
enum class Type {
    kInChat,
    kInCall
}

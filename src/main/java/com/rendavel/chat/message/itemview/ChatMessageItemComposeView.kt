/*
 * Declares an empty class with no members or base type.
 */
package com.rendavel.chat.message.itemview

class ChatMessageItemComposeView {
}

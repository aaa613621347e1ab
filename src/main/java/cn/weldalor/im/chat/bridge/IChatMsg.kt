/*
 * Receives extra chat info keyed by message type, split into pre and post entries.
 */
package cn.weldalor.im.chat.bridge

import cn.weldalor.im.chat.ChatInfo
import cn.weldalor.im.chat.data.ChatMessageType

interface IChatMsg {
    fun addPreInfo(msgType: ChatMessageType, preInfo: ChatInfo)
    fun addPostInfo(msgType: ChatMessageType, postInfo: ChatInfo)
}

/*
 * Notified when one message is added or updated, a batch is loaded, or all are cleared.
 */
package cn.weldalor.im.chat.bridge

import cn.weldalor.im.chat.ChatMessage

interface OnMsgUpdateListener {
    fun onMsgAdded(msg: ChatMessage)
    fun onMsgUpdated(msg: ChatMessage)
    fun onMsgsLoaded(msgs: MutableList<ChatMessage>)
    fun onMsgsCleared()

}

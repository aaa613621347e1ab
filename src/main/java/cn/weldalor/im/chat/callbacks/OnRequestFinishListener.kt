/*
 * Declares a callback that receives a list of chat messages together with two message id values.
 */
package cn.weldalor.im.chat.callbacks

import cn.weldalor.im.chat.ChatMessage
import java.util.ArrayList

/**
 * callback when request finish
 */
interface OnRequestFinishListener {
    fun onRequestMessageFinish(maxMsgId: Long, messages: ArrayList<ChatMessage>, lastMaxMsgId: Long)
}

/*
 * Routes chat messages to processors registered per message type and stores what they return on
 * chatMsg as pre or post info. addPreInfos and addPostInfos add each processor's context-based
 * info. chatMsg is lateinit and must be set before any processor returns info, or the access
 * throws UninitializedPropertyAccessException.
 */
package cn.weldalor.im.chat.bridge

import android.content.Context

import androidx.collection.ArrayMap

import cn.weldalor.im.chat.ChatMessage
import cn.weldalor.im.chat.ChatMessageType

class DefaultChatBridge : ChatBridge() {

    private lateinit var chatMsg: IChatMsg
    private val preProcessors = ArrayMap<ChatMessageType, IChatProcessor>()
    private val postProcessors = ArrayMap<ChatMessageType, IChatProcessor>()
    override fun processMsg(msg: ChatMessage) {
        val msgType = msg.msgType()
        preProcessors[msgType]?.let {
            // A null result adds nothing, and a type with no processor is skipped.
            it.process(msg)?.let { preInfo -> chatMsg.addPreInfo(msgType, preInfo) }
        }
        postProcessors[msgType]?.let {
            it.process(msg)?.let { postInfo -> chatMsg.addPostInfo(msgType, postInfo) }
        }

    }

    override fun addPostInfos(context: Context?) {
        this.postProcessors.forEach {
            run {
                it.value.fixedInfo(context)?.let { fixedPostInfo -> chatMsg.addPostInfo(it.key, fixedPostInfo) }
            }
        }
    }

    override fun addPreInfos(context: Context?) {
        this.preProcessors.forEach {
            run {
                it.value.fixedInfo(context)?.let { fixedPreInfo -> chatMsg.addPreInfo(it.key, fixedPreInfo) }
            }
        }
    }


}

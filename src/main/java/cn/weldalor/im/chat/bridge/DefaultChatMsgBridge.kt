/*
 * Runs chat messages through processors and filters in list order, feeding each stage's output
 * into the next. Processors always return a message or list, but filters may return null, which
 * ends the chain.
 */
package cn.weldalor.im.chat.bridge

import cn.weldalor.im.chat.ChatMessage

class DefaultChatMsgBridge : ChatMsgBridge() {

    private val processors = mutableListOf<IChatMsgProcessor>()

    private val filters = mutableListOf<IChatMsgFilter>()

    override fun processMsg(msg: ChatMessage): ChatMessage {
        var cloneMsg = msg
        processors.forEach {
            cloneMsg = it.processMsg(cloneMsg)
        }
        return cloneMsg
    }

    override fun filterMsgs(msgs: MutableList<ChatMessage>): MutableList<ChatMessage>? {
        var cloneMsgs: MutableList<ChatMessage>? = msgs
        filters.forEach {
            if (cloneMsgs != null) {
                // Once a filter returns null, the remaining filters are not called and null is
                // returned. Example: with three filters where the first returns null, the second
                // and third never run.
                cloneMsgs = it.filterMsgs(cloneMsgs!!)
            } else {
                return null
            }
        }
        return cloneMsgs
    }

    override fun processMsgs(msgs: MutableList<ChatMessage>): MutableList<ChatMessage> {
        var cloneMsgs = msgs
        processors.forEach {
            cloneMsgs = it.processMsgs(cloneMsgs)
        }
        return cloneMsgs
    }

    override fun filterMsg(msg: ChatMessage): ChatMessage? {
        var cloneMsg: ChatMessage? = msg
        filters.forEach {
            if (cloneMsg != null) {
                cloneMsg = it.filterMsg(cloneMsg!!)
            } else {
                return null
            }
        }
        return cloneMsg
    }


}

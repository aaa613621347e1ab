package com.rendavel.chat.message.model

import cn.weldalor.im.chat.Chat
import cn.weldalor.im.chat.ChatMessage
import cn.weldalor.im.chat.data.ChatMessageType
import cn.weldalor.im.voice.VoiceMessageContent
import com.obvalia.network.data.list.BaseList
import com.obvalia.utils.TimeUtil

/**
 * The rows a chat screen shows for a chat's messages: each message as sent or received, a time
 * row before a message that comes more than five minutes after the one before it, and tip messages
 * as tip rows. Rebuilt whenever the chat's messages change. Without history only the messages
 * that arrive after the list was made are shown.
 */
class ChatMessageItemList(private val chat: Chat?, showHistory: Boolean) : BaseList<MessageItem>(),
    BaseList.OnListUpdateListener {

    private val items = ArrayList<MessageItem>()
    private val startTime = if (showHistory) 0L else System.currentTimeMillis()

    init {
        chat?.registerOnListUpdateListener(this)
        build()
    }

    override fun itemCount(): Int = items.size

    override fun itemAt(index: Int): MessageItem = items[index]

    override fun onListUpdate() {
        build()
        notifyListUpdate()
    }

    private fun build() {
        items.clear()
        val chat = chat ?: return
        var lastTime = 0L
        for (i in 0 until chat.itemCount()) {
            val message = chat.itemAt(i)
            if (message.time() < startTime) {
                continue
            }
            if (message.type() == ChatMessageType.kTip) {
                items.add(MessageItem(MessageItemType.kTip, message, message.text()))
                continue
            }
            if (lastTime == 0L || message.time() - lastTime > TIME_GAP) {
                items.add(MessageItem(MessageItemType.kTime, message, timeText(message.time())))
            }
            lastTime = message.time()
            items.add(
                MessageItem(
                    if (message.isMeSend) MessageItemType.kMessageSend else MessageItemType.kMessageReceived,
                    message
                )
            )
        }
    }

    /**
     * Asks the chat for older messages; false when it has none. onLoaded runs once they are in.
     */
    fun loadMore(onLoaded: Runnable?): Boolean {
        val chat = chat ?: return false
        if (!chat.haMore()) {
            return false
        }
        chat.loadMore { onLoaded?.run() }
        return true
    }

    fun close() {
        chat?.unregisterOnListUpdateListener(this)
    }

    /**
     * The row of a message, or -1.
     */
    fun findMessagePosition(message: ChatMessage): Int =
        items.indexOfFirst { it.message === message && isMessageRow(it) }

    /**
     * The received rows whose sender is this user (the rows that show the sender's info).
     */
    fun findMessagePositionsByUserId(userId: Long): List<Int> =
        items.indices.filter {
            items[it].type == MessageItemType.kMessageReceived && items[it].message.peerInfo().uid() == userId
        }

    /**
     * After the voice message with this url has played: the next received voice message not yet
     * played, or null.
     */
    fun getNeighbourUnReadVoiceMessage(url: String?): MessageItem? {
        val index = items.indexOfFirst {
            isMessageRow(it) && it.message.type() == ChatMessageType.kVoice &&
                VoiceMessageContent().fromJson(it.message.text()).url == url
        }
        if (index < 0) {
            return null
        }
        for (i in index + 1 until items.size) {
            val item = items[i]
            if (item.type == MessageItemType.kMessageReceived && item.message.type() == ChatMessageType.kVoice &&
                !item.message.isMessageReadLocally()
            ) {
                return item
            }
        }
        return null
    }

    private fun isMessageRow(item: MessageItem): Boolean =
        item.type == MessageItemType.kMessageSend || item.type == MessageItemType.kMessageReceived

    private fun timeText(time: Long): String {
        val now = System.currentTimeMillis()
        return when {
            TimeUtil.isSameDay(time, now) -> TimeUtil.format(time, "HH:mm")
            TimeUtil.isSameYear(time, now) -> TimeUtil.format(time, "MM-dd HH:mm")
            else -> TimeUtil.format(time, "yyyy-MM-dd HH:mm")
        }
    }

    companion object {
        private const val TIME_GAP = 5 * 60 * 1000L
    }
}

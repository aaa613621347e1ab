package com.obvalia.live.common.roombase.model

import cn.weldalor.im.chat.ChatManager
import cn.weldalor.im.chat.ChatMessage
import cn.weldalor.im.chat.data.ChatType
import com.obvalia.account.AccountImpl
import com.obvalia.live.common.model.RoomInfo

/**
 * The live room the user is in (one at a time): entering one leaves the last, and the live rooms'
 * group messages are handed to it.
 */
class DirectBroadcastingManagerNew private constructor() {

    private var room: DirectBroadcastingRoom? = null

    /**
     * Enters the room; null when its chat can't be opened (no chat service running yet).
     */
    fun enter(roomInfo: RoomInfo, roomType: String): DirectBroadcastingRoom? {
        room?.let { leaveRoom(it) }
        val chat = ChatManager.instance().findChatOffGroupChat(roomInfo.dialogId(), ChatType.kDirectBroadcastGroup)
            ?: return null
        val entered = DirectBroadcastingRoom(roomInfo, roomType, chat)
        room = entered
        entered.enter()
        return entered
    }

    fun leaveRoom(room: DirectBroadcastingRoom) {
        if (this.room === room) {
            this.room = null
        }
        room.leave()
    }

    fun isEnteredSomeRoom(): Boolean = room != null

    /** Whether the user is in a room they host. */
    fun isHostingDirectBroadCasting(): Boolean = room?.roomInfo?.ownerId == AccountImpl.getImpl().uid

    /** A live rooms' group message: the entered room takes those of its chat, others are dropped. */
    fun handleChatMessage(message: ChatMessage) {
        val current = room ?: return
        if (message.chatId() == current.chat.chatId()) {
            current.handleMessage(message)
        }
    }

    companion object {
        private val instance = DirectBroadcastingManagerNew()

        @JvmStatic
        fun getInstance(): DirectBroadcastingManagerNew = instance
    }
}

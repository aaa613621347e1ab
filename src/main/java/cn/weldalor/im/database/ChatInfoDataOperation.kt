/*
 * Moves chats and their messages from the older chat tables into the Room database, and wraps
 * chat-info DAO calls so each runs on the IO dispatcher. Migration reads up to 200 old chats. For
 * each chat it saves the chat, copies its messages page by page, and deletes the old chat row. The
 * remaining functions each fetch the database singleton and pass the call to its chat-info DAO.
 */
package cn.weldalor.im.database

import android.content.Context
import android.text.TextUtils
import cn.weldalor.im.chat.ChatMessage
import cn.weldalor.im.db.TableChatInfo
import cn.weldalor.im.db.TableChatMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 会话表内数据操作
 */
object ChatInfoDataOperation {

  /**
   * 数据迁移
   * 将老库中的会话及其消息写入本数据库，并删除老库中的会话
   */
  suspend fun dataBaseMigrate(context: Context) {
    withContext(Dispatchers.IO) {
      val oldChatInfos = TableChatInfo.queryWithLimit(context, 200)!!
      oldChatInfos.forEach { chatInfo ->
        chatInfo.suspendDataBaseSave(context)
        // The old chat row is removed only after its messages have been copied.
        val tableName = chatInfo.chatType().tableName
        // A chat type with an empty table name has no message table to page through, so the old
        // row is deleted without copying any messages.
        if (TextUtils.isEmpty(tableName)) {
          TableChatInfo.delete(context, chatInfo.chatId())
          return@forEach
        }
        // Paging starts at cursor 0 and takes 20 messages at a time. Each page supplies the next
        // cursor and the hasMore flag, and the loop stops once hasMore is false.
        var cursor = 0L
        var hasMore = true
        while (hasMore) {
          val listMessage = TableChatMessage.query(context, tableName, chatInfo.chatId(), cursor, 20)
          listMessage.messages().forEach { messageRow ->
            val chatMessage = ChatMessage(chatInfo.chatType(), messageRow.id).parse(messageRow.data)
            chatMessage.suspendDatabaseSave(context)
          }
          cursor = listMessage.nextCursor()
          hasMore = listMessage.hasMore()
        }
        TableChatInfo.delete(context, chatInfo.chatId())
      }
    }
  }

  /**
   * 插入会话
   */
  suspend fun insertChatInfoData(context: Context, chatInfoData: ChatInfoData) {
    return withContext(Dispatchers.IO) {
      IMDataBase.getInstance(context).chatInfoDataDao().insert(chatInfoData)
    }
  }

  /**
   * 删除会话
   */
  suspend fun deleteChatInfoData(context: Context, chatId: Long) {
    return withContext(Dispatchers.IO) {
      IMDataBase.getInstance(context).chatInfoDataDao().delete(chatId)
    }
  }

  /**
   * 获取会话列表
   */
  suspend fun queryWithLimit(context: Context, limit: Int): List<ChatInfoData> {
    return withContext(Dispatchers.IO) {
      IMDataBase.getInstance(context).chatInfoDataDao().queryWithLimit(limit)
    }
  }
}

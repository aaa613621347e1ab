/*
 * Room DAO for ChatMessageData rows. It inserts or updates single rows, reads a chat's messages
 * newest first by createTime, deletes rows by message id, server id, chat or age, and counts rows
 * to check whether a message exists. Chat reads match chatId together with the group flag, where 1
 * means single chat and 2 means group chat.
 */
package cn.weldalor.im.database

import androidx.annotation.IntRange
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

/**
 * chat message data Dao类
 */
@Dao
interface ChatMessageDataDao {

    /**
     * Uses Room's default ABORT conflict strategy, so inserting a messageId that already exists
     * throws.
     */
    @Insert
    fun insert(chatInfoData: ChatMessageData)

    /**
     * Matches the row by its primary key messageId. If no row has that id, nothing changes.
     */
    @Update
    fun update(chatInfoData: ChatMessageData)

    @Query(value = """SELECT * FROM ChatMessageData WHERE 
      (isGroupMessage= :group AND (serverMessageId = :serverMessageId) AND chatId = :chatId)
       ORDER BY createTime DESC""")
    /**
     * Returns a list because serverMessageId is not a key, and client-created messages all carry
     * 0.
     */
    fun queryByServerMessageIdAndChatId(
        @IntRange(from = 1L, to = 2L) group: Int,
        chatId: Long,
        serverMessageId: Long
    ): List<ChatMessageData>

    @Query(value = """SELECT * FROM ChatMessageData WHERE 
      (isGroupMessage= :group AND chatId = :chatId)
       ORDER BY createTime DESC LIMIT :limit""")
    fun queryByChatId(
        @IntRange(from = 1L, to = 2L) group: Int,
        chatId: Long,
        limit: Int
    ): List<ChatMessageData>

    @Query(value = """SELECT * FROM ChatMessageData WHERE 
      (isGroupMessage= :group AND chatId = :chatId AND createTime < :maxTime)
       ORDER BY createTime DESC LIMIT :limit""")
    /**
     * Pages backwards through a chat: pass the oldest createTime of the previous page as maxTime.
     * Rows whose createTime equals maxTime are excluded.
     */
    fun queryByChatIdAndTime(
        @IntRange(from = 1L, to = 2L) group: Int,
        chatId: Long,
        @IntRange(from = 1) maxTime: Long,
        limit: Int
    ): List<ChatMessageData>

    @Query(value = "DELETE FROM ChatMessageData WHERE messageId = :messageId")
    fun deleteByMessageId(messageId: Long)

    /**
     * Applies to every chat and removes any row older than timeLimit.
     */
    @Query(value = "DELETE FROM ChatMessageData WHERE createTime < :timeLimit")
    fun deleteByTimeLimit(timeLimit: Long)

    @Query(value = "DELETE FROM ChatMessageData WHERE serverMessageId = :serverMessageId")
    fun deleteByServerId(serverMessageId: Long)

    @Query(value = "DELETE FROM ChatMessageData WHERE (serverMessageId = :serverMessageId AND chatId = :chatId)")
    fun deleteByServerIdChatId(serverMessageId: Long, chatId: Long)

    @Query(value = "DELETE FROM ChatMessageData WHERE chatId = :chatId")
    fun deleteByChatId(chatId: Long)

    /**
     * Returns only 0 or 1, because messageId is the primary key.
     */
    @Query(value = "SELECT COUNT(messageId) FROM ChatMessageData WHERE messageId = :messageId")
    fun countByMessageId(messageId: Long): Int

    /**
     * The != 0 clause makes a query for 0 always return 0, so client-created messages are never
     * counted.
     */
    @Query(value = "SELECT COUNT(messageId) FROM ChatMessageData WHERE (serverMessageId = :serverMessageId AND serverMessageId != 0)")
    fun countByServerMessageId(serverMessageId: Long): Int
}

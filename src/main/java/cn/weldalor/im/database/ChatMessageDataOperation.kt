/*
 * Wraps the chat-message DAO in suspend functions that each move to the IO dispatcher, so callers
 * may call them from the main thread. Each call resolves the database again through
 * IMDataBase.getInstance and keeps no state of its own, so a change of signed-in account between
 * calls is picked up.
 */
package cn.weldalor.im.database

import android.content.Context
import androidx.annotation.IntRange
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ChatMessageDataOperation {
    suspend fun queryByChatIdAndTimeWithLimit(
        context: Context, @IntRange(from = 1, to = 2) group: Int,
        chatId: Long, maxTime: Long, limit: Int
    ): List<ChatMessageData> {
        return withContext(Dispatchers.IO) {
            // A maxTime of zero or less means no time bound. For example, maxTime 0 uses
            // queryByChatId, while maxTime 1700 passes 1700 on as the bound to
            // queryByChatIdAndTime.
            if (maxTime > 0) {
                IMDataBase.getInstance(context).chatMessageDataDao()
                    .queryByChatIdAndTime(group, chatId, maxTime, limit)
            } else {
                IMDataBase.getInstance(context).chatMessageDataDao()
                    .queryByChatId(group, chatId, limit)
            }
        }
    }

    suspend fun queryByServerMessageIdAndChatId(
        context: Context, @IntRange(from = 1, to = 2) group: Int,
        chatId: Long, serverMessageId: Long
    ): ChatMessageData? {
        return withContext(Dispatchers.IO) {
            val messages =
                IMDataBase.getInstance(context).chatMessageDataDao()
                    .queryByServerMessageIdAndChatId(group, chatId, serverMessageId)
            // When several rows match, only the first one the DAO returns is used. An empty list
            // gives null.
            if (messages.isNotEmpty()) {
                messages[0]
            } else {
                null
            }
        }
    }

    suspend fun deleteChatMessageById(context: Context, messageId: Long) {
        withContext(Dispatchers.IO) {
            IMDataBase.getInstance(context).chatMessageDataDao()
                .deleteByMessageId(messageId)
        }
    }

    /**
     * The DAO takes the two ids in the opposite order (serverMessageId, chatId), so the arguments
     * are swapped on the way through.
     */
    suspend fun deleteChatMessageByServerIdAndChatId(
        context: Context, chatId: Long, serverMessageId: Long
    ) {
        withContext(Dispatchers.IO) {
            IMDataBase.getInstance(context).chatMessageDataDao()
                .deleteByServerIdChatId(serverMessageId, chatId)
        }
    }

    suspend fun deleteChatMessageByTimeLimit(context: Context, timeLimit: Long) {
        withContext(Dispatchers.IO) {
            IMDataBase.getInstance(context).chatMessageDataDao()
                .deleteByTimeLimit(timeLimit)
        }
    }

    /**
     * No chatId is passed, so a match in any chat counts. Any count above zero gives true.
     */
    suspend fun checkChatMessageByServerMessageId(context: Context, serverMessageId: Long): Boolean {
        return withContext(Dispatchers.IO) {
            IMDataBase.getInstance(context).chatMessageDataDao().countByServerMessageId(serverMessageId) > 0
        }
    }

    suspend fun saveChatMessageData(context: Context, chatMessageData: ChatMessageData) {
        withContext(Dispatchers.IO) {
            // Picks update when a row with the same messageId exists and insert otherwise. The
            // check and the write are two separate DAO calls.
            if (IMDataBase.getInstance(context).chatMessageDataDao().countByMessageId(chatMessageData.messageId) > 0) {
                IMDataBase.getInstance(context).chatMessageDataDao().update(chatMessageData)
            } else {
                IMDataBase.getInstance(context).chatMessageDataDao().insert(chatMessageData)
            }
        }
    }

    suspend fun deleteChatMessageByChatId(context: Context, chatId: Long) {
        withContext(Dispatchers.IO) {
            IMDataBase.getInstance(context).chatMessageDataDao().deleteByChatId(chatId)
        }
    }
}

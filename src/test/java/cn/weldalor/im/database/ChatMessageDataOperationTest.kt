package cn.weldalor.im.database

import android.app.Application

import com.obvalia.account.Account
import com.obvalia.account.AccountImpl
import com.obvalia.utils.ContextUtil
import com.obvalia.utils.datastore.IDataStoreOwner

import kotlinx.coroutines.runBlocking

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ChatMessageDataOperationTest {
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        ContextUtil.init(app)
        IDataStoreOwner.setApplication(app)
        Account.getInstance()
        AccountImpl.getImpl().updateLoginState(false, ++user, "", "t")
    }

    private fun row(id: Long, serverId: Long, chatId: Long, time: Long, data: String = "{}") =
        ChatMessageData(id, serverId, chatId, time, data, 1)

    @Test
    fun historyPagesNewestFirstAndSavingAgainUpdates() = runBlocking {
        for (i in 1L..5L) {
            ChatMessageDataOperation.saveChatMessageData(app, row(i, 100 + i, 9, i * 1000))
        }
        ChatMessageDataOperation.saveChatMessageData(app, row(6, 0, 8, 9000))
        ChatMessageDataOperation.saveChatMessageData(app, row(3, 103, 9, 3000, "{\"edited\":1}"))

        val newest = ChatMessageDataOperation.queryByChatIdAndTimeWithLimit(app, 1, 9, 0, 2)
        assertEquals(listOf(5L, 4L), newest.map { it.messageId })
        val older = ChatMessageDataOperation.queryByChatIdAndTimeWithLimit(app, 1, 9, 3000, 10)
        assertEquals(listOf(3L, 2L, 1L), older.map { it.messageId })
        assertEquals("{\"edited\":1}", older[0].messageData)
        assertEquals(5, ChatMessageDataOperation.queryByChatIdAndTimeWithLimit(app, 1, 9, 0, 10).size)
    }

    @Test
    fun serverIdsAndDeletes() = runBlocking {
        ChatMessageDataOperation.saveChatMessageData(app, row(1, 500, 9, 1000))
        ChatMessageDataOperation.saveChatMessageData(app, row(2, 0, 9, 2000))
        ChatMessageDataOperation.saveChatMessageData(app, row(3, 501, 9, 3000))

        assertTrue(ChatMessageDataOperation.checkChatMessageByServerMessageId(app, 500))
        assertEquals(3L, ChatMessageDataOperation.queryByServerMessageIdAndChatId(app, 1, 9, 501)?.messageId)

        ChatMessageDataOperation.deleteChatMessageByServerIdAndChatId(app, 9, 501)
        assertNull(ChatMessageDataOperation.queryByServerMessageIdAndChatId(app, 1, 9, 501))
        ChatMessageDataOperation.deleteChatMessageByTimeLimit(app, 1000)
        assertEquals(listOf(2L), ChatMessageDataOperation.queryByChatIdAndTimeWithLimit(app, 1, 9, 0, 10).map { it.messageId })
        ChatMessageDataOperation.deleteChatMessageByChatId(app, 9)
        assertTrue(ChatMessageDataOperation.queryByChatIdAndTimeWithLimit(app, 1, 9, 0, 10).isEmpty())
    }

    companion object {
        private var user = 300L
    }
}

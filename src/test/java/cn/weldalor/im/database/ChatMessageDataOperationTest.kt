/*
 * Exercises ChatMessageDataOperation's saving, paging, lookup and deletion of chat message rows,
 * and opening a store left at schema version 1. Each setUp signs in as a new uid taken from the
 * companion counter (301, 302 and so on), and the migration test's file name ends in that uid, so
 * each test works on a store of its own and starts without rows saved by other tests. The calls
 * suspend, so each test runs inside runBlocking.
 */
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
        // Pre-incrementing gives each test a uid no earlier test used in this run.
        AccountImpl.getImpl().updateLoginState(false, ++user, "", "t")
    }

    /**
     * Rows differ only in id, server id, chat id, time and data; the last constructor argument is
     * 1 for all of them.
     */
    private fun row(id: Long, serverId: Long, chatId: Long, time: Long, data: String = "{}") =
        ChatMessageData(id, serverId, chatId, time, data, 1)

    @Test
    fun historyPagesNewestFirstAndSavingAgainUpdates() = runBlocking {
        for (i in 1L..5L) {
            ChatMessageDataOperation.saveChatMessageData(app, row(i, 100 + i, 9, i * 1000))
        }
        // Row 6 belongs to chat 8 and must never appear in chat 9's pages.
        ChatMessageDataOperation.saveChatMessageData(app, row(6, 0, 8, 9000))
        // Saving id 3 again replaces the stored row rather than adding a sixth, which the data
        // check and the size of 5 below confirm.
        ChatMessageDataOperation.saveChatMessageData(app, row(3, 103, 9, 3000, "{\"edited\":1}"))

        // Time 0 puts no upper bound on the page: the two newest rows of chat 9, ids 5 and 4,
        // newest first.
        val newest = ChatMessageDataOperation.queryByChatIdAndTimeWithLimit(app, 1, 9, 0, 2)
        assertEquals(listOf(5L, 4L), newest.map { it.messageId })
        // With time 3000 the row at exactly 3000 is included, so the page holds ids 3, 2 and 1.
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

        // This lookup takes only the server id, with no chat id.
        assertTrue(ChatMessageDataOperation.checkChatMessageByServerMessageId(app, 500))
        assertEquals(3L, ChatMessageDataOperation.queryByServerMessageIdAndChatId(app, 1, 9, 501)?.messageId)

        ChatMessageDataOperation.deleteChatMessageByServerIdAndChatId(app, 9, 501)
        assertNull(ChatMessageDataOperation.queryByServerMessageIdAndChatId(app, 1, 9, 501))
        // Deletes rows timed at or below 1000, removing id 1 and keeping id 2 at 2000; id 3 is
        // already gone.
        ChatMessageDataOperation.deleteChatMessageByTimeLimit(app, 1000)
        assertEquals(listOf(2L), ChatMessageDataOperation.queryByChatIdAndTimeWithLimit(app, 1, 9, 0, 10).map { it.messageId })
        ChatMessageDataOperation.deleteChatMessageByChatId(app, 9)
        assertTrue(ChatMessageDataOperation.queryByChatIdAndTimeWithLimit(app, 1, 9, 0, 10).isEmpty())
    }

    @Test
    fun anAccountStoreMadeAtSchemaVersionOneStillOpens() = runBlocking {
        // The account's chat store as an earlier start of the app left it, at @Database version 1.
        val old = app.openOrCreateDatabase("rendavel_db_im_$user", 0, null)
        // Builds by hand the tables and indexes of version 1, plus Room's room_master_table with
        // its identity hash, so Room takes the file for its own version-1 database.
        old.execSQL("CREATE TABLE `chat_info` (`_id` INTEGER NOT NULL, `range_time` INTEGER NOT NULL, `data` TEXT NOT NULL, PRIMARY KEY(`_id`))")
        old.execSQL("CREATE TABLE `chat_message` (`_id` INTEGER NOT NULL, `sid` INTEGER NOT NULL, `cid` INTEGER NOT NULL, `time` INTEGER NOT NULL, `data` TEXT NOT NULL, `group` INTEGER NOT NULL, PRIMARY KEY(`_id`))")
        old.execSQL("CREATE INDEX `idx_sid` ON `chat_message` (`sid`)")
        old.execSQL("CREATE INDEX `idx_cid_time` ON `chat_message` (`cid`, `time`)")
        old.execSQL("INSERT INTO `chat_message` VALUES (1, 500, 9, 1000, '{}', 1)")
        old.execSQL("CREATE TABLE room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        old.execSQL("INSERT INTO room_master_table (id,identity_hash) VALUES(42, 'f9ae2ab098310409028926c628389e42')")
        // With user_version 1, opening the store has to bring it from version 1 to the current
        // schema, and the row with server id 500 must still be found afterwards.
        old.version = 1
        old.close()

        assertTrue(ChatMessageDataOperation.checkChatMessageByServerMessageId(app, 500))
    }

    companion object {
        /**
         * Starts at 300, grows by one in each setUp and is shared by all tests in the class.
         */
        private var user = 300L
    }
}

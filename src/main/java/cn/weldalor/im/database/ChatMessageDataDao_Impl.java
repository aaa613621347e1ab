/*
 * Implements the chat message DAO over the chat_message table, turning each ChatMessageData into
 * one six-column row and back. Writes go through prepared statements owned by the instance: one
 * insertion adapter, one update adapter and five shared delete statements. Each write runs in its
 * own transaction, which commits only if execution returns normally. Reads build pooled
 * RoomSQLiteQuery objects, run them through DBUtil.query and map every cursor row into a new
 * ChatMessageData in the order the SQL returns. Every public method first calls Room's check that
 * no suspending transaction is open.
 */
package cn.weldalor.im.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ChatMessageDataDao_Impl implements ChatMessageDataDao {
    /**
     * Database used for every transaction and query; the statement objects below are all bound to
     * it in the constructor.
     */
    private final RoomDatabase __db;
    /**
     * Each shared statement compiles its SQL once and is handed out by acquire and taken back by
     * release, so the delete methods reuse it instead of recompiling.
     */
    private final SharedSQLiteStatement __deleteByChatIdStatement;
    private final SharedSQLiteStatement __deleteByMessageIdStatement;
    private final SharedSQLiteStatement __deleteByServerIdChatIdStatement;
    private final SharedSQLiteStatement __deleteByServerIdStatement;
    private final SharedSQLiteStatement __deleteByTimeLimitStatement;
    /**
     * Binds a ChatMessageData into the six-column INSERT OR REPLACE, so inserting a row whose _id
     * already exists replaces that row instead of failing on the key.
     */
    private final EntityInsertionAdapter<ChatMessageData> __insertionAdapterOfChatMessageData;
    private final EntityDeletionOrUpdateAdapter<ChatMessageData> __updateAdapterOfChatMessageData;

    public ChatMessageDataDao_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfChatMessageData = new EntityInsertionAdapter<ChatMessageData>(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "INSERT OR REPLACE INTO `chat_message` (`_id`,`sid`,`cid`,`time`,`data`,`group`) VALUES (?,?,?,?,?,?)";
            }

            @Override // androidx.room.EntityInsertionAdapter
            public void bind(SupportSQLiteStatement statement, ChatMessageData value) {
                // Positions follow the column list in the SQL: 1 _id, 2 sid, 3 cid, 4 time, 5
                // data, 6 group.
                statement.bindLong(1, value.getMessageId());
                statement.bindLong(2, value.getServerMessageId());
                statement.bindLong(3, value.getChatId());
                statement.bindLong(4, value.getCreateTime());
                // A null message text is bound as SQL NULL rather than passed to bindString.
                if (value.getMessageData() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getMessageData());
                }
                // The group flag is stored as an integer and read back with getInt in the query
                // methods.
                statement.bindLong(6, value.isGroupMessage());
            }
        };
        this.__updateAdapterOfChatMessageData = new EntityDeletionOrUpdateAdapter<ChatMessageData>(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // The row is located by _id in the WHERE clause; OR REPLACE makes a conflict on
                // another unique key remove the conflicting row instead of aborting.
                return "UPDATE OR REPLACE `chat_message` SET `_id` = ?,`sid` = ?,`cid` = ?,`time` = ?,`data` = ?,`group` = ? WHERE `_id` = ?";
            }

            @Override // androidx.room.EntityDeletionOrUpdateAdapter
            public void bind(SupportSQLiteStatement statement, ChatMessageData value) {
                statement.bindLong(1, value.getMessageId());
                statement.bindLong(2, value.getServerMessageId());
                statement.bindLong(3, value.getChatId());
                statement.bindLong(4, value.getCreateTime());
                if (value.getMessageData() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getMessageData());
                }
                statement.bindLong(6, value.isGroupMessage());
                // Parameter 7 is the WHERE key and uses the same getMessageId as parameter 1, so
                // this update never moves a row to a different _id.
                statement.bindLong(7, value.getMessageId());
            }
        };
        this.__deleteByMessageIdStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM chat_message WHERE _id=?";
            }
        };
        this.__deleteByChatIdStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM chat_message WHERE cid=?";
            }
        };
        this.__deleteByServerIdStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM chat_message WHERE sid=?";
            }
        };
        this.__deleteByServerIdChatIdStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM chat_message WHERE sid=? AND cid=?";
            }
        };
        this.__deleteByTimeLimitStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                // Inclusive bound: with time 500, rows whose time is 500 or less are deleted and a
                // row at 501 is kept.
                return "DELETE FROM chat_message WHERE time<=?";
            }
        };
    }

    /**
     * Every column binds directly as a long or string, so no type converters are declared; the
     * database collects this list per DAO.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override // cn.weldalor.im.database.ChatMessageDataDao
    public void insert(ChatMessageData chatMessageData) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfChatMessageData.insert(chatMessageData);
            // Success is marked only after insert returns; if insert throws, this is skipped and
            // endTransaction rolls the write back.
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // cn.weldalor.im.database.ChatMessageDataDao
    public void update(ChatMessageData chatMessageData) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handle runs the UPDATE for this one entity keyed by its _id; a message id with no
            // matching row changes nothing.
            this.__updateAdapterOfChatMessageData.handle(chatMessageData);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override // cn.weldalor.im.database.ChatMessageDataDao
    public void deleteByMessageId(long messageId) {
        this.__db.assertNotSuspendingTransaction();
        // The statement is taken from the shared slot and bound before the transaction starts.
        // Release runs after endTransaction in the finally block, so the statement goes back for
        // reuse even when the delete throws.
        SupportSQLiteStatement statement = this.__deleteByMessageIdStatement.acquire();
        statement.bindLong(1, messageId);
        this.__db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__deleteByMessageIdStatement.release(statement);
        }
    }

    @Override // cn.weldalor.im.database.ChatMessageDataDao
    public void deleteByChatId(long chatId) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.__deleteByChatIdStatement.acquire();
        // Removes every message with this chat id, both group and non-group, because the group
        // column is not in the WHERE clause.
        statement.bindLong(1, chatId);
        this.__db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__deleteByChatIdStatement.release(statement);
        }
    }

    @Override // cn.weldalor.im.database.ChatMessageDataDao
    public void deleteByServerId(long serverId) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.__deleteByServerIdStatement.acquire();
        statement.bindLong(1, serverId);
        this.__db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__deleteByServerIdStatement.release(statement);
        }
    }

    @Override // cn.weldalor.im.database.ChatMessageDataDao
    public void deleteByServerIdChatId(long serverId, long chatId) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.__deleteByServerIdChatIdStatement.acquire();
        statement.bindLong(1, serverId);
        // Both keys must match: sid binds to position 1 and cid to position 2, following their
        // order in the SQL.
        statement.bindLong(2, chatId);
        this.__db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__deleteByServerIdChatIdStatement.release(statement);
        }
    }

    @Override // cn.weldalor.im.database.ChatMessageDataDao
    public void deleteByTimeLimit(long time) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.__deleteByTimeLimitStatement.acquire();
        statement.bindLong(1, time);
        this.__db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__deleteByTimeLimitStatement.release(statement);
        }
    }

    @Override // cn.weldalor.im.database.ChatMessageDataDao
    public int countByMessageId(long messageId) {
        // The query has one argument slot; the acquired object returns to the pool through release
        // in the finally block.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT count(*) FROM chat_message WHERE _id=?", 1);
        query.bindLong(1, messageId);
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            // count(*) yields one row, so the 0 branch only covers an empty cursor.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override // cn.weldalor.im.database.ChatMessageDataDao
    public int countByServerMessageId(long messageId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT count(*) FROM chat_message WHERE sid=?", 1);
        query.bindLong(1, messageId);
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            // Same shape as countByMessageId but keyed on sid, which the idx_sid index covers.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override // cn.weldalor.im.database.ChatMessageDataDao
    public List<ChatMessageData> queryByChatId(int isGroup, long chatId, int limit) {
        // Newest first: rows are ordered by time descending and cut at limit, so with times 100,
        // 200, 300 and limit 2 the list holds 300 then 200. SQLite treats a negative limit as no
        // limit.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM chat_message WHERE `group`=? AND cid=? ORDER BY time DESC limit ?", 3);
        query.bindLong(1, isGroup);
        query.bindLong(2, chatId);
        query.bindLong(3, limit);
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            // Column indexes are looked up by name once, before the loop; getColumnIndexOrThrow
            // throws if a column is absent from the result.
            int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int sidColumn = CursorUtil.getColumnIndexOrThrow(cursor, "sid");
            int cidColumn = CursorUtil.getColumnIndexOrThrow(cursor, "cid");
            int timeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            int dataColumn = CursorUtil.getColumnIndexOrThrow(cursor, "data");
            int groupColumn = CursorUtil.getColumnIndexOrThrow(cursor, "group");
            // getCount sizes the list to the full row count up front.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                // The constructor arguments follow the column order _id, sid, cid, time, data,
                // group; a NULL data value becomes a null string.
                arrayList.add(new ChatMessageData(cursor.getLong(idColumn), cursor.getLong(sidColumn), cursor.getLong(cidColumn), cursor.getLong(timeColumn), cursor.isNull(dataColumn) ? null : cursor.getString(dataColumn), cursor.getInt(groupColumn)));
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override // cn.weldalor.im.database.ChatMessageDataDao
    public List<ChatMessageData> queryByChatIdAndTime(int isGroup, long chatId, long time, int limit) {
        // Like queryByChatId but with an inclusive upper time bound. With rows at 100, 200 and
        // 300, time 200 and limit 10 yield 200 then 100. Because of the <=, passing the oldest
        // time already seen returns that row again.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM chat_message WHERE `group`=? AND cid=? AND time<=? ORDER BY time DESC limit ?", 4);
        query.bindLong(1, isGroup);
        query.bindLong(2, chatId);
        query.bindLong(3, time);
        query.bindLong(4, limit);
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int sidColumn = CursorUtil.getColumnIndexOrThrow(cursor, "sid");
            int cidColumn = CursorUtil.getColumnIndexOrThrow(cursor, "cid");
            int timeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            int dataColumn = CursorUtil.getColumnIndexOrThrow(cursor, "data");
            int groupColumn = CursorUtil.getColumnIndexOrThrow(cursor, "group");
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(new ChatMessageData(cursor.getLong(idColumn), cursor.getLong(sidColumn), cursor.getLong(cidColumn), cursor.getLong(timeColumn), cursor.isNull(dataColumn) ? null : cursor.getString(dataColumn), cursor.getInt(groupColumn)));
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override // cn.weldalor.im.database.ChatMessageDataDao
    public List<ChatMessageData> queryByServerMessageIdAndChatId(int isGroup, long chatId, long serverId) {
        // With limit 1 the list has zero or one element; an empty list means no message with that
        // server id exists in that chat and group.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM chat_message WHERE `group`=? AND cid=? AND sid=? limit 1", 3);
        query.bindLong(1, isGroup);
        query.bindLong(2, chatId);
        query.bindLong(3, serverId);
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, query, false, null);
        try {
            int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int sidColumn = CursorUtil.getColumnIndexOrThrow(cursor, "sid");
            int cidColumn = CursorUtil.getColumnIndexOrThrow(cursor, "cid");
            int timeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "time");
            int dataColumn = CursorUtil.getColumnIndexOrThrow(cursor, "data");
            int groupColumn = CursorUtil.getColumnIndexOrThrow(cursor, "group");
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(new ChatMessageData(cursor.getLong(idColumn), cursor.getLong(sidColumn), cursor.getLong(cidColumn), cursor.getLong(timeColumn), cursor.isNull(dataColumn) ? null : cursor.getString(dataColumn), cursor.getInt(groupColumn)));
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }
}

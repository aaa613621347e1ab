/*
 * Implements ChatInfoDataDao on Room's table chat_info, whose columns _id, range_time and data
 * hold a ChatInfoData's chat id, update time and text. Each write runs a reused compiled statement
 * inside its own transaction. Each read binds its argument to a pooled RoomSQLiteQuery, maps the
 * cursor rows to new ChatInfoData objects, and closes the cursor and releases the query in a
 * finally block. Unlike in the Room-style calls below, the code never uses the SQLite handle
 * directly.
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

public final class ChatInfoDataDao_Impl implements ChatInfoDataDao {
   private final RoomDatabase database;
   private final EntityInsertionAdapter insertionAdapter;
   private final EntityDeletionOrUpdateAdapter updateAdapter;
   private final SharedSQLiteStatement deleteStatement;

   public ChatInfoDataDao_Impl(RoomDatabase __db) {
      this.database = __db;
      // INSERT OR REPLACE makes insert an upsert: a row whose key already exists is replaced
      // instead of raising a constraint error.
      this.insertionAdapter = new EntityInsertionAdapter<ChatInfoData>(__db) {
         @Override
         public String createQuery() {
            return "INSERT OR REPLACE INTO `chat_info` (`_id`,`range_time`,`data`) VALUES (?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, ChatInfoData value) {
            stmt.bindLong(1, value.getChatId());
            stmt.bindLong(2, value.getUpdateTime());
            // SQLite's bindString does not accept null, so a missing data value is bound as SQL
            // NULL and read back as null by the queries.
            if (value.getData() == null) {
               stmt.bindNull(3);
            } else {
               stmt.bindString(3, value.getData());
            }
         }
      };
      // Slot 4 is bound to the same chat id as slot 1, so the key itself never changes. A chat id
      // with no row updates nothing, and OR REPLACE resolves any conflict by replacing the row.
      this.updateAdapter = new EntityDeletionOrUpdateAdapter<ChatInfoData>(__db) {
         @Override
         public String createQuery() {
            return "UPDATE OR REPLACE `chat_info` SET `_id` = ?,`range_time` = ?,`data` = ? WHERE `_id` = ?";
         }

         @Override
         public void bind(SupportSQLiteStatement stmt, ChatInfoData value) {
            stmt.bindLong(1, value.getChatId());
            stmt.bindLong(2, value.getUpdateTime());
            if (value.getData() == null) {
               stmt.bindNull(3);
            } else {
               stmt.bindString(3, value.getData());
            }

            stmt.bindLong(4, value.getChatId());
         }
      };
      // Compiled once and reused; each caller acquires it, binds the id and must release it
      // afterwards.
      this.deleteStatement = new SharedSQLiteStatement(__db) {
         @Override
         public String createQuery() {
            return "DELETE FROM chat_info WHERE _id=?";
         }
      };
   }

   /**
    * No type converters: every column is a number or text.
    */
   public static List<Class<?>> getRequiredConverters() {
      return Collections.emptyList();
   }

   @Override
   public void insert(ChatInfoData chatInfo) {
      // Room checks here that the call is not made from inside a suspending transaction on another
      // thread.
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();

      try {
         this.insertionAdapter.insert(chatInfo);
         // This is only reached when insert did not throw; endTransaction in the finally block
         // then commits, and otherwise it rolls back.
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

   }

   @Override
   public void delete(long chatId) {
      this.database.assertNotSuspendingTransaction();
      // Acquired before the transaction starts and released in the finally block, so the statement
      // goes back to the pool even when the delete throws.
      SupportSQLiteStatement _stmt = this.deleteStatement.acquire();
      _stmt.bindLong(1, chatId);
      this.database.beginTransaction();

      try {
         _stmt.executeUpdateDelete();
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
         this.deleteStatement.release(_stmt);
      }

   }

   @Override
   public void update(ChatInfoData chatInfo) {
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();

      try {
         // handle returns the number of rows changed, which this method does not pass on.
         this.updateAdapter.handle(chatInfo);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }

   }

   @Override
   public ChatInfoData queryById(long chatId) {
      String _sql = "SELECT * FROM chat_info WHERE _id=?";
      // A pooled query sized for one bind argument; it must be released, which the finally block
      // below does.
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      _statement.bindLong(1, chatId);
      this.database.assertNotSuspendingTransaction();
      // false skips copying the cursor into memory, and null means the query cannot be cancelled.
      Cursor _cursor = DBUtil.query(this.database, _statement, false, null);

      ChatInfoData found;
      try {
         // SELECT * returns columns by name, so their indexes are looked up once; a missing column
         // throws instead of returning -1.
         int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
         int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "range_time");
         int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
         ChatInfoData _result = null;
         // Only the first row is read; when no row matches, the method returns null.
         if (_cursor.moveToFirst()) {
            long _tmpChatId = _cursor.getLong(_cursorIndexOfId);
            long _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            String _tmpData;
            if (_cursor.isNull(_cursorIndexOfData)) {
               _tmpData = null;
            } else {
               _tmpData = _cursor.getString(_cursorIndexOfData);
            }

            _result = new ChatInfoData(_tmpChatId, _tmpUpdateTime, _tmpData);
         }

         found = _result;
      } finally {
         _cursor.close();
         _statement.release();
      }

      return found;
   }

   @Override
   public List queryWithLimit(int limit) {
      // Rows come newest range_time first. For example, a limit of 20 gives at most 20 rows, and
      // SQLite treats a negative limit as no limit.
      String _sql = "SELECT * FROM chat_info order by range_time desc limit ?";
      RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      _statement.bindLong(1, limit);
      this.database.assertNotSuspendingTransaction();
      Cursor _cursor = DBUtil.query(this.database, _statement, false, null);

      List rows;
      try {
         int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
         int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "range_time");
         int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
         // Sized to the row count up front, so adding rows never has to grow the list.
         List _result = new ArrayList(_cursor.getCount());

         while(_cursor.moveToNext()) {
            long _item = _cursor.getLong(_cursorIndexOfId);
            long _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            String _tmpData;
            if (_cursor.isNull(_cursorIndexOfData)) {
               _tmpData = null;
            } else {
               _tmpData = _cursor.getString(_cursorIndexOfData);
            }

            ChatInfoData _item_1 = new ChatInfoData(_item, _tmpUpdateTime, _tmpData);
            _result.add(_item_1);
         }

         rows = _result;
      } finally {
         _cursor.close();
         _statement.release();
      }

      return rows;
   }

   /**
    * Returns the shared immutable empty list; adding to it throws UnsupportedOperationException.
    */
   public static List emptyList() {
      return Collections.emptyList();
   }
}

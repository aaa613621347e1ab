/*
 * Implements the note draft DAO with hand-bound SQL against the note_draft table of a Room
 * database. The constructor builds three reusable statements: insert, update by _id and delete by
 * _id. Insert, update and delete each run their statement inside a database transaction, so a
 * failure rolls back. Queries acquire a pooled RoomSQLiteQuery, map each cursor row column by
 * column into a NoteDraft, keep SQL NULL as Java null, and close the cursor and release the query
 * in finally. Every method first calls Room's guard against blocking calls from inside a
 * suspending transaction.
 */
package com.obvalia.note.data;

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

public final class NoteDraftDao_Impl implements NoteDraftDao {
  private final RoomDatabase __db;

  /**
   * Inserts with OR ABORT, so a row whose _id already exists fails with a constraint error instead
   * of replacing it.
   */
  private final EntityInsertionAdapter<NoteDraft> __insertionAdapterOfNoteDraft;

  /**
   * Rewrites every column of the row matched by the draft's own id.
   */
  private final EntityDeletionOrUpdateAdapter<NoteDraft> __updateAdapterOfNoteDraft;

  /**
   * Single delete statement reused across calls; acquire and release in delete hand it out and
   * take it back.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public NoteDraftDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNoteDraft = new EntityInsertionAdapter<NoteDraft>(__db) {
      @Override
      public String createQuery() {
        // Because _id is the table's sole INTEGER primary key it aliases the rowid, so binding
        // null below lets SQLite assign the id, normally one above the current highest.
        return "INSERT OR ABORT INTO `note_draft` (`_id`,`title`,`content`,`c_time`,`u_time`,`photos`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, NoteDraft value) {
        // Each nullable getter is checked so a null field becomes SQL NULL instead of being passed
        // to bindLong or bindString; photos is declared NOT NULL in the schema, so a draft with
        // null photos fails the insert.
        if (value.getDraftId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, value.getDraftId());
        }
        if (value.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getTitle());
        }
        if (value.getContent() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getContent());
        }
        if (value.getCreateTime() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, value.getCreateTime());
        }
        if (value.getUpdateTime() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, value.getUpdateTime());
        }
        if (value.getPhotos() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getPhotos());
        }
      }
    };
    this.__updateAdapterOfNoteDraft = new EntityDeletionOrUpdateAdapter<NoteDraft>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `note_draft` SET `_id` = ?,`title` = ?,`content` = ?,`c_time` = ?,`u_time` = ?,`photos` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, NoteDraft value) {
        if (value.getDraftId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, value.getDraftId());
        }
        if (value.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getTitle());
        }
        if (value.getContent() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getContent());
        }
        if (value.getCreateTime() == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, value.getCreateTime());
        }
        if (value.getUpdateTime() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, value.getUpdateTime());
        }
        if (value.getPhotos() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getPhotos());
        }
        // Parameter 7 fills the WHERE clause with the same id as the SET part, so the row keeps
        // its key; a null id matches no row, since _id = NULL is never true.
        if (value.getDraftId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, value.getDraftId());
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM note_draft WHERE _id=?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final NoteDraft noteDraft) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfNoteDraft.insert(noteDraft);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final NoteDraft noteDraft) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of updated rows, which is discarded here, so an id with no
      // matching row passes without error.
      __updateAdapterOfNoteDraft.handle(noteDraft);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final long id) {
    __db.assertNotSuspendingTransaction();
    // The statement is bound before the transaction begins and released only after it ends, in
    // finally, so it returns to the shared slot even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // Deleting an id that has no row changes nothing and raises no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<NoteDraft> queryAll() {
    // SQLite sorts NULL below every number, so with desc the drafts lacking u_time come last;
    // times 300, null and 100 return as 300, 100, null. The u_time index can serve this ordering.
    final String _sql = "SELECT * FROM note_draft order by u_time desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop; a missing column throws
      // instead of reading the wrong field.
      final int _cursorIndexOfDraftId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "c_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "u_time");
      final int _cursorIndexOfPhotos = CursorUtil.getColumnIndexOrThrow(_cursor, "photos");
      // Sized from the row count; an empty table yields an empty list, never null.
      final List<NoteDraft> _result = new ArrayList<NoteDraft>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final NoteDraft _item;
        final Long _tmpDraftId;
        // getLong has no null result, so checking isNull first keeps NULL as a null Long.
        if (_cursor.isNull(_cursorIndexOfDraftId)) {
          _tmpDraftId = null;
        } else {
          _tmpDraftId = _cursor.getLong(_cursorIndexOfDraftId);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        final Long _tmpCreateTime;
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _tmpCreateTime = null;
        } else {
          _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        }
        final Long _tmpUpdateTime;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpUpdateTime = null;
        } else {
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        }
        final String _tmpPhotos;
        if (_cursor.isNull(_cursorIndexOfPhotos)) {
          _tmpPhotos = null;
        } else {
          _tmpPhotos = _cursor.getString(_cursorIndexOfPhotos);
        }
        // Arguments follow NoteDraft's constructor order: id, title, content, create time, update
        // time, photos.
        _item = new NoteDraft(_tmpDraftId,_tmpTitle,_tmpContent,_tmpCreateTime,_tmpUpdateTime,_tmpPhotos);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public NoteDraft queryById(final long id) {
    // _id is the primary key, so at most one row matches and moveToFirst reads it; no match
    // returns null.
    final String _sql = "SELECT * FROM note_draft WHERE _id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDraftId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "c_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "u_time");
      final int _cursorIndexOfPhotos = CursorUtil.getColumnIndexOrThrow(_cursor, "photos");
      final NoteDraft _result;
      if (_cursor.moveToFirst()) {
        final Long _tmpDraftId;
        if (_cursor.isNull(_cursorIndexOfDraftId)) {
          _tmpDraftId = null;
        } else {
          _tmpDraftId = _cursor.getLong(_cursorIndexOfDraftId);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpContent;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _tmpContent = null;
        } else {
          _tmpContent = _cursor.getString(_cursorIndexOfContent);
        }
        final Long _tmpCreateTime;
        if (_cursor.isNull(_cursorIndexOfCreateTime)) {
          _tmpCreateTime = null;
        } else {
          _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        }
        final Long _tmpUpdateTime;
        if (_cursor.isNull(_cursorIndexOfUpdateTime)) {
          _tmpUpdateTime = null;
        } else {
          _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        }
        final String _tmpPhotos;
        if (_cursor.isNull(_cursorIndexOfPhotos)) {
          _tmpPhotos = null;
        } else {
          _tmpPhotos = _cursor.getString(_cursorIndexOfPhotos);
        }
        _result = new NoteDraft(_tmpDraftId,_tmpTitle,_tmpContent,_tmpCreateTime,_tmpUpdateTime,_tmpPhotos);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int count() {
    // count(*) always yields one row, so the 0 fallback covers only a cursor that returns no row;
    // an empty table gives 0 from the query itself.
    final String _sql = "SELECT count(*) FROM note_draft";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed because every column maps directly to Long or String; the
   * database class reports this list for the DAO.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

/*
 * Builds and opens the SQLite database behind NoteDraftDataBase for Room, at schema version 1 with
 * the single note_draft table. createOpenHelper wires a delegate that creates the table and its
 * u_time index on first open. The same delegate drops the table on destructive migration and
 * validates the live table against the expected columns and index. The invalidation tracker
 * watches note_draft, and noteDraftDao lazily creates one DAO per database object. There are no
 * auto migrations or type converters to supply.
 */
package com.obvalia.note.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class NoteDraftDataBase_Impl extends NoteDraftDataBase {
  /**
   * volatile so the double-checked lock in noteDraftDao publishes a fully built DAO to other
   * threads.
   */
  private volatile NoteDraftDao _noteDraftDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // photos is NOT NULL with no default, while every other column defaults to null; _id, as
        // the sole INTEGER primary key, aliases the rowid.
        db.execSQL("CREATE TABLE IF NOT EXISTS `note_draft` (`_id` INTEGER DEFAULT null, `title` TEXT DEFAULT null, `content` TEXT DEFAULT null, `c_time` INTEGER DEFAULT null, `u_time` INTEGER DEFAULT null, `photos` TEXT NOT NULL, PRIMARY KEY(`_id`))");
        db.execSQL("CREATE INDEX IF NOT EXISTS `idx_note_draft_u_time` ON `note_draft` (`u_time`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash written here must equal the first hash passed to RoomOpenHelper below; Room
        // compares them on open to detect a stored schema that differs from this code.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '63be1973355f726652360f8ef47e564e')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `note_draft`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // Each registered callback is told of the destructive migration after the table is
            // dropped.
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The database is stored and the invalidation tracker set up before user callbacks run, so
        // the callbacks see an initialized database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsNoteDraft = new HashMap<String, TableInfo.Column>(6);
        // Column arguments are name, type, not-null flag, primary key position (1 for _id, 0
        // otherwise), default value as SQL text, and a source flag; photos has notNull true and no
        // default, matching the CREATE statement.
        _columnsNoteDraft.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, "null", 1));
        _columnsNoteDraft.put("title", new TableInfo.Column("title", "TEXT", false, 0, "null", 1));
        _columnsNoteDraft.put("content", new TableInfo.Column("content", "TEXT", false, 0, "null", 1));
        _columnsNoteDraft.put("c_time", new TableInfo.Column("c_time", "INTEGER", false, 0, "null", 1));
        _columnsNoteDraft.put("u_time", new TableInfo.Column("u_time", "INTEGER", false, 0, "null", 1));
        _columnsNoteDraft.put("photos", new TableInfo.Column("photos", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNoteDraft = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNoteDraft = new HashSet<TableInfo.Index>(1);
        _indicesNoteDraft.add(new TableInfo.Index("idx_note_draft_u_time", false, Arrays.asList("u_time"), Arrays.asList("ASC")));
        final TableInfo _infoNoteDraft = new TableInfo("note_draft", _columnsNoteDraft, _foreignKeysNoteDraft, _indicesNoteDraft);
        final TableInfo _existingNoteDraft = TableInfo.read(db, "note_draft");
        // Any difference, such as a missing index or a changed column type, returns a failed
        // result holding both descriptions, and Room then refuses to open the database.
        if (! _infoNoteDraft.equals(_existingNoteDraft)) {
          return new RoomOpenHelper.ValidationResult(false, "note_draft(com.obvalia.note.data.NoteDraft).\n"
                  + " Expected:\n" + _infoNoteDraft + "\n"
                  + " Found:\n" + _existingNoteDraft);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "63be1973355f726652360f8ef47e564e", "005309cf76b483f344bfa1b927d635fb");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only note_draft is observed; there are no shadow or view tables.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "note_draft");
  }

  @Override
  public void clearAllTables() {
    // Deleting rows and vacuuming block, so calls from the main thread are rejected.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `note_draft`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes changes into the main file, and
      // VACUUM runs only outside a transaction because SQLite refuses it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(NoteDraftDao.class, NoteDraftDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  @Override
  public NoteDraftDao noteDraftDao() {
    if (_noteDraftDao != null) {
      return _noteDraftDao;
    } else {
      synchronized(this) {
        // Checked again inside the lock so two threads that both pass the first check still build
        // only one DAO.
        if(_noteDraftDao == null) {
          _noteDraftDao = new NoteDraftDao_Impl(this);
        }
        return _noteDraftDao;
      }
    }
  }
}

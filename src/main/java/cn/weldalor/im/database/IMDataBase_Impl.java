/*
 * Defines the database that holds the chat_info and chat_message tables. It hands out one lazily
 * built instance of each DAO, creates and validates the schema through a RoomOpenHelper delegate,
 * and can wipe both tables. When the database opens, the delegate records the connection, starts
 * invalidation tracking for both tables and then notifies the registered callbacks. Validation
 * compares each table's expected columns and indexes against those read from the file and reports
 * the first mismatch.
 */
package cn.weldalor.im.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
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

public final class IMDataBase_Impl extends IMDataBase {
    /**
     * Volatile so the unlocked read in the getters sees a fully built DAO published by another
     * thread.
     */
    private volatile ChatInfoDataDao _chatInfoDao;
    private volatile ChatMessageDataDao _chatMessageDao;

    @Override // cn.weldalor.im.database.IMDataBase
    public ChatInfoDataDao chatInfoDataDao() {
        // Double-checked locking: once the field is set, the fast path returns without locking.
        // The check is repeated under the lock so two racing threads still create only one DAO.
        ChatInfoDataDao _chatInfoDao;
        if (this._chatInfoDao != null) {
            return this._chatInfoDao;
        }
        synchronized (this) {
            if (this._chatInfoDao == null) {
                this._chatInfoDao = new ChatInfoDataDao_Impl(this);
            }
            _chatInfoDao = this._chatInfoDao;
        }
        return _chatInfoDao;
    }

    @Override // cn.weldalor.im.database.IMDataBase
    public ChatMessageDataDao chatMessageDataDao() {
        ChatMessageDataDao _chatMessageDao;
        if (this._chatMessageDao != null) {
            return this._chatMessageDao;
        }
        synchronized (this) {
            if (this._chatMessageDao == null) {
                this._chatMessageDao = new ChatMessageDataDao_Impl(this);
            }
            _chatMessageDao = this._chatMessageDao;
        }
        return _chatMessageDao;
    }

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // Throws when called on the main thread, since the deletes and VACUUM below block.
        super.assertNotMainThread();
        SupportSQLiteDatabase writableDatabase = super.getOpenHelper().getWritableDatabase();
        try {
            // Both tables are emptied in one transaction, so on failure neither is cleared.
            super.beginTransaction();
            writableDatabase.execSQL("DELETE FROM `chat_info`");
            writableDatabase.execSQL("DELETE FROM `chat_message`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs in finally even when a delete failed; a full WAL checkpoint writes logged pages
            // back into the main file before it is compacted.
            writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite cannot run VACUUM inside a transaction, so it is skipped while the caller
            // still holds an outer one.
            if (!writableDatabase.inTransaction()) {
                writableDatabase.execSQL("VACUUM");
            }
        }
    }

    @Override // androidx.room.RoomDatabase
    protected InvalidationTracker createInvalidationTracker() {
        // Both tables are tracked for change notifications; the empty maps mean no shadow tables
        // and no views.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "chat_info", "chat_message");
    }

    @Override // androidx.room.RoomDatabase
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // 1 is the schema version. The first hash must equal the one written into
        // room_master_table, because Room compares the two when opening.
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override // androidx.room.RoomOpenHelper.Delegate
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column types and NOT NULL flags here must agree with the expectations in
                // onValidateSchema, or opening fails validation.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `chat_info` (`_id` INTEGER NOT NULL, `range_time` INTEGER NOT NULL, `data` TEXT NOT NULL, PRIMARY KEY(`_id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `chat_message` (`_id` INTEGER NOT NULL, `sid` INTEGER NOT NULL, `cid` INTEGER NOT NULL, `time` INTEGER NOT NULL, `data` TEXT NOT NULL, `group` INTEGER NOT NULL, PRIMARY KEY(`_id`))");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `idx_sid` ON `chat_message` (`sid`)");
                // Composite index on chat id then time, matching the DAO queries that filter on
                // cid and sort or bound by time.
                _db.execSQL("CREATE INDEX IF NOT EXISTS `idx_cid_time` ON `chat_message` (`cid`, `time`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f9ae2ab098310409028926c628389e42')");
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Used for destructive migration: both tables are dropped and each registered
                // callback is told through onDestructiveMigration.
                _db.execSQL("DROP TABLE IF EXISTS `chat_info`");
                _db.execSQL("DROP TABLE IF EXISTS `chat_message`");
                if (IMDataBase_Impl.this.mCallbacks != null) {
                    int size = IMDataBase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) IMDataBase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onCreate(SupportSQLiteDatabase _db) {
                if (IMDataBase_Impl.this.mCallbacks != null) {
                    int size = IMDataBase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) IMDataBase_Impl.this.mCallbacks.get(i)).onCreate(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is assigned before the tracker is initialised and before the callbacks
                // run, so both see the open connection.
                IMDataBase_Impl.this.mDatabase = _db;
                IMDataBase_Impl.this.internalInitInvalidationTracker(_db);
                if (IMDataBase_Impl.this.mCallbacks != null) {
                    int size = IMDataBase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) IMDataBase_Impl.this.mCallbacks.get(i)).onOpen(_db);
                    }
                }
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPreMigrate(SupportSQLiteDatabase _db) {
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public void onPostMigrate(SupportSQLiteDatabase _db) {
                // Removes any full-text search sync triggers left after a migration; this schema
                // defines no full-text tables.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override // androidx.room.RoomOpenHelper.Delegate
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                HashMap map = new HashMap(3);
                // Arguments are the name, the type, the not-null flag and the primary key
                // position, which is 1 for _id and 0 for the others, followed by no default value.
                map.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                map.put("range_time", new TableInfo.Column("range_time", "INTEGER", true, 0, null, 1));
                map.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, 1));
                TableInfo tableInfo = new TableInfo("chat_info", map, new HashSet(0), new HashSet(0));
                // TableInfo.read inspects the table actually on disk; on a mismatch the message
                // carries both forms so the difference is visible.
                TableInfo existingInfo = TableInfo.read(_db, "chat_info");
                // chat_info is checked first, so a mismatch there returns before chat_message is
                // examined.
                if (!tableInfo.equals(existingInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "chat_info(cn.weldalor.im.database.ChatInfoData).\n Expected:\n" + tableInfo + "\n Found:\n" + existingInfo);
                }
                HashMap map2 = new HashMap(6);
                map2.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                map2.put("sid", new TableInfo.Column("sid", "INTEGER", true, 0, null, 1));
                map2.put("cid", new TableInfo.Column("cid", "INTEGER", true, 0, null, 1));
                map2.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
                map2.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, 1));
                map2.put("group", new TableInfo.Column("group", "INTEGER", true, 0, null, 1));
                // chat_message has no foreign keys (the empty set) and two non-unique ascending
                // indexes.
                HashSet hashSet = new HashSet(0);
                HashSet hashSet2 = new HashSet(2);
                hashSet2.add(new TableInfo.Index("idx_sid", false, Arrays.asList("sid"), Arrays.asList("ASC")));
                hashSet2.add(new TableInfo.Index("idx_cid_time", false, Arrays.asList("cid", "time"), Arrays.asList("ASC", "ASC")));
                TableInfo tableInfo2 = new TableInfo("chat_message", map2, hashSet, hashSet2);
                TableInfo existingInfo2 = TableInfo.read(_db, "chat_message");
                if (tableInfo2.equals(existingInfo2)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "chat_message(cn.weldalor.im.database.ChatMessageData).\n Expected:\n" + tableInfo2 + "\n Found:\n" + existingInfo2);
            }
        }, "f9ae2ab098310409028926c628389e42", "8bf42ff84dc64b924ba4cace5298d59d")).build());
    }

    @Override // androidx.room.RoomDatabase
    public List<Migration> getAutoMigrations(Map autoMigrationSpecs) {
        // No automatic migrations exist, so neither migrations nor specs for them are supplied.
        return Arrays.asList(new Migration[0]);
    }

    @Override // androidx.room.RoomDatabase
    public Set getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override // androidx.room.RoomDatabase
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps each DAO interface to the converters its implementation declares; both lists are
        // empty.
        HashMap map = new HashMap();
        map.put(ChatInfoDataDao.class, ChatInfoDataDao_Impl.getRequiredConverters());
        map.put(ChatMessageDataDao.class, ChatMessageDataDao_Impl.getRequiredConverters());
        return map;
    }
}

package cn.weldalor.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;

/**
 * The SQLite file that older versions kept chats, chat messages and note drafts in. It is only
 * read, to move its rows into the Room databases, and deleted from; it is never created, so a
 * device without the file has nothing to move.
 */
final class OldImDatabase {
    static final String NAME = "rendavel_im.db";

    private OldImDatabase() {
    }

    /**
     * Null when the file does not exist or can't be opened.
     */
    static SQLiteDatabase open(Context context) {
        File file = context.getDatabasePath(NAME);
        if (!file.exists()) {
            return null;
        }
        try {
            return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException e) {
            return null;
        }
    }
}

package cn.weldalor.im.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The old message tables (one per chat type, named by ChatType.getTableName): rows of id,
 * chat_id and data (the message JSON), read a page at a time in id order.
 */
public final class TableChatMessage {
    private TableChatMessage() {
    }

    public static final class Row {
        private final long id;
        private final JSONObject data;

        Row(long id, JSONObject data) {
            this.id = id;
            this.data = data;
        }

        public long getId() {
            return id;
        }

        public JSONObject getData() {
            return data;
        }
    }

    public static final class Page {
        private final List<Row> messages;
        private final long nextCursor;
        private final boolean hasMore;

        Page(List<Row> messages, long nextCursor, boolean hasMore) {
            this.messages = messages;
            this.nextCursor = nextCursor;
            this.hasMore = hasMore;
        }

        public List<Row> messages() {
            return messages;
        }

        /**
         * The id to pass as cursor for the next page.
         */
        public long nextCursor() {
            return nextCursor;
        }

        public boolean hasMore() {
            return hasMore;
        }
    }

    /**
     * Up to limit messages of the chat with ids above cursor. tableName must be one of the fixed
     * names ChatType gives; it is not taken from input.
     */
    public static Page query(Context context, String tableName, long chatId, long cursor, int limit) {
        List<Row> rows = new ArrayList<>();
        long next = cursor;
        boolean more = false;
        SQLiteDatabase db = OldImDatabase.open(context);
        if (db == null) {
            return new Page(rows, next, false);
        }
        try (Cursor c = db.rawQuery("SELECT id, data FROM " + tableName
                        + " WHERE chat_id = ? AND id > ? ORDER BY id LIMIT ?",
                new String[]{String.valueOf(chatId), String.valueOf(cursor), String.valueOf(limit + 1)})) {
            while (c.moveToNext()) {
                if (c.getPosition() == limit) {
                    more = true;
                    break;
                }
                next = c.getLong(0);
                try {
                    rows.add(new Row(next, new JSONObject(c.getString(1))));
                } catch (JSONException ignored) {
                }
            }
        } catch (SQLiteException ignored) {
        } finally {
            db.close();
        }
        return new Page(rows, next, more);
    }
}

package cn.weldalor.im.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import cn.weldalor.im.chat.ChatInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The old chat_info table: one row per chat (id, data), data being the entry's JSON.
 */
public final class TableChatInfo {
    private TableChatInfo() {
    }

    /**
     * Up to limit entries, most recent first; empty when there is no old table. Rows that don't
     * parse are skipped.
     */
    public static List<ChatInfo> queryWithLimit(Context context, int limit) {
        List<ChatInfo> result = new ArrayList<>();
        SQLiteDatabase db = OldImDatabase.open(context);
        if (db == null) {
            return result;
        }
        try (Cursor cursor = db.rawQuery("SELECT data FROM chat_info ORDER BY rowid DESC LIMIT ?",
                new String[]{String.valueOf(limit)})) {
            while (cursor.moveToNext()) {
                try {
                    ChatInfo info = ChatInfo.fromJson(new JSONObject(cursor.getString(0)));
                    if (info != null) {
                        result.add(info);
                    }
                } catch (JSONException ignored) {
                }
            }
        } catch (SQLiteException ignored) {
        } finally {
            db.close();
        }
        return result;
    }

    public static void delete(Context context, long chatId) {
        SQLiteDatabase db = OldImDatabase.open(context);
        if (db == null) {
            return;
        }
        try {
            db.delete("chat_info", "id = ?", new String[]{String.valueOf(chatId)});
        } catch (SQLiteException ignored) {
        } finally {
            db.close();
        }
    }
}

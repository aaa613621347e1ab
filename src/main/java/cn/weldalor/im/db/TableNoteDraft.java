package cn.weldalor.im.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The old note_draft table: rows of lid (the draft id) and data (the draft JSON: lid, title, text,
 * ct, ut, pictures).
 */
public final class TableNoteDraft {
    private TableNoteDraft() {
    }

    /**
     * All old drafts; empty when there is no old table.
     */
    public static JSONArray queryOldDrafts(Context context) {
        JSONArray drafts = new JSONArray();
        SQLiteDatabase db = OldImDatabase.open(context);
        if (db == null) {
            return drafts;
        }
        try (Cursor cursor = db.rawQuery("SELECT data FROM note_draft", null)) {
            while (cursor.moveToNext()) {
                try {
                    drafts.put(new JSONObject(cursor.getString(0)));
                } catch (JSONException ignored) {
                }
            }
        } catch (SQLiteException ignored) {
        } finally {
            db.close();
        }
        return drafts;
    }

    public static void deleteOldDraft(Context context, long draftId) {
        SQLiteDatabase db = OldImDatabase.open(context);
        if (db == null) {
            return;
        }
        try {
            db.delete("note_draft", "lid = ?", new String[]{String.valueOf(draftId)});
        } catch (SQLiteException ignored) {
        } finally {
            db.close();
        }
    }
}

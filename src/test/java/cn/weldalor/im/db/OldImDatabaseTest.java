/*
 * Checks the readers of the old IM database file named OldImDatabase.NAME: draft notes are read
 * and deleted, and chat messages come back in pages of one chat. oldStore writes that file with
 * raw SQL for the tests that need it, and the first test shows that reading with no file present
 * gives empty results without creating the file.
 */
package cn.weldalor.im.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OldImDatabaseTest {

    private static Application oldStore() {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = app.openOrCreateDatabase(OldImDatabase.NAME, 0, null);
        db.execSQL("CREATE TABLE note_draft (lid INTEGER, data TEXT)");
        // The second draft's data is not JSON, and queryOldDrafts returns only the first, so the
        // length is 1.
        db.execSQL("INSERT INTO note_draft VALUES (1, '{\"lid\":1,\"title\":\"a\"}'), (2, 'not json')");
        db.execSQL("CREATE TABLE single_chat_msg (id INTEGER PRIMARY KEY, chat_id INTEGER, data TEXT)");
        for (int i = 1; i <= 5; i++) {
            // Rows 1 to 5, with row 3 in chat 8 and the rest in chat 9; each row's data holds a
            // msgid equal to its id.
            db.execSQL("INSERT INTO single_chat_msg VALUES (" + i + ", " + (i == 3 ? 8 : 9) + ", '{\"msgid\":" + i + "}')");
        }
        db.close();
        return app;
    }

    @Test
    public void noOldFileMeansNothingToMove() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(0, TableNoteDraft.queryOldDrafts(app).length());
        TableChatMessage.Page page = TableChatMessage.query(app, "single_chat_msg", 9, 0, 20);
        assertTrue(page.messages().isEmpty());
        assertFalse(page.hasMore());
        // Reading must not leave a new database file behind.
        assertFalse(app.getDatabasePath(OldImDatabase.NAME).exists());
    }

    @Test
    public void draftsAreReadAndDeleted() {
        Application app = oldStore();
        JSONArray drafts = TableNoteDraft.queryOldDrafts(app);
        assertEquals(1, drafts.length());
        assertEquals("a", drafts.optJSONObject(0).optString("title"));
        TableNoteDraft.deleteOldDraft(app, 1);
        assertEquals(0, TableNoteDraft.queryOldDrafts(app).length());
    }

    @Test
    public void messagesComeInPagesOfTheirChat() {
        Application app = oldStore();
        TableChatMessage.Page first = TableChatMessage.query(app, "single_chat_msg", 9, 0, 2);
        assertEquals(2, first.messages().size());
        // nextCursor is the id of the last row returned, 2; the second page starts after it and
        // skips row 3, which belongs to chat 8.
        assertEquals(2, first.nextCursor());
        assertTrue(first.hasMore());
        TableChatMessage.Page second = TableChatMessage.query(app, "single_chat_msg", 9, first.nextCursor(), 2);
        assertEquals(4, second.messages().get(0).getId());
        assertEquals(5, second.messages().get(1).getData().optInt("msgid"));
        // The page is full, yet hasMore is false because no chat 9 row follows id 5.
        assertFalse(second.hasMore());
    }
}

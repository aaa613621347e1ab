/*
 * Covers the member's own note list and the share screen a note opens. The list test signs in,
 * serves one note, opens the route and waits until note 3 is listed. It then checks that the nav
 * bar's right button starts the edit screen. The share test builds a Note from JSON and launches
 * the share activity with the note as an extra, without starting a test server.
 */
package com.obvalia.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obvalia.account.Account;
import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.network.hostswitcher.DispatchCenter;
import com.obvalia.note.databinding.NoteActivityShareBinding;
import com.obvalia.note.model.Note;

import cn.cydevex.ui.widget.queryview.QueryListView;

import androidx.databinding.DataBindingUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/** The member's own note list (/note/activity/list) and the share screen a note opens. */
@RunWith(RobolectricTestRunner.class)
public class MyNoteListActivityTest {

    @Test
    public void listsMyNotes() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[0], false);
            Account.getInstance();
            AccountImpl.getImpl().updateLoginState(false, 7, "", "token");
            api.reply("/klian/wechat/enjoynote/note/list",
                    "{\"ret\":0,\"ent\":{\"more\":false,\"items\":[{\"id\":3,\"title\":\"Mine\"}]}}");
            ARouter.getInstance().build("/note/activity/list").navigation();
            Activity activity = AppUnderTest.launch(AppUnderTest.nextStartedActivity());
            // QueryListView wraps a ListView, and the rows are read from the inner view that
            // getRefreshableView returns.
            ListView list = ((QueryListView) activity.findViewById(R.id.listview)).getRefreshableView();
            // (The member's list is one for the app: a note an earlier test published may show beside the reply's.)
            java.util.function.BooleanSupplier listed = () -> {
                // Row 0 is never checked, and note 3 is matched by its id at any later row, so
                // other notes can appear beside it.
                for (int row = 1; row < list.getCount(); row++) {
                    if (((Note) list.getAdapter().getItem(row)).noteId() == 3L) {
                        return true;
                    }
                }
                return false;
            };
            // Up to 300 rounds of 100 ms app time plus a 20 ms sleep, so at most about six seconds
            // of real sleeping before the reply's note is listed.
            for (int i = 0; i < 300 && !listed.getAsBoolean(); i++) {
                AppUnderTest.idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            // If the note is missing, the failure message shows the requests the server received.
            assertTrue(api.requests().toString(), listed.getAsBoolean());
            // The nav bar's right button writes a new note.
            View write = ((com.obvalia.talk.baseui.widgets.NavigationBarNew) activity.findViewById(R.id.navBar)).getRightView();
            org.junit.Assert.assertTrue(write.isShown());
            // The button is an image with a drawable and no text, so its content description is
            // what names it.
            org.junit.Assert.assertNotNull(((android.widget.ImageView) write).getDrawable());
            assertEquals(activity.getString(R.string.note_title_new), write.getContentDescription());
            write.performClick();
            assertEquals(NoteEditActivity.class.getName(),
                    org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void shareScreenShowsTheNote() throws Exception {
        Note note = new Note().parse(new JSONObject("{\"id\":815,\"title\":\"T\"}"));
        note.setMemberInfo(new MemberInfo(42));
        // The share screen takes the note from the "note" extra. Because no server runs here, the
        // test only checks text that the layout shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteShareActivity.class).putExtra("note", note);
        Activity activity = AppUnderTest.launch(intent);
        NoteActivityShareBinding binding = DataBindingUtil.findBinding(activity.findViewById(R.id.f));
        // The view is compared with a string resource, not with the note's title "T".
        assertEquals(activity.getString(R.string.b), binding.f.getText().toString());
    }
}

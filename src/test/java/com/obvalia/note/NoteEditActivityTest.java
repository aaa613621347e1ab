/*
 * Launches the note editor with a signed-in account and the server's create reply ready. It fills
 * the title and content through the data binding and taps the nav bar's publish text. The
 * assertions then check, in order, the start of the share screen, the first item of UserNoteList's
 * instance, and the title that was sent.
 */
package com.obvalia.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.obvalia.account.Account;
import com.obvalia.account.AccountImpl;
import com.obvalia.network.hostswitcher.DispatchCenter;
import com.obvalia.note.databinding.NoteActivityEditBinding;
import com.obvalia.note.model.UserNoteList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.StartCommand.AppUnderTest;
import stubs.api.ApiStandIn;

/** Writing a new note: publishing sends title and content, puts the note on top of my list and opens its share screen. */
@RunWith(RobolectricTestRunner.class)
public class NoteEditActivityTest {

    @Test
    public void publishesANewNote() throws Exception {
        try (ApiStandIn api = AppUnderTest.server()) {
            // Dispatch and sign-in are set up first so the create request reaches the test server.
            DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[0], false);
            Account.getInstance();
            AccountImpl.getImpl().updateLoginState(false, 7, "", "token");
            api.reply("/klian/wechat/enjoynote/note/create",
                    "{\"ret\":0,\"ent\":{\"info\":{\"id\":9,\"title\":\"Hi\"}},\"ext\":{\"users\":[{\"uid\":7,\"name\":\"Me\"}]}}");
            Activity activity = AppUnderTest.launch(new Intent(RuntimeEnvironment.getApplication(), NoteEditActivity.class));
            // A data binding can be found from any view of its layout, and navBar is one of this
            // layout's views.
            NoteActivityEditBinding binding = DataBindingUtil.findBinding(activity.findViewById(R.id.navBar));
            binding.etTitle.setText("Hi");
            binding.etContent.setText("Body");
            TextView publish = binding.navBar.findViewById(com.obvalia.talk.baselogic.R.id.p1);
            assertTrue(publish.isShown());
            assertEquals("Publish", publish.getText().toString());
            publish.performClick();
            // The share screen start is asserted straight after the click with no waiting loop, so
            // it must be recorded by the time the click returns.
            Intent share = AppUnderTest.nextStartedActivity();
            assertEquals(NoteShareActivity.class.getName(), share.getComponent().getClassName());
            // Note 9 from the create reply now sits at index 0 of the list, ahead of any notes
            // already in it.
            assertEquals(9L, UserNoteList.getInstance().itemAt(0).noteId());
            assertEquals(true, api.requests().toString().contains("\"title\":\"Hi\""));
        }
    }
}

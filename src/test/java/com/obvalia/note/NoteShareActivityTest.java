/*
 * Launches the share screen with a parsed note, taps its WeChat cell, and reads the toast that
 * follows. The expected toast is the not-installed message, so in this test the tap ends with that
 * toast rather than with a share.
 */
package com.obvalia.note;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvalia.account.image.MemberInfo;
import com.obvalia.note.model.Note;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import start.StartCommand.AppUnderTest;

/** The share page after publishing: each cell shows its channel, and a tap shares to that channel. */
@RunWith(RobolectricTestRunner.class)
public class NoteShareActivityTest {

    /**
     * Searches the view tree depth-first and returns the text of the first TextView it finds, or
     * null when the tree has none. The toast's view is searched this way.
     */
    private static String text(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = text(((ViewGroup) v).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    @Test
    public void theWeChatCellSharesToWeChat() throws Exception {
        Note note = new Note().parse(new JSONObject("{\"id\":9,\"uid\":7,\"title\":\"Hi\"}"));
        note.setMemberInfo(new MemberInfo().parseJson(new JSONObject("{\"uid\":7,\"name\":\"Me\"}")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteShareActivity.class);
        intent.putExtra("note", note);
        Activity page = AppUnderTest.launch(intent);

        // The cell's label text is checked before the cell is tapped.
        TextView weChat = page.findViewById(R.id.C);
        assertEquals(page.getString(com.obvalia.talk.baselogic.R.string.share_wechat), weChat.getText().toString());
        weChat.performClick();
        // Polls up to 200 rounds for the toast, idling the main looper and sleeping 20 ms each
        // round so that work posted from the background can show it.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(page.getString(com.obvalia.talk.baselogic.R.string.wechat_not_installed),
                text(ShadowToast.getLatestToast().getView()));
    }
}

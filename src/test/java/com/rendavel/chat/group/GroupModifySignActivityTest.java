/*
 * Starts the sign editor through its own start method with dialog id 88 and an old sign, and
 * checks the field is prefilled. It saves an empty sign, then a real one. Afterwards exactly one
 * chgsign request must exist, carrying the new sign, and the screen must have finished.
 */
package com.rendavel.chat.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obvalia.network.hostswitcher.DispatchCenter;
import com.obvalia.network.TestApi;
import com.obvalia.talk.baseui.widgets.NavigationBar;
import com.rendavel.chat.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import stubs.api.ApiStandIn;

/** The group sign editor: an empty sign is never sent; a saved one closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class GroupModifySignActivityTest {

    @Test
    public void sendsTheNewSignAndClosesOnSuccessButNeverAnEmptyOne() throws Exception {
        ApiStandIn api = TestApi.get();
        DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[]{}, false);
        api.reply("/klian/im/group/chgsign", "{\"ret\":0}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // start only builds and fires the intent from the host; the host's shadow returns it so
        // Robolectric can build the editor from it.
        GroupModifySignActivity.start(host, 88L, "Old sign");
        GroupModifySignActivity activity = Robolectric.buildActivity(GroupModifySignActivity.class,
                Shadows.shadowOf(host).getNextStartedActivity()).setup().get();
        EditText input = activity.findViewById(R.id.b);
        assertEquals("Old sign", input.getText().toString());
        // The navigation bar's child at index 2 is tapped as the save control.
        NavigationBar bar = activity.findViewById(com.obvalia.talk.baselogic.R.id.navBar);

        // The empty sign is submitted first; the later count of exactly one request shows it was
        // never sent.
        input.setText("");
        ((ViewGroup) bar).getChildAt(2).performClick();
        input.setText("New sign");
        ((ViewGroup) bar).getChildAt(2).performClick();
        // Polls up to 200 rounds, 20 ms apart, idling the main looper so the success callback can
        // finish the screen.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(activity.isFinishing());
        // Exactly one chgsign request: the one for "New sign".
        assertEquals(1, api.requests().stream().filter(r -> r.path.equals("/klian/im/group/chgsign")).count());
        JSONObject sent = new JSONObject(api.requests().stream()
                .filter(r -> r.path.equals("/klian/im/group/chgsign")).findFirst().get().body);
        assertEquals(88, sent.getLong("dialogid"));
        assertEquals("New sign", sent.getString("sign"));
    }
}

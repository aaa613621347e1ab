package com.rendavel.chat.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.obvalia.network.hostswitcher.DispatchCenter;
import com.obvalia.network.TestApi;
import com.obvalia.utils.PathManager;
import com.rendavel.chat.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.api.ApiStandIn;

/**
 * Waits for the chat core (cluster): GroupModifyNameActivity extends BaseBindingActivity. Its
 * binding comes from the chat mapper at the layout id the screen inflates (R.layout.k).
 */
@RunWith(RobolectricTestRunner.class)
public class GroupModifyNameActivityTest {

    @Test
    public void savesTheNewNameAndClosesOnSuccess() throws Exception {
        ApiStandIn api = TestApi.get();
        PathManager.getInstance().initialize(RuntimeEnvironment.getApplication(), true);
        DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[]{}, false);
        api.reply("/klian/im/group/chgname", "{\"ret\":0}");

        // The activity reads dialogId and name from these extras; the field's starting text proves
        // the name extra was read.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupModifyNameActivity.class)
                .putExtra("dialogId", 88L).putExtra("name", "Readers");
        GroupModifyNameActivity activity = Robolectric.buildActivity(GroupModifyNameActivity.class, intent).setup().get();
        EditText input = activity.findViewById(R.id.c);
        assertEquals("Readers", input.getText().toString());

        input.setText("Night readers");
        // View e acts as the save control.
        activity.findViewById(R.id.e).performClick();
        // This first loop only waits for the request to reach the server, which happens off the
        // main thread.
        for (int i = 0; i < 200 && api.requests().stream().noneMatch(r -> r.path.equals("/klian/im/group/chgname")); i++) {
            Thread.sleep(20);
        }
        // The success callback is posted to the main looper, so it is idled up to 10 times until
        // the screen finishes.
        for (int i = 0; i < 10 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        JSONObject sent = new JSONObject(api.requests().stream()
                .filter(r -> r.path.equals("/klian/im/group/chgname")).findFirst().get().body);
        // The body carries the dialog id from the intent and the edited text, not the original
        // name.
        assertEquals(88, sent.getLong("dialogid"));
        assertEquals("Night readers", sent.getString("name"));
        assertTrue(activity.isFinishing());
    }
}

/*
 * Points DispatchCenter at the test server and scripts replies for group info and the join
 * request. It then launches GroupApplyActivity for dialog 88. await polls the recorded requests
 * from the test thread, then idles the main looper so the replies reach the views. The test checks
 * the shown name, the member count text and the body of the join request.
 */
package com.rendavel.chat.group;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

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

/** Waits for the chat core (cluster): GroupApplyActivity extends BaseBindingActivity. */
@RunWith(RobolectricTestRunner.class)
public class GroupApplyActivityTest {

    private static long count(ApiStandIn api, String path) {
        return api.requests().stream().filter(r -> r.path.equals(path)).count();
    }

    /**
     * Polls up to 200 times, 20 ms apart (about 4 seconds), until at least n requests to path are
     * recorded. Either way it then idles the main looper ten times, 20 ms apart, so reply
     * callbacks are delivered. It never fails by itself; the assertions that follow do.
     */
    private static void await(ApiStandIn api, String path, long n) throws Exception {
        for (int i = 0; i < 200 && count(api, path) < n; i++) {
            Thread.sleep(20);
        }
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void showsTheGroupAndAsksToJoinIt() throws Exception {
        ApiStandIn api = TestApi.get();
        PathManager.getInstance().initialize(RuntimeEnvironment.getApplication(), true);
        DispatchCenter.init(RuntimeEnvironment.getApplication(), new String[]{api.host()}, new String[]{}, false);
        // Replies are scripted before launch, since the group info is requested while the activity
        // is set up.
        api.reply("/klian/im/group/info", "{\"ret\":0,\"ent\":{\"info\":{\"dialogid\":88,\"name\":\"Readers\","
                + "\"sign\":\"We read\"},\"ismember\":false,\"cn\":2}}");
        api.reply("/klian/im/group/askadd", "{\"ret\":0}");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupApplyActivity.class)
                .putExtra("dialog_id", 88L);
        GroupApplyActivity activity = Robolectric.buildActivity(GroupApplyActivity.class, intent).setup().get();
        await(api, "/klian/im/group/info", 1);
        assertEquals("Readers", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        // The reply's cn of 2 becomes the text "2 members".
        assertEquals("2 members", ((TextView) activity.findViewById(R.id.tv_member_count)).getText().toString());

        activity.findViewById(R.id.tv_apply).performClick();
        await(api, "/klian/im/group/askadd", 1);
        JSONObject sent = new JSONObject(api.requests().stream()
                .filter(r -> r.path.equals("/klian/im/group/askadd")).findFirst().get().body);
        // The join request's dialogid is 88, the value passed in as the dialog_id extra.
        assertEquals(88, sent.getLong("dialogid"));
    }
}

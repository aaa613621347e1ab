/*
 * Drives the GroupManager singleton against ApiStandIn, whose replies are set per path and whose
 * recorded requests are checked afterwards. Replies are handled on Robolectric's main looper, so
 * each test sleeps and idles that looper in a loop until a listener or callback has fired.
 * GroupManager is obtained through getInstance and api is static, so both carry over between tests
 * in this class; assertions therefore filter recorded requests by path.
 */
package cn.weldalor.im.chat.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.weldalor.im.base.Group;

import com.obvalia.network.HttpEngine;
import com.obvalia.utils.PathManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

import stubs.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class GroupManagerTest {
    /**
     * Created only while still null, so later setUp calls reuse the same instance and its recorded
     * requests.
     */
    private static ApiStandIn api;

    @Before
    public void setUp() throws Exception {
        if (api == null) {
            api = new ApiStandIn();
        }
        PathManager.getInstance().initialize(RuntimeEnvironment.getApplication(), true);
        // Points the shared HttpEngine at the api host so GroupManager's requests reach it.
        HttpEngine.getInstance(RuntimeEnvironment.getApplication()).setBaseUrl("https://" + api.host());
    }

    @Test
    public void unknownGroupIsEmptyUntilItsInfoArrives() throws Exception {
        api.reply("/im/group/info", "{\"ret\":0,\"ent\":{\"info\":{\"dialogid\":77,\"name\":\"Book club\"},"
                + "\"quiet\":true,\"ismember\":true,\"cn\":3}}");
        GroupManager manager = GroupManager.getInstance();
        int[] updates = {0};
        GroupManager.GroupInfoUpdateListener listener = () -> updates[0]++;
        manager.registerGroupInfoUpdateListener(listener);

        // A group not yet loaded comes back as a Group with dialog id 0 rather than null.
        assertEquals(0, manager.getGroup(77).getDialogId());
        // Asking twice before the reply arrives still sends a single /im/group/info request, as
        // the count check below shows.
        manager.requestGroupInfo(77, false);
        manager.requestGroupInfo(77, false);
        // Polls at most 200 times, 20 ms apart, about 4 s in all, idling the main looper so the
        // update listener can run.
        for (int i = 0; i < 200 && updates[0] == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Group group = manager.getGroup(77);
        assertEquals("Book club", group.getName());
        assertTrue(group.isQuiet());
        assertEquals(1, api.requests().stream().filter(r -> r.path.equals("/im/group/info")).count());
        // The requested group id travels in the request body as dialogid.
        assertEquals(77, new JSONObject(api.requests().stream().filter(r -> r.path.equals("/im/group/info"))
                .findFirst().get().body).getLong("dialogid"));

        // The test expects the update count to stand at exactly 2 after the info reply and these
        // two calls, one of them for group 78, which was never loaded.
        manager.setQuiet(77, false);
        manager.setQuiet(78, true);
        assertEquals(false, group.isQuiet());
        assertEquals(2, updates[0]);
        manager.unregisterGroupInfoUpdateListener(listener);
    }

    @Test
    public void adminListIsSentWholeAndCallsBackOnlyWhenTaken() throws Exception {
        GroupManager manager = GroupManager.getInstance();
        int[] done = {0};
        // With ret 1 the request is still sent, but the callback must not run.
        api.reply("/im/group/setadmins", "{\"ret\":1,\"msg\":\"no\"}");
        manager.setAdmins(77, new ArrayList<>(Arrays.asList(3L, 4L)), () -> done[0]++);
        waitForRequests("/im/group/setadmins", 1);
        assertEquals(0, done[0]);

        api.reply("/im/group/setadmins", "{\"ret\":0}");
        manager.setAdmins(77, new ArrayList<>(Arrays.asList(3L)), () -> done[0]++);
        for (int i = 0; i < 200 && done[0] == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, done[0]);
        JSONObject sent = new JSONObject(api.requests().stream()
                .filter(r -> r.path.equals("/im/group/setadmins")).findFirst().get().body);
        assertEquals(77, sent.getLong("dialogid"));
        // findFirst picks the first setadmins request, the refused one, and shows the whole list 3
        // and 4 was sent as adminuids.
        assertEquals("[3,4]", sent.getJSONArray("adminuids").toString());
    }

    /**
     * The first loop only sleeps, up to about 4 s, until count requests for path are recorded; it
     * never idles the looper, which the second loop does for a further 200 ms.
     */
    private static void waitForRequests(String path, int count) throws Exception {
        for (int i = 0; i < 200 && api.requests().stream().filter(r -> r.path.equals(path)).count() < count; i++) {
            Thread.sleep(20);
        }
        // the reply reaches the main looper after the request has been seen
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void syncInfoMergesIntoTheCachedGroup() throws Exception {
        GroupManager manager = GroupManager.getInstance();
        // updateGroup merges by dialogid: the second call replaces the name but keeps the avatar
        // from the first, and an object without dialogid leaves group 5 as it was.
        manager.updateGroup(new JSONObject("{\"dialogid\":5,\"name\":\"A\",\"avatar\":\"a.png\"}"));
        manager.updateGroup(new JSONObject("{\"dialogid\":5,\"name\":\"B\"}"));
        manager.updateGroup(new JSONObject("{\"name\":\"no id\"}"));
        assertEquals("B", manager.getGroup(5).getName());
        assertEquals("a.png", manager.getGroup(5).getAvatar());
    }
}

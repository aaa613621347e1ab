/*
 * Checks how MemberInfoManager serves member cards: an unknown id gets a placeholder at once while
 * one /profile/stu/other request fetches the data, and the reply fills in the same cached object,
 * so anyone holding it sees the change. setUp remakes api, so request counts start at zero in each
 * test, and each test makes a new manager so it behaves as after a new start. Tests that talk to
 * the network call pointAtApi first; the last test sends nothing.
 */
package cn.weldalor.im.chat.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.image.MemberInfo;
import com.obvalia.network.HttpEngine;
import com.obvalia.utils.PathManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.api.ApiStandIn;

@RunWith(RobolectricTestRunner.class)
public class MemberInfoManagerTest {
    private static ApiStandIn api;

    @Before
    public void setUp() throws Exception {
        api = new ApiStandIn(); // what earlier tests asked and were answered is cleared
        PathManager.getInstance().initialize(RuntimeEnvironment.getApplication(), true);
    }

    private static void pointAtApi() {
        // Has to run after setUp has replaced api, so the shared engine uses that instance's host.
        HttpEngine.getInstance(RuntimeEnvironment.getApplication()).setBaseUrl("https://" + api.host());
    }

    /**
     * Checks the condition up to 200 times, 20 ms apart, idling the main looper each time so
     * replies delivered there are handled; on timeout it returns quietly and leaves the caller's
     * asserts to fail.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void unknownMemberIsFetchedOnceAndCached() throws Exception {
        pointAtApi();
        api.reply("/profile/stu/other", "{\"ret\":0,\"user_info\":{\"uid\":42,\"name\":\"Ann\",\"vip\":2}}");
        MemberInfoManager manager = new MemberInfoManager(); // as a new start's, whatever earlier tests cached
        boolean[] updated = {false};
        manager.addListener(() -> updated[0] = true);

        // The first lookup returns at once with a placeholder holding the id and an empty name;
        // the second lookup of 42 must not send another request.
        MemberInfo placeholder = manager.getMemberInfo(42);
        manager.getMemberInfo(42);
        assertEquals(42, placeholder.id());
        assertEquals("", placeholder.getName());

        waitFor(() -> updated[0]);
        assertTrue(updated[0]);
        assertEquals("Ann", manager.getMemberInfo(42).getName());
        // vip 2 in the reply shows up as vipType 2.
        assertEquals(2, manager.getMemberInfo(42).vipType());
        long asked = api.requests().stream().filter(r -> r.path.equals("/profile/stu/other")).count();
        assertEquals(1, asked);
        // The id goes in the request body as user_id.
        assertEquals(42, new JSONObject(api.requests().stream().filter(r -> r.path.equals("/profile/stu/other")).findFirst().get().body).getLong("user_id"));
    }

    /** Your own card is the signed-in user's, fetched by that id; the role gives its category until it comes. */
    @Test
    public void selfInfoIsTheSignedInUsersOwnCardForATeacherAsForAStudent() throws Exception {
        pointAtApi();
        api.reply("/profile/stu/other", "{\"ret\":0,\"user_info\":{\"uid\":77,\"name\":\"Ms Tan\",\"cate\":2}}");
        AccountImpl account = AccountImpl.getImpl();
        try {
            // Signs in as uid 77 with cate 2; getSelfInfo builds a card for that uid with role 2
            // before any profile reply has arrived.
            account.updateLoginState(false, 77, "", "t");
            account.updateMemberInfo(new JSONObject().put("member_info", new JSONObject().put("cate", 2)));
            MemberInfoManager manager = new MemberInfoManager(); // as a new start's, whatever earlier tests cached
            MemberInfo teacher = manager.getSelfInfo();
            assertEquals(77, teacher.getUid());
            assertTrue(teacher.hasRole(2));
            waitFor(() -> "Ms Tan".equals(teacher.getName()));
            // The reply fills the same object getSelfInfo handed out, and calling again returns
            // that object.
            assertSame(teacher, manager.getSelfInfo());
            assertEquals("Ms Tan", teacher.getName());

            // Switching the signed-in uid to 78 with cate 1 makes getSelfInfo return a card for 78
            // and ask for that id.
            account.updateLoginState(false, 78, "", "t");
            account.updateMemberInfo(new JSONObject().put("member_info", new JSONObject().put("cate", 1)));
            MemberInfo student = manager.getSelfInfo();
            assertEquals(78, student.getUid());
            assertTrue(student.hasRole(1));
            // Matching 78 in the body only serves as a wait condition; the exact ids are checked
            // below through user_id.
            waitFor(() -> api.requests().stream().anyMatch(r -> r.path.equals("/profile/stu/other") && r.body.contains("78")));
            java.util.List<Long> asked = new java.util.ArrayList<>();
            for (ApiStandIn.Request r : api.requests()) {
                if (r.path.equals("/profile/stu/other")) {
                    asked.add(new JSONObject(r.body).getLong("user_id"));
                }
            }
            // One request per signed-in uid, in order: 77, then 78.
            assertEquals(java.util.Arrays.asList(77L, 78L), asked);
        } finally {
            // Runs even if an assertion fails midway, so the shared account is never left with
            // cate 2 for later tests.
            account.updateMemberInfo(new JSONObject().put("member_info", new JSONObject().put("cate", 1)));
        }
    }

    @Test
    public void putKeepsTheCachedObjectAndUpdatesIt() {
        MemberInfoManager manager = new MemberInfoManager(); // as a new start's, whatever earlier tests cached
        MemberInfo first = new MemberInfo(7, "Bo", "", "", 1);
        // Putting a card whose id is already cached copies its fields into the existing object
        // instead of replacing it, so first now has name Bob and avatar a.png.
        manager.putMemberInfo(first, false);
        manager.putMemberInfo(new MemberInfo(7, "Bob", "a.png", "", 1), false);
        assertSame(first, manager.getMemberInfo(7));
        assertEquals("Bob", first.getName());
        assertEquals("a.png", first.avatarUrl());
    }
}

/*
 * Exercises phone login, a one-key phone bind, and kick-out with the logout that follows, against
 * replies registered on api. Everything goes through the single account and account task that
 * AccountHelper hands out. setUp points DispatchCenter at api's host, resets the account to uid 0,
 * and uses reflection to clear two private fields on the shared task, so a guest registration left
 * unanswered by an earlier test cannot block this one. Results arrive in callbacks collected into
 * lists, and waitFor pumps the main looper until they appear. lastBody returns the latest body
 * sent to a path, so tests can check request fields.
 */
package com.obvalia.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;

import com.obvalia.account.helper.AccountTaskHelperImpl;
import com.obvalia.account.onekeylogin.OneKeyLoginTask;
import com.obvalia.baselogic.base.AccountHelper;
import com.obvalia.network.hostswitcher.DispatchCenter;
import com.obvalia.utils.ContextUtil;
import com.obvalia.utils.Encrypt;
import com.obvalia.utils.StringUtil;
import com.obvalia.utils.datastore.IDataStoreOwner;
import com.obvalia.utils.storage.AppKeyValueStore;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubs.api.ApiStandIn;

/** The account's login, saving, kick-out and logout through AccountHelper, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountLoginTest {
    /** One stand-in for the class: the JVM keeps the trust store of the first one it sees. */
    private static ApiStandIn api;

    @Before
    public void setUp() throws Exception {
        if (api == null) {
            api = new ApiStandIn();
        }
        Application app = RuntimeEnvironment.getApplication();
        ContextUtil.init(app);
        IDataStoreOwner.Companion.setApplication(app);
        DispatchCenter.init(app, new String[]{api.host()}, new String[0], false);
        // Called only for its effect before AccountImpl.getImpl on the next line; the returned
        // account is ignored.
        AccountHelper.getAccount();
        AccountImpl.getImpl().updateLoginState(true, 0, null, null);
        // the account task is one per app: an earlier test may have left a guest registration unanswered
        Object task = AccountHelper.getAccountTask();
        java.lang.reflect.Field registering = task.getClass().getDeclaredField("guestRegistering");
        registering.setAccessible(true);
        registering.setBoolean(task, false);
        java.lang.reflect.Field count = task.getClass().getDeclaredField("guestRegisterCount");
        count.setAccessible(true);
        count.setInt(task, 0);
    }

    /**
     * Idles the main looper every 10 ms for up to 10 s of wall time. The final idle runs anything
     * posted just as the condition became true. On timeout it returns without failing.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            SystemClock.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Scans every request and keeps the last match, so it returns the newest body for the path, or
     * null if the path was never requested.
     */
    private static String lastBody(String path) {
        String body = null;
        for (ApiStandIn.Request r : api.requests()) {
            if (r.path.equals(path)) {
                body = r.body;
            }
        }
        return body;
    }

    @Test
    public void phoneLoginSavesTheAccount() throws Exception {
        api.reply("/klian/account/login", "{\"ret\":0,\"mid\":42,\"token\":\"tk\",\"loginident\":\"dev1\","
                + "\"phone\":\"13800000000\",\"member_info\":{\"name\":\"Ann\"}}");
        List<Object[]> results = new ArrayList<>();
        AccountHelper.getAccountTask().loginByPhone("86", "13800000000", "secret", false,
                (success, code, msg, data) -> results.add(new Object[]{success, code}));
        waitFor(() -> !results.isEmpty());

        assertEquals(true, results.get(0)[0]);
        Account account = AccountHelper.getAccount();
        assertEquals(42, account.getUid());
        assertFalse(account.isGuest());
        assertEquals("Ann", account.getName());
        assertEquals("tk", account.getToken());
        // The password goes out encoded, and that form is kept for re-login.
        JSONObject sent = new JSONObject(lastBody("/klian/account/login"));
        // The digest of "secret" is expected both in the request's pw field and as the stored
        // password, rather than the plain text.
        assertEquals(StringUtil.digest("secret"), sent.getString("pw"));
        assertEquals("86", sent.getString("area"));
        assertEquals(StringUtil.digest("secret"), account.getPassword());
        // Saved in the background: the data, then its flag.
        waitFor(() -> account.getLastLoginType() == 1
                && String.valueOf(Encrypt.decrypt(AppKeyValueStore.getString("AccountData", ""))).contains("\"uid\":42")
                && AppKeyValueStore.getBoolean("AccountEncrypt", false));
        assertEquals(1, account.getLastLoginType());

        // Saved encrypted, and a new account object reads it back.
        assertFalse(AppKeyValueStore.getString("AccountData", "").startsWith("{"));
        // A new AccountImpl with its own AccountTaskHelperImpl is expected to rebuild uid, name
        // and phone from storage alone.
        AccountImpl reloaded = new AccountImpl(new AccountTaskHelperImpl());
        assertEquals(42, reloaded.getUid());
        assertEquals("Ann", reloaded.getName());
        assertEquals("13800000000", reloaded.getPhone());
    }

    @Test
    public void failedLoginReportsTheServerMessage() {
        api.reply("/klian/account/login", "{\"ret\":-5,\"msg\":\"wrong password\"}");
        List<Object[]> results = new ArrayList<>();
        AccountHelper.getAccountTask().loginByPhone("86", "13800000000", "bad", false,
                (success, code, msg, data) -> results.add(new Object[]{success, code, msg}));
        waitFor(() -> !results.isEmpty());

        assertEquals(false, results.get(0)[0]);
        // The failure message holds the callback's text and every request, so a wrong code shows
        // what the server was sent.
        assertEquals(String.valueOf(results.get(0)[2]) + " " + api.requests(), -5, results.get(0)[1]);
        assertEquals("wrong password", results.get(0)[2]);
        assertTrue(AccountHelper.getAccount().isGuest());
    }

    @Test
    public void replyWithoutUserIdIsAFailure() {
        // ret 0 without a mid is expected to count as a failed login and leave uid at 0.
        api.reply("/klian/account/login", "{\"ret\":0}");
        List<Boolean> results = new ArrayList<>();
        AccountHelper.getAccountTask().loginByPhone("86", "13800000000", "secret", false,
                (success, code, msg, data) -> results.add(success));
        waitFor(() -> !results.isEmpty());

        assertEquals(false, results.get(0));
        assertEquals(0, AccountHelper.getAccount().getUid());
    }

    @Test
    public void aOneKeyBindTellsItsListener() {
        api.reply("/klian/baseapi/base/account/thirdparty/flash/phone/loginbind", "{\"ret\":0,\"ent\":{\"phone\":\"13800000001\"}}");
        List<String> heard = new ArrayList<>();
        OneKeyLoginTask task = new OneKeyLoginTask(
                new OneKeyLoginTask.FlashBindListener() {
                    @Override
                    public void onBindSuc() {
                        heard.add("bound");
                    }

                    @Override
                    public void onBindFail(String err) {
                        heard.add("failed:" + err);
                    }
                });
        // Sends the task straight through the task helper to the bind path with an empty body. The
        // phone in the reply is expected to land on the shared account.
        AccountImpl.getTaskHelper().request(AccountUrlSuffix.kBindFlashPhone.getUrlPath(), new JSONObject(), task);
        waitFor(() -> !heard.isEmpty());

        assertEquals("[bound]", heard.toString());
        assertEquals("13800000001", AccountHelper.getAccount().getPhone());
    }

    @Test
    public void kickOutWithThisDeviceLogsOutAfterTheListeners() throws Exception {
        AccountImpl impl = AccountImpl.getImpl();
        // A signed-in state with uid 7 and login identity dev7, which each kick-out below is
        // compared against.
        impl.updateLoginState(false, 7, "pw", "tk");
        impl.updateMemberInfo(new JSONObject("{\"loginident\":\"dev7\"}"));
        api.reply("/klian/account/register_guest", "{\"ret\":0,\"mid\":900,\"pw\":\"gpw\",\"token\":\"gtk\"}");
        List<String> order = new ArrayList<>();
        // Records the uid at call time and calls onLogOutComplete so the logout can go on. Seeing
        // 7 shows the listener runs before the account is cleared.
        impl.addBeforeLogoutListener(done -> {
            order.add("before:" + impl.getUid());
            done.onLogOutComplete();
        });

        // Screens that earlier tests in this JVM left open still hear the logout event and would clear its message.
        java.lang.reflect.Field subscribers = de.greenrobot.event.EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        // Copies the keys of EventBus's private subscriber map before unregistering each Activity
        // among them, so the map is not changed while it is being iterated.
        for (Object s : new ArrayList<>(((java.util.Map<?, ?>) subscribers.get(de.greenrobot.event.EventBus.getDefault())).keySet())) {
            if (s instanceof android.app.Activity) de.greenrobot.event.EventBus.getDefault().unregister(s);
        }
        // A kick-out for another identity is expected to leave uid 7 in place.
        impl.onKickOut(new JSONObject("{\"loginident\":\"other\",\"msg\":\"elsewhere\"}"));
        assertEquals(7, impl.getUid());

        // A kick-out naming dev7 is expected to run the listener, make the account a guest and
        // keep the server's message.
        impl.onKickOut(new JSONObject("{\"loginident\":\"dev7\",\"msg\":\"signed in elsewhere\"}"));
        assertEquals("before:7", order.get(0));
        assertTrue(impl.isGuest());
        assertEquals("signed in elsewhere", impl.getLogoutMessage());

        // Logging out starts a guest registration, whose credentials are kept.
        waitFor(() -> impl.getUid() == 900);
        assertEquals(900, impl.getUid());
        assertTrue(impl.isGuest());
        assertEquals("gtk", impl.getToken());
        // Clearing the logout info is expected to drop the kept message, leaving null.
        impl.clearLogoutInfo();
        assertEquals(null, impl.getLogoutMessage());
    }
}

/*
 * Tests AccountTaskImp's guest registration after clearSession, plus several account tasks sent
 * through the shared task helper, against replies registered on api. Each AccountTaskImp is built
 * with a scheduler that only stores the runnable in delayed and a network check that reads online.
 * This lets the test decide when a deferred retry runs and whether the device counts as online.
 * setUp makes every guest registration answer ret -1 with msg busy unless a test replaces that
 * reply. api and its request list live across tests, so registration counts are taken as a
 * difference from a count read at the test's start.
 */
package com.obvalia.account.tasks;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.AccountUrlSuffix;
import com.obvalia.baselogic.base.AccountHelper;
import com.obvalia.network.hostswitcher.DispatchCenter;
import com.obvalia.utils.ContextUtil;
import com.obvalia.utils.datastore.IDataStoreOwner;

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

/** Guest registration after a session is cleared: one request for all waiting callers, at most 3 tries. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GuestRegisterRetryTest {
    private static ApiStandIn api;
    /**
     * Runnables the tasks schedule, in the order given. Their delays are dropped, and none runs
     * until a test calls run.
     */
    private final List<Runnable> delayed = new ArrayList<>();
    private boolean online = true;

    @Before
    public void setUp() throws Exception {
        if (api == null) {
            api = new ApiStandIn();
        }
        Application app = RuntimeEnvironment.getApplication();
        ContextUtil.init(app);
        IDataStoreOwner.Companion.setApplication(app);
        DispatchCenter.init(app, new String[]{api.host()}, new String[0], false);
        AccountHelper.getAccount();
        AccountImpl.getImpl().updateLoginState(true, 0, null, null);
        api.reply("/klian/account/register_guest", "{\"ret\":-1,\"msg\":\"busy\"}");
    }

    /**
     * Counts every register_guest request api has seen, including those from earlier tests.
     */
    private int guestRequests() {
        int n = 0;
        for (ApiStandIn.Request r : api.requests()) {
            if (r.path.equals("/klian/account/register_guest")) {
                n++;
            }
        }
        return n;
    }

    /**
     * Polls like the other waits for up to 10 s, then sleeps 200 ms and idles once more. Requests
     * sent just after the condition holds are then counted, so a fourth try would make a
     * difference of 4, not 3.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            SystemClock.sleep(10);
        }
        SystemClock.sleep(200);
        ShadowLooper.idleMainLooper();
    }

    private AccountTaskImp tasks() {
        return new AccountTaskImp((runnable, delay) -> delayed.add(runnable), () -> online);
    }

    @Test
    public void failingRegistrationStopsAfterThreeTries() {
        int before = guestRequests();
        List<String> heard = new ArrayList<>();
        AccountTaskImp tasks = tasks();
        // Two callers share one registration. heard is expected to hold one entry for each, with
        // the first reporting the busy message after the third failed try.
        tasks.clearSession((success, code, msg, data) -> heard.add("first:" + success + ":" + msg));
        // A second caller while the request runs joins it.
        tasks.clearSession((success, code, msg, data) -> heard.add("second:" + success));
        waitFor(() -> guestRequests() - before >= 3);

        assertEquals(3, guestRequests() - before);
        assertEquals(2, heard.size());
        assertEquals(true, heard.contains("first:false:busy"));
        assertEquals(0, AccountImpl.getImpl().getUid());
    }

    @Test
    public void aCallerThatClearsTheSessionAgainOnAFailureHearsTheNextRequest() {
        List<String> heard = new ArrayList<>();
        AccountTaskImp tasks = tasks();
        // The first callback clears the session again from inside itself. The expected order,
        // first:false then again:false, shows the nested call is answered by a later request after
        // the first has been reported.
        tasks.clearSession((success, code, msg, data) -> {
            heard.add("first:" + success);
            tasks.clearSession((again, c, m, d) -> heard.add("again:" + again));
        });
        waitFor(() -> heard.size() >= 2);

        assertEquals("[first:false, again:false]", heard.toString());
    }

    @Test
    public void offlineRetryWaitsWithoutUsingATry() {
        int before = guestRequests();
        // While offline, the first failure is expected to hand its retry to the scheduler instead
        // of sending: one request and one stored runnable.
        online = false;
        AccountTaskImp tasks = tasks();
        tasks.clearSession(null);
        waitFor(() -> !delayed.isEmpty());
        assertEquals(1, guestRequests() - before);
        assertEquals(1, delayed.size());

        // Back online: the deferred check sends the second try; the budget still allows a third.
        online = true;
        // Running the stored retry while online takes the count from 1 to 3, so the offline wait
        // used none of the three tries: 1 plus the remaining 2 makes 3.
        delayed.remove(0).run();
        waitFor(() -> guestRequests() - before >= 3);
        assertEquals(3, guestRequests() - before);
    }

    @Test
    public void successKeepsTheGuestCredentials() {
        // Replaces setUp's failing reply for this test. mid 55 is expected to become the uid while
        // the account stays a guest.
        api.reply("/klian/account/register_guest", "{\"ret\":0,\"mid\":55,\"pw\":\"p\",\"token\":\"t\"}");
        List<Boolean> heard = new ArrayList<>();
        tasks().clearSession((success, code, msg, data) -> heard.add(success));
        waitFor(() -> !heard.isEmpty());

        assertEquals(true, heard.get(0));
        assertEquals(55, AccountImpl.getImpl().getUid());
        assertEquals(true, AccountImpl.getImpl().isGuest());
    }

    @Test
    public void aPasswordResetByEmailKeepsThePasswordNotTheEmail() {
        // The reply's mid 56 and pw are expected to become the shared account's uid and password.
        api.reply("/klian/baseapi/base/account/email/reset_password", "{\"ret\":0,\"mid\":56,\"pw\":\"newpw\",\"token\":\"t\"}");
        FindPasswordByEmailTask task = new FindPasswordByEmailTask();
        task.email = "ana@mail.example";
        List<Boolean> heard = new ArrayList<>();
        task.callback = (success, msg) -> heard.add(success);
        // Like the tests after it, this sends the task through AccountImpl.getTaskHelper to its
        // path with an empty body and waits for the task's callback.
        AccountImpl.getTaskHelper().request(AccountUrlSuffix.kResetPasswordByEmail.getUrlPath(), new JSONObject(), task);
        waitFor(() -> !heard.isEmpty());

        assertEquals(true, heard.get(0));
        assertEquals(56, AccountImpl.getImpl().getUid());
        assertEquals("newpw", AccountImpl.getImpl().getPassword());
    }

    @Test
    public void anEmailCodeCheckTellsItsListener() {
        api.reply("/klian/baseapi/base/account/email/vcode/check", "{\"ret\":0,\"ent\":{\"ok\":true}}");
        List<String> heard = new ArrayList<>();
        CheckEmailVerifyCodeTask task = new CheckEmailVerifyCodeTask("ana@mail.example",
                (ok, email, needCaptcha, msg, ext) -> heard.add(ok + ":" + email));
        AccountImpl.getTaskHelper().request(AccountUrlSuffix.kCheckEmailVerifyCode.getUrlPath(), new JSONObject(), task);
        waitFor(() -> !heard.isEmpty());

        assertEquals("[true:ana@mail.example]", heard.toString());
    }

    @Test
    public void aLineLoginTellsItsCallback() {
        api.reply("/klian/baseapi/base/account/thirdparty/line/atk/login", "{\"ret\":-1,\"msg\":\"expired\"}");
        List<String> heard = new ArrayList<>();
        // The failure message from the reply is expected to reach the callback as "expired",
        // together with success false.
        LineLoginTask task = new LineLoginTask((success, code, msg, data) -> heard.add(success + ":" + msg));
        AccountImpl.getTaskHelper().request(AccountUrlSuffix.kLineLogin.getUrlPath(), new JSONObject(), task);
        waitFor(() -> !heard.isEmpty());

        assertEquals("[false:expired]", heard.toString());
    }

    @Test
    public void aPasswordChangeTellsItsCallback() {
        api.reply("/klian/account/up_password", "{\"ret\":0,\"pw\":\"np\"}");
        List<Boolean> heard = new ArrayList<>();
        ModifyPassWordTask task = new ModifyPassWordTask((success, msg) -> heard.add(success));
        // The pw in the reply is expected to become the stored password.
        AccountImpl.getTaskHelper().request(AccountUrlSuffix.kModifyPassword.getUrlPath(), new JSONObject(), task);
        waitFor(() -> !heard.isEmpty());

        assertEquals("[true]", heard.toString());
        assertEquals("np", AccountImpl.getImpl().getPassword());
    }

    @Test
    public void anEmailExistCheckTellsItsCallback() {
        api.reply("/klian/baseapi/base/account/email/exist", "{\"ret\":0,\"ent\":{\"exist\":true}}");
        List<Boolean> heard = new ArrayList<>();
        CheckEmailExistTask task = new CheckEmailExistTask((exist, msg) -> heard.add(exist));
        AccountImpl.getTaskHelper().request(AccountUrlSuffix.kCheckEmailExist.getUrlPath(), new JSONObject(), task);
        waitFor(() -> !heard.isEmpty());

        assertEquals("[true]", heard.toString());
    }
}

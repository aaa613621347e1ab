/*
 * Drives LoginDataStoreImpl against the api server object, which answers each path with the JSON
 * set by reply and keeps every request it receives. Each test can therefore check both the body
 * sent and the result handed to the callback. Before each test, setUp points DispatchCenter at
 * that server's host and resets the account's login state. The store reports through record, and
 * await pumps the main looper until the first result is in. Each test then reads results.get(0) as
 * success, message and data.
 */
package com.obvalia.junior_login.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.entity.KVerifyCodeType;
import com.obvalia.baselogic.base.AccountHelper;
import com.obvalia.network.hostswitcher.DispatchCenter;
import com.obvalia.utils.ContextUtil;
import com.obvalia.utils.datastore.IDataStoreOwner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubs.api.ApiStandIn;

/** The junior login's data store: the requests it sends through the account and what it reports back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginDataStoreTest {
    /**
     * Static, so one server object serves every test in the class. Its request log therefore still
     * holds requests from earlier tests, which is why sent keeps the last match.
     */
    private static ApiStandIn api;
    /**
     * Each entry is {success, msg, data}; the int code from the callback is not stored.
     */
    private final List<Object[]> results = new ArrayList<>();
    private final LoginDataStoreImpl store = new LoginDataStoreImpl();

    @Before
    public void setUp() throws Exception {
        if (api == null) {
            api = new ApiStandIn();
        }
        Application app = RuntimeEnvironment.getApplication();
        ContextUtil.init(app);
        IDataStoreOwner.Companion.setApplication(app);
        // Routes requests to the server object's host, so the replies come from api.reply.
        DispatchCenter.init(app, new String[]{api.host()}, new String[0], false);
        AccountHelper.getAccount();
        AccountImpl.getImpl().updateLoginState(true, 0, null, null);
    }

    private void record(boolean success, int code, String msg, JSONObject data) {
        results.add(new Object[]{success, msg, data});
    }

    /**
     * Waits up to ten seconds for the first callback, idling the main looper so a result posted
     * there is delivered. On timeout it returns, and results.get(0) then fails with an index
     * error.
     */
    private void await() {
        long end = System.currentTimeMillis() + 10000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            SystemClock.sleep(10);
        }
    }

    /**
     * Scans the whole log and keeps the last body sent to path, which is the current test's
     * request when the same path was also hit earlier.
     */
    private JSONObject sent(String path) throws Exception {
        String body = null;
        for (ApiStandIn.Request r : api.requests()) {
            if (r.path.equals(path)) {
                body = r.body;
            }
        }
        return new JSONObject(body);
    }

    @Test
    public void phoneCodeLoginSendsTheFieldsAndSavesTheLogin() throws Exception {
        api.reply("/klian/baseapi/base/account/v2/login",
                "{\"ret\":0,\"logininfo\":{\"mid\":31,\"pw\":\"p\",\"token\":\"t\"}}");
        // The arguments appear in the body as area, phone, code and vtype. The body also carries
        // cate 1 and atype 0, which are not among the arguments.
        store.phoneVCodeLoginTask("86", "13900000000", "1234", "login", this::record);
        await();

        assertEquals(true, results.get(0)[0]);
        JSONObject body = sent("/klian/baseapi/base/account/v2/login");
        assertEquals("86", body.getString("area"));
        assertEquals("13900000000", body.getString("phone"));
        assertEquals("1234", body.getString("code"));
        assertEquals(1, body.getInt("cate"));
        assertEquals(0, body.getInt("atype"));
        assertEquals("login", body.getString("vtype"));
        // The mid 31 from the reply's logininfo becomes the account's uid, and the account is no
        // longer a guest, so the login was saved.
        assertEquals(31, AccountImpl.getImpl().getUid());
        assertFalse(AccountImpl.getImpl().isGuest());
    }

    @Test
    public void registerCodeCheckReturnsTheCodeWithTheServerExtras() throws Exception {
        api.reply("/klian/account/vcode/login/regist/check",
                "{\"ret\":0,\"ent\":{\"ok\":true},\"ext\":{\"ticket\":\"tk1\"}}");
        // The callback data joins the code that was entered, under verifyCode, with the fields of
        // the reply's ext object, here ticket tk1.
        store.checkRegisterVCode("86", "13900000000", "5678", this::record);
        await();

        assertEquals(true, results.get(0)[0]);
        JSONObject data = (JSONObject) results.get(0)[2];
        assertEquals("5678", data.getString("verifyCode"));
        assertEquals("tk1", data.getString("ticket"));
        assertEquals("5678", sent("/klian/account/vcode/login/regist/check").getString("code"));
    }

    @Test
    public void verifyCodeRequestReportsAPictureCodeWhenTheServerAsks() throws Exception {
        // From this reply the store reports needPictureCode true and passes captchaid and
        // captchaurl on as pictureCodeId and pictureUrl.
        api.reply("/klian/base/account/vcode/get",
                "{\"ret\":0,\"ent\":{\"status\":1,\"captchaid\":9,\"captchaurl\":\"https://img/9\"}}");
        // The enum goes out by its name as vtype.
        store.getVerifyCode("86", "13900000000", KVerifyCodeType.kResetPassword, null, null, this::record);
        await();

        JSONObject data = (JSONObject) results.get(0)[2];
        assertTrue(data.getBoolean("needPictureCode"));
        assertEquals(9, data.getLong("pictureCodeId"));
        assertEquals("https://img/9", data.getString("pictureUrl"));
        JSONObject body = sent("/klian/base/account/vcode/get");
        assertEquals("kResetPassword", body.getString("vtype"));
        // No picture code was given, so no captcha fields go out.
        assertFalse(body.has("captchaid"));
    }

    @Test
    public void rejectedCodeCheckForwardsTheServerMessage() {
        // A nonzero ret makes the store report failure and hand on the reply's msg unchanged as
        // the message.
        api.reply("/klian/account/vcode/check", "{\"ret\":-4,\"msg\":\"code expired\"}");
        store.checkVerifyCode("86", "13900000000", "0000", KVerifyCodeType.kRegister, this::record);
        await();

        assertEquals(false, results.get(0)[0]);
        assertEquals("code expired", results.get(0)[1]);
    }
}

/*
 * Holds the signed-in user's account state in memory, restores it from the key-value store as
 * JSON, writes it back encrypted, and reacts to network auth failures and kick-outs. Server data
 * comes in through updateMemberInfo and updateLoginState, which update fields and notify listener
 * sets; user-changed notices are posted to the main thread. Logout calls the before-logout
 * listeners one at a time, each handing back a continuation, before clearAccountData resets
 * fields, stores the result and posts logout events. Network requests go through the AccountTask
 * built in the constructor.
 */
package com.obvalia.account;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.rendavel.account.R;
import com.obvalia.account.callback.AccountTaskCallbackBase;
import com.obvalia.account.helper.AccountTaskHelper;
import com.obvalia.account.tasks.AccountTaskProducer;
import com.obvalia.network.logger.NetworkAuthFailListener;
import com.obvalia.network.logger.NetworkLogManager;
import com.obvalia.utils.Encrypt;
import com.obvalia.utils.Event;
import com.obvalia.utils.LogEx;
import com.obvalia.utils.storage.AppKeyValueStore;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountImpl extends Account implements NetworkAuthFailListener {

    private final AccountTaskHelper taskHelper;
    private final AccountTask accountTask;

    private String puid;
    private long uid;
    private String password;
    private String token;
    private String loginIdentify;
    private String phone;
    private String email;
    private String area;
    private String avatar;
    private String userName;
    private String englishName;
    private String sign;
    private String audio;
    private String ageLevel;
    private long birthday;
    private int audioLength;
    private int gender;
    private int gov;
    private int category;
    private long regTime;
    /**
     * Boot-relative time of the last auth failure that started a retry login. Because it starts at
     * 0, failures in the first 6000 ms after boot are skipped too: a failure at 4000 ms fails the
     * 0 + 6000 < 4000 check.
     */
    private long authFailTime;
    /**
     * Starts true, so an instance with nothing in storage counts as a guest with uid 0.
     */
    private boolean guest = true;
    private boolean logoutFlag;
    private String dynamicUrl;
    private String pendantUrl;
    private String logoutMessage;

    /**
     * Copy-on-write sets let a listener add or remove listeners while a notify loop runs, since
     * each loop walks a snapshot. The sets are raw-typed, hence the casts in the notify methods.
     */
    private final CopyOnWriteArraySet userChangedListeners =
            new CopyOnWriteArraySet<OnUserChangedListener>();
    private final CopyOnWriteArraySet tokenChangedListeners =
            new CopyOnWriteArraySet<OnTokenChangedListener>();

    private final CopyOnWriteArraySet beforeLogoutListeners = new CopyOnWriteArraySet<BeforeLogoutListener>();
    private final CopyOnWriteArraySet memberInfoListeners = new CopyOnWriteArraySet<OnMemberInfoUpdateListener>();

    /**
     * Registers as the network auth-fail listener, then restores fields from storage.
     * loadFromStorage is called only here, so the stored record is read once per instance.
     */
    AccountImpl(AccountTaskHelper taskHelper) {
        this.taskHelper = taskHelper;
        this.accountTask = AccountTaskProducer.create();
        NetworkLogManager.INSTANCE.setNetworkAuthFailListener(this);
        loadFromStorage();
    }

    /**
     * Both static accessors read the shared instance and need Account.getInstance to have run
     * first.
     */
    public static AccountTaskHelper getTaskHelper() {
        return Account.instance.taskHelper;
    }

    public static AccountImpl getImpl() {
        return Account.instance;
    }
    /**
     * clear login info
     */
    private void clearAccountData(boolean flag, String msg) {
        // Posted before any field changes, so subscribers still see the old account; kLoggedOut at
        // the end follows once clearing and storing are done.
        Event event = new Event(AccountEventType.kBeforeLoggedOut);
        EventBus.getDefault().post(event);
        // Only these fields and the login state are reset; name, sign, email, area, gender and the
        // other profile fields keep their values.
        avatar = null;
        loginIdentify = null;
        birthday = 0;
        category = 1;
        puid = "";
        phone = "";
        regTime = 0;
        dynamicUrl = "";
        pendantUrl = "";
        this.logoutFlag = flag;
        this.logoutMessage = msg;
        ageLevel = "";
        // Sets guest to true and uid to 0 and drops password and token. When the account had a uid
        // or was not a guest, a user-changed notice is posted to the main thread, and token
        // listeners are notified at once.
        getImpl().updateLoginState(true, 0, null, null);
        // Saved after guest is set to true, so a record is written only if the task still reports
        // a session; otherwise null is written.
        getImpl().saveToStorage();
        notifyMemberInfoUpdated();
        // The session is cleared only after listeners and storage have been updated.
        accountTask.clearSession(null);

        event = new Event(AccountEventType.kLoggedOut);
        EventBus.getDefault().post(event);
    }

    /**
     * Drops the listener that just finished from this logout's own copy, then re-enters
     * runBeforeLogoutListeners, which picks the next remaining listener.
     */
    private void removeListenerAndContinue(CopyOnWriteArraySet listeners, BeforeLogoutListener listener,
                                           LogOutActionListener logoutListener) {
        listeners.remove(listener);
        runBeforeLogoutListeners(listeners, logoutListener);
    }

    private void notifyUserChanged() {
        for (OnUserChangedListener l : (CopyOnWriteArraySet<OnUserChangedListener>)
                userChangedListeners) {
            l.onUserChanged();
        }
    }

    /**
     * The auth fail timestamp is kept whatever the retry login's result, so no other retry starts
     * within 6000 ms of it.
     */
    private void onAuthRetryResult(boolean success, String msg) {
    }

    private void loadFromStorage() {
        // With no stored record, fields keep their defaults: guest true and uid 0.
        String str = AppKeyValueStore.getString("AccountData", null);
        // When the flag is absent or false, the stored string is parsed as plain JSON;
        // saveToStorage always writes true.
        boolean encrypted = AppKeyValueStore.getBoolean("AccountEncrypt", false);

        if (str != null) {
            String accountData = encrypted ? Encrypt.decrypt(str) : str;

            // Only the JSONObject constructor can throw here, since the opt getters fall back
            // instead. On a parse failure no field is set and the defaults stay.
            try {
                JSONObject jsonObject = new JSONObject(accountData);
                uid = jsonObject.optLong("uid");
                password = jsonObject.optString("pw");
                userName = jsonObject.optString("un");
                birthday = jsonObject.optLong("birthday");
                // Token, login identify, phone, audio and email fall back to null when absent; the
                // other strings fall back to an empty string.
                token = jsonObject.optString("tk", null);
                loginIdentify = jsonObject.optString("login_identify", null);
                phone = jsonObject.optString("ph", null);
                avatar = jsonObject.optString("avatar");
                sign = jsonObject.optString("sign");
                englishName = jsonObject.optString("enname");
                audio = jsonObject.optString("audio", null);
                audioLength = jsonObject.optInt("audio_du");
                gender = jsonObject.optInt("gender", 0);
                gov = jsonObject.optInt("gov", 0);
                // A missing guest key means guest, and a missing cate means 1, the same values
                // clearAccountData leaves.
                guest = jsonObject.optBoolean("guest", true);
                category = jsonObject.optInt("cate", 1);
                puid = jsonObject.optString("puid");
                area = jsonObject.optString("area");
                regTime = jsonObject.optLong("rt");
                ageLevel = jsonObject.optString("agelevel");
                pendantUrl = jsonObject.optString("pendanturl");
                dynamicUrl = jsonObject.optString("dynamicurl");
                email = jsonObject.optString("email", null);
            } catch (JSONException e) {
            }

        }

    }

    private void runBeforeLogoutListeners(final CopyOnWriteArraySet listeners,
                                          LogOutActionListener logoutListener) {
        // Only the first listener is called here; the rest are reached one per continuation. With
        // listeners A and B: A runs; its continuation removes A and calls B; B's continuation
        // removes B; the set is now empty, so logoutListener completes. If a listener never calls
        // its continuation, the logout stops there.
        Iterator listenerIt = listeners.iterator();

        if (listenerIt.hasNext()) {
            final BeforeLogoutListener listener = (BeforeLogoutListener) listenerIt.next();

            listener.onBeforeLogout(() -> removeListenerAndContinue(listeners, listener, logoutListener));
        } else {
            logoutListener.onLogOutComplete();
        }

    }

    private void notifyMemberInfoUpdated() {
        for (OnMemberInfoUpdateListener l : (CopyOnWriteArraySet<OnMemberInfoUpdateListener>)
                memberInfoListeners) {
            l.onMemberInfoUpdate();
        }
    }

    private void notifyTokenChanged() {
        for (OnTokenChangedListener l : (CopyOnWriteArraySet<OnTokenChangedListener>)
                tokenChangedListeners) {
            l.onTokenChanged();
        }
    }

    private void postUserChanged() {
        // A new main-looper Handler is made on each call. User-changed listeners therefore always
        // run on the main thread, after the caller returns, even when the caller is already on the
        // main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> notifyUserChanged());
    }

    public void addOnMemberInfoUpdateListener(OnMemberInfoUpdateListener l) {
        memberInfoListeners.add(l);
    }

    public void removeOnMemberInfoUpdateListener(OnMemberInfoUpdateListener l) {
        memberInfoListeners.remove(l);
    }

    public void refreshLogin(AccountTaskCallbackBase callback) {
        // With no uid there is nothing to log in with: the session is cleared and the callback is
        // never called.
        if (uid == 0) {
            accountTask.clearSession(null);
            return;
        }

        // Guests log in by uid and password only; the identify is sent only for a non-guest
        // account.
        String identify = guest ? null : loginIdentify;
        accountTask.loginByUid(uid, password, identify, callback);
    }

    public int getGovType() {
        // Keeps only the low 8 bits of the stored value; a stored 258 (0x102) returns 2.
        return (gov & 0xFF);
    }

    /**
     * @return the account category
     */
    public int getCategory() {
        return category;
    }

    /**
     * Lets every {@link BeforeLogoutListener} finish in turn, then clears the account data.
     */
    public void logoutWithListeners(boolean flag, String msg) {
        // Runs over a copy, so removing each listener as it finishes does not unregister it; every
        // registered listener runs again on the next logout.
        runBeforeLogoutListeners(new CopyOnWriteArraySet<>(beforeLogoutListeners),
                () -> clearAccountData(flag, msg));
    }

    public void updateMemberInfo(JSONObject jsonObject) {

        // Top-level keys fall back to the current value, so a missing key leaves the field
        // unchanged.
        loginIdentify = jsonObject.optString("loginident", loginIdentify);
        phone = jsonObject.optString("phone", phone);
        email = jsonObject.optString("email", email);
        area = jsonObject.optString("area", area);

        JSONObject userInfoJson = jsonObject.optJSONObject("member_info");
        // Without member_info only the four fields above change, and no member-info listener is
        // notified.
        if (userInfoJson == null) {
            return;
        }

        // Inside member_info a missing key resets its field (to an empty string, 0, null audio or
        // category 1). The exception is gov, which keeps its current value.
        userName = userInfoJson.optString("name");
        englishName = userInfoJson.optString("enname");
        birthday = userInfoJson.optLong("birthday");
        avatar = userInfoJson.optString("avatar");
        sign = userInfoJson.optString("sign");
        gender = userInfoJson.optInt("gender");
        gov = userInfoJson.optInt("gov", this.gov);
        audio = userInfoJson.optString("audiobrief", null);
        audioLength = userInfoJson.optInt("audiolength");
        category = userInfoJson.optInt("cate", 1);
        puid = userInfoJson.optString("puid");
        regTime = userInfoJson.optLong("rt");
        ageLevel = userInfoJson.optString("agelevel");

        // Changes stay in memory; saveToStorage must be called to keep them across restarts.
        notifyMemberInfoUpdated();
    }

    public void addBeforeLogoutListener(BeforeLogoutListener l) {
        beforeLogoutListeners.add(l);
    }

    public void addTokenChangedListener(OnTokenChangedListener l) {
        tokenChangedListeners.add(l);
    }

    public void saveToStorage() {
        // The record is kept only while the task reports a session or the account is not a guest.
        // A guest with no session gets null written.
        String data = accountTask.isLoggedIn() || !isGuest() ? Encrypt.encrypt(serialize()) : null;
        AppKeyValueStore.putString("AccountData", data);
        // Marks the record as encrypted so that loadFromStorage decrypts it on the next start.
        AppKeyValueStore.putBoolean("AccountEncrypt", true);
    }

    public void updateLoginState(boolean guest, long uid, String password, String token) {
        // Computed before the assignments, so only a change of uid or guest posts a user-changed
        // notice. A new token or password alone notifies only the token listeners, which run on
        // the calling thread.
        boolean changed = this.uid != uid || this.guest != guest;

        this.guest = guest;
        this.uid = uid;
        this.password = password;
        this.token = token;

        if (changed) {
            postUserChanged();
        }

        notifyTokenChanged();
    }

    @Override
    public String getToken() {
        return token;
    }

    /**
     * The "puid" the server gave with the user info; empty when it gave none.
     */
    public String getPuid() {
        return puid;
    }

    public void saveLastLoginType(int loginType) {
        AppKeyValueStore.putInt("last_login_type", loginType);
    }

    @Override
    public long getUid() {
        return uid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void onKickOut(JSONObject object) {
        // optString gives an empty string when a key is missing.
        String loginIdentify = object.optString("loginident");
        String message = object.optString("msg");

        LogEx.d("Received account kick-out event");

        // Logs out only when the kicked identify is non-empty and equals this account's identify.
        // The logout flag is set, and the server message is kept for getLogoutMessage.
        if (!TextUtils.isEmpty(loginIdentify) && loginIdentify.equals(this.loginIdentify)) {
            logoutWithListeners(true, message);
        }
    }

    public void setPhone(String phone) {
        // setPhone and setToken only update memory and notify listeners; neither saves to storage.
        this.phone = phone;
        notifyMemberInfoUpdated();
    }

    @Override
    public void addOnUserChangedListener(OnUserChangedListener l) {
        userChangedListeners.add(l);
    }

    public void setToken(String token) {
        this.token = token;
        notifyTokenChanged();
    }

    @Override
    public void clearLogoutInfo() {
        logoutFlag = false;
        logoutMessage = null;
    }

    public boolean isAccountLoggedIn() {
        return accountTask.isLoggedIn();
    }

    @Override
    public AccountTask getAccountTask() {
        return accountTask;
    }

    @Override
    public String getArea() {
        return area;
    }

    @Override
    public String getAudioBrief() {
        return audio;
    }

    @Override
    public int getAudioLength() {
        return audioLength;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public long getBirthday() {
        return birthday;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getEnglishName() {
        return englishName;
    }

    @Override
    public String getSignOrDefault() {
        // A null or empty sign falls back to the default string from the task helper's resources.
        return !TextUtils.isEmpty(sign) ? sign :
                taskHelper.getResources().getString(R.string.default_sign);
    }

    @Override
    public void onAuthFail() {
        LogEx.log("Account authentication failed");

        // Elapsed time since boot is unaffected by wall-clock changes. With a failure at 10000 ms,
        // the next retry is allowed at 16001 ms; a failure at 16000 ms is skipped, whether the
        // retry succeeded or failed.
        long curTimestamp = SystemClock.elapsedRealtime();

        // refreshLogin with uid 0 only clears the session, so the 6000 ms window is still taken
        // even when no login is sent.
        if (authFailTime + 6000L < curTimestamp) {
            // Record timestamp, ensure retry won't happen in 6000ms
            authFailTime = curTimestamp;
            //retry login
            refreshLogin((success, msg) -> onAuthRetryResult(success, msg));
        }
    }

    @Override
    public int getGender() {
        return gender;
    }

    @Override
    public String serialize() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("uid", uid);
            jsonObject.put("pw", password);
            jsonObject.put("un", userName);
            jsonObject.put("birthday", birthday);
            jsonObject.put("tk", token);
            jsonObject.put("login_identify", loginIdentify);
            // An empty phone or email is left out, so on the next load those come back as null.
            if (!TextUtils.isEmpty(phone)) {
                jsonObject.put("ph", phone);
            }
            if (!TextUtils.isEmpty(email)) {
                jsonObject.put("email", email);
            }
            // Android's JSONObject.put leaves out a key whose value is null, so null fields load
            // back as the loadFromStorage fallback for that key.
            jsonObject.put("avatar", avatar);
            jsonObject.put("sign", sign);
            jsonObject.put("audio", audio);
            jsonObject.put("audio_du", audioLength);
            jsonObject.put("gender", gender);
            jsonObject.put("guest", guest);
            jsonObject.put("gov", gov);
            jsonObject.put("enname", englishName);
            jsonObject.put("cate", category);
            jsonObject.put("puid", puid);
            jsonObject.put("area", area);
            jsonObject.put("rt", regTime);
            jsonObject.put("dynamicurl", dynamicUrl);
            jsonObject.put("pendanturl", pendantUrl);
            jsonObject.put("agelevel", ageLevel);
        } catch (JSONException e) {
        }

        return jsonObject.toString();
    }

    @Override
    public int getLastLoginType() {
        // Returns 0 when saveLastLoginType has never run.
        return AppKeyValueStore.getInt("last_login_type", 0);
    }

    @Override
    public String getName() {
        return userName;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public String getPhone() {
        return phone;
    }

    @Override
    public String getSign() {
        return sign;
    }

    @Override
    public boolean hasAvatar() {
        // An empty URL, or one ending in either placeholder path, counts as no avatar.
        return !TextUtils.isEmpty(avatar) && !avatar.endsWith("/img/rendavel_null_avatar") &&
                !avatar.endsWith("/img/picbook_null_avatar");
    }

    @Override
    public boolean isGuest() {
        return guest;
    }

    @Override
    public void logout() {
        // A user logout sets no logout flag and no message, unlike a kick-out.
        logoutWithListeners(false, null);
    }

    @Override
    public String getLogoutMessage() {
        return logoutMessage;
    }

    // Continues the logout once a before-logout listener has finished
    public interface LogOutActionListener {
        void onLogOutComplete();
    }

}

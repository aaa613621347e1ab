/*
 * Keeps the push client id registered with the server for the current account token. bind() posts
 * the stored client id, the token, a notification-permission flag and, for non-guests, the stored
 * GCM token to /push/bind. unbind() posts to /push/unbind before logout and completes the logout
 * listener once the server answers. registerListeners() must be called for token changes and
 * logouts to trigger these requests. bindSucceeded holds the last bind outcome, and
 * retryBindIfNeeded uses it to decide whether to resend.
 */
package com.rendavel.app.common.push;

import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.obvalia.account.Account;
import com.obvalia.account.AccountImpl;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.utils.LogEx;
import com.obvalia.utils.storage.AppKeyValueStore;

import org.json.JSONException;
import org.json.JSONObject;

public class PushBinder implements Account.OnTokenChangedListener, Account.BeforeLogoutListener {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static PushBinder instance;

    /**
     * The in-flight bind request; it is cancelled before each new bind or unbind, so at most one
     * bind is outstanding.
     */
    private HttpTask bindTask;
    /**
     * False until a bind succeeds, and reset by unbind; it drives retryBindIfNeeded.
     */
    private boolean bindSucceeded;

    private PushBinder() {
    }

    public static PushBinder getInstance() {
        if (instance == null) {
            instance = new PushBinder();
        }
        return instance;
    }

    private void cancelBindTask() {
        if (bindTask != null) {
            bindTask.cancel();
            bindTask = null;
        }
    }

    private void onBindResponse(HttpTask task) {
        bindTask = null;
        bindSucceeded = task.result.success;
    }

    /**
     * Runs whatever the server answered. It cancels any bind started while the unbind was in
     * flight, then lets the logout finish.
     */
    private void onUnbindResponse(AccountImpl.LogOutActionListener listener, HttpTask task) {
        cancelBindTask();
        bindSucceeded = false;
        listener.onLogOutComplete();
    }

    private void unbind(final AccountImpl.LogOutActionListener listener) {
        bindSucceeded = false;

        String clientId = AppKeyValueStore.getString("PushBinder.ClientID", null);
        String gcmToken = AppKeyValueStore.getString("os_gcm_token", "");
        String netToken = AccountImpl.getImpl().getToken();
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(netToken)) {
            listener.onLogOutComplete();
            return;
        }

        cancelBindTask();

        JSONObject parms = new JSONObject();
        try {
            parms.put("token", netToken);
            parms.put("clientid", clientId);

            // The GCM token goes only to non-guest accounts, while uid is always sent.
            if (!AccountImpl.getImpl().isGuest()) {
                parms.put("gcmtoken", gcmToken);
            }
            parms.put("uid", AccountImpl.getImpl().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final PushBinder self = this;
        new HttpTaskBuilder("/push/unbind")
                .setParams(parms)
                .setListener(task -> self.onUnbindResponse(listener, task))
                .execute();
    }

    @Override
    public void onTokenChanged() {
        bind();
    }

    @Override
    public void onBeforeLogout(final AccountImpl.LogOutActionListener listener) {
        unbind(listener);
    }

    public void retryBindIfNeeded() {
        LogEx.log("bindSucc: " + bindSucceeded);
        if (!bindSucceeded) {
            bind();
        }
    }

    public void registerListeners() {
        AccountImpl.getImpl().addTokenChangedListener(this);
        AccountImpl.getImpl().addBeforeLogoutListener(this);
    }

    /**
     * Empty ids are ignored; any other id is persisted so that later binds and unbinds can read
     * it.
     */
    public void onClientIdReceived(String clientId) {
        LogEx.d("clientId: " + clientId);

        if (TextUtils.isEmpty(clientId)) {
            return;
        }

        AppKeyValueStore.putString("PushBinder.ClientID", clientId);
        bind();
    }

    public void bind() {
        final String clientId = AppKeyValueStore.getString("PushBinder.ClientID", null);
        final String gcmToken = AppKeyValueStore.getString("os_gcm_token", "");
        final String netToken = AccountImpl.getImpl().getToken();
        // Returns quietly until both a client id and a token exist; a later token change or client
        // id call will try again.
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(netToken)) {
            return;
        }

        cancelBindTask();

        JSONObject parms = new JSONObject();
        try {
            parms.put("token", netToken);
            parms.put("clientid", clientId);
            boolean notificationEnabled = NotificationManagerCompat.from(BaseApp.getApplication())
                    .areNotificationsEnabled();
            // The server receives 1 when notifications are enabled and 2 when they are not.
            parms.put("pushEnabled", notificationEnabled ? 1 : 2);

            if (!AccountImpl.getImpl().isGuest()) {
                parms.put("gcmtoken", gcmToken);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final PushBinder self = this;
        // Kept so the next bind or unbind can cancel it; onBindResponse clears it.
        bindTask = new HttpTaskBuilder("/push/bind")
                .setParams(parms)
                .setListener(self::onBindResponse)
                .execute();
    }
}

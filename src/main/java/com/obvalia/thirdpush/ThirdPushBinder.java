/*
 * Binds and unbinds the device's push token with the server for the logged-in account. init
 * registers the singleton on AccountImpl as the token-changed and before-logout listener and
 * records the push mode. A new push token is saved in AppKeyValueStore and sent to /push/bind, and
 * the stored one is sent again whenever the account token changes. Before logout, /push/unbind is
 * sent and the logout listener is told once it returns. pendingTask holds at most one request, and
 * each new request cancels the previous one.
 */
package com.obvalia.thirdpush;

import android.text.TextUtils;

import com.weldalor.push.IPushBinder;
import com.weldalor.push.PushConfig;
import com.weldalor.push.utils.NotificationUtil;
import com.obvalia.account.Account;
import com.obvalia.account.AccountImpl;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.utils.storage.AppKeyValueStore;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPushBinder implements Account.OnTokenChangedListener,
        Account.BeforeLogoutListener, IPushBinder {
    private boolean bound = false; // 是否已经绑定过了
    private HttpTask pendingTask; // 正在处理中的任务
    /**
     * 0 or 1 as passed to init; it is handed to PushChooseHelper.setPushMode after each bind
     * reply.
     */
    private int thirdPushMode;

    private ThirdPushBinder() {

    }

    /**
     * Cancels and drops the in-flight request so that a superseded bind or unbind never reaches
     * its finish handler. Does nothing when no request is pending.
     */
    private void cancelPendingTask() {
        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }
    }

    /**
     * Created by getInstance on its first call; getInstance takes no lock.
     */
    private static ThirdPushBinder instance = null;

    public static ThirdPushBinder getInstance() {
        if (ThirdPushBinder.instance == null) {
            ThirdPushBinder.instance = new ThirdPushBinder();
        }

        return ThirdPushBinder.instance;
    }

    /**
     * Runs when /push/bind returns. It records success in bound, then marks the push forbidden and
     * applies the mode whatever the result was.
     */
    private void onBindFinished(HttpTask httpTask) {
        pendingTask = null;
        bound = httpTask.result.success;
        PushChooseHelper.getInstance().setRendavelPushForbidden(true);
        PushChooseHelper.getInstance().setPushMode(thirdPushMode);
    }

    /**
     * Clears the forbidden flag so the next initPush does not reapply the push mode, then
     * completes the logout if a listener was given.
     */
    private void onUnbindFinished(AccountImpl.LogOutActionListener actionListener, HttpTask httpTask) {
        pendingTask = null;
        PushChooseHelper.getInstance().setRendavelPushForbidden(false);
        if (actionListener != null) {
            actionListener.onLogOutComplete();
        }
    }

    /**
     * Needs both the stored push token and the account token. If either is missing, nothing is
     * sent, and a later onTokenChanged or onPushTokenReceived call tries again.
     */
    private void bindPushToken() {
        String pushToken = AppKeyValueStore.getString(PushConfig.getPushTokenKey(), null);
        String token = AccountImpl.getImpl().getToken();
        if (TextUtils.isEmpty(pushToken) || TextUtils.isEmpty(token)) {
            return;
        }
        cancelPendingTask();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put(PushConfig.getPushTokenParam(), pushToken);
            // pushEnabled is 1 when notifications are enabled for the app and 2 otherwise.
            jsonObject.put("pushEnabled",
                    NotificationUtil.isNotificationEnabled(BaseApp.getApplication()) ? 1 : 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The new task replaces the one cancelled above, and its listener clears pendingTask when
        // it finishes.
        pendingTask = new HttpTaskBuilder("/push/bind").setParams(jsonObject).setListener(task -> onBindFinished(task)).execute();
    }

    @Override
    public void onTokenChanged() {
        bindPushToken();
    }

    @Override
    public void onPushTokenReceived(String pushToken) {
        // Empty or null tokens are ignored and do not overwrite the stored one.
        if (TextUtils.isEmpty(pushToken)) return;
        // Saved before binding because bindPushToken reads the token back from the store.
        AppKeyValueStore.putString(PushConfig.getPushTokenKey(), pushToken);
        bindPushToken();
    }

    @Override
    public void onBeforeLogout(AccountImpl.LogOutActionListener actionListener) {
        unbindPush(actionListener);
    }

    /**
     * Must run before the binder is used, since thirdPushMode stays 0 until it is set here.
     */
    public void init(int thirdPushMode) {
        AccountImpl.getImpl().addTokenChangedListener(this);
        AccountImpl.getImpl().addBeforeLogoutListener(this);
        this.thirdPushMode = thirdPushMode;
    }

    public void unbindPush(AccountImpl.LogOutActionListener actionListener) {
        // Marked unbound up front, before the request is either sent or skipped.
        bound = false;
        String pushToken = AppKeyValueStore.getString(PushConfig.getPushTokenKey(), null);
        String token = AccountImpl.getImpl().getToken();
        // Without both tokens there is nothing to unbind, so the logout proceeds at once.
        if (TextUtils.isEmpty(pushToken) || TextUtils.isEmpty(token)) {
            actionListener.onLogOutComplete();
            return;
        }
        cancelPendingTask();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put(PushConfig.getPushTokenParam(), pushToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pendingTask = new HttpTaskBuilder("/push/unbind").setParams(jsonObject).setListener(task -> onUnbindFinished(actionListener, task)).execute();
    }

}

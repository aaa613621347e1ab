/*
 * Carries out the account operations by building one request object per call, cancelling any
 * pending request of the same kind, and sending the new one. Most methods keep the newest request
 * in a field only so that the next call of that kind can cancel it. Guest registration works
 * differently: clearSession queues the caller's callback and starts a GuestRegisterTask.
 * onGuestRegisterFinished then hands the result to every queued callback at once, and a failure
 * feeds retryGuestRegisterIfNeeded, which uses the injected scheduler and connectivity checker.
 * guestRegistering, guestRegisterCount and guestRegisterCallbacks hold the shared state of that
 * cycle.
 */
package com.obvalia.account.tasks;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obvalia.account.AccountImpl;
import com.obvalia.account.AccountTask;
import com.obvalia.account.UserRegisterFields;
import com.obvalia.account.UserRegisterFieldsV2;
import com.obvalia.account.callback.AccountTaskCallbackBase;
import com.obvalia.account.callback.AccountTaskCallbackExpanded;
import com.obvalia.account.callback.OnVerifyCodeCheckListener;
import com.obvalia.account.callback.OnVerifyCodeGetListener;
import com.obvalia.account.entity.KVerifyCodeType;
import com.obvalia.network.util.NetworkUtil;
import com.obvalia.utils.StringUtil;

import java.util.HashSet;

import org.json.JSONObject;

/**
 * 账户内的各个异步任务
 */
class AccountTaskImp implements AccountTask {

    /**
     * Delays a guest retry. It is injected so the timing can be replaced; the default constructor
     * posts to the main looper.
     */
    interface GuestRetryScheduler {
        void postDelayed(Runnable runnable, long delayMillis);
    }

    /**
     * Tells whether the device is online before a guest retry is sent. The default implementation
     * asks NetworkUtil, using the context from AccountImpl's task helper.
     */
    interface NetworkConnectionChecker {
        boolean isConnected();
    }

    //等待访客注册结果的回调
    private final HashSet<AccountTaskCallbackExpanded> guestRegisterCallbacks = new HashSet<AccountTaskCallbackExpanded>();
    private final GuestRetryScheduler guestRetryScheduler;
    private final NetworkConnectionChecker networkConnectionChecker;
    /**
     * Each request kind has a field that keeps only the newest request, so the next call of that
     * kind can cancel it.
     */
    private FindPasswordTask findPasswordTask;
    private UserLoginTask userLoginTask;
    private UserRegisterTask userRegisterTask;
    private LoginRegisterTask loginRegisterTask;
    /**
     * True from the moment a guest request is sent until its result arrives. registerGuest and
     * clearSession check it, so only one guest request runs at a time and later callers just join
     * the queue.
     */
    private boolean guestRegistering;
    private RefreshTokenTask refreshTokenTask;
    private GetVerifyCodeTask getVerifyCodeTask;
    private CheckVerifyCodeTask checkVerifyCodeTask;
    private ModifyPhoneNumberTask modifyPhoneNumberTask;
    private ModifyNickName modifyNickName;
    private ModifyEnglishName modifyEnglishName;
    private ModifyGenderTask modifyGenderTask;
    private ModifyBirthDayTask modifyBirthDayTask;
    private ModifySignTask modifySignTask;
    private ModifyAudioBriefTask modifyAudioBriefTask;
    //访客登录重试次数
    private int guestRegisterCount;
    private LoginRegisterV2Task loginRegisterV2Task;
    private OpenLoginTask openLoginTask;

    /**
     * Production wiring: each retry is posted to a new Handler on the main looper, and
     * connectivity is read from AccountImpl's task helper context.
     */
    AccountTaskImp() {
        this(new GuestRetryScheduler() {
            @Override
            public void postDelayed(Runnable runnable, long delayMillis) {
                new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
            }
        }, new NetworkConnectionChecker() {
            @Override
            public boolean isConnected() {
                return NetworkUtil.isNetworkConnected(AccountImpl.getTaskHelper().getContext());
            }
        });
    }

    /**
     * Takes the scheduler and checker as collaborators, so guest retries can run without a real
     * Handler or network.
     */
    AccountTaskImp(GuestRetryScheduler scheduler, NetworkConnectionChecker checker) {
        this.guestRetryScheduler = scheduler;
        this.networkConnectionChecker = checker;
    }

    /**
     * Returns true in every case; no account state is read.
     */
    @Override
    public boolean isLoggedIn() {
        return true;
    }

    /**
     * Runs after a failed guest registration and from its own delayed runnable. It stops once a
     * uid is set or three requests have been sent. While the device is offline it neither sends
     * nor counts, and re-checks every 600000 ms (ten minutes). Example: clearSession resets the
     * count to 0. The first attempt makes it 1 and the retries make it 2 and 3, so a failure of
     * the third attempt ends the cycle.
     */
    private void retryGuestRegisterIfNeeded() {
        if (0 != AccountImpl.getImpl().getUid() || guestRegisterCount >= 3) {
            return;
        }

        if (!networkConnectionChecker.isConnected()) {
            // The runnable re-enters this method, so the uid and count checks are repeated when it
            // fires instead of sending blindly.
            guestRetryScheduler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    retryGuestRegisterIfNeeded();
                }
            }, 600000L);
            return;
        }

        registerGuest();
    }

    /**
     * The count rises only when a request is actually sent, so the early return for an in-flight
     * request does not use up a retry.
     */
    private void registerGuest() {
        if (guestRegistering) {
            return;
        }

        guestRegistering = true;
        // The result goes through onGuestRegisterFinished, which resets the flag and passes the
        // result on to the waiting callers.
        GuestRegisterTask guestRegisterTask = new GuestRegisterTask(new AccountTaskCallbackExpanded() {
            @Override
            public void onTaskFinished(boolean success, int errorcode, String errorMsg, JSONObject data) {
                onGuestRegisterFinished(success, errorcode, errorMsg, data);
            }
        });

        guestRegisterTask.sendRequest();
        guestRegisterCount++;
    }

    /**
     * The flag is cleared and the queue is copied and emptied before anyone is notified. A
     * callback that calls clearSession again therefore lands in the fresh queue and starts a new
     * request, and it never changes the set being iterated.
     */
    private void onGuestRegisterFinished(boolean success, int errorcode, String errorMsg, JSONObject data) {
        guestRegistering = false;

        HashSet<AccountTaskCallbackExpanded> waitingCallbacks = new HashSet<AccountTaskCallbackExpanded>(guestRegisterCallbacks);
        guestRegisterCallbacks.clear();

        for (AccountTaskCallbackExpanded accountTaskCallbackExpanded : waitingCallbacks) {
            accountTaskCallbackExpanded.onTaskFinished(success, errorcode, errorMsg, data);
        }

        // Only a failure retries. The waiting callers have already been told of this failure, so a
        // later retry's result reaches only callbacks queued after it.
        if (!success) {
            retryGuestRegisterIfNeeded();
        }
    }

    @Override
    public void register(UserRegisterFields userRegisterFields,
                         AccountTaskCallbackExpanded accountTaskCallbackExpanded) {
        // A new registration supersedes the previous one, which is cancelled through its inner
        // task first.
        if (null != userRegisterTask) {
            userRegisterTask.getTask().cancel();
        }
        userRegisterTask = new UserRegisterTask(userRegisterFields,
                accountTaskCallbackExpanded);
        userRegisterTask.sendRequest();
    }

    @Override
    public void registerV2(UserRegisterFieldsV2 userRegisterFieldsV2,
                           AccountTaskCallbackExpanded accountTaskCallbackExpanded) {
        if (null != loginRegisterV2Task) {
            loginRegisterV2Task.cancel();
        }
        loginRegisterV2Task = new LoginRegisterV2Task(userRegisterFieldsV2,
                accountTaskCallbackExpanded);
        loginRegisterV2Task.sendRequest();
    }

    @Override
    public void loginByPhone(String countryCode, String account, String password,
                             boolean bLoginByPhone, AccountTaskCallbackExpanded accountTaskCallbackExpanded) {
        if (null != userLoginTask) {
            userLoginTask.getHttpTask().cancel();
        }
        // The fourth argument given to UserLoginTask is the inverse of bLoginByPhone.
        userLoginTask = new UserLoginTask(countryCode, account, password, !bLoginByPhone,
                accountTaskCallbackExpanded);
        userLoginTask.sendRequest();
    }

    @Override
    public void modifyPassword(String countryCode, String phone, String code, String pwd,
                               AccountTaskCallbackBase modifyPwdCallback) {
        if (null != findPasswordTask) {
            findPasswordTask.getHttpTask().cancel();
        }
        findPasswordTask = new FindPasswordTask(countryCode, phone, code, pwd,
                modifyPwdCallback);
        // The raw pwd is passed on because FindPasswordTask digests it in its constructor.
        findPasswordTask.requestPasswordReset();
    }


    @Override
    public void updateAccountInfo(int account, String openid, String openKey, String accessToken, AccountTaskCallbackExpanded callbackExpanded) {
        // updateAccountInfo and thirdPartyLogin both replace openLoginTask, so starting either one
        // cancels a pending request of the other.
        if (null != openLoginTask) {
            openLoginTask.httpTask.cancel();
        }
        openLoginTask = new OpenLoginTask(account, openid, openKey, accessToken, callbackExpanded);
        openLoginTask.sendRequest();
    }

    @Override
    public void thirdPartyLogin(int type, String appId, String openId, String accessToken, AccountTaskCallbackExpanded callbackExpanded) {
        if (null != openLoginTask) {
            openLoginTask.httpTask.cancel();
        }
        openLoginTask = new OpenLoginTask(type, appId, openId, accessToken, callbackExpanded);
        openLoginTask.sendRequest();
    }

    @Override
    public void loginByUid(long uid, String password, String ext,
                           AccountTaskCallbackBase accountTaskCallbackBase) {
        // RefreshTokenTask is started through requestNonce rather than sendRequest.
        if (null != refreshTokenTask) {
            refreshTokenTask.cancel();
        }
        refreshTokenTask = new RefreshTokenTask(uid, password, ext,
                accountTaskCallbackBase);
        refreshTokenTask.requestNonce();
    }

    @Override
    public void fetchUserInfo(int gender, AccountTaskCallbackBase accountTaskCallbackBase) {
        if (null != modifyGenderTask) {
            modifyGenderTask.cancel();
        }
        modifyGenderTask = new ModifyGenderTask(gender, accountTaskCallbackBase);
        modifyGenderTask.sendRequest();
    }

    @Override
    public void fetchMemberInfo(long birthday, AccountTaskCallbackBase accountTaskCallbackBase) {
        if (null != modifyBirthDayTask) {
            modifyBirthDayTask.cancel();
        }
        modifyBirthDayTask = new ModifyBirthDayTask(birthday, accountTaskCallbackBase);
        modifyBirthDayTask.sendRequest();
    }

    @Override
    public void bindPhone(String countryCode, String name, String password, String code,
                          AccountTaskCallbackBase accountTaskCallbackBase) {
        // An empty password falls back to the one AccountImpl already holds, passed unchanged. A
        // non-empty one is run through StringUtil.digest first, so the raw input is never
        // forwarded.
        String pwd = password;
        if (TextUtils.isEmpty(password)) {
            pwd = AccountImpl.getImpl().getPassword();
        } else {
            pwd = StringUtil.digest(password);
        }

        if (null != modifyPhoneNumberTask) {
            modifyPhoneNumberTask.cancel();
        }
        modifyPhoneNumberTask = new ModifyPhoneNumberTask(countryCode, name, pwd, code,
                accountTaskCallbackBase);
        modifyPhoneNumberTask.sendRequest();
    }

    @Override
    public void loginWithCode(String redirectUri, AccountTaskCallbackExpanded accountTaskCallbackBase) {
        if (null != modifySignTask) {
            modifySignTask.cancel();
        }
        modifySignTask = new ModifySignTask(redirectUri, accountTaskCallbackBase);
        modifySignTask.sendRequest();
    }

    @Override
    public void updateField(String nickName, int gender,
                            AccountTaskCallbackBase accountTaskCallbackBase) {
        if (null != modifyAudioBriefTask) {
            modifyAudioBriefTask.cancel();
        }
        modifyAudioBriefTask = new ModifyAudioBriefTask(nickName, gender,
                accountTaskCallbackBase);
        modifyAudioBriefTask.sendRequest();
    }

    /**
     * Runs a caller-built task without keeping it, so later calls cannot cancel it.
     */
    @Override
    public void executeTask(BaseAccountTask task) {
        task.execute();
    }

    @Override
    public void loginRegister(UserRegisterFields userRegisterFields, AccountTaskCallbackExpanded
            accountTaskCallbackExpanded) {
        if (null != loginRegisterTask) {
            loginRegisterTask.getTask().cancel();
        }
        loginRegisterTask = new LoginRegisterTask(userRegisterFields, accountTaskCallbackExpanded);
        loginRegisterTask.sendRequest();
    }

    @Override
    public void setAvatar(String avatar, final AccountTaskCallbackBase
            accountTaskCallbackExpanded) {
        // No reference is kept, so each call starts an independent upload that later calls do not
        // cancel.
        new SetAvatarTask(avatar, accountTaskCallbackExpanded).uploadAvatar();
    }

    @Override
    public void modifyName(String name, AccountTaskCallbackBase accountTaskCallbackBase) {
        if (null != modifyEnglishName) {
            modifyEnglishName.cancel();
        }
        modifyEnglishName = new ModifyEnglishName(name, accountTaskCallbackBase);
        modifyEnglishName.sendRequest();
    }

    @Override
    public void checkEmailExist(String mail, AccountTaskCallbackBase
            taskCallbackBase) {
        if (null != modifyNickName) {
            modifyNickName.cancel();
        }
        modifyNickName = new ModifyNickName(mail, taskCallbackBase);
        modifyNickName.sendRequest();
    }

    @Override
    public void requestVerifyCode(String area, String phone, KVerifyCodeType verifyCodeType,
                                  long captchaId, String code, OnVerifyCodeGetListener listener) {
        // The captcha id and code travel with the request, for the server to check alongside the
        // phone.
        if (null != getVerifyCodeTask) {
            getVerifyCodeTask.getTask().cancel();
        }
        getVerifyCodeTask = new GetVerifyCodeTask(area, phone, verifyCodeType, captchaId, code, listener);
        getVerifyCodeTask.sendRequest();
    }

    @Override
    public void checkVerifyCode(String area, String phone, String code,
                                KVerifyCodeType type, OnVerifyCodeCheckListener callback) {
        // This constructor sends vtype and uses the default check path.
        if (null != checkVerifyCodeTask) {
            checkVerifyCodeTask.httpTask.cancel();
        }
        checkVerifyCodeTask = new CheckVerifyCodeTask(area, phone, code, type, callback);
        checkVerifyCodeTask.requestVerifyCode();
    }

    @Override
    public void verifyCodeByAccount(String area, String account, String code, String url,
                                    OnVerifyCodeCheckListener onVerifyCodeCheckListener) {
        // Shares checkVerifyCodeTask with checkVerifyCode, so each cancels the other. Here the
        // account goes into the phone field, url replaces the default path, and no vtype is sent.
        if (null != checkVerifyCodeTask) {
            checkVerifyCodeTask.httpTask.cancel();
        }
        checkVerifyCodeTask = new CheckVerifyCodeTask(area, account, code, url, onVerifyCodeCheckListener);
        checkVerifyCodeTask.requestVerifyCode();
    }

    /**
     * A null callback is skipped, and the HashSet holds each callback once, so adding the same one
     * twice still notifies it once. If a guest request is already running, the caller simply waits
     * for it. Otherwise the count is reset to 0, giving the new cycle three attempts again.
     */
    @Override
    public void clearSession(AccountTaskCallbackExpanded accountTaskCallbackExpanded) {

        if (accountTaskCallbackExpanded != null) {
            guestRegisterCallbacks.add(accountTaskCallbackExpanded);
        }

        if (guestRegistering) {
            return;
        }
        guestRegisterCount = 0;
        registerGuest();
    }
}

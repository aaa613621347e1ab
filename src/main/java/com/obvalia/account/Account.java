/*
 * Declares the account facade the rest of the app codes against and keeps the one AccountImpl
 * behind it, created on the first getInstance call. Callers read profile and login fields through
 * the abstract getters and hook in through the nested listener interfaces. BeforeLogoutListener is
 * handed a continuation, and logout does not move on to the next listener or to clearing data
 * until that continuation is called.
 */
package com.obvalia.account;

import com.obvalia.account.callback.AccountTaskCallbackBase;
import com.obvalia.account.helper.AccountTaskHelperImpl;
import com.obvalia.utils.BaseAccount;

public abstract class Account extends BaseAccount {
    /**
     * Null until getInstance first runs. AccountImpl.getImpl, AccountImpl.getTaskHelper and
     * AccountUrlSuffix.getUrlPath read it directly, so getInstance must be called before them.
     */
    protected static AccountImpl instance;

    public interface OnMemberInfoUpdateListener {
        void onMemberInfoUpdate();
    }

    public interface BeforeLogoutListener {
        void onBeforeLogout(AccountImpl.LogOutActionListener logOutActionListener);
    }

    public interface OnTokenChangedListener {
        void onTokenChanged();
    }

    public static Account getInstance() {
        // Building the instance also registers it for network auth failures and restores saved
        // account data, so only the first call does storage work.
        if (instance == null) {
            instance = new AccountImpl(new AccountTaskHelperImpl());
        }
        return instance;
    }

    /**
     * Runs listener once the account is ready. The account is read from storage when it is made,
     * so it is ready as soon as it is held: the listener runs at once.
     */
    public void addOnInitListener(Runnable listener) {
        listener.run();
    }

    public abstract void addOnMemberInfoUpdateListener(OnMemberInfoUpdateListener l);
    public abstract void removeOnMemberInfoUpdateListener(OnMemberInfoUpdateListener l);

    public abstract String getArea();

    public abstract void refreshLogin(AccountTaskCallbackBase callback);

    public abstract int getGovType();

    public abstract String getEmail();

    public abstract void clearLogoutInfo();

    public abstract int getLastLoginType();

    public abstract AccountTask getAccountTask();

    public abstract String getSign();

    public abstract String getEnglishName();

    public abstract String getAvatar();

    public abstract String getName();

    public abstract long getBirthday();

    public abstract String getPhone();

    public abstract String getAudioBrief();

    public abstract int getAudioLength();

    public abstract int getGender();

    public abstract boolean hasAvatar();

    public abstract String getSignOrDefault();

    public abstract String getPassword();

    public abstract boolean isGuest();

    public abstract void logout();

    public abstract String serialize();

    public abstract String getLogoutMessage();
}

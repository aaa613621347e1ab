package com.obvalia.utils;

import org.json.JSONObject;

/** The signed-in account as the shared modules see it; the account module implements it. */
public abstract class BaseAccount {
    /** Hears that the signed-in user changed (login, logout, switch). */
    public interface OnUserChangedListener {
        void onUserChanged();
    }

    public abstract String getToken();

    public abstract long getUid();

    public long getUserId() {
        return getUid();
    }

    public abstract boolean isGuest();

    public abstract void logout();

    public abstract String getLogoutMessage();

    public abstract String serialize();

    /** The server signed this account out; [object] says why. */
    public abstract void onKickOut(JSONObject object);

    public abstract void addOnUserChangedListener(OnUserChangedListener l);

    public void registerOnUserChangedListener(OnUserChangedListener l) {
        addOnUserChangedListener(l);
    }
}

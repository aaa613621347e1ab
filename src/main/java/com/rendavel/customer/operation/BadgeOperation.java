/*
 * Asks the server for a short text and link for a logged-in user and hands both to an OnGetBadge
 * callback. Two endpoints use the same shape: each reads an "ent" object from the response data.
 * When that object is absent, the callback gets two empty strings. For a guest account, neither
 * method sends a request, so no callback ever arrives.
 */
package com.rendavel.customer.operation;

import com.obvalia.account.AccountImpl;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;

import org.json.JSONObject;

public class BadgeOperation {

    public interface OnGetBadge {

        void onBadgeReceived(String text, String link);

    }

    public static void fetchBadge(final OnGetBadge onGet) {
        // Returning early means guests never hear back, so callers must not wait on the callback
        // to clear a loading state.
        if (AccountImpl.getImpl().isGuest()) {
            return;
        }

        new HttpTaskBuilder("/specialoffer/info/get")
                .setListener(httpTask -> {
                    // A null callback is allowed here: the request still runs, but its result is
                    // ignored.
                    if (null != onGet) {
                        // Null response data and a missing "ent" object both lead to the
                        // empty-string branch below.
                        JSONObject entJson = null != httpTask.result.data ? httpTask.result.data.optJSONObject("ent") :
                                null;
                        if (null != entJson) {
                            String text = entJson.optString("content");
                            String link = entJson.optString("url");
                            onGet.onBadgeReceived(text, link);
                        } else {
                            // Empty strings, never null, mean "nothing to show", so receivers can
                            // test emptiness without a null check.
                            onGet.onBadgeReceived("", "");
                        }

                    }

                }).execute();
    }

    /**
     * The newcomer's prompt above the home tab: its text and the page it links to, reported like a
     * badge. Guests get no request and no callback.
     */
    public static void requestFreshManPrompt(final OnGetBadge onGet) {
        if (AccountImpl.getImpl().isGuest()) {
            return;
        }

        new HttpTaskBuilder("/freshman/prompt/get")
                .setListener(httpTask -> {
                    JSONObject entJson = null != httpTask.result.data ? httpTask.result.data.optJSONObject("ent") : null;
                    if (null != entJson) {
                        onGet.onBadgeReceived(entJson.optString("content"), entJson.optString("url"));
                    } else {
                        onGet.onBadgeReceived("", "");
                    }
                }).execute();
    }
}

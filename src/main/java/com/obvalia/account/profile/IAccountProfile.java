/*
 * Common contract for the customer and server profile singletons: request or reload profile data,
 * read counters, and subscribe to update callbacks.
 */
package com.obvalia.account.profile;

public interface IAccountProfile {
    void requestProfile();

    void reload();

    int getFollowers();

    int getFollowingTea();

    int getFollowingStu();

    long getDuration();

    int getLiveCount();

    double getBalance();

    void addListener(OnProfileUpdateListener listener);

    void removeListener(OnProfileUpdateListener listener);

    interface OnProfileUpdateListener {
        void onProfileUpdate();
    }
}

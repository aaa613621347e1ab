/*
 * Tracks which ids the current account follows and tells registered listeners when that set
 * changes. The single lazily made instance registers with the account when created, and a user
 * change clears the set. toggleFollow sends follow or unfollow according to the local state. On
 * success setFollowed flips the state and notifies change listeners, and then the caller's result
 * listener gets the new state; on failure the caller gets the unchanged state and the task's error
 * message.
 */
package com.rendavel.profile.domain;

import android.content.Context;

import com.obvalia.account.AccountProvider;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.utils.BaseAccount;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * @entity: 关注数据管理
 */
public class FollowManager implements BaseAccount.OnUserChangedListener {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile FollowManager instance;
    private ArrayList listeners = new ArrayList();
    /**
     * Holds followed ids as boxed Longs; it starts empty and grows only through setFollowed.
     */
    private HashSet followedIds = new HashSet(1);

    public static FollowManager getInstance() {
        if (instance == null) {
            synchronized(FollowManager.class) {
                if (instance == null) {
                    instance = new FollowManager();
                }
            }
        }

        return instance;
    }

    private FollowManager() {
        AccountProvider.INSTANCE.getAccount().addOnUserChangedListener(this);
    }

    /**
     * The follow state is read once here and captured, so the response handler flips from what was
     * sent. Example: an id not followed sends "/ugc/live/follow", and on success setFollowed(id,
     * true) runs. The request is bound to the context's lifecycle owner.
     */
    public void toggleFollow(Context context, final long followedId, final FollowManager.OnFollowResultListener listener) {
        boolean followed = this.isFollowed(followedId);
        new HttpTaskBuilder(followed ? "/ugc/live/unfollow" : "/ugc/live/follow")
            .addParam("followed", followedId).setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
            .setListener(task->onFollowResponse(followedId, followed, listener, task)).execute();
    }

    private void onFollowResponse(final long followedId, boolean followed, FollowManager.OnFollowResultListener listener,
                                  HttpTask task) {
        if (task.result.success) {
            this.setFollowed(followedId, !followed);
            if (listener != null) {
                listener.onActionSuccess(followedId, this.isFollowed(followedId));
            }
        } else if (listener != null) {
            listener.onActionFailure(followedId, this.isFollowed(followedId), task.result.errorMsg());
        }
    }

    private void notifyFollowChanged(long followedId) {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            FollowManager.OnFollowChangedListener listener = (FollowManager.OnFollowChangedListener)iterator.next();
            listener.onFollowChanged(followedId, this.isFollowed(followedId));
        }

    }

    public boolean isFollowed(long followedId) {
        return this.followedIds.contains(followedId);
    }

    public void addListener(FollowManager.OnFollowChangedListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(FollowManager.OnFollowChangedListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Changes and notifies only when the state really differs, so a repeat call, such as following
     * an id already followed, is silent.
     */
    public void setFollowed(long followedId, boolean follow) {
        if (this.isFollowed(followedId) != follow) {
            if (follow) {
                this.followedIds.add(followedId);
            } else {
                this.followedIds.remove(followedId);
            }

            this.notifyFollowChanged(followedId);
        }

    }

    @Override
    public void onUserChanged() {
        // Clears without notifying change listeners, so they keep their last state until the next
        // change.
        this.followedIds.clear();
    }

    public interface OnFollowChangedListener {
        void onFollowChanged(long followedId, boolean isFollowed);
    }

    public interface OnFollowResultListener {
        void onActionSuccess(long followedId, boolean isFollowed);

        void onActionFailure(long followedId, boolean isFollowed, String reason);
    }
}

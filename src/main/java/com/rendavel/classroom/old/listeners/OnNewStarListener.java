package com.rendavel.classroom.old.listeners;

/**
 * Told of stars: a member's new total (shown with an animation when it comes from a push) and how an award request ended.
 */
public interface OnNewStarListener {
    void onStarCountUpdate(long userId, int starCount, boolean animate);
    void onAddStarSuccess();
    void onAddStarFailed(String msg);
}

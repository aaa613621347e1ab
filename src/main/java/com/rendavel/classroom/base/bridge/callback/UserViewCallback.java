/*
 * Declares operations on user views keyed by user id. They cover moving to x and y coordinates and
 * removal. They set speaking, audio, video, pin, highlight, hand-up and mute flags. They also
 * apply a style, a label with a level, and an extra JSON object.
 */
package com.rendavel.classroom.base.bridge.callback;

import com.rendavel.classroom.base.model.UserViewStyle;

import org.json.JSONObject;

public interface UserViewCallback {
    void moveUserView(long userId, double x, double y);

    void removeUserView(long userId);

    void setUserViewSpeaking(long userId, boolean speaking);

    void setUserViewLabel(long userId, String label, double level);

    void setUserViewAudio(long userId, boolean enable);

    void setUserViewVideo(long userId, boolean enable);

    void setUserViewPinned(long userId, boolean pinned);

    void setUserViewStyle(long userId, UserViewStyle style);

    void setUserViewHighlight(long userId, boolean highlight);

    void setUserViewHandUp(long userId, boolean handup);

    void setUserViewMuted(long userId, boolean muted);

    void updateUserViewExtra(long userId, JSONObject extra);
}

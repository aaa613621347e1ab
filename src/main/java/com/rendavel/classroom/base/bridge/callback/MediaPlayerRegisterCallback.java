/*
 * Declares a media player lifecycle addressed by a long player id: create from MediaPlayerInfo,
 * play a url, then pause, resume, seek, stop, change the volume or speed, and destroy. getDuration
 * works on a url rather than a player id.
 */
package com.rendavel.classroom.base.bridge.callback;

import com.rendavel.classroom.base.model.MediaPlayerInfo;

public interface MediaPlayerRegisterCallback {
    int create(MediaPlayerInfo info);

    int play(long playerId, String url, int type, boolean autoStart);

    int pause(long playerId);

    int resume(long playerId);

    int destroy(long playerId);

    int seek(long playerId, int currentPosition);

    int setVolume(long playerId, int volume);

    int stop(long playerId);

    int setSpeed(long playerId, final float speed);

    int getPosition(long playerId);

    int getState(long playerId);

    int directPlay(long playerId, boolean isVideoMode);

    long getDuration(String url);

    int preload(long id, String url, int type);
}

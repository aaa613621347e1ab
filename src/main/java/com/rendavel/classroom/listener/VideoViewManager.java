package com.rendavel.classroom.listener;

import android.view.View;

/**
 * A user's tile that can take the view a player or the call engine renders into, and show or hide it.
 */
public interface VideoViewManager {
    boolean getShowVideo();

    void setShowVideo(boolean showVideo);

    void setUpVideoView(View videoView);
}

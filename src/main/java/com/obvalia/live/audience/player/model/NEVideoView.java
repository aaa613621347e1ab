package com.obvalia.live.audience.player.model;

import android.content.Context;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.netease.neliveplayer.sdk.NELivePlayer;

/**
 * Where the live player draws the stream: full screen it fills the room, otherwise it keeps the
 * stream's shape in a small window.
 */
public class NEVideoView extends FrameLayout {
    private final SurfaceView surfaceView;
    private boolean fullScreen = true;

    public NEVideoView(Context context) {
        super(context);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The player SDK's version, which the room is entered with. */
    public String getSDKVersion() {
        return NELivePlayer.getVersion();
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        requestLayout();
    }

    public boolean isFullScreen() {
        return fullScreen;
    }
}

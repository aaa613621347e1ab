package io.agora.rtc2.video;

import android.view.View;

/** Stand-in for the Agora RTC SDK's VideoCanvas: where a user's video is drawn. */
public class VideoCanvas {
    public View view;
    public int renderMode;
    public int uid;
    public int sourceType;
    public int mirrorMode;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}

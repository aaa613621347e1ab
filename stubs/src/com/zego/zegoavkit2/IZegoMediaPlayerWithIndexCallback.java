package com.zego.zegoavkit2;

import android.graphics.Bitmap;

/** Stand-in for the Zego SDK's media player events, each naming the player (its index) that raised it. */
public interface IZegoMediaPlayerWithIndexCallback {
    void onPlayStart(int playerIndex);

    void onPlayError(int code, int playerIndex);

    void onPlayEnd(int playerIndex);

    void onPlayStop(int playerIndex);

    void onPlayPause(int playerIndex);

    void onPlayResume(int playerIndex);

    void onLoadComplete(int playerIndex);

    void onBufferBegin(int playerIndex);

    void onBufferEnd(int playerIndex);

    void onSeekComplete(int code, long millisecond, int playerIndex);

    void onSnapshot(Bitmap image, int playerIndex);

    void onVideoBegin(int playerIndex);

    void onAudioBegin(int playerIndex);

    void onReadEOF(int playerIndex);

    void onProcessInterval(long timestamp, int playerIndex);

    void onRenderingProcessInterval(long timestamp, int playerIndex);

    void onMediaPlayerVideoSizeChanged(int width, int height, int playerIndex);
}

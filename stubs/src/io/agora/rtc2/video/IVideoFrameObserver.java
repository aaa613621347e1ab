/*
 * Declares the frame callbacks and the mode, format and position queries an observer answers.
 */
package io.agora.rtc2.video;

import io.agora.base.VideoFrame;

/** Stand-in for the Agora RTC SDK's IVideoFrameObserver (no frames flow here). */
public interface IVideoFrameObserver {
    int PROCESS_MODE_READ_ONLY = 0;
    int PROCESS_MODE_READ_WRITE = 1;
    int VIDEO_PIXEL_DEFAULT = 0;
    int POSITION_POST_CAPTURER = 1;
    int POSITION_PRE_RENDERER = 2;
    int POSITION_PRE_ENCODER = 4;

    boolean onCaptureVideoFrame(int sourceType, VideoFrame videoFrame);

    boolean onPreEncodeVideoFrame(int sourceType, VideoFrame videoFrame);

    boolean onMediaPlayerVideoFrame(VideoFrame videoFrame, int mediaPlayerId);

    boolean onRenderVideoFrame(String channelId, int uid, VideoFrame videoFrame);

    int getVideoFrameProcessMode();

    int getVideoFormatPreference();

    boolean getRotationApplied();

    boolean getMirrorApplied();

    int getObservedFramePosition();
}

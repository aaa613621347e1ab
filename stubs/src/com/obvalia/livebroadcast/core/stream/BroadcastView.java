package com.obvalia.livebroadcast.core.stream;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the live-streaming SDK's camera preview and push view (the anchor room's video engine; no registry
 * serves it and its native code can't run under Robolectric). Nothing is captured or sent: a push is reported
 * started at once, unless a test set the error code the next push fails with.
 */
public class BroadcastView extends FrameLayout {

    /** What the view reports about its push. */
    public interface PushListener {
        void onPushStarted();

        void onPushError(int code);

        void onNetworkQuality(int status);
    }

    private static int nextPushError;

    private PushListener pushListener;
    private long userId;

    public BroadcastView(Context context) {
        super(context);
    }

    /** Tests: the error code (1 to 5) the next push fails with; 0 lets it start. */
    public static void failNextPush(int code) {
        nextPushError = code;
    }

    public String getSDKVersion() {
        return "stand-in";
    }

    public void setPushListener(PushListener listener) {
        pushListener = listener;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void startPreview() {
    }

    public void startPush() {
        int error = nextPushError;
        nextPushError = 0;
        if (pushListener == null) {
            return;
        }
        if (error == 0) {
            pushListener.onPushStarted();
        } else {
            pushListener.onPushError(error);
        }
    }

    public void switchCamera() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void release() {
    }
}

/*
 * Declares a media player contract. Three callback interfaces report state changes with error
 * codes, progress as time against duration, and completion or failure. The methods open or play a
 * resource with a loop count, start playback at a position, and control speed, volume, looping,
 * seeking, pausing and the view it renders into.
 */
package com.rendavel.rtc.rtc;

import android.view.View;

public interface RTCPlayer {
    interface OnStateChangedCallback{
        void onStateChanged(long errorCode,int state);
    }
    interface OnProgressChangedCallback{
        void onProgress(long time,long duration);
    }
    interface PlayCompleteCallback{
        void onFailure(long errorCode,String erroMessage);
        void onComplete();
    }
    void setStateChangedCallback(OnStateChangedCallback callback);
    void setProgressChangedCallback(OnProgressChangedCallback callback);
    void setPlayCompleteCallback(PlayCompleteCallback callback);
    int open(String resPath, int loopCount);
    void startPlayback(long pos,boolean forcePlaybackRTCDownStream,int repeatCount);
    void setSpeed(float speed);

    long getPosition();

    int setVolume(int volume);
    void setLooping(boolean loop);
    void seek(long pos);
    void pause();
    void resume();
    void stop();
    void release();
    void play(String rtcBgmPath, int loopCount, boolean needPlayForAI);

    void setRenderView(View view);
}

/*
 * Adapts a BroadcastView to the LiveBroadcaster interface. Commands pass straight to the view, and
 * the view's push callbacks come back through the PushListener methods to update the stored state.
 * Every state change goes through setState, which records the state and then tells the status
 * listener, so getState() already holds the new value during the callback. Network quality reports
 * are forwarded unchanged.
 */
package com.obvalia.livebroadcast.core.stream;

import com.obvalia.livebroadcast.core.LiveBroadcaster;

/**
 * Drives the broadcast view: the preview, the push and the state its listeners hear (idle, connecting while the
 * push starts, recording once it runs, error with the view's error code when it fails).
 */
public class BroadcastViewPresenter implements LiveBroadcaster, BroadcastView.PushListener {
    private BroadcastView view;
    private BroadcasterState state = BroadcasterState.idle;
    private int errorCode;
    private StatusListener statusListener;
    private NetworkListener networkListener;

    public BroadcastViewPresenter(BroadcastView view) {
        this.view = view;
        // Registering in the constructor means push callbacks reach this presenter from the start;
        // release() removes the registration.
        view.setPushListener(this);
    }

    @Override
    public void initRoom(long anchorId) {
        view.setUserId(anchorId);
    }

    @Override
    public void startStreaming() {
        view.startPreview();
    }

    @Override
    public void startCapture() {
        // The state becomes connecting before the push begins, so listeners hear it before
        // onPushStarted or onPushError.
        setState(BroadcasterState.connecting);
        view.startPush();
    }

    @Override
    public void switchCamera() {
        view.switchCamera();
    }

    @Override
    public void pause() {
        view.pause();
    }

    @Override
    public void resume() {
        view.resume();
    }

    @Override
    public void release() {
        // The presenter unregisters before releasing the view, and the final idle state is
        // announced last.
        view.setPushListener(null);
        view.release();
        setState(BroadcasterState.idle);
    }

    @Override
    public BroadcasterState getState() {
        return state;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public void setStatusListener(StatusListener listener) {
        statusListener = listener;
    }

    @Override
    public void setNetworkListener(NetworkListener listener) {
        networkListener = listener;
    }

    @Override
    public void onPushStarted() {
        setState(BroadcasterState.recording);
    }

    @Override
    public void onPushError(int code) {
        // The code is stored before the state change, so a listener calling getErrorCode() sees
        // it. It is not cleared when a later push starts.
        errorCode = code;
        setState(BroadcasterState.error);
    }

    @Override
    public void onNetworkQuality(int status) {
        if (networkListener != null) {
            networkListener.onNetworkChanged(this, status);
        }
    }

    private void setState(BroadcasterState newState) {
        state = newState;
        if (statusListener != null) {
            statusListener.onStatusChanged(this, newState);
        }
    }
}

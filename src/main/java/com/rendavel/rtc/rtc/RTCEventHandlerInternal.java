/*
 * A fan-out RTCEventHandler that every engine event passes through. Each callback builds a log
 * record with the event name and, for some events, key fields, then reports it to TKLog under code
 * 8050. If at least one handler is registered at that moment, it posts a task to the main looper
 * that calls every handler in the set at the time the task runs. The copy-on-write set lets
 * handlers be added or removed during a dispatch without breaking the iteration.
 */
package com.rendavel.rtc.rtc;

import android.os.Handler;
import android.os.Looper;

import com.obvalia.log.Param;
import com.obvalia.log.TKLog;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

import kotlin.jvm.functions.Function1;

public class RTCEventHandlerInternal implements RTCEventHandler {
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The set ignores duplicate handlers. Iteration works on a snapshot, so a handler removed
     * during a dispatch still receives that event.
     */
    private CopyOnWriteArraySet handlers = new CopyOnWriteArraySet();

    /**
     * Runs on the main thread and calls the handlers one after another in the set's iteration
     * order.
     */
    private void dispatchToHandlers(Function1<RTCEventHandler, Void> callback) {
        Iterator iterator = handlers.iterator();
        while (iterator.hasNext()) {
            callback.invoke((RTCEventHandler) iterator.next());
        }
    }


    /**
     * The "param" entry appears only when the caller filled it; onJoinRoom, for example, reports
     * just {event, eventHandler}.
     */
    private void dispatchEvent(Function1<RTCEventHandler, Void> callback, String event, Param param) {
        Param model = new Param();
        model.put("event", event);
        if (!param.getMap().isEmpty()) {
            model.put("param", param);
        }

        // The emptiness check is made at call time. A handler added after the check but before the
        // main looper runs misses that event.
        if (handlers.isEmpty()) {
            model.put("eventHandler", "Empty");
        } else {
            model.put("eventHandler", "NotEmpty");
            mainHandler.post(() -> dispatchToHandlers(callback));
        }
        // The report is sent whether or not any handler exists, and it records which case applied.
        TKLog.report(8050, model);
    }


    @Override
    public void onAudioMixingFinished() {
        dispatchEvent(handler -> {
            handler.onAudioMixingFinished();
            return null;
        }, "onAudioMixingFinished", new Param());
    }

    @Override
    public void onAudioMixingStateChanged(int state, int errorCode) {
        // The mixing error code is logged under the key "reason".
        Param param = new Param();
        param.put("state", state);
        param.put("reason", errorCode);
        dispatchEvent(handler -> {
            handler.onAudioMixingStateChanged(state, errorCode);
            return null;
        }, "onAudioMixingStateChanged", param);
    }

    @Override
    public void onAudioQuality(long player, int quality, short audioLoss, short downLoss) {
        // Quality and stats events log only their name; their numbers reach the handlers but are
        // not reported.
        dispatchEvent(handler -> {
            handler.onAudioQuality(player, quality, audioLoss, downLoss);
            return null;
        }, "onAudioQuality", new Param());
    }


    @Override
    public void onError(boolean fatal, int err, String msg) {
        Param param = new Param();
        param.put("errorCode", err);
        param.put("errorMsg", msg);
        dispatchEvent(handler -> {
            handler.onError(fatal, err, msg);
            return null;
        }, "onError", param);
    }


    @Override
    public void onFirstLocalVideoFrame(int width, int height) {
        dispatchEvent(handler -> {
            handler.onFirstLocalVideoFrame(width, height);
            return null;
        }, "onFirstLocalVideoFrame", new Param());
    }

    @Override
    public void onJoinRoom() {
        dispatchEvent(handler -> {
            handler.onJoinRoom();
            return null;
        }, "onJoinRoom", new Param());
    }

    @Override
    public void onLeaveRoom() {
        dispatchEvent(handler -> {
            handler.onLeaveRoom();
            return null;
        }, "onLeaveRoom", new Param());
    }

    @Override
    public void onLocalVideoStats(int bps, int fps) {
        dispatchEvent(handler -> {
            handler.onLocalVideoStats(bps, fps);
            return null;
        }, "onLocalVideoStats", new Param());
    }

    @Override
    public void onNetworkQuality(long uid, long roomId, int upStream, int downStream) {
        Param param = new Param();
        param.put("uid", uid);
        param.put("roomId", roomId);
        param.put("upStream", upStream);
        param.put("downStream", downStream);
        dispatchEvent(handler -> {
            handler.onNetworkQuality(uid, roomId, upStream, downStream);
            return null;
        }, "onNetworkQuality", param);
    }

    @Override
    public void onPeerEnter(long streamId) {
        Param param = new Param();
        // The argument is logged under "peerId", matching onRemoteVideoStarted.
        param.put("peerId", streamId);
        dispatchEvent(handler -> {
            handler.onPeerEnter(streamId);
            return null;
        }, "onPeerEnter", param);
    }

    @Override
    public void onRemoteVideoStarted(long streamId, int width, int height) {
        Param param = new Param();
        param.put("peerId", streamId);
        dispatchEvent(handler -> {
            handler.onRemoteVideoStarted(streamId, width, height);
            return null;
        }, "onRemoteVideoStarted", param);
    }

    @Override
    public void onRemoteVideoStats(long uid, int bps, int fps, int value) {
        dispatchEvent(handler -> {
            handler.onRemoteVideoStats(uid, bps, fps, value);
            return null;
        }, "onRemoteVideoStats", new Param());
    }

    @Override
    public void onVideoSizeChanged(long streamId, int width, int height) {
        dispatchEvent(handler -> {
            handler.onVideoSizeChanged(streamId, width, height);
            return null;
        }, "onVideoSizeChanged", new Param());
    }

    /**
     * Handlers are called on the main thread, whatever thread the event came from.
     */
    public void addHandler(RTCEventHandler eventHandler) {
        handlers.add(eventHandler);
    }

    public void removeHandler(RTCEventHandler eventHandler) {
        handlers.remove(eventHandler);
    }
}

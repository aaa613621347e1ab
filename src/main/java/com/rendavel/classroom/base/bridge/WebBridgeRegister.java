package com.rendavel.classroom.base.bridge;

import android.util.SparseIntArray;

import com.rendavel.web.IWebBridge;
import com.rendavel.web.callback.Callback;
import com.obvalia.log.Param;

import org.json.JSONArray;

/**
 * Bridges the classroom page's "classroom" namespace for events that native code pushes to the
 * page: the page registers one callback with onEvent, and every event reaches it as
 * {name: data}. It also answers the page's questions about the audio load state (0 idle,
 * 1 loading, 3 failed), globally and per audio type.
 */
public class WebBridgeRegister {

    private final static String CLASSROOM_NAME = "classroom";

    private Callback eventCallback;
    private int audioLoadState;
    private final SparseIntArray audioLoadStates = new SparseIntArray();

    /**
     * Each classroom gets its own register.
     */
    public static WebBridgeRegister getInstance() {
        return new WebBridgeRegister();
    }

    public void registerBridge(IWebBridge webBridge) {
        if (webBridge == null) {
            return;
        }
        // The latest registration wins and is answered on every event.
        webBridge.registerHandler(CLASSROOM_NAME, "onEvent", (param, callback) -> {
            eventCallback = callback;
            return true;
        });
        // A type the page names gets its own state; without one the global state is answered.
        webBridge.registerHandler(CLASSROOM_NAME, "getAudioLoadState", (param, callback) -> {
            Param result = new Param();
            if (param != null && param.contains("type")) {
                result.put("state", getAudioLoadStateForType(param.getInt("type")));
            } else {
                result.put("state", audioLoadState);
            }
            callback.onSuccess(result);
            return true;
        });
    }

    /**
     * Dropped silently while the page has no event callback.
     */
    public void sendEventToWeb(Param event) {
        if (eventCallback != null && event != null) {
            eventCallback.onSuccess(event);
        }
    }

    public void sendEvent(String name, Param data) {
        Param event = new Param();
        event.put(name, data);
        sendEventToWeb(event);
    }

    public void onUserViewClick(long userId, boolean click, int x, int y) {
        Param data = new Param();
        data.put("uid", userId);
        data.put("click", click);
        data.put("x", x);
        data.put("y", y);
        sendEvent("userView", data);
    }

    /** A dragged user view's new place, as rates of the drag area, sent like a click's place. */
    public void notifyUserViewMoved(long userId, boolean click, float xRate, float yRate) {
        Param data = new Param();
        data.put("uid", userId);
        data.put("click", click);
        data.put("x", xRate);
        data.put("y", yRate);
        sendEvent("userView", data);
    }

    /** The pictures picked from the courseware (an empty array when the picker was cancelled). */
    public void sendImages(JSONArray images) {
        Param data = new Param();
        data.put("images", images != null ? images : new JSONArray());
        sendEvent("images", data);
    }

    public void setAudioLoadState(int state) {
        audioLoadState = state;
    }

    public int getAudioLoadState() {
        return audioLoadState;
    }

    public void setAudioLoadStateForType(int type, int state) {
        audioLoadStates.put(type, state);
    }

    public int getAudioLoadStateForType(int type) {
        return audioLoadStates.get(type, 0);
    }

    /**
     * Forgets the page callback and the audio states.
     */
    public void reset() {
        eventCallback = null;
        audioLoadState = 0;
        audioLoadStates.clear();
    }
}

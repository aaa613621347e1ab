/*
 * Exposes a native media player to web code through the "player" namespace of an IWebBridge.
 * registerBridge binds each web method name to a private handler, and each handler reads its
 * arguments from the Param, forwards them to the MediaPlayerRegisterCallback installed by
 * setPlayerCallback, and answers the web callback. Until setPlayerCallback is called, or after
 * reset, the handlers that use the player answer with a "callback invalid" error of code -1. The
 * native side pushes events back through notifyStateChanged, notifyPosition and notifyError, which
 * reach web callbacks stored earlier through onStateChange, onPositionChange and onError. An
 * accepted preload request is not answered by its handler; it is answered later, when
 * notifyStateChanged reports state 5 for the same player.
 */
package com.rendavel.classroom.base.bridge;

import android.text.TextUtils;

import com.rendavel.classroom.base.bridge.callback.MediaPlayerRegisterCallback;
import com.rendavel.classroom.base.model.MediaPlayerInfo;
import com.rendavel.web.IWebBridge;
import com.rendavel.web.bridge.Error;
import com.rendavel.web.callback.Callback;
import com.obvalia.log.Param;
import com.obvalia.log.TKLog;

import java.util.HashMap;

public class MediaPlayerRegister {

    /**
     * Namespace used both to register the handlers and as the source of every Error and log entry
     * made here.
     */
    private final static String PLAYER_NAME = "player";

    /**
     * Native implementation that performs the player operations; its int results use 0 for
     * success, and any other value is passed to the web side as the error code.
     */
    private MediaPlayerRegisterCallback playerCallback;
    /**
     * Web callbacks stored by the onStateChange, onPositionChange and onError handlers. Each is
     * kept and called again on every later event, and a new registration replaces the previous
     * one.
     */
    private Callback stateCallback;
    private Callback positionCallback;
    private Callback errorCallback;
    /**
     * Pending preload answers keyed by player id. An entry is added only when
     * playerCallback.preload returns 0, and it is removed when notifyStateChanged reports state 5
     * for that id. A second preload for the same id before then replaces the stored callback.
     */
    private HashMap<Long, Callback> preloadCallbacks = new HashMap<>();


    public static MediaPlayerRegister newInstance() {
        return new MediaPlayerRegister();
    }

    /**
     * Builds a MediaPlayerInfo from the whole argument object and asks the native side to create
     * the player. It answers success on result 0, or an error carrying the native code otherwise;
     * in both cases the log entry is written after the answer.
     */
    private boolean create(Param param, Callback callback) {
        if (playerCallback != null && param != null) {
            MediaPlayerInfo info = new MediaPlayerInfo(param.toJSONObject());
            int result = playerCallback.create(info);

            if (result == 0) {
                callback.onSuccess(null);
            } else {
                Error error = new Error(PLAYER_NAME, "Can't find player.", result);
                callback.onFailure(error);
            }

            Param log = new Param();
            log.put("action", "create");
            log.put("playerId", info.getPlayerId());
            log.put("result", result);
            TKLog.logParams(PLAYER_NAME, log);
        } else {
            Error error = new Error(PLAYER_NAME, "callback invalid",
                    -1);
            callback.onFailure(error);
        }
        return true;
    }

    /**
     * Starts preloading without answering on success: the web callback is parked in
     * preloadCallbacks and resolved later by notifyStateChanged. A nonzero native result, or a
     * missing player callback or argument object, is answered as a failure right away.
     */
    private boolean preload(Param param, Callback callback) {
        if (playerCallback != null && param != null && param.toJSONObject() != null) {
            long playerId = param.getLong("playerId");
            String url = param.getString("url");
            // An absent "position" is passed as -1, so {"playerId":3,"url":"a.mp3"} calls
            // preload(3, "a.mp3", -1).
            int position = param.toJSONObject().optInt("position", -1);
            int result = playerCallback.preload(playerId, url, position);
            if (result == 0) {
                if (preloadCallbacks == null) {
                    preloadCallbacks = new HashMap<>();
                }
                preloadCallbacks.put(playerId, callback);
            } else {
                Error error = new Error(PLAYER_NAME, "Can't find player.", result);
                callback.onFailure(error);
            }
        } else {
            Error error = new Error(PLAYER_NAME, "callback invalid",
                    -1);
            callback.onFailure(error);
        }
        return true;
    }

    /**
     * Asks the native side to play the given player with the repeat flag. The result is answered
     * at once and is logged together with the url read from the arguments.
     */
    private boolean directPlay(Param param, Callback callback) {
        if (playerCallback != null && param != null) {
            long playerId = param.getLong("playerId");
            String url = param.getString("url");
            boolean repeat = param.getBoolean("repeat");
            int result = playerCallback.directPlay(playerId, repeat);
            if (result == 0) {
                callback.onSuccess(null);
            } else {
                Error error = new Error(PLAYER_NAME, "Can't find player.", result);
                callback.onFailure(error);
            }
            Param log = new Param();
            log.put("action", "play");
            log.put("url", url);
            log.put("result", result);
            TKLog.logParams(PLAYER_NAME, log);
        } else {
            Error error = new Error(PLAYER_NAME, "callback invalid",
                    -1);
            callback.onFailure(error);
        }
        return true;
    }

    /**
     * Like preload, an absent "position" becomes -1 here. The native result is answered
     * immediately instead of waiting for a state change.
     */
    private boolean play(Param param, Callback callback) {
        if (playerCallback != null && param != null && param.toJSONObject() != null) {
            long playerId = param.getLong("playerId");
            String url = param.getString("url");
            int position = param.toJSONObject().optInt("position", -1);
            boolean repeat = param.getBoolean("repeat");
            int result = playerCallback.play(playerId, url, position, repeat);
            if (result == 0) {
                callback.onSuccess(null);
            } else {
                Error error = new Error(PLAYER_NAME, "Can't find player.", result);
                callback.onFailure(error);
            }
            Param log = new Param();
            log.put("action", "play");
            log.put("url", url);
            log.put("playerId", playerId);
            log.put("result", result);
            TKLog.logParams(PLAYER_NAME, log);
        } else {
            Error error = new Error(PLAYER_NAME, "callback invalid",
                    -1);
            callback.onFailure(error);
        }
        return true;
    }

    private boolean setPlayRate(Param param, Callback callback) {
        if (playerCallback != null && param != null) {
            long playerId = param.getLong("playerId");
            // The rate is read as a string, with "1" given as the default. Text that is not a
            // number makes Float.parseFloat throw NumberFormatException out of the handler before
            // any answer is sent.
            float rate = Float.parseFloat(param.optString("rate", "1"));
            int result = playerCallback.setSpeed(playerId, rate);
            if (result == 0) {
                callback.onSuccess(null);
            } else {
                Error error = new Error(PLAYER_NAME, "Can't find player.", result);
                callback.onFailure(error);
            }
        } else {
            Error error = new Error(PLAYER_NAME, "callback invalid",
                    -1);
            callback.onFailure(error);
        }
        return true;
    }

    /**
     * Pause, resume and stop share one shape. Each makes one native call keyed by playerId,
     * answers success on 0 or an error with the native code, and then writes a log entry naming
     * the action.
     */
    private boolean pause(Param param, Callback callback) {
        if (playerCallback != null && param != null) {
            long playerId = param.getLong("playerId");
            int result = playerCallback.pause(playerId);
            if (result == 0) {
                callback.onSuccess(null);
            } else {
                Error error = new Error(PLAYER_NAME, "Can't find player.", result);
                callback.onFailure(error);
            }
            Param log = new Param();
            log.put("action", "pause");
            log.put("playerId", playerId);
            log.put("result", result);
            TKLog.logParams(PLAYER_NAME, log);
        } else {
            Error error = new Error(PLAYER_NAME, "callback invalid",
                    -1);
            callback.onFailure(error);
        }
        return true;
    }

    private boolean resume(Param param, Callback callback) {
        if (playerCallback != null && param != null) {
            long playerId = param.getLong("playerId");
            int result = playerCallback.resume(playerId);
            if (result == 0) {
                callback.onSuccess(null);
            } else {
                Error error = new Error(PLAYER_NAME, "Can't find player.", result);
                callback.onFailure(error);
            }
            Param log = new Param();
            log.put("action", "resume");
            log.put("playerId", playerId);
            log.put("result", result);
            TKLog.logParams(PLAYER_NAME, log);
        } else {
            Error error = new Error(PLAYER_NAME, "callback invalid",
                    -1);
            callback.onFailure(error);
        }
        return true;
    }

    private boolean stop(Param param, Callback callback) {
        if (playerCallback != null && param != null) {
            long playerId = param.getLong("playerId");
            int result = playerCallback.stop(playerId);
            if (result == 0) {
                callback.onSuccess(null);
            } else {
                Error error = new Error(PLAYER_NAME, "Can't find player.", result);
                callback.onFailure(error);
            }
            Param log = new Param();
            log.put("action", "stop");
            log.put("playerId", playerId);
            log.put("result", result);
            TKLog.logParams(PLAYER_NAME, log);
        } else {
            Error error = new Error(PLAYER_NAME, "callback invalid",
                    -1);
            callback.onFailure(error);
        }
        return true;
    }

    private boolean seek(Param param, Callback callback) {
        if (playerCallback != null && param != null && param.toJSONObject() != null) {
            long playerId = param.getLong("playerId");
            // Unlike preload and play, an absent "position" here becomes 0, which
            // JSONObject.optInt returns for a missing key, so the player is asked to seek to 0.
            int position = param.toJSONObject().optInt("position");
            int result = playerCallback.seek(playerId, position);
            if (result == 0) {
                callback.onSuccess(null);
            } else {
                Error error = new Error(PLAYER_NAME, "Can't find player.", result);
                callback.onFailure(error);
            }
            Param log = new Param();
            log.put("action", "seek");
            log.put("playerId", playerId);
            log.put("result", result);
            TKLog.logParams(PLAYER_NAME, log);
        } else {
            Error error = new Error(PLAYER_NAME, "callback invalid",
                    -1);
            callback.onFailure(error);
        }
        return true;
    }

    /**
     * When the player callback and the arguments exist, this answers success with {"state": n}
     * whatever value the native side returns; there is no failure path for the state value itself.
     */
    private boolean getState(Param param, Callback callback) {
        if (playerCallback != null && param != null) {
            int state = playerCallback.getState(param.getInt("playerId"));
            Param callP = new Param();
            callP.put("state", state);
            callback.onSuccess(callP);
            Param log = new Param();
            log.put("action", "getState");
            log.put("playerId", param.getInt("playerId"));
            log.put("result", callP);
            TKLog.logParams(PLAYER_NAME, log);
        } else {
            Error error = new Error(PLAYER_NAME, "callback invalid",
                    -1);
            callback.onFailure(error);
        }
        return true;
    }

    /**
     * The native side reports an unknown player as -1, which becomes an error with code 1. Any
     * other value, including 0, is answered as {"position": value}.
     */
    private boolean getPosition(Param param, Callback callback) {
        if (playerCallback != null && param != null) {
            long playerId = param.getLong("playerId");
            int position = playerCallback.getPosition(playerId);
            if (-1 == position) {
                Error error = new Error(PLAYER_NAME, "Can't find player.", 1);
                callback.onFailure(error);
            } else {
                Param callP = new Param();
                callP.put("position", position);
                callback.onSuccess(callP);
            }
        } else {
            Error error = new Error(PLAYER_NAME, "callback invalid",
                    -1);
            callback.onFailure(error);
        }
        return true;
    }

    private boolean setVolume(Param param, Callback callback) {
        if (playerCallback != null && param != null) {
            long playerId = param.getLong("playerId");
            // Volume defaults to 100, and any negative value is replaced by 100, so -5 becomes
            // 100. Values above 100 are passed through unchanged.
            int volume = param.optInt("volume", 100);
            volume = volume < 0 ? 100 : volume;
            int result = playerCallback.setVolume(playerId, volume);
            if (result == 0) {
                callback.onSuccess(null);
            } else {
                Error error = new Error(PLAYER_NAME, "Can't find player.", result);
                callback.onFailure(error);
            }
            Param log = new Param();
            log.put("action", "setVolume");
            log.put("volume", volume);
            log.put("playerId", playerId);
            log.put("result", result);
            TKLog.logParams(PLAYER_NAME, log);
        } else {
            Error error = new Error(PLAYER_NAME, "callback invalid",
                    -1);
            callback.onFailure(error);
        }
        return true;
    }

    private boolean destroy(Param param, Callback callback) {
        if (playerCallback != null && param != null) {
            long playerId = param.getLong("playerId");
            int result = playerCallback.destroy(playerId);
            if (result == 0) {
                callback.onSuccess(null);
            } else {
                Error error = new Error(PLAYER_NAME, "Can't find player.", result);
                callback.onFailure(error);
            }
            Param log = new Param();
            log.put("action", "destroy");
            log.put("result", result);
            TKLog.logParams(PLAYER_NAME, log);
        } else {
            Error error = new Error(PLAYER_NAME, "callback invalid",
                    -1);
            callback.onFailure(error);
        }
        return true;
    }

    /**
     * This is the only handler that checks callback for null; with no callback, nothing is
     * answered. An absent or empty "url" answers the "callback invalid" error. Otherwise a
     * duration of -1 from the native side becomes an error with code 1, and any other value is
     * answered as {"duration": value}.
     */
    private boolean getDuration(Param param, Callback callback) {
        if (playerCallback != null && param != null && callback != null) {
            String url = param.optString("url", "");
            if (TextUtils.isEmpty(url)) {
                Error error = new Error(PLAYER_NAME, "callback invalid",
                        -1);
                callback.onFailure(error);
                return true;
            }
            long duration = playerCallback.getDuration(url);
            if (-1 == duration) {
                Error error = new Error(PLAYER_NAME, "Can't find player.", 1);
                callback.onFailure(error);
            } else {
                Param callP = new Param();
                callP.put("duration", duration);
                callback.onSuccess(callP);
            }
        } else if (callback != null) {
            Error error = new Error(PLAYER_NAME, "callback invalid",
                    -1);
            callback.onFailure(error);
        }
        return true;
    }

    /**
     * Keeps the web callback without answering it, so that notifyStateChanged can call it for
     * every later state change. The arguments are ignored.
     */
    private boolean setStateCallback(Param param, Callback callback) {
        this.stateCallback = callback;
        return true;
    }

    /**
     * Same pattern, for the position updates sent by notifyPosition.
     */
    private boolean setPositionCallback(Param param, Callback callback) {
        this.positionCallback = callback;
        return true;
    }

    /**
     * Same pattern, for the errors sent by notifyError.
     */
    private boolean setErrorCallback(Param param, Callback callback) {
        this.errorCallback = callback;
        return true;
    }

    /**
     * A null bridge registers nothing. Each lambda delegates to this instance and reads its fields
     * at call time, so later setPlayerCallback or reset calls affect handlers that are already
     * registered.
     */
    public void registerBridge(IWebBridge webBridge) {
        if (webBridge != null) {
            MediaPlayerRegister register = this;
            webBridge.registerHandler(PLAYER_NAME, "getState", (param, callback) -> register.getState(param, callback));
            webBridge.registerHandler(PLAYER_NAME, "onStateChange", (param, callback) -> register.setStateCallback(param, callback));
            webBridge.registerHandler(PLAYER_NAME, "onPositionChange", (param, callback) -> register.setPositionCallback(param, callback));
            webBridge.registerHandler(PLAYER_NAME, "create", (param, callback) -> register.create(param, callback));
            webBridge.registerHandler(PLAYER_NAME, "preload", (param, callback) -> register.preload(param, callback));
            webBridge.registerHandler(PLAYER_NAME, "directPlay", (param, callback) -> register.directPlay(param, callback));
            webBridge.registerHandler(PLAYER_NAME, "play", (param, callback) -> register.play(param, callback));
            webBridge.registerHandler(PLAYER_NAME, "setPlayRate", (param, callback) -> register.setPlayRate(param, callback));
            webBridge.registerHandler(PLAYER_NAME, "pause", (param, callback) -> register.pause(param, callback));
            webBridge.registerHandler(PLAYER_NAME, "resume", (param, callback) -> register.resume(param, callback));
            webBridge.registerHandler(PLAYER_NAME, "seek", (param, callback) -> register.seek(param, callback));
            webBridge.registerHandler(PLAYER_NAME, "stop", (param, callback) -> register.stop(param, callback));
            webBridge.registerHandler(PLAYER_NAME, "getPosition", (param, callback) -> register.getPosition(param, callback));
            webBridge.registerHandler(PLAYER_NAME, "setVolume", (param, callback) -> register.setVolume(param, callback));
            webBridge.registerHandler(PLAYER_NAME, "destroy", (param, callback) -> register.destroy(param, callback));
            webBridge.registerHandler(PLAYER_NAME, "onError", (param, callback) -> register.setErrorCallback(param, callback));
            webBridge.registerHandler(PLAYER_NAME, "getDuration", (param, callback) -> register.getDuration(param, callback));
        }
    }

    /**
     * Must be called before web calls arrive for the handlers to reach the native player. Passing
     * null makes them answer "callback invalid".
     */
    public void setPlayerCallback(MediaPlayerRegisterCallback callback) {
        this.playerCallback = callback;
    }


    /**
     * Drops the native implementation and every stored web callback. Pending preload answers are
     * discarded without ever being answered. The handlers stay registered on the bridge and fail
     * with "callback invalid" until setPlayerCallback is called again.
     */
    public void reset() {
        this.playerCallback = null;
        this.positionCallback = null;
        this.stateCallback = null;
        this.errorCallback = null;
        if (this.preloadCallbacks != null) {
            this.preloadCallbacks.clear();
        }
    }

    /**
     * Order matters. The preload answer is resolved before the general state callback receives
     * {"playerId", "state"}, and the log entry records whether a state callback was present.
     */
    public void notifyStateChanged(long playerId, int state) {
        // state 5 completes the pending preload request of this player
        if (preloadCallbacks != null && state == 5) {
            // Using remove makes the preload answer fire at most once; a later state 5 for the
            // same player finds no entry.
            Callback preloadCallback = preloadCallbacks.remove(playerId);
            if (preloadCallback != null) {
                preloadCallback.onSuccess(null);
            }
        }
        if (this.stateCallback != null) {
            Param param = new Param();
            param.put("playerId", playerId);
            param.put("state", state);
            this.stateCallback.onSuccess(param);
        }
        Param log = new Param();
        log.put("action", "onStateChanged");
        log.put("playerId", playerId);
        log.put("state", state);
        log.put("callbackValid", stateCallback != null);
        TKLog.logParams(PLAYER_NAME, log);
    }

    /**
     * Position updates are forwarded only when onPositionChange has stored a callback; otherwise
     * the update is dropped.
     */
    public void notifyPosition(long playerId, int position) {
        if (this.positionCallback != null) {
            Param param = new Param();
            param.put("playerId", playerId);
            param.put("position", position);
            this.positionCallback.onSuccess(param);
        }
    }

    /**
     * Errors reach the web side through onSuccess of the onError callback. They carry {"playerId",
     * "error"} as data rather than arriving as a failure.
     */
    public void notifyError(long playerId, String errorMsg) {
        if (this.errorCallback != null) {
            Param param = new Param();
            param.put("playerId", playerId);
            param.put("error", errorMsg);
            this.errorCallback.onSuccess(param);
        }
    }
}

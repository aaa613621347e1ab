/*
 * Registers the page's room calls on the web bridge, each one through on(). on() looks up the
 * call's target callback at call time and refuses the call when that target is unset or
 * stopActions has run. Otherwise it passes a non-null Param to the call's action. Actions either
 * answer right away with answer() or hand rtc() a wrapper, so the engine's later success or
 * failure reaches the page. The setters may run before or after registerBridge, because every
 * handler reads the fields only when the page calls.
 */
package com.rendavel.classroom.base.bridge;

import com.rendavel.classroom.base.bridge.callback.ActionCallback;
import com.rendavel.classroom.base.bridge.callback.AudioMixCallback;
import com.rendavel.classroom.base.bridge.callback.AudioRecordCallback;
import com.rendavel.classroom.base.bridge.callback.AudioSwitchCallback;
import com.rendavel.classroom.base.bridge.callback.CameraCallback;
import com.rendavel.classroom.base.bridge.callback.JoinRoomParams;
import com.rendavel.classroom.base.bridge.callback.MoveVideoViewCallback;
import com.rendavel.classroom.base.bridge.callback.OptionalFunctionCallback;
import com.rendavel.classroom.base.bridge.callback.PanelCallback;
import com.rendavel.classroom.base.bridge.callback.RoomCallback;
import com.rendavel.rtc.callback.RtcCallback;
import com.rendavel.web.IWebBridge;
import com.rendavel.web.bridge.Error;
import com.rendavel.web.callback.Callback;
import com.obvalia.log.Param;

import org.json.JSONArray;

/**
 * Bridges the classroom page's "room" namespace: the page's calls that run the room (join, exit,
 * rotation, audio route), play sounds, drive the camera, panels, optional functions, audio devices
 * and recording go to the screen's callbacks. A call whose callback is not set, or that comes after
 * stopActions, fails with "callback invalid" (-1). Answers carry the call's return code as "result".
 */
public class ClassRoomActionRegister {

    private static final String ROOM_NAME = "room";

    /**
     * Each field below is read only at call time, by its handlers' Target and action. stopActions
     * nulls all of them.
     */
    private ActionCallback actionCallback;
    private RoomCallback roomCallback;
    private AudioMixCallback audioMixCallback;
    private CameraCallback cameraCallback;
    private PanelCallback panelCallback;
    private OptionalFunctionCallback optionalFunctionCallback;
    private AudioSwitchCallback audioSwitchCallback;
    private AudioRecordCallback audioRecordCallback;
    private MoveVideoViewCallback moveVideoViewCallback;
    /**
     * Set only by stopActions and never cleared. Once stopped, this instance refuses every call,
     * even if setters run again.
     */
    private boolean stopped;

    /**
     * Returns a new instance on each call, so nothing is shared between callers.
     */
    public static ClassRoomActionRegister getInstance() {
        return new ClassRoomActionRegister();
    }

    public void setActionCallback(ActionCallback callback) {
        actionCallback = callback;
    }

    public void setRoomCallback(RoomCallback callback) {
        roomCallback = callback;
    }

    public void setAudioMixCallback(AudioMixCallback callback) {
        audioMixCallback = callback;
    }

    public void setCameraCallback(CameraCallback callback) {
        cameraCallback = callback;
    }

    public void setPanelCallback(PanelCallback callback) {
        panelCallback = callback;
    }

    public void setOptionalFunctionCallback(OptionalFunctionCallback callback) {
        optionalFunctionCallback = callback;
    }

    public void setAudioSwitchCallback(AudioSwitchCallback callback) {
        audioSwitchCallback = callback;
    }

    public void setAudioRecordCallback(AudioRecordCallback callback) {
        audioRecordCallback = callback;
    }

    public void setMoveVideoViewCallback(MoveVideoViewCallback callback) {
        moveVideoViewCallback = callback;
    }

    /** Later page calls are refused; the callbacks are let go. */
    public void stopActions() {
        // The flag alone already blocks calls. Nulling the callbacks as well drops the references
        // to the screen's listeners.
        stopped = true;
        actionCallback = null;
        roomCallback = null;
        audioMixCallback = null;
        cameraCallback = null;
        panelCallback = null;
        optionalFunctionCallback = null;
        audioSwitchCallback = null;
        audioRecordCallback = null;
        moveVideoViewCallback = null;
    }

    /**
     * joinRoom reads roomID, vendor, bitrate, key and uid from the page, with preview and
     * isLookClass false when absent. It passes the page's callback straight on, so the answer is
     * whatever the room callback sends.
     */
    public void registerBridge(IWebBridge webBridge) {
        if (webBridge == null) {
            return;
        }
        // The room.
        on(webBridge, "joinRoom", () -> roomCallback, (param, callback) -> roomCallback.joinRoom(new JoinRoomParams(
                param.getLong("roomID"), param.getInt("vendor"), param.getInt("bitrate"), param.getString("key"),
                param.getBoolean("preview", false), param.getBoolean("isLookClass", false), param.getLong("uid")), callback));
        // Like joinRoom, exitRoom and getOfflinePackageUrl hand the page's callback to the room
        // callback, which answers on its own.
        on(webBridge, "exitRoom", () -> roomCallback, (param, callback) -> roomCallback.exitRoom(callback));
        on(webBridge, "getOfflinePackageUrl", () -> roomCallback,
                (param, callback) -> roomCallback.getOfflinePackageUrl(param.getInt("classType"), callback));
        on(webBridge, "setVideoRotation", () -> roomCallback, (param, callback) -> {
            roomCallback.setVideoRotation(param.getInt("vendor"), param.getBoolean("preview", false), param.getInt("rotation"));
            // Calls with no return value answer {"result": 0} once the call has run.
            answer(callback, 0);
        });
        on(webBridge, "setAudioRoute", () -> roomCallback, (param, callback) -> {
            roomCallback.setAudioRoute(param.getInt("route"));
            answer(callback, 0);
        });
        on(webBridge, "enterClassRoom", () -> roomCallback, (param, callback) -> {
            // The whole param goes to enterClassRoom, with whatever keys the page sent.
            roomCallback.enterClassRoom(param);
            answer(callback, 0);
        });
        on(webBridge, "reenterClassRoom", () -> roomCallback, (param, callback) -> {
            roomCallback.reenterClassRoom();
            answer(callback, 0);
        });
        // Actions the page hands to native code.
        on(webBridge, "onParamAction", () -> actionCallback, (param, callback) -> {
            actionCallback.onParamAction(param);
            answer(callback, 0);
        });
        on(webBridge, "onTextAction", () -> actionCallback, (param, callback) -> {
            actionCallback.onTextAction(param.getString("text"));
            answer(callback, 0);
        });
        on(webBridge, "onRectChanged", () -> actionCallback, (param, callback) -> {
            actionCallback.onRectChanged(param.getLong("id"), param.getLong("x"), param.getLong("y"), param.getLong("areaType"));
            answer(callback, 0);
        });
        // Sounds.
        on(webBridge, "playBackgroundMusic", () -> audioMixCallback,
                (param, callback) -> audioMixCallback.playBackgroundMusic(param.getString("filePath"), rtc(callback)));
        // playBackgroundMusic above and playEffect answer through rtc(). The page hears when the
        // engine reports, not when the call returns.
        on(webBridge, "playEffect", () -> audioMixCallback,
                (param, callback) -> audioMixCallback.playEffectWithOptions(param.getInt("soundID"), param.getString("filePath"),
                        param.getBoolean("loop", false), param.getBoolean("force", false), rtc(callback)));
        // Unlike playEffect, the advanced form answers at once with the int it returns. Its last
        // argument is passed as null.
        on(webBridge, "playEffectAdvanced", () -> audioMixCallback,
                (param, callback) -> answer(callback, audioMixCallback.playEffectAdvanced(param.getInt("soundID"),
                        param.getString("filePath"), param.getBoolean("loop", false), param.getBoolean("publish", false), null)));
        on(webBridge, "pauseEffect", () -> audioMixCallback,
                (param, callback) -> answer(callback, audioMixCallback.pauseEffect(param.getInt("soundID"))));
        on(webBridge, "stopEffect", () -> audioMixCallback,
                (param, callback) -> answer(callback, audioMixCallback.stopEffectById(param.getInt("soundID"))));
        on(webBridge, "pauseAllEffects", () -> audioMixCallback, (param, callback) -> {
            audioMixCallback.pauseAllEffects();
            answer(callback, 0);
        });
        on(webBridge, "stopAllEffects", () -> audioMixCallback,
                (param, callback) -> answer(callback, audioMixCallback.stopAllEffects()));
        on(webBridge, "setMusicVolume", () -> audioMixCallback,
                (param, callback) -> answer(callback, audioMixCallback.setMusicVolume(param.getInt("volume"))));
        // The reply holds the five mixer readings under their own keys instead of "result".
        on(webBridge, "getMusicState", () -> audioMixCallback, (param, callback) -> {
            Param result = new Param();
            result.put("state", audioMixCallback.getMixState());
            result.put("volume", audioMixCallback.getMixVolume());
            result.put("position", audioMixCallback.getPlayPosition());
            result.put("musicPosition", audioMixCallback.getMusicPosition());
            result.put("musicLength", audioMixCallback.getMusicLength());
            callback.onSuccess(result);
        });
        // Camera.
        on(webBridge, "switchCamera", () -> cameraCallback,
                (param, callback) -> answer(callback, cameraCallback.switchCamera(param.getBoolean("front", true))));
        // switchCamera above uses the front camera when "front" is missing. Here the boolean from
        // setCameraMirror becomes 0 for true and -1 for false.
        on(webBridge, "setCameraMirror", () -> cameraCallback,
                (param, callback) -> answer(callback, cameraCallback.setCameraMirror(param.getBoolean("on", false)) ? 0 : -1));
        // minimal defaults to false, and maxSizePercent is read as an int.
        on(webBridge, "setCameraMode", () -> cameraCallback,
                (param, callback) -> answer(callback, cameraCallback.setCameraMode(param.getBoolean("minimal", false),
                        param.getInt("maxSizePercent"))));
        // Panels.
        on(webBridge, "showPanel", () -> panelCallback, (param, callback) -> {
            // Panels are addressed by a long id, while hidePanel and sendPanelMessage take none.
            panelCallback.showPanel(param.getLong("id"));
            answer(callback, 0);
        });
        on(webBridge, "hidePanel", () -> panelCallback, (param, callback) -> {
            panelCallback.hidePanel();
            answer(callback, 0);
        });
        on(webBridge, "sendPanelMessage", () -> panelCallback, (param, callback) -> {
            panelCallback.onPanelMessage(param.getString("message"));
            answer(callback, 0);
        });
        // Optional functions.
        on(webBridge, "setFunction", () -> optionalFunctionCallback, (param, callback) -> {
            // Only keys present in the param are applied, so the page can change a single
            // attribute. For example, {"id": 3, "locked": true} calls only setFunctionLocked(3,
            // true), and the call still answers 0.
            long id = param.getLong("id");
            if (param.contains("visible")) {
                optionalFunctionCallback.setFunctionVisible(id, param.getBoolean("visible"));
            }
            if (param.contains("locked")) {
                optionalFunctionCallback.setFunctionLocked(id, param.getBoolean("locked"));
            }
            if (param.contains("selected")) {
                optionalFunctionCallback.setFunctionSelected(id, param.getBoolean("selected"));
            }
            if (param.contains("text")) {
                optionalFunctionCallback.setFunctionText(id, param.getString("text"));
            }
            if (param.contains("level")) {
                optionalFunctionCallback.setFunctionLevel(id, param.getInt("level"));
            }
            answer(callback, 0);
        });
        on(webBridge, "sendFunctionList", () -> optionalFunctionCallback, (param, callback) -> {
            // A missing "functions", or one that is not a JSONArray, goes on as an empty array.
            // The answer comes later through rtc().
            Object functions = param.get("functions");
            optionalFunctionCallback.sendFunctionList(functions instanceof JSONArray ? (JSONArray) functions : new JSONArray(),
                    rtc(callback));
        });
        on(webBridge, "setRecordEnabled", () -> optionalFunctionCallback, (param, callback) -> {
            optionalFunctionCallback.setRecordEnabled(param.getLong("id"), param.getBoolean("enable", false));
            answer(callback, 0);
        });
        // Audio devices.
        on(webBridge, "setAudioMode", () -> audioSwitchCallback,
                (param, callback) -> answer(callback, audioSwitchCallback.setAudioMode(param.getInt("mode"))));
        // setAudioMode above and getAudioVolume send the int they return as the "result" code.
        on(webBridge, "getAudioVolume", () -> audioSwitchCallback,
                (param, callback) -> answer(callback, audioSwitchCallback.getAudioVolume(param.getInt("type"))));
        on(webBridge, "switchAudioDevice", () -> audioSwitchCallback,
                (param, callback) -> answer(callback, audioSwitchCallback.switchAudioDevice(param.getLong("deviceId"),
                        param.getBoolean("platformApiCall", false))));
        // mute and force default to false when the page omits them.
        on(webBridge, "setAudioMute", () -> audioSwitchCallback,
                (param, callback) -> answer(callback, audioSwitchCallback.setAudioMute(param.getLong("uid"),
                        param.getBoolean("mute", false), param.getBoolean("force", false))));
        // Recording.
        on(webBridge, "startRecord", () -> audioRecordCallback,
                (param, callback) -> audioRecordCallback.startRecord(rtc(callback), param.getLong("time")));
        // startRecord above passes rtc() first and the "time" value second. Both recording calls
        // answer when the recorder reports.
        on(webBridge, "stopRecord", () -> audioRecordCallback,
                (param, callback) -> audioRecordCallback.stopRecord(rtc(callback)));
        // fullScreen defaults to false when the page omits it.
        on(webBridge, "moveVideoView", () -> moveVideoViewCallback, (param, callback) -> {
            moveVideoViewCallback.onVideoViewMove(param.getBoolean("fullScreen", false));
            answer(callback, 0);
        });
    }

    /**
     * Supplies the callback a call needs at the moment the call arrives, so on() sees setters and
     * stopActions that ran after registration.
     */
    private interface Target {
        Object get();
    }

    /**
     * The call's body, run only after on() has checked its target.
     */
    private interface Action {
        void run(Param param, Callback callback);
    }

    /**
     * Wraps every room method in the same guard. Each handler returns true, so the bridge counts
     * the call as handled even when it is refused.
     */
    private void on(IWebBridge webBridge, String method, Target target, Action action) {
        webBridge.registerHandler(ROOM_NAME, method, (param, callback) -> {
            if (stopped || target.get() == null) {
                // A refused call that has a callback gets Error("room", "callback invalid", -1).
                // One without a callback is dropped with no answer.
                if (callback != null) {
                    callback.onFailure(new Error(ROOM_NAME, "callback invalid", -1));
                }
                return true;
            }
            // A null param becomes an empty Param, so actions can call its getters without a null
            // check.
            action.run(param == null ? new Param() : param, callback);
            return true;
        });
    }

    private static void answer(Callback callback, int code) {
        // With no callback the code is discarded, so the page hears it only when it passed one.
        if (callback != null) {
            Param result = new Param();
            result.put("result", code);
            callback.onSuccess(result);
        }
    }

    /** An engine result handed on to the page: success with the result, failure as an Error. */
    private static RtcCallback rtc(Callback callback) {
        return new RtcCallback() {
            @Override
            public void onSuccess(Object result) {
                if (callback != null) {
                    Param param = new Param();
                    // A null engine result gives the page an empty Param, with no "result" key.
                    if (result != null) {
                        param.put("result", result);
                    }
                    callback.onSuccess(param);
                }
            }

            @Override
            public void onFailure(String module, String message, int code) {
                if (callback != null) {
                    // The engine's module, message and code pass through unchanged inside the
                    // Error.
                    callback.onFailure(new Error(module, message, code));
                }
            }
        };
    }
}

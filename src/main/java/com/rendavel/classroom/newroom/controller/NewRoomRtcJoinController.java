/*
 * Creates and initialises the RTC engine for a classroom and joins the room. joinRoom resolves the
 * room id, lets the caller prepare the room, selects the engine type from the vendor, builds
 * RtcEngineOptions and starts an asynchronous init. On success, onEngineReady sets speaker, audio,
 * camera and video profile and joins. On failure, reportJoinFailure sends an "rtc" error to the
 * web callback. The Actions hooks run in a fixed order: prepareRoom, bindEngine, saveOptions, then
 * after init onEngineCreated and onBeforeJoin. Look-class mode disables several capture features
 * throughout.
 */
package com.rendavel.classroom.newroom.controller;

import android.app.Activity;
import android.os.Build;

import cn.cydevex.gray.FunctionGray;

import com.rendavel.classroom.base.bridge.callback.JoinRoomParams;
import com.rendavel.classroom.base.helper.NewClassRoomHelper;
import com.rendavel.classroom.newroom.calback.ClassRoomCallback;
import com.rendavel.classroom.resourcemanage.ClassCourseLevelDataManager;
import com.rendavel.rtc.rtc.ISoundCaptureCallback;
import com.rendavel.rtc.rtc.OnDataCollectedCallback;
import com.rendavel.rtc.rtc.RTCEngine;
import com.rendavel.rtc.rtc.RTCEngineFactory;
import com.rendavel.rtc.rtc.RTCEventHandler;
import com.rendavel.rtc.rtc.RTCHelper;
import com.rendavel.rtc.rtc.model.JoinRoomOptions;
import com.rendavel.rtc.rtc.model.RtcEngineOptions;
import com.rendavel.rtc.rtc.model.VideoProfile;
import com.rendavel.videosource.capture.CameraUtils;
import com.rendavel.web.callback.Callback;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.serverconfig.OnlineConfig;

import com.obvalia.log.Param;
import org.json.JSONObject;

/** 封装 RTC JoinRoom 参数构建与引擎初始化流程。 */
public final class NewRoomRtcJoinController {

    /** JoinRoom 构建所需的动作依赖。 */
    public interface Actions {
        /**
         * Read only after a successful init; true makes the engine reset before joining.
         */
        boolean isPreviewEnabled();

        boolean isTeacherRole();

        /**
         * Passed through to ClassRoomCallback.
         */
        int getSessionType();

        /**
         * Runs before the engine type is chosen and before level data is requested.
         */
        void prepareRoom();

        /**
         * Receives the engine before options are built or init starts.
         */
        void bindEngine(RTCEngine engine);

        /**
         * Called before init, so the options are stored even if init later fails.
         */
        void saveOptions(RtcEngineOptions options);

        /**
         * Called after the event handler is attached and audio and camera are switched off, but
         * before the video profile is set.
         */
        void onEngineCreated(RTCEngine engine, RtcEngineOptions options);

        /**
         * The last hook before rtcEngine.joinRoom.
         */
        void onBeforeJoin();

        void setLookClass(boolean lookClass);

        /**
         * Only consulted outside look-class mode; it decides whether the custom camera engine is
         * used.
         */
        boolean isVendorSupported(int vendor);

        /**
         * Called only when joinParams carries a positive room id.
         */
        void setRoomId2(long roomId);
    }

    /** JoinRoom 主入口参数。 */
    public static final class Params {
        public final Activity activity;
        public final JoinRoomParams joinParams;
        /**
         * May be null; join failures are then not reported.
         */
        public final Callback callback;
        public final RuntimeParams runtimeParams;
        public final Actions actions;

        public Params(
                Activity activity,
                JoinRoomParams joinParams,
                Callback callback,
                RuntimeParams runtimeParams,
                Actions actions) {
            this.activity = activity;
            this.joinParams = joinParams;
            this.callback = callback;
            this.runtimeParams = runtimeParams;
            this.actions = actions;
        }
    }

    /** 入房时所需的运行时上下文参数。 */
    public static final class RuntimeParams {
        public final long defaultRoomId;
        public final long userId;
        public final String streamId;
        public final OnDataCollectedCallback dataCollectedCallback;
        /**
         * Used only outside look-class mode; look-class passes null instead.
         */
        public final ISoundCaptureCallback soundCaptureCallback;

        public RuntimeParams(
                long defaultRoomId,
                long userId,
                String streamId,
                OnDataCollectedCallback dataCollectedCallback,
                ISoundCaptureCallback soundCaptureCallback) {
            this.defaultRoomId = defaultRoomId;
            this.userId = userId;
            this.streamId = streamId;
            this.dataCollectedCallback = dataCollectedCallback;
            this.soundCaptureCallback = soundCaptureCallback;
        }
    }

    /** RTC 引擎初始化与入房的核心流程。 */
    public static void joinRoom(Params params) {
        JoinRoomParams joinRoomParams = params.joinParams;
        long roomId = params.runtimeParams.defaultRoomId;
        // A positive room id from joinParams wins and is reported through setRoomId2; for example
        // 0 falls back to defaultRoomId, while 12345 is used as is.
        if (joinRoomParams.getRoomID() > 0) {
            roomId = joinRoomParams.getRoomID();
            params.actions.setRoomId2(roomId);
        }
        // An effectively-final copy so the init lambda can capture it.
        long targetRoomId = roomId;

        params.actions.prepareRoom();
        ClassCourseLevelDataManager.INSTANCE.fetchLevelList(NewClassRoomHelper.kid);
        // The engine type must be set before getCurrentEngine so that the returned engine matches
        // the vendor.
        RTCEngineFactory.getInstance().setEngineType(joinRoomParams.getVendor());

        // Teacher role gives orientation 1; every other role gives 2.
        int orientation = params.actions.isTeacherRole() ? 1 : 2;

        RTCEngine rtcEngine = RTCEngineFactory.getInstance().getCurrentEngine();
        params.actions.bindEngine(rtcEngine);
        // The vendor key doubles as the channel name and the room key.
        rtcEngine.setChannelName(joinRoomParams.getKey());

        RtcEngineOptions rtcEngineOptions =
                buildEngineOptions(params, targetRoomId, orientation);
        params.actions.saveOptions(rtcEngineOptions);

        // Init reports success asynchronously; on false the room is not joined and the failure
        // goes to the callback.
        rtcEngine.init(rtcEngineOptions, success -> {
            if (!success) {
                reportJoinFailure(params);
                return;
            }
            onEngineReady(params, rtcEngine, rtcEngineOptions, targetRoomId);
        });
    }

    private static RtcEngineOptions buildEngineOptions(Params params, long roomId, int orientation) {
        JoinRoomParams joinRoomParams = params.joinParams;
        // Look-class sessions join under the uid from joinParams, others under the local userId;
        // the same uid, as text, is also the user name.
        long uid = joinRoomParams.isLookClass()
                ? joinRoomParams.getUid()
                : params.runtimeParams.userId;

        // Outside look-class mode, extra features are enabled when their own conditions hold. The
        // custom camera engine needs a supported vendor; computer mode needs Huawei freeform on a
        // parent build; each surface reset needs its gray flag, which defaults to off. Supervise
        // mode simply mirrors isLookClass. The camera counts as rotated when Build.MODEL is in the
        // online-config list.
        return new RtcEngineOptions.Builder(
                params.activity,
                joinRoomParams.getVendor())
                .setBitrate(joinRoomParams.getBitrate())
                .setOrientation(orientation)
                .setRoomId(roomId)
                .setUserId(uid)
                .setUserName(String.valueOf(uid))
                .setCameraRotated(OnlineConfig.getInstance().getCameraRotatedModels().contains(Build.MODEL))
                .setUseRendaVelCameraEngine(
                        !joinRoomParams.isLookClass()
                                && params.actions.isVendorSupported(joinRoomParams.getVendor()))
                .setCameraSize(CameraUtils.getCameraSize(params.activity))
                .setComputerMode(!joinRoomParams.isLookClass()
                        && RTCHelper.isHuaweiFreeformMode(params.activity)
                        && BaseApp.isParentBuild())
                .resetLocalSurface(!joinRoomParams.isLookClass()
                        && FunctionGray.isEnabled("classroom_reset_local_surface", false))
                .resetRemoteSurface(!joinRoomParams.isLookClass()
                        && FunctionGray.isEnabled("classroom_reset_remote_surface", false))
                .setDataCollectedCallback(params.runtimeParams.dataCollectedCallback)
                .setSoundCaptureCallback(joinRoomParams.isLookClass()
                        ? null
                        : params.runtimeParams.soundCaptureCallback)
                .setSuperviseMode(joinRoomParams.isLookClass())
                .setChannelProfile(1, 1)
                .setVendorKey(joinRoomParams.getKey())
                .setEnableExternalAudioCapture(NewClassRoomHelper.isExtraAudioCaptureEnabled())
                .build();
    }

    private static void onEngineReady(
            Params params,
            RTCEngine rtcEngine,
            RtcEngineOptions rtcEngineOptions,
            long roomId) {
        JoinRoomParams joinRoomParams = params.joinParams;
        // The speaker is turned on while the microphone and camera are set off before joining.
        rtcEngine.setSpeakerEnabled(true);
        // The activity must implement RTCEventHandler, or this cast throws ClassCastException.
        rtcEngine.addEventHandler((RTCEventHandler) params.activity);
        rtcEngine.setAudioEnabled(false);
        rtcEngine.setCameraEnabled(false);

        params.actions.setLookClass(joinRoomParams.isLookClass());
        params.actions.onEngineCreated(rtcEngine, rtcEngineOptions);

        // Look-class always gets 240x240; otherwise a parent build gets 480x480 and any other
        // build 240x240.
        if (joinRoomParams.isLookClass()) {
            rtcEngine.setVideoProfile(VideoProfile.Companion.getVIDEO_PROFILE_240X240());
        } else {
            final VideoProfile videoProfile =
                    BaseApp.isParentBuild()
                            ? VideoProfile.Companion.getVIDEO_PROFILE_480X480()
                            : VideoProfile.Companion.getVIDEO_PROFILE_240X240();
            rtcEngine.setVideoProfile(videoProfile);
        }

        if (params.actions.isPreviewEnabled()) {
            rtcEngine.reset();
        }

        params.actions.onBeforeJoin();
        // The join takes its user id from the options, so look-class joins under joinParams' uid.
        // Ignoring audio focus needs both non-look-class mode and the gray flag, which defaults to
        // off.
        rtcEngine.joinRoom(
                new JoinRoomOptions.Builder()
                        .setRoomId(roomId)
                        .setUserId(rtcEngineOptions.getUserId())
                        .setStreamId(params.runtimeParams.streamId)
                        .setRoomKey(joinRoomParams.getKey())
                        .setIgnoredFocus(
                                !joinRoomParams.isLookClass()
                                        && FunctionGray.isEnabled("ignore_audio_focus", false))
                        .setPreview(joinRoomParams.getPreview())
                        .build(),
                new ClassRoomCallback(
                        params.activity,
                        rtcEngineOptions.getUserId(),
                        roomId,
                        rtcEngine.getLogPath(),
                        false,
                        params.actions.getSessionType(),
                        params.callback));
    }

    private static void reportJoinFailure(Params params) {
        // With no callback the failure is dropped silently.
        if (params.callback == null) {
            return;
        }
        JSONObject data = new JSONObject();
        // A failure to add the vendor is swallowed; the error is still sent, possibly without
        // vendor data.
        try {
            data.put("vendor", params.joinParams.getVendor());
        } catch (Throwable ignore) {
            // ignore
        }
        com.rendavel.web.bridge.Error sdkError =
                new com.rendavel.web.bridge.Error("rtc", "Fail to init sdk.", Param.fromJson(data), -1);
        params.callback.onFailure(sdkError);
    }
}

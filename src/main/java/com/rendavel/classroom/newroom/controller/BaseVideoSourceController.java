/*
 * Manages the local camera video source and its face render for the classroom. State is kept by
 * the caller through VideoSourceState getter and setter pairs, never in this class.
 * startLocalCamera creates one RendavelVideoSource, configures its callbacks, capture params, face
 * render and camera-engine factory, starts it, stores it and attaches the RTC engine.
 * restartLocalCamera reapplies the same configuration to the stored source, and stopLocalCamera
 * stops and clears it. createFaceRender stores its render in state, and configuration reads that
 * stored render at call time, so a render created after start only reaches the source on the next
 * restart. The rotation helpers save and forward rotation values, and every camera path is gated
 * on useRendaVelCameraEngine().
 */
package com.rendavel.classroom.newroom.controller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.rendavel.classroom.base.helper.NewClassRoomHelper;
import com.rendavel.classroom.faceunity.manager.OnFaceUnityControlManager;
import com.rendavel.classroom.newroom.calback.TrackingStatusChangeKt;
import com.rendavel.classroom.newroom.interfaces.IVideoFrameUploader;
import com.rendavel.face.interfaces.IEffectSelectListener;
import com.rendavel.face.interfaces.IFaceLogListener;
import com.rendavel.face.interfaces.IFaceRender;
import com.rendavel.face.interfaces.ISystemErrorListener;
import com.rendavel.rtc.rtc.RTCEngine;
import com.rendavel.rtc.rtc.RTCHelper;
import com.rendavel.rtc.rtc.model.RtcEngineOptions;
import com.rendavel.rtc.utils.CameraLog;
import com.rendavel.video.callback.OnFirstLocalVideoFrameCallback;
import com.rendavel.video.callback.OpenCameraFailureCallback;
import com.rendavel.video.capture.CaptureParams;
import com.rendavel.video.capture.interfaces.CameraEngine;
import com.rendavel.video.capture.interfaces.Result;
import com.rendavel.videosource.BaseVideoSource;
import com.rendavel.videosource.RendavelVideoSource;
import com.rendavel.videosource.capture.CameraFactory;
import com.rendavel.videosource.capture.CameraUtils;
import com.obvalia.log.Param;
import com.obvalia.log.TKLog;
import com.obvalia.talk.baseservice.course.KidDefinition;
import com.obvalia.utils.AppInstanceHelper;

public final class BaseVideoSourceController {

    /**
     * Caller-owned storage through which this controller reads and replaces the single video
     * source and face render.
     */
    public interface VideoSourceState {

        @Nullable
        BaseVideoSource getVideoSource();

        void setVideoSource(@Nullable BaseVideoSource videoSource);

        @Nullable
        IFaceRender getFaceRender();

        void setFaceRender(@Nullable IFaceRender faceRender);
    }

    /**
     * applyVideoRotation calls this only with right-angle rotations.
     */
    public interface VideoRotationAction {
        void onRotationChanged(int rotation);
    }

    /**
     * May return null, in which case createFaceRender skips wiring the FaceUnity listener.
     */
    public interface FaceUnityProvider {
        @Nullable
        OnFaceUnityControlManager get();
    }

    /**
     * Immutable bundle shared by the start, restart and readiness paths.
     */
    public static final class VideoSourceParams {
        @NonNull
        public final FragmentActivity activity;
        @NonNull
        public final VideoSourceState state;
        @NonNull
        public final RtcEngineOptions rtcOptions;
        @Nullable
        public final RTCEngine rtcEngine;
        /**
         * Used only to choose the camera version when capture params are built.
         */
        public final long streamId;
        @Nullable
        public final OpenCameraFailureCallback openCameraFailureCallback;
        @Nullable
        public final OnFirstLocalVideoFrameCallback firstFrameCallback;

        public VideoSourceParams(@NonNull FragmentActivity activity,
                                 @NonNull VideoSourceState state,
                                 @NonNull RtcEngineOptions rtcOptions,
                                 @Nullable RTCEngine rtcEngine,
                                 long streamId,
                                 @Nullable OpenCameraFailureCallback openCameraFailureCallback,
                                 @Nullable OnFirstLocalVideoFrameCallback firstFrameCallback) {
            this.activity = activity;
            this.state = state;
            this.rtcOptions = rtcOptions;
            this.rtcEngine = rtcEngine;
            this.streamId = streamId;
            this.openCameraFailureCallback = openCameraFailureCallback;
            this.firstFrameCallback = firstFrameCallback;
        }
    }

    /**
     * Immutable bundle for createFaceRender.
     */
    public static final class FaceRenderParams {
        @NonNull
        public final FragmentActivity activity;
        @NonNull
        public final VideoSourceState state;
        /**
         * When true and a source already exists, the source's own face render is taken instead of
         * building a new one. Otherwise the value is also passed on to the helper that creates the
         * render.
         */
        public final boolean reuseExisting;
        @NonNull
        public final IVideoFrameUploader frameUploader;
        @NonNull
        public final IEffectSelectListener effectSelectListener;
        @NonNull
        public final ISystemErrorListener systemErrorListener;
        @Nullable
        public final IFaceLogListener faceLogListener;
        /**
         * Queried once per createFaceRender call, after the render is stored.
         */
        @NonNull
        public final FaceUnityProvider faceUnityProvider;

        public FaceRenderParams(@NonNull FragmentActivity activity,
                                @NonNull VideoSourceState state,
                                boolean reuseExisting,
                                @NonNull IVideoFrameUploader frameUploader,
                                @NonNull IEffectSelectListener effectSelectListener,
                                @NonNull ISystemErrorListener systemErrorListener,
                                @Nullable IFaceLogListener faceLogListener,
                                @NonNull FaceUnityProvider faceUnityProvider) {
            this.activity = activity;
            this.state = state;
            this.reuseExisting = reuseExisting;
            this.frameUploader = frameUploader;
            this.effectSelectListener = effectSelectListener;
            this.systemErrorListener = systemErrorListener;
            this.faceLogListener = faceLogListener;
            this.faceUnityProvider = faceUnityProvider;
        }
    }

    /**
     * When the RendaVel camera engine is off, readiness does not depend on a video source, so this
     * reports true.
     */
    public static boolean isVideoSourceReady(@NonNull VideoSourceParams params) {
        if (!params.rtcOptions.useRendaVelCameraEngine()) {
            return true;
        }
        // With the engine on, the camera counts as ready only when a stored source reports that
        // its camera is open; a stored source whose camera is not yet open reports false.
        BaseVideoSource videoSource = params.state.getVideoSource();
        return videoSource != null && videoSource.isCameraOpened();
    }

    /**
     * If the RendaVel engine is off, any existing source is stopped instead of being started.
     */
    public static void startLocalCamera(@NonNull VideoSourceParams params) {
        if (!params.rtcOptions.useRendaVelCameraEngine()) {
            stopLocalCamera(params.state);
            return;
        }

        // A source is created only when none is stored. Later calls reuse it and only reattach the
        // engine below.
        if (params.state.getVideoSource() == null) {
            RendavelVideoSource videoSource = new RendavelVideoSource(
                    params.activity,
                    params.rtcOptions.isComputerMode()
            );
            // Configuration happens before startCamera so that the failure callback, first-frame
            // callback and capture params are in place when the camera opens.
            configureVideoSource(videoSource, params);
            // The start result is only logged; the source is stored whatever the outcome.
            videoSource.startCamera(result -> CameraLog.d("first start camera, result : " + result));
            params.state.setVideoSource(videoSource);
        }
        // Runs on every call, so an engine passed in later is attached to the existing source as
        // well. The engine may be null.
        params.state.getVideoSource().attachRtcEngine(params.rtcEngine);
    }

    /**
     * Reports false when the RendaVel engine is off. With no source yet, it falls back to a fresh
     * start and reports whether a source now exists.
     */
    public static void restartLocalCamera(@NonNull VideoSourceParams params, @Nullable Result result) {
        if (!params.rtcOptions.useRendaVelCameraEngine()) {
            if (result != null) {
                result.onResult(false);
            }
            return;
        }

        BaseVideoSource videoSource = params.state.getVideoSource();
        if (videoSource == null) {
            // Falls back to a fresh start, and the result reports whether a source is stored
            // afterwards.
            startLocalCamera(params);
            if (result != null) {
                result.onResult(params.state.getVideoSource() != null);
            }
            return;
        }

        // Reapplies the same settings as configureVideoSource, so a changed face render, stream id
        // or callback takes effect before the restart.
        videoSource.setOpenCameraFailureCallback(params.openCameraFailureCallback);
        videoSource.setFirstLocalVideoFrameCallback(params.firstFrameCallback);
        videoSource.setCaptureParams(buildCaptureParams(params.activity, params.streamId));
        videoSource.setFaceRender(params.state.getFaceRender());
        // The camera engine factory can only be set on a RendavelVideoSource; other sources keep
        // their own.
        if (videoSource instanceof RendavelVideoSource) {
            bindCameraEngineFactory((RendavelVideoSource) videoSource, params);
        }
        // The engine is attached before the restart, and the caller's result is handed to
        // restartCamera.
        videoSource.attachRtcEngine(params.rtcEngine);
        videoSource.restartCamera(result);
    }

    /**
     * Stops the camera and clears state at once without waiting for the stop result, which is only
     * logged. If no source is stored, it does nothing.
     */
    public static void stopLocalCamera(@NonNull VideoSourceState state) {
        if (state.getVideoSource() != null) {
            state.getVideoSource().stopCamera(result -> CameraLog.d("classroom close, stop camera: " + result));
            state.setVideoSource(null);
        }
    }

    public static IFaceRender createFaceRender(@NonNull FaceRenderParams params) {
        IFaceRender faceRender;
        // The reuse path returns the source's render as is, which may be null.
        if (params.reuseExisting && params.state.getVideoSource() != null) {
            faceRender = params.state.getVideoSource().getFaceRender();
        } else {
            // The model defaults to no scale and no offset. Only course type 2 in the customer app
            // gets a scale of 0.9 and a vertical offset of 0.3.
            float bottomModelScale = 0f;
            float bottomModelTransY = 0f;
            if (KidDefinition.INSTANCE.getCourseType(NewClassRoomHelper.sessionId) == 2 &&
                    AppInstanceHelper.isCustomerApp()) {
                bottomModelScale = 0.9f;
                bottomModelTransY = 0.3f;
            }

            faceRender = NewClassRoomHelper.createFaceRender(
                    params.activity,
                    String.valueOf(AppInstanceHelper.getInstance().getAppType()),
                    params.reuseExisting,
                    params.effectSelectListener,
                    TrackingStatusChangeKt.getStudentTrackingStatusChange(params.frameUploader, params.activity),
                    params.systemErrorListener,
                    bottomModelScale,
                    bottomModelTransY
            );
        }

        // Stored even when null, which clears any previously stored render.
        params.state.setFaceRender(faceRender);
        if (faceRender != null) {
            faceRender.setFaceLogListener(params.faceLogListener);
        }

        // The FaceUnity manager receives the render (possibly null) as its control listener.
        OnFaceUnityControlManager faceUnityControlManager = params.faceUnityProvider.get();
        if (faceUnityControlManager != null) {
            faceUnityControlManager.setOnFaceUnityControlListener(faceRender);
        }
        return faceRender;
    }

    /**
     * Normalises and saves the camera rotation only when a source exists, then logs whether or not
     * one does. The logged value is the normalised one only in that case.
     */
    public static void applyScreenRotation(@NonNull FragmentActivity activity,
                                           @NonNull VideoSourceState state,
                                           int screenRotation,
                                           boolean useExo,
                                           int cameraRotation) {
        if (state.getVideoSource() != null) {
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            // Adding 360 before the modulo maps inputs from -360 up into the range 0 to 359; for
            // example, -90 becomes 270, and 450 becomes 810 % 360 = 90.
            cameraRotation += 360;
            cameraRotation %= 360;
            RTCHelper.saveSelectedVideoRotation(screenRotation, rotation, cameraRotation);
            state.getVideoSource().updateRotation(useExo, cameraRotation);
        }
        // Logging sits outside the source check, so a rotation is recorded even with no camera
        // running.
        Param data = NewClassRoomHelper.fillClassParams(null);
        data.put("screenRotate", "screen rotation = " + cameraRotation);
        TKLog.logEvent("classroom", data);
    }

    public static void applyVideoRotation(int displayRotation, int cameraId, @NonNull VideoRotationAction videoRotationAction) {
        // Rotations that are not right angles are dropped and the action is not called.
        int rotation = RTCHelper.getSelectedVideoRotation(displayRotation, cameraId);
        if (RTCHelper.isRightAngleRotation(rotation)) {
            videoRotationAction.onRotationChanged(rotation);
        }
    }

    /**
     * Shared first-time setup. restartLocalCamera repeats the same steps inline for any
     * BaseVideoSource.
     */
    private static void configureVideoSource(@NonNull RendavelVideoSource videoSource,
                                             @NonNull VideoSourceParams params) {
        videoSource.setOpenCameraFailureCallback(params.openCameraFailureCallback);
        videoSource.setFirstLocalVideoFrameCallback(params.firstFrameCallback);
        videoSource.setCaptureParams(buildCaptureParams(params.activity, params.streamId));
        videoSource.setFaceRender(params.state.getFaceRender());
        bindCameraEngineFactory(videoSource, params);
    }

    private static void bindCameraEngineFactory(@NonNull RendavelVideoSource videoSource,
                                                @NonNull VideoSourceParams params) {
        // Without a stored face render or a render provider, the factory is reset to null, which
        // clears any factory bound earlier.
        if (params.state.getFaceRender() == null || NewClassRoomHelper.getFaceRenderProvider() == null) {
            videoSource.setCameraEngineFactory(null);
            return;
        }

        // For each requested camera facing, a FaceUnity engine is preferred, and CameraFactory's
        // engine is used when none is returned.
        videoSource.setCameraEngineFactory(front -> {
            CameraEngine faceUnityCameraEngine = NewClassRoomHelper.createFaceUnityCameraEngine(params.activity, front);
            if (faceUnityCameraEngine != null) {
                return faceUnityCameraEngine;
            }
            return CameraFactory.createCameraEngine(params.activity, front);
        });
    }

    /**
     * Display rotation is read from the activity each time, so every configure or restart picks up
     * the current orientation.
     */
    @NonNull
    private static CaptureParams buildCaptureParams(@NonNull FragmentActivity activity, long streamId) {
        return new CaptureParams.Builder()
                .setCameraVersion(NewClassRoomHelper.getCameraVersion(streamId))
                .setDisplayRotation(CameraUtils.getDisplayRotation(activity))
                .build();
    }
}

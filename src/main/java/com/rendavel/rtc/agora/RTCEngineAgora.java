/*
 * Adapts the Agora RtcEngineEx SDK to the BaseRTCEngine contract. The engine is built lazily,
 * under a lock, by ensureEngine on first use. It then either lets the SDK camera feed a
 * VideoFrameObserver, or takes frames that the app's own camera engine hands to onDataReceived,
 * which VideoFrameDispatcher pushes in. When external audio capture is on, a custom mixable audio
 * track is created and published at join in place of the microphone. Once notifyJoinRoom marks the
 * session started, PCM frames from an AudioSourceSink are pushed into that track. Join and leave
 * are returned as Runnables whose outcome arrives later through joinCallback and
 * AgoraEventHandler, and destroy tears down players, the track, the engine and the pending
 * callbacks.
 */
package com.rendavel.rtc.agora;

import android.content.Context;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.View;

import com.rendavel.audiosource.AudioSourceFrame;
import com.rendavel.audiosource.AudioSourceSink;
import com.rendavel.face.interfaces.IFaceRender;
import com.rendavel.rtc.agora.player.AgoraRtcPlayer;
import com.rendavel.rtc.agora.videoconsumer.VideoFrameDispatcher;
import com.rendavel.rtc.agora.videoconsumer.VideoFrameObserver;
import com.rendavel.rtc.callback.RtcCallback;
import com.rendavel.rtc.rtc.BaseRTCEngine;
import com.rendavel.rtc.rtc.InitSdkFinishCallback;
import com.rendavel.rtc.rtc.RTCEngineDesc;
import com.rendavel.rtc.rtc.RTCHelper;
import com.rendavel.rtc.rtc.RTCPlayer;
import com.rendavel.rtc.rtc.model.JoinRoomOptions;
import com.rendavel.rtc.rtc.model.RtcEngineOptions;
import com.rendavel.rtc.rtc.model.VideoProfile;
import com.rendavel.rtc.utils.CameraLog;
import com.rendavel.rtc.utils.LogPathManager;
import com.rendavel.video.capture.PixelFormat;
import com.rendavel.videosource.render.FISORenderView;
import com.rendavel.videosource.render.FISORenderViewManager;
import com.obvalia.log.Param;
import com.obvalia.log.TKLog;
import com.obvalia.utils.LogEx;

import io.agora.rtc2.ChannelMediaOptions;
import io.agora.rtc2.Constants;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.RtcEngineConfig;
import io.agora.rtc2.RtcEngineEx;
import io.agora.rtc2.audio.AudioTrackConfig;
import io.agora.rtc2.video.CameraCapturerConfiguration;
import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Several overrides keep the base-class method names but call Agora audio-mixing or audio-effect
 * APIs, so read each body rather than its name before relying on what it returns.
 */
public class RTCEngineAgora extends BaseRTCEngine {

    /**
     * Null until ensureEngine succeeds and again after destroy; most methods check it or call
     * ensureEngine, which may create it as a side effect.
     */
    private RtcEngineEx engine;

    /**
     * Passes this engine to the handler so that SDK callbacks can reach package-private methods
     * such as onPlayFinished and resolveUserId.
     */
    private AgoraEventHandler eventHandler = new AgoraEventHandler(this);
    /**
     * Raw map keyed by the autoboxed Long user id given to getPlayer; releasePlayers sets it to
     * null and getPlayer recreates it on demand.
     */
    private HashMap remotePlayers = new HashMap<Long, RTCPlayer>();
    private HashMap pendingJoinCallbacks = new HashMap<String, RtcCallback>();
    private HashMap pendingLeaveCallbacks = new HashMap<String, RtcCallback>();
    private HashMap localPlayers = new HashMap<String, RTCPlayer>();
    /**
     * Maps the int uid the Agora SDK reports back to the long user id the app uses; it is filled
     * by init and setRemoteSurfaceView and read by resolveUserId.
     */
    private HashMap<Integer, Long> remoteUserIds = new HashMap<>();

    ChannelMediaOptions channelMediaOptions = new ChannelMediaOptions();

    // 自定义音频轨 id，由 createCustomAudioTrack() 创建，-1 表示未创建，复用至 destroy
    private int customAudioTrackId = -1;
    /**
     * Push statistics for the custom audio track; recordPushCostSample updates them and
     * resetPushStats logs them and then clears them.
     */
    private int pushFailCount;
    private int pushFrameCount;
    private long maxPushCostMs;
    /**
     * True while the app wants the microphone published; read on every pushed frame, so turning it
     * off stops pushing even before the audio source is stopped.
     */
    private boolean micEnabled = true;

    public RTCEngineAgora(Context context) {
        super(context);
    }

    /**
     * 构建加入房间时的 ChannelMediaOptions。
     * 使用外部音频采集时不发布麦克风，改为发布自定义音频轨。
     */
    private ChannelMediaOptions buildChannelMediaOptions() {
        // A fresh options object on each call, so a join without external audio, or with no track
        // yet, uses the SDK's default publish settings.
        ChannelMediaOptions options = new ChannelMediaOptions();
        if (isExternalAudioCaptureEnabled() && customAudioTrackId != -1) {
            options.publishMicrophoneTrack = false;
            options.publishCustomAudioTrack = true;
            options.publishCustomAudioTrackId = customAudioTrackId;
        }
        return options;
    }

    /**
     * 销毁自定义音频轨（Release 时调用）。
     */
    private void destroyCustomAudioTrack() {
        // Calls the SDK only when a track exists, yet always resets the id and the statistics, so
        // calling this twice, as destroy does through releaseEngine, is harmless.
        if (engine != null && customAudioTrackId != -1) {
            int result = engine.destroyCustomAudioTrack(customAudioTrackId);
            CameraLog.d("agora custom audio track destroyed: " + result);
        }
        customAudioTrackId = -1;
        resetPushStats();
    }

    /**
     * Returns true when external audio is off, because no track is needed, or when a track already
     * exists; it returns false only when the engine is missing or the SDK gives back -1.
     */
    private boolean createCustomAudioTrack() {
        if (!isExternalAudioCaptureEnabled()) {
            return true;
        }
        if (engine == null) {
            return false;
        }

        if (customAudioTrackId != -1) {
            return true;
        }

        final AudioTrackConfig config = new AudioTrackConfig();
        config.enableLocalPlayback = false; // 不在本地回放
        // The id is stored before it is checked, so a failure leaves -1 in place and a later call
        // tries again.
        customAudioTrackId = engine.createCustomAudioTrack(Constants.AudioTrackType.AUDIO_TRACK_MIXABLE, config);
        if (customAudioTrackId == -1) {
            CameraLog.b("agora create custom audio track failure");
            return false;
        }

        CameraLog.d("agora custom audio track created: " + customAudioTrackId);
        return true;
    }

    /**
     * Needed on every path that can publish video (init, engine creation, join, camera enable),
     * because the SDK must be told before frames are pushed that video comes from outside rather
     * than from its camera.
     */
    private void enableExternalVideoSource() {
        // 使用 RendaVel 相机引擎时开启外部视频源
        if (engine == null || !usesCameraEngine()) {
            return;
        }
        engine.setExternalVideoSource(true, false, Constants.ExternalVideoSourceType.VIDEO_FRAME);
    }


    /**
     * Synchronized so that concurrent callers, such as a join task on another thread and a UI
     * call, cannot create two engines. If RtcEngine.create throws, engine stays null and the next
     * call retries. If a later step throws, the engine is kept but the rest of its setup is
     * skipped.
     */
    private synchronized RtcEngineEx ensureEngine() {
        if (this.engine == null) {
            try {
                boolean enableFaceCamera = usesCameraEngine();
                // Without options, web interoperability is off and the channel profile falls back
                // to communication.
                boolean enableWebSdkInteroperability = options == null ? false : options.isEnableWebInteroperability();
                CameraLog.d("init agora sdk, use camera engine: " + enableFaceCamera);

                final RtcEngineConfig config = new RtcEngineConfig();
                config.mContext = context;
                config.mAppId = channelName;
                config.mEventHandler = eventHandler;
                config.mChannelProfile = options != null ? options.getChannelProfile() : Constants.CHANNEL_PROFILE_COMMUNICATION;

                RtcEngineConfig.LogConfig logConfig = new RtcEngineConfig.LogConfig();
                logConfig.filePath = getLogPath();
                // Caps each SDK log file at 5000 KB, written to the room- and user-specific
                // directory that getLogPath returns.
                logConfig.fileSizeInKB = 5000;
                logConfig.level = Constants.LogLevel.getValue(Constants.LogLevel.LOG_LEVEL_INFO);
                config.mLogConfig = logConfig;

                this.engine = (RtcEngineEx) RtcEngine.create(config);
                engine.enableHighPerfWifiMode(true);

                engine.stopLastmileProbeTest();
                engine.enableVideo();
                // The report interval comes from the capture buffer size; 3 is the smoothing
                // factor and true turns on voice activity detection.
                engine.enableAudioVolumeIndication(getSoundCaptureBufferSize(), 3, true);
                // A client role only applies to the live-broadcasting profile, so it is set only
                // there, with broadcaster as the default when options are missing.
                if (config.mChannelProfile == Constants.CHANNEL_PROFILE_LIVE_BROADCASTING) {
                    engine.setClientRole(options != null ? options.getRole() : Constants.CLIENT_ROLE_BROADCASTER);
                }
                // The SDK camera captures at 640x480 and 15 fps; because
                // followEncodeDimensionRatio is false, capture keeps this size even when the
                // encoder profile set in setVideoProfile has a different aspect ratio.
                final CameraCapturerConfiguration configuration = new CameraCapturerConfiguration(new CameraCapturerConfiguration.CaptureFormat(640, 480, 15));
                configuration.followEncodeDimensionRatio = false;
                engine.setCameraCapturerConfiguration(configuration);

                if (enableWebSdkInteroperability) {
                    engine.enableWebSdkInteroperability(true);
                }

                // The two video paths exclude each other: with the SDK camera, frames reach the
                // face render through the observer; with the app camera engine, the external
                // source is enabled and frames arrive through onDataReceived.
                if (!usesCameraEngine()) {
                    videoFrameObserver = new VideoFrameObserver(() -> getFaceRender());
                    engine.registerVideoFrameObserver(videoFrameObserver);
                } else {
                    enableExternalVideoSource();
                }

                // 创建自定义音频轨，用于 PCM 外部推流
                createCustomAudioTrack();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return engine;
    }

    /**
     * True when frames come from the app's own camera engine and are pushed as an external video
     * source, instead of the SDK capturing the camera itself.
     */
    private boolean usesCameraEngine() {
        return options != null && options.useRendaVelCameraEngine();
    }

    private IFaceRender getFaceRender() {
        return faceRender;
    }

    @Override
    public void permissionRequestResult(String[] permissions, int[] grantResults) {

    }

    @Override
    protected void onAudioFocusGained() {
        // ensureEngine is called twice, but after the first call succeeds the second returns the
        // same cached engine.
        if (ensureEngine() != null) {
            ensureEngine().setDefaultAudioRoutetoSpeakerphone(true);
        }
    }

    @Override
    public Runnable createJoinRoomTask(final JoinRoomOptions options, final RtcCallback callback) {
        return new Runnable() {
            @Override
            public void run() {
                long c = System.currentTimeMillis();
                RtcEngineEx engine = ensureEngine();
                int ret = -1;
                if (engine != null) {
                    enableExternalVideoSource();
                    // With external audio enabled but no track obtainable, neither branch joins,
                    // so ret stays -1 and the callback fails with -1 without contacting the
                    // server.
                    if (isExternalAudioCaptureEnabled() && createCustomAudioTrack()) {
                        // 外部音频采集：加入时发布自定义音频轨
                        ChannelMediaOptions mediaOptions = buildChannelMediaOptions();
                        // Agora channel names are strings, so the numeric room id is converted;
                        // the long user id is narrowed to the int uid the SDK expects.
                        ret = engine.joinChannel(options.getRoomKey(), Long.toString(options.getRoomId()),
                                (int) options.getUserId(), mediaOptions);
                    } else if (!isExternalAudioCaptureEnabled()) {
                        ret = engine.joinChannel(options.getRoomKey(), Long.toString(options.getRoomId()), "", (int) options.getUserId());
                    }

                    if (ret == 0) {
                        joinCallback = callback;
                    } else {
                        onJoinRoomResult(ret, callback);
                    }
                } else {
                    onJoinRoomResult(-1, callback);
                    notifyError(true, -1, "agora engine invalid");
                }
                LogEx.d("joinChannel cost: " + (System.currentTimeMillis() - c));
            }
        };
    }

    @Override
    public Runnable createLeaveRoomTask(final long roomId, final RtcCallback callback) {
        CameraLog.d("reset consumer = null");
        sessionStarted = false;
        stopExternalAudio();
        return new Runnable() {
            @Override
            public void run() {
                long c = System.currentTimeMillis();
                LogEx.d("before leaveChannel");
                if (engine != null) {
                    // The leave callback reuses the joinCallback slot, so the event handler
                    // finishes whichever of join or leave is pending; a join still waiting at this
                    // point loses its callback.
                    joinCallback = callback;
                    engine.leaveChannel();
                    // The preview is stopped only when the SDK camera was used. With the RendaVel
                    // camera engine, frames come from outside.
                    if (options != null && !options.useRendaVelCameraEngine()) {
                        engine.stopPreview();
                    }
                } else {
                    onLeaveRoomResult(-1, callback);
                }
                LogEx.d("leaveChannel cost: " + (System.currentTimeMillis() - c));
            }
        };
    }

    private static void logRtc(String msg) {
        TKLog.info("rtc", String.valueOf(msg));
    }

    @Override
    public void startSession(int mediaID, String filePath, boolean isAssert, RtcCallback callback) {
        startSessionWithPreview(mediaID, filePath, isAssert, false, callback);
    }

    private void logPushStats(String reason) {
        // Stays silent when nothing was pushed and nothing failed, so resetting an idle track adds
        // no log line.
        if (pushFrameCount == 0 && pushFailCount == 0) {
            return;
        }
        CameraLog.d("agora_external_audio_push_stats: stage=" + reason
                + ", frames=" + pushFrameCount
                + ", pushFail=" + pushFailCount
                + ", maxPushCostMs=" + maxPushCostMs);
    }

    /**
     * Counts each pushed frame and keeps the worst push time; with a full window every 500 frames
     * (500, 1000, ...) the running totals are logged, and they are not reset in between.
     */
    private void recordPushCostSample(long costMs) {
        pushFrameCount++;
        if (costMs > maxPushCostMs) {
            maxPushCostMs = costMs;
        }
        if (pushFrameCount % 500 == 0) {
            logPushStats("window");
        }
    }

    private void resetPushStats() {
        logPushStats("final");
        pushFailCount = 0;
        pushFrameCount = 0;
        maxPushCostMs = 0L;
    }

    /**
     * Needs external capture, an enabled microphone, an engine and a created track; if any is
     * missing it returns false without starting the source.
     */
    private boolean startExternalAudioPush() {
        if (!isExternalAudioCaptureEnabled() || !micEnabled || engine == null || customAudioTrackId == -1) {
            return false;
        }

        // Statistics are cleared only on a fresh start, so calling this again while the source is
        // already running keeps the counters going.
        if (!isExternalAudioStarted()) {
            resetPushStats();
        }

        boolean started = startExternalAudio(new AudioSourceSink() {
            @Override
            public void onFrame(AudioSourceFrame frame) {
                // The fields are read again for each frame because the callback can keep running
                // after the mic is disabled or the engine is destroyed; the frame is then dropped
                // without a push.
                RtcEngineEx currentEngine = engine;
                if (currentEngine != null && micEnabled && customAudioTrackId != -1) {
                    long startAt = SystemClock.elapsedRealtime();
                    // Frames are stamped with the SDK's own monotonic clock and sent as 16-bit
                    // samples, at the frame's sample rate and channel count, to the custom track
                    // id.
                    int ret = currentEngine.pushExternalAudioFrame(frame.getData(),
                            currentEngine.getCurrentMonotonicTimeInMs(),
                            frame.getSampleRate(), frame.getChannels(),
                            Constants.BytesPerSample.TWO_BYTES_PER_SAMPLE,
                            customAudioTrackId);
                    recordPushCostSample(SystemClock.elapsedRealtime() - startAt);
                    if (ret != 0) {
                        pushFailCount++;
                        // Logs the 1st, 51st, 101st and later such failures only, so a steady
                        // stream of failures does not flood the log.
                        if (pushFailCount % 50 == 1) {
                            CameraLog.e("agora push external audio frame failure: " + ret);
                        }
                    }
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                // Errors from the audio source are reported as code 2000 through notifyError with
                // its first argument set to true.
                notifyError(true, 2000, errorMsg);
            }
        });

        if (!started) {
            CameraLog.b("agora external audio source start failure");
        }
        return started;
    }

    @Override
    public void startSessionWithPreview(int mediaID, String filePath, boolean isAssert, boolean sendAudio, RtcCallback callback) {
        if (ensureEngine() != null && ensureEngine().getAudioEffectManager() != null) {
            filePath = RTCHelper.resolveAssetPath(context, filePath);
            // Passed in the loop-count slot of playEffect, where Agora loops without end on -1 and
            // plays once on 0, so asset playback repeats; the other arguments are pitch 1, pan
            // 0.0, gain 100, publish taken from sendAudio, and start position 0.
            int publish = isAssert ? -1 : 0;
            int ret = engine.getAudioEffectManager().playEffect(mediaID, filePath, publish, 1, 0.0,
                    100, sendAudio, 0);
            if (ret == 0) {
                if (callback != null) {
                    getPendingCallbacks().put(String.valueOf(mediaID), callback);
                }

                logRtc(String.format(Locale.getDefault(), "id: %d, start  play: %s", mediaID, filePath));
            } else {
                if (callback != null) {
                    callback.onFailure("classroom", "play effect failure", ret);
                }

                logRtc(String.format(Locale.getDefault(), "id: %d, start  play failure: %s", mediaID, filePath));
            }
        } else {
            if (callback != null) {
                callback.onFailure("classroom", "engine invalid", -1);
            }

            logRtc("id: -1, start  play failure: " + filePath);
        }
    }

    @Override
    public View createRenderView(boolean hasFace, boolean yuv2rgbaFirst) {
        // With a face render the FISO view is returned; otherwise it returns a new SurfaceView
        // that setLocalView later binds to the SDK.
        if (hasFace) {
            return FISORenderViewManager.create(context, yuv2rgbaFirst).getView();
        } else {
            return getLocalSurfaceView();
        }
    }

    public void releasePlayers() {
        // After this the map is null, and only getPlayer makes a new one.
        if (remotePlayers != null) {
            for (Object o : remotePlayers.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                AgoraRtcPlayer player = (AgoraRtcPlayer) entry.getValue();
                if (player != null) {
                    player.release();
                }
            }

            remotePlayers.clear();
            remotePlayers = null;
        }
    }

    @Override
    public void destroy() {
        // Cleared first so that a pending setAudioEnabled or notifyJoinRoom call cannot restart
        // audio pushing during teardown.
        sessionStarted = false;
        super.destroy();
        releasePlayers();
        destroyCustomAudioTrack();
        releaseEngine();
        if (engine != null) {
            engine.registerAudioFrameObserver(null);
            engine = null;
        }
        joinCallback = null;
        if (pendingJoinCallbacks != null) {
            pendingJoinCallbacks.clear();
        }
        if (pendingLeaveCallbacks != null) {
            pendingLeaveCallbacks.clear();
        }

        if (faceRender != null) {
            faceRender.destroyRender();
            faceRender = null;
        }
        if (videoFrameObserver != null) {
            videoFrameObserver.release();
            videoFrameObserver = null;
        }

        // The dispatcher is a process-wide singleton, so it is released here with the engine that
        // fed it.
        VideoFrameDispatcher.INSTANCE.release();
        // Resets the counter of external frames dropped while no engine existed, so the next
        // session's throttled log starts again from the first drop.
        droppedFrameCount = 0;
        remoteUserIds.clear();
        CameraLog.d("agora rtcEngine released");
    }

    @Override
    public RTCPlayer getPlayer(long srcUserId) {
        if (remotePlayers == null) {
            remotePlayers = new HashMap();
        }

        AgoraRtcPlayer player = (AgoraRtcPlayer) remotePlayers.get(srcUserId);
        // A released player is replaced, and the new one is bound to the engine as it is now,
        // which may be null if no engine has been created yet.
        if (player == null || player.isReleased()) {
            player = new AgoraRtcPlayer(this.context, this.engine);
            remotePlayers.put(srcUserId, player);
        }

        return player;
    }

    public void releaseEngine() {
        sessionStarted = false;
        stopExternalAudio();
        destroyCustomAudioTrack();
        // The static destroy releases the SDK's global engine instance, not only the field held
        // here.
        RtcEngine.destroy();
    }

    @Override
    public int startLocalRecord(String filePath, boolean in, int rate, boolean loopback) {
        // Starts audio mixing of the resolved file; loopback is inverted into the SDK's flag, rate
        // is passed on as the cycle count, and the start position is 0.
        return ensureEngine() == null ? -1 : engine.startAudioMixing(RTCHelper.resolveAssetPath(context, filePath),
                !loopback, rate, 0);
    }

    @Override
    public int setCaptureVolume(int volume) {
        if (ensureEngine() != null) {
            // Clamps to the SDK's 0 to 400 range, e.g. 500 becomes 400 and -5 becomes 0; 100 keeps
            // the original level.
            if (volume < 0) volume = 0;
            if (volume > 400) volume = 400;
            return ensureEngine().adjustRecordingSignalVolume(volume);
        }

        return -1;
    }

    @Override
    public int getPeerCount() {
        // Stops audio mixing and returns the SDK result, or -1 when no engine can be created.
        return ensureEngine() == null ? -1 : engine.stopAudioMixing();
    }

    @Override
    public int getRemoteCount() {
        // Stops all audio effects; -3 means no engine and -1 means no effect manager.
        return ensureEngine() == null ? -3 : (engine.getAudioEffectManager() == null ?
                -1 : engine.getAudioEffectManager().stopAllEffects());
    }

    @Override
    public int getAudioState() {
        // Pauses audio mixing; the following method resumes it.
        return ensureEngine() == null ? -1 : engine.pauseAudioMixing();
    }

    @Override
    public int getNetworkState() {
        return ensureEngine() == null ? -1 : engine.resumeAudioMixing();
    }

    @Override
    public int setPlaybackVolume(int volume) {
        if (ensureEngine() != null) {
            if (volume < 0) volume = 0;
            if (volume > 400) volume = 400;
            return ensureEngine().adjustPlaybackSignalVolume(volume);
        }

        return -1;
    }

    @Override
    public int setVideoQuality(int volume) {
        // These three setters pass the value unclamped to the mixing playout, overall mixing and
        // mixing publish volume in turn.
        return ensureEngine() == null ? -1 : ensureEngine().adjustAudioMixingPlayoutVolume(volume);
    }

    @Override
    public int setVideoBitrate(int volume) {
        return ensureEngine() != null ? ensureEngine().adjustAudioMixingVolume(volume) : -1;
    }

    @Override
    public int setVideoFrameRate(int volume) {
        return ensureEngine() == null ? -1 : ensureEngine().adjustAudioMixingPublishVolume(volume);
    }

    @Override
    public boolean setVideoProfile(VideoProfile videoProfile) {
        RtcEngine engine = ensureEngine();
        if (engine != null) {
            VideoEncoderConfiguration.VideoDimensions dimensions = new VideoEncoderConfiguration.VideoDimensions(videoProfile.getWidth(), videoProfile.getHeight());
            VideoEncoderConfiguration config = new VideoEncoderConfiguration();
            // Encodes in fixed landscape with bitrate 0, which leaves the bitrate choice to the
            // SDK; only the size, frame rate and mirroring come from the profile.
            config.orientationMode = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_LANDSCAPE;
            config.bitrate = 0;
            config.frameRate = videoProfile.getFrameRate();
            config.dimensions = dimensions;
            config.mirrorMode = videoProfile.getMirror() ? VideoEncoderConfiguration.MIRROR_MODE_TYPE.MIRROR_MODE_ENABLED : VideoEncoderConfiguration.MIRROR_MODE_TYPE.MIRROR_MODE_DISABLED;
            if (engine.setVideoEncoderConfiguration(config) == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int setAudioProfile2(int profile) {
        // Seeks the current audio mixing to the given position in milliseconds; it never creates
        // an engine and rejects negative positions with -1.
        if (engine != null && profile >= 0) {
            engine.setAudioMixingPosition(profile);
            return 0;
        }

        return -1;
    }

    @Override
    public int muteRemoteAudio(long uniqueId, boolean mute) {
        // The long id is narrowed to the int uid the SDK uses, matching how remoteUserIds is
        // keyed.
        return ensureEngine() != null ? ensureEngine().muteRemoteAudioStream((int) uniqueId, mute) : -1;
    }

    @Override
    public int muteRemoteVideo(long uniqueId, boolean mute) {
        return ensureEngine() != null ? ensureEngine().muteRemoteVideoStream((int) uniqueId, mute) : -1;
    }

    @Override
    public int setLogLevel(int logLevel) {
        if (engine != null) {
            if (engine.getAudioEffectManager() == null) {
                return -1;
            } else {
                // Sets the volume of all audio effects to the given value.
                return engine.getAudioEffectManager().setEffectsVolume(logLevel);
            }
        } else {
            return -1;
        }
    }

    @Override
    public void setLocalView(View view) {
        // A FISO render view is drawn by the face render, so only plain surface views are given to
        // the SDK.
        if (!(view instanceof FISORenderView)) {
            setLocalSurfaceView((SurfaceView) view);
        }
    }

    @Override
    public void setRemoteView(View view, long userId) {
        // The cast throws ClassCastException for any view that is not a SurfaceView.
        setRemoteSurfaceView((SurfaceView) view, userId);
    }

    @Override
    public int setAudioEnabled(boolean mute) {
        micEnabled = mute;
        if (!mute) {
            stopExternalAudio();
        }
        if (ensureEngine() != null) {
            int ret = ensureEngine().muteLocalAudioStream(!mute);
            // Pushing restarts only after notifyJoinRoom has marked the session started, so
            // enabling the mic before joining just records the flag, and the push begins at join.
            if (mute && sessionStarted && isExternalAudioCaptureEnabled()) {
                startExternalAudioPush();
            }
            return ret;
        }

        return -1;
    }

    @Override
    public int setCameraEnabled(boolean enableLocalVideo) {
        // Disabling never creates an engine, so turning the camera off before init returns -1 and
        // has no side effects.
        RtcEngine engine = enableLocalVideo ? ensureEngine() : this.engine;
        if (engine != null) {
            if (enableLocalVideo) {
                enableExternalVideoSource();
            }
            return engine.muteLocalVideoStream(!enableLocalVideo);
        } else {
            return -1;
        }
    }

    @Override
    public void setSpeakerEnabled(boolean enabled) {
        if (ensureEngine() != null) {
            ensureEngine().setDefaultAudioRoutetoSpeakerphone(enabled);
        }
    }

    @Override
    public void notifyJoinRoom() {
        // Set before the base notification so that a setAudioEnabled(true) racing with it already
        // sees a started session.
        sessionStarted = true;
        super.notifyJoinRoom();
        if (isExternalAudioCaptureEnabled() && micEnabled) {
            startExternalAudioPush();
        }
    }

    @Override
    public int switchCamera() {
        return ensureEngine() != null ? ensureEngine().switchCamera() : super.switchCamera();
    }

    @Override
    public RTCEngineDesc getEngineDesc() {
        // Built once and cached, including the SDK version string.
        if (desc == null) {
            desc = new RTCEngineDesc("agora",
                    getVersion(), true);
        }
        return desc;
    }

    @Override
    public SurfaceView getLocalSurfaceView() {
        return new SurfaceView(context);
    }

    @Override
    public void setLocalSurfaceView(SurfaceView view) {
        RtcEngine engine = ensureEngine();
        // Binds the preview only when the SDK camera is used; in this branch sourceType is 0, the
        // primary camera, and render mode 1 with mirror mode 0 are used.
        if (engine != null && options != null && !options.useRendaVelCameraEngine()) {
            // 4: 自定义视频源，0: 主摄像头
            final int sourceType = options.useRendaVelCameraEngine() ? 4 : 0;
            VideoCanvas canvas = new VideoCanvas(view, 1, (int) options.getUserId());
            canvas.sourceType = sourceType;
            canvas.mirrorMode = 0;
            engine.setupLocalVideo(canvas);
            engine.startPreview();
        }
    }

    @Override
    public void setRemoteSurfaceView(SurfaceView view, long userId) {
        RtcEngine engine = ensureEngine();
        if (engine != null) {
            // Records the uid mapping before binding, so resolveUserId can later turn this SDK uid
            // back into the app's id.
            remoteUserIds.put((int) userId, userId);
            VideoCanvas canvas = new VideoCanvas(view, 1, (int) userId);
            engine.setupRemoteVideo(canvas);
            engine.setRemoteRenderMode((int) userId, 1);
        }
    }

    @Override
    public void init(RtcEngineOptions options, InitSdkFinishCallback callback) {
        this.options = options;
        remoteUserIds.put((int) options.getUserId(), options.getUserId());

        boolean isRtcValid = true;
        CameraLog.d("agora rtcEngineOptions valid: " + isRtcValid);

        // Reports success only when the engine exists and, with external audio on, the custom
        // track was created; otherwise the callback gets false.
        isRtcValid = (ensureEngine() != null) && createCustomAudioTrack();

        enableExternalVideoSource();

        if (callback != null) {
            callback.onFinish(isRtcValid);
        }
    }

    @Override
    public String getLogPath() {
        // Returns null before init; the 2 passed to LogPathManager is used unchanged.
        return options == null ? null : LogPathManager.INSTANCE.getLogFileDir(
                2,
                options.getRoomId(),
                options.getUserId());
    }

    @Override
    public String getVersion() {
        return RtcEngine.getSdkVersion();
    }

    @Override
    public void stopRecord(RtcCallback callback) {
        super.stopRecord(callback);
        if (ensureEngine() != null) {
            int ret = ensureEngine().stopAudioRecording();
            if (ret == 0) {
                if (callback != null) {
                    callback.onSuccess(buildParam(getAudioRecordPath(false), true));
                }
            } else {
                if (callback != null) {
                    callback.onFailure("classroom", "stop recording failure", ret);
                }
            }
        } else {
            if (callback != null) {
                callback.onFailure("classroom", "engine invalid", -3);
            }
        }
    }

    @Override
    public void startRecord(RtcCallback callback, long roomId) {
        super.startRecord(callback, roomId);
        if (ensureEngine() != null) {
            // Records to the path the base class gives for a start, at the SDK quality value 2;
            // stopRecord later reports the matching stop path.
            int ret = ensureEngine().startAudioRecording(getAudioRecordPath(true), 2);
            if (ret == 0) {
                reportSuccess(callback);
            } else {
                reportError(callback, "engine invalid", ret);
            }
        } else {
            reportError(callback, "engine invalid", -3);
        }
    }

    @Override
    public long getDuration() {
        return ensureEngine() == null ? -1 : engine.getAudioMixingDuration();
    }

    @Override
    public long getCurrentTime() {
        return ensureEngine() == null ? -1 : engine.getAudioMixingCurrentPosition();
    }

    @Override
    public void reset() {
        if (ensureEngine() != null) {
            // Restores the default audio profile with the game-streaming scenario.
            ensureEngine().setAudioProfile(Constants.AudioProfile.getValue(Constants.AudioProfile.DEFAULT),
                    Constants.AudioScenario.getValue(Constants.AudioScenario.GAME_STREAMING));
        }
    }

    @Override
    public void setRole(int streamID, RtcCallback callback) {
        if (engine != null) {
            int ret = engine.getAudioEffectManager().stopEffect(streamID);
            if (ret == 0) {
                if (callback != null) {
                    callback.onSuccess(new Param());
                }
                logRtc(String.format(Locale.getDefault(), "id: %d, stop effect ", streamID));
            } else {
                if (callback != null) {
                    callback.onFailure("classroom", "stop effect failure", ret);
                }
                logRtc(String.format(Locale.getDefault(), "id: %d, stop effect failure", streamID));
            }
        }
    }

    @Override
    public void onDataReceived(final byte[] data, final int size, final int fps, PixelFormat format) {
        if (options != null) {
            // The engine is read once into a local so that a concurrent destroy cannot null it
            // between the check and the dispatch.
            final RtcEngineEx engine = this.engine;
            if (engine == null) {
                droppedFrameCount += 1;
                // Logs the 1st, 31st, 61st and later dropped frames only, counted across calls
                // until destroy resets the counter.
                if (droppedFrameCount % 30 == 1) {
                    CameraLog.e("agora onDataReceived: engine invalid, drop external frame count=" + droppedFrameCount);
                }
                return;
            }
            VideoFrameDispatcher.INSTANCE.dispatch(
                    engine,
                    data,
                    size,
                    fps,
                    options.isComputerMode() ? 0 : videoRotation,
                    format
            );
        }
    }

    @Override
    public void setVideoRotation(int degree) {
        this.videoRotation = degree;
    }

    @Override
    public void setFaceRender(IFaceRender faceRender) {
        this.faceRender = faceRender;
    }

    void onPlayFinished(int id) {
        logRtc(String.format(Locale.getDefault(), "id: %d, finish play: ", id));
        // Completes the callback that startSessionWithPreview stored under this effect id.
        postEffectCallback(String.valueOf(id), true);
    }

    long resolveUserId(int uid) {
        // uid 0 stands for the local user, whose id comes from options; any other uid must have
        // been recorded before, or unboxing the missing entry throws NullPointerException.
        if (uid == 0) {
            return options.getUserId();
        } else {
            return remoteUserIds.get(uid);
        }
    }

    private IFaceRender faceRender;
    /**
     * The observer that passes the SDK camera's frames to the face render; null while none is
     * registered.
     */
    private VideoFrameObserver videoFrameObserver;
    /**
     * Volatile because join, leave and audio callbacks can run on other threads; it gates whether
     * setAudioEnabled restarts PCM pushing.
     */
    private volatile boolean sessionStarted;
    private volatile int videoRotation;

    /**
     * Counts frames dropped in onDataReceived while no engine existed, for the throttled log
     * there.
     */
    private int droppedFrameCount;

}

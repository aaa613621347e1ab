package io.agora.rtc2;

import android.os.Handler;
import android.os.Looper;

import io.agora.base.VideoFrame;
import io.agora.rtc2.audio.AudioTrackConfig;
import io.agora.rtc2.video.CameraCapturerConfiguration;
import io.agora.rtc2.video.IVideoFrameObserver;
import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration;

/**
 * Stand-in for the Agora RTC SDK's RtcEngine (its native engine can't run here). No audio or
 * video is captured, sent or played and no server is reached: a join succeeds at once and reports
 * onJoinChannelSuccess, a leave reports onLeaveChannel (both on the main thread), and every other
 * call succeeds and returns 0.
 */
public abstract class RtcEngine {
    private static RtcEngineEx instance;

    protected final RtcEngineConfig config;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final IAudioEffectManager audioEffectManager = new IAudioEffectManager() {
        @Override
        public int playEffect(int soundId, String filePath, int loopCount, double pitch, double pan, double gain,
                              boolean publish, int startPos) {
            // Nothing plays, so onAudioEffectFinished never follows.
            return 0;
        }

        @Override
        public int stopEffect(int soundId) {
            return 0;
        }

        @Override
        public int stopAllEffects() {
            return 0;
        }

        @Override
        public int setEffectsVolume(double volume) {
            return 0;
        }
    };
    private int nextTrackId;
    private int mixingPosition;

    protected RtcEngine(RtcEngineConfig config) {
        this.config = config;
    }

    public static synchronized RtcEngine create(RtcEngineConfig config) throws Exception {
        if (instance == null) {
            instance = new RtcEngineEx(config);
        }
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    public static String getSdkVersion() {
        // A fixed string, not the version of a loaded native library as in Agora.
        return "4.0.0-standin";
    }

    private void post(Runnable runnable) {
        if (config != null && config.mEventHandler != null) {
            mainHandler.post(runnable);
        }
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        // Reports at once with elapsed 0 and the uid as passed, even 0; Agora reports after
        // reaching its servers, assigning a uid for 0.
        post(() -> config.mEventHandler.onJoinChannelSuccess(channelName, uid, 0));
        return 0;
    }

    public int joinChannel(String token, String channelName, int uid, ChannelMediaOptions options) {
        // The options are ignored here; Agora uses them to choose which tracks a join publishes.
        return joinChannel(token, channelName, "", uid);
    }

    public int leaveChannel() {
        // The stats are a new object with totalDuration 0, however long the call lasted.
        post(() -> config.mEventHandler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats()));
        return 0;
    }

    public int enableVideo() {
        return 0;
    }

    public int enableHighPerfWifiMode(boolean enable) {
        return 0;
    }

    public int stopLastmileProbeTest() {
        return 0;
    }

    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        return 0;
    }

    public int setClientRole(int role) {
        return 0;
    }

    public int setCameraCapturerConfiguration(CameraCapturerConfiguration config) {
        return 0;
    }

    public int enableWebSdkInteroperability(boolean enabled) {
        return 0;
    }

    public boolean registerVideoFrameObserver(IVideoFrameObserver observer) {
        return true;
    }

    public int registerAudioFrameObserver(IAudioFrameObserver observer) {
        return 0;
    }

    public int setExternalVideoSource(boolean enable, boolean useTexture, Constants.ExternalVideoSourceType sourceType) {
        return 0;
    }

    public int pushExternalVideoFrame(VideoFrame frame) {
        return 0;
    }

    public int createCustomAudioTrack(Constants.AudioTrackType trackType, AudioTrackConfig config) {
        return nextTrackId++;
    }

    public int destroyCustomAudioTrack(int trackId) {
        return 0;
    }

    public int pushExternalAudioFrame(byte[] data, long timestamp, int sampleRate, int channels,
                                      Constants.BytesPerSample bytesPerSample, int trackId) {
        return 0;
    }

    public long getCurrentMonotonicTimeInMs() {
        return android.os.SystemClock.elapsedRealtime();
    }

    public int startPreview() {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas local) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        return 0;
    }

    public int setRemoteRenderMode(int uid, int renderMode) {
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        return 0;
    }

    public int muteRemoteAudioStream(int uid, boolean muted) {
        return 0;
    }

    public int muteRemoteVideoStream(int uid, boolean muted) {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        return 0;
    }

    public int adjustRecordingSignalVolume(int volume) {
        return 0;
    }

    public int adjustPlaybackSignalVolume(int volume) {
        return 0;
    }

    public int startAudioMixing(String filePath, boolean loopback, int cycle, int startPos) {
        // No mixing callback ever follows, unlike Agora.
        mixingPosition = startPos;
        return 0;
    }

    public int stopAudioMixing() {
        return 0;
    }

    public int pauseAudioMixing() {
        return 0;
    }

    public int resumeAudioMixing() {
        return 0;
    }

    public int setAudioMixingPosition(int pos) {
        mixingPosition = pos;
        return 0;
    }

    public int getAudioMixingDuration() {
        return 0;
    }

    public int getAudioMixingCurrentPosition() {
        // Stays at the last start or seek position, as nothing plays; Agora's moves with playback.
        return mixingPosition;
    }

    public int adjustAudioMixingVolume(int volume) {
        return 0;
    }

    public int adjustAudioMixingPlayoutVolume(int volume) {
        return 0;
    }

    public int adjustAudioMixingPublishVolume(int volume) {
        return 0;
    }

    public int startAudioRecording(String filePath, int quality) {
        return 0;
    }

    public int stopAudioRecording() {
        return 0;
    }

    public IAudioEffectManager getAudioEffectManager() {
        return audioEffectManager;
    }
}

/*
 * Maps BaseRTCEngine calls onto a ZegoLiveRoom built on demand and a set of ZegoMediaPlayer
 * instances. ZegoEventHandler and ZegoLivePlayCallback are given this engine and are the callback
 * targets registered in ensureEngine. remoteViews and remoteStreams together link each user id to
 * its view and stream, so a view set before or after its stream arrives ends up showing it.
 * playingPlayerMap and playerStreamMap record which player index is busy and with which media id.
 * destroy tears all of this down and uninitialises the SDK, after which ensureEngine can build a
 * fresh one.
 */
package com.rendavel.rtc.zego;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

import com.rendavel.face.interfaces.IFaceRender;
import com.rendavel.rtc.callback.RtcCallback;
import com.rendavel.rtc.rtc.BaseRTCEngine;
import com.rendavel.rtc.rtc.InitSdkFinishCallback;
import com.rendavel.rtc.rtc.RTCEngineDesc;
import com.rendavel.rtc.rtc.RTCEventHandlerInternal;
import com.rendavel.rtc.rtc.RTCHelper;
import com.rendavel.rtc.rtc.model.JoinRoomOptions;
import com.rendavel.rtc.rtc.model.RtcEngineOptions;
import com.rendavel.rtc.rtc.model.VideoProfile;
import com.rendavel.rtc.utils.CameraLog;
import com.rendavel.rtc.utils.LogPathManager;
import com.rendavel.rtc.zego.videoconsumer.PfZegoVideoFilter;
import com.rendavel.video.capture.PixelFormat;
import com.obvalia.log.Param;
import com.obvalia.log.TKLog;
import com.zego.zegoavkit2.ZegoMediaPlayer;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.constants.ZegoConstants;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The call engine on the Zego LiveRoom SDK (engine type 3, which RTCEngineFactory picks when a room's vendor is 3).
 * A join logs in to the room named by the room id; once logged in, the local preview is published under the join's
 * stream id and the room's streams are played, each into the view set for its user (a stream id starts with its
 * user's id: "42-..."). A leave stops publishing and logs out; the room is left when the SDK reports its engine
 * stopped. Effects play on media players 0 to 2 and the audio mix on player 3.
 */
public class RTCEngineZego extends BaseRTCEngine {

    /** The media player of the audio mix; players below it play effects. */
    private static final int MIXING_PLAYER = 3;

    /**
     * Null until ensureEngine succeeds, and again after destroy; methods that do not call
     * ensureEngine do nothing while it is null.
     */
    private ZegoLiveRoom engine;
    private final ZegoEventHandler eventHandler = new ZegoEventHandler(this);
    private final ZegoLivePlayCallback playCallback = new ZegoLivePlayCallback(this);
    private final PfZegoVideoFilter videoFilter = new PfZegoVideoFilter();

    /** The current join: the local user, the room and the local stream. */
    private JoinRoomOptions userInfo;
    /**
     * Set by onPublishStart and cleared by onPublishStop and destroy; the leave task calls
     * stopPublishing only while it is true.
     */
    private boolean publishing;

    /**
     * Views set per user, kept so that a stream arriving later can be played into its view.
     */
    private final Map<Long, View> remoteViews = new HashMap<>();
    /**
     * User id to the stream id being played; mute calls and later view changes look the stream up
     * here.
     */
    private final Map<Long, String> remoteStreams = new HashMap<>();

    /**
     * Media players by index, each created on first use.
     */
    private final Map<Integer, ZegoMediaPlayer> players = new HashMap<>();
    /**
     * Busy flag per player index; a missing entry reads as not playing.
     */
    private final Map<Integer, Boolean> playingPlayerMap = new HashMap<>();
    /**
     * Player index to the media id, as text, that the player was started with; setRole searches it
     * by value.
     */
    private final Map<Integer, String> playerStreamMap = new HashMap<>();

    public RTCEngineZego(Context context) {
        super(context);
    }

    /**
     * synchronized so that concurrent callers build one SDK instance. If initSDK fails, the new
     * room is dropped and null is returned, so the next call tries again; the user is set again on
     * every attempt.
     */
    private synchronized ZegoLiveRoom ensureEngine() {
        if (engine == null) {
            ZegoLiveRoom room = new ZegoLiveRoom();
            ZegoLiveRoom.setUser(String.valueOf(getLocalUserId()), options == null ? "" : options.getUserName());
            // The page's vendor key (the channel name) is the only credential the engine is given.
            if (room.initSDK(0L, channelName == null ? new byte[0] : channelName.getBytes())) {
                // The event handler takes the publisher, room, device, AV engine and live event
                // callbacks; only playback goes to the separate play callback.
                room.setZegoLivePublisherCallback(eventHandler);
                room.setZegoLivePlayerCallback(playCallback);
                room.setZegoRoomCallback(eventHandler);
                room.setZegoDeviceEventCallback(eventHandler);
                room.setZegoAVEngineCallback(eventHandler);
                room.setZegoLiveEventCallback(eventHandler);
                engine = room;
            }
        }
        return engine;
    }

    @Override
    public void init(RtcEngineOptions options, InitSdkFinishCallback callback) {
        // options must be stored first because ensureEngine reads the user id and name from it.
        this.options = options;
        boolean valid = ensureEngine() != null;
        CameraLog.d("zego rtcEngineOptions valid: " + valid);
        if (callback != null) {
            callback.onFinish(valid);
        }
    }

    @Override
    public Runnable createJoinRoomTask(final JoinRoomOptions options, final RtcCallback callback) {
        return () -> {
            ZegoLiveRoom engine = ensureEngine();
            if (engine != null) {
                userInfo = options;
                joinCallback = callback;
                // Logs in as an anchor under the room id as text. A false return fails the join at
                // once; otherwise the result is left to the login callback.
                if (!engine.loginRoom(String.valueOf(options.getRoomId()), ZegoConstants.RoomRole.Anchor, eventHandler)) {
                    onJoinRoomResult(-1, callback);
                }
            } else {
                onJoinRoomResult(-1, callback);
                // Besides failing the join, this reports an engine error.
                notifyError(true, -1, "zego engine invalid");
            }
        };
    }

    @Override
    public Runnable createLeaveRoomTask(final long roomId, final RtcCallback callback) {
        return () -> {
            if (engine != null) {
                // The leave result also goes through joinCallback, so a leave replaces any join
                // callback still waiting.
                joinCallback = callback;
                if (publishing) {
                    engine.stopPublishing();
                }
                engine.stopPreview();
                engine.logoutRoom();
            } else {
                onLeaveRoomResult(-1, callback);
            }
        };
    }

    /** The room is left: the SDK's engine stopped. */
    public void leaveRoom() {
        notifyLeaveRoom();
    }

    /** Logged in: the room is joined. */
    public void onEnterChannelSuccess() {
        notifyJoinRoom();
    }

    /** Shows the local camera and publishes it as the given stream. */
    public void startPreview(long userId, long roomId, String streamId) {
        // Does nothing before the engine exists, since it does not call ensureEngine.
        if (engine != null) {
            engine.startPreview();
            // Publishes with the user id as the stream's title, in join mode.
            engine.startPublishing(streamId, String.valueOf(userId), ZegoConstants.PublishFlag.JoinPublish);
        }
    }

    public void onPublishStart() {
        publishing = true;
        TKLog.log("rtc", "zego publishing");
    }

    public void onPublishStop() {
        publishing = false;
        TKLog.log("rtc", "zego publishing stopped");
    }

    /** Plays the given streams, each into its user's view, and reports each user entered. */
    public void updateRemoteStreams(ZegoStreamInfo[] streams) {
        // Nothing happens for a null array or before the engine exists.
        if (streams == null || engine == null) {
            return;
        }
        for (ZegoStreamInfo stream : streams) {
            // "42-abc" gives user 42.
            long uid = userIdOf(stream.streamID);
            remoteStreams.put(uid, stream.streamID);
            // The view is null when none has been set yet; setRemoteView plays the stream again
            // once a view comes.
            engine.startPlayingStream(stream.streamID, remoteViews.get(uid));
            // Each listed stream reports its user as entered, even a stream already playing.
            getEventHandler().onPeerEnter(uid);
        }
    }

    /** Stops playing the given streams. */
    public void removeRemoteStreams(ZegoStreamInfo[] streams) {
        // Unlike updateRemoteStreams, this has no null check, so the array must be non-null.
        for (ZegoStreamInfo stream : streams) {
            // Only the stream mapping is dropped; the user's view stays in remoteViews for a later
            // stream.
            remoteStreams.remove(userIdOf(stream.streamID));
            if (engine != null) {
                engine.stopPlayingStream(stream.streamID);
            }
        }
    }

    private static long userIdOf(String streamId) {
        // Takes the text before the first "-": "42-cam" and "42" both give 42. An id starting with
        // "-" gives an empty part, and that throws NumberFormatException.
        return Long.parseLong(streamId.split("-")[0]);
    }

    public JoinRoomOptions getUserInfo() {
        return userInfo;
    }

    /**
     * 0 until init stores options; ensureEngine passes this id to the SDK as the user.
     */
    public long getLocalUserId() {
        return options == null ? 0L : options.getUserId();
    }

    public RTCEventHandlerInternal getEngineListener() {
        return getEventHandler();
    }

    /**
     * Returns the live map itself, so changes made through it affect which effect player
     * startSession picks.
     */
    public Map<Integer, Boolean> getPlayingPlayerMap() {
        return playingPlayerMap;
    }

    public Map<Integer, String> getPlayerStreamMap() {
        return playerStreamMap;
    }

    /** An effect's player ended (or failed): its callback gets the result. */
    public void handlePlayEnd(String streamId, boolean success) {
        postEffectCallback(streamId, success);
    }

    private ZegoMediaPlayer player(int index) {
        ZegoMediaPlayer player = players.get(index);
        if (player == null) {
            player = new ZegoMediaPlayer();
            // Each player is initialised with its own index, and all of them share the one event
            // handler.
            player.init(ZegoMediaPlayer.PlayerTypeAux, index);
            player.setEventWithIndexCallback(eventHandler);
            players.put(index, player);
        }
        return player;
    }

    private boolean isPlaying(int index) {
        return Boolean.TRUE.equals(playingPlayerMap.get(index));
    }

    @Override
    public void startSession(int mediaID, String filePath, boolean isAssert, RtcCallback callback) {
        // Takes the lowest free effect player. With 0 and 1 busy and 2 free, index 2 is used; with
        // all three busy the loop ends at 3 and the request fails.
        int index = 0;
        while (index < MIXING_PLAYER && isPlaying(index)) {
            index++;
        }
        if (index == MIXING_PLAYER) {
            if (callback != null) {
                callback.onFailure("classroom", "no free effect player", -1);
            }
            return;
        }
        String key = String.valueOf(mediaID);
        // Marked busy before the player starts; only the calls that stop players, or code writing
        // through getPlayingPlayerMap, clear it.
        playerStreamMap.put(index, key);
        playingPlayerMap.put(index, true);
        if (callback != null) {
            // The callback is not called here; it waits under the media id as text.
            getPendingCallbacks().put(key, callback);
        }
        // An asserted effect repeats until stopped.
        player(index).start(RTCHelper.resolveAssetPath(context, filePath), isAssert);
    }

    @Override
    public void setRole(int streamID, RtcCallback callback) {
        // Stops every effect player whose media id matches, however many there are; the entries
        // stay in playerStreamMap.
        String key = String.valueOf(streamID);
        for (Map.Entry<Integer, String> entry : playerStreamMap.entrySet()) {
            if (key.equals(entry.getValue())) {
                player(entry.getKey()).stop();
                playingPlayerMap.put(entry.getKey(), false);
            }
        }
        if (callback != null) {
            // The callback succeeds with an empty Param whether or not any player matched.
            callback.onSuccess(new Param());
        }
    }

    @Override
    public int getRemoteCount() {
        // Stops each effect player already created and marks it free; indices never created are
        // skipped, and none are created. Always returns 0.
        for (int i = 0; i < MIXING_PLAYER; i++) {
            if (players.containsKey(i)) {
                players.get(i).stop();
                playingPlayerMap.put(i, false);
            }
        }
        return 0;
    }

    @Override
    public int setLogLevel(int volume) {
        for (int i = 0; i < MIXING_PLAYER; i++) {
            // Creates any effect player not yet made, so all three get the same volume.
            player(i).setVolume(volume);
        }
        return 0;
    }

    @Override
    public int startLocalRecord(String filePath, boolean in, int rate, boolean loopback) {
        // A negative cycle count repeats the mix until stopped.
        player(MIXING_PLAYER).start(RTCHelper.resolveAssetPath(context, filePath), rate < 0);
        return 0;
    }

    @Override
    public int getPeerCount() {
        // Stops the mix and marks index 3 free.
        player(MIXING_PLAYER).stop();
        playingPlayerMap.put(MIXING_PLAYER, false);
        return 0;
    }

    @Override
    public int getAudioState() {
        player(MIXING_PLAYER).pause();
        return 0;
    }

    @Override
    public int getNetworkState() {
        player(MIXING_PLAYER).resume();
        return 0;
    }

    /** The mix's volume; -1 while no mix is playing. */
    @Override
    public int setVideoBitrate(int volume) {
        // Reads the busy flag of index 3, which getPeerCount sets to false.
        if (!isPlaying(MIXING_PLAYER)) {
            return -1;
        }
        player(MIXING_PLAYER).setVolume(volume);
        return 0;
    }

    @Override
    public int setAudioProfile2(int position) {
        // A negative position is refused with -1; other values go to the mix player as given.
        if (position < 0) {
            return -1;
        }
        player(MIXING_PLAYER).seekTo(position);
        return 0;
    }

    @Override
    public long getDuration() {
        // Calling player() creates the mix player on first use, so this works before any mix has
        // started.
        return player(MIXING_PLAYER).getDuration();
    }

    @Override
    public long getCurrentTime() {
        return player(MIXING_PLAYER).getCurrentDuration();
    }

    @Override
    public View createRenderView(boolean hasFace, boolean yuv2rgbaFirst) {
        // Both flags are not read; each call returns a new SurfaceView.
        return getLocalSurfaceView();
    }

    @Override
    public SurfaceView getLocalSurfaceView() {
        return new SurfaceView(context);
    }

    @Override
    public void setLocalView(View view) {
        // Unlike some other methods, this builds the engine if needed, so the preview view can be
        // set before a join.
        if (ensureEngine() != null) {
            engine.setPreviewView(view);
        }
    }

    @Override
    public void setLocalSurfaceView(SurfaceView view) {
        setLocalView(view);
    }

    @Override
    public void setRemoteView(View view, long userId) {
        // Stored even before the stream arrives; if the stream is already known, it is played into
        // the new view right away.
        remoteViews.put(userId, view);
        String streamId = remoteStreams.get(userId);
        if (streamId != null && engine != null) {
            engine.startPlayingStream(streamId, view);
        }
    }

    @Override
    public void setRemoteSurfaceView(SurfaceView view, long userId) {
        setRemoteView(view, userId);
    }

    @Override
    public void setFaceRender(IFaceRender render) {
        videoFilter.setFaceRender(render);
    }

    @Override
    public int muteRemoteVideo(long peerId, boolean mute) {
        String streamId = remoteStreams.get(peerId);
        // Muting deactivates the stream's video. Returns -1 when there is no engine, no stream for
        // the peer, or the SDK call returns false.
        return engine != null && streamId != null && engine.activateVideoPlayStream(streamId, !mute) ? 0 : -1;
    }

    @Override
    public int muteRemoteAudio(long peerId, boolean mute) {
        String streamId = remoteStreams.get(peerId);
        return engine != null && streamId != null && engine.activateAudioPlayStream(streamId, !mute) ? 0 : -1;
    }

    @Override
    public int setAudioEnabled(boolean enable) {
        if (ensureEngine() == null) {
            return -1;
        }
        // enableMic's result is not checked, so this returns 0 whenever the engine exists.
        engine.enableMic(enable);
        return 0;
    }

    @Override
    public int setCameraEnabled(boolean enable) {
        return ensureEngine() != null && engine.enableCamera(enable) ? 0 : -1;
    }

    @Override
    public int setCaptureVolume(int volume) {
        if (ensureEngine() == null) {
            return -1;
        }
        engine.setCaptureVolume(volume);
        return 0;
    }

    @Override
    public int switchCamera() {
        // The base method runs first, and setFrontCam then gets frontCamera as the base left it.
        super.switchCamera();
        return ensureEngine() != null && engine.setFrontCam(frontCamera) ? 0 : -1;
    }

    @Override
    public void setSpeakerEnabled(boolean enabled) {
        if (ensureEngine() != null) {
            engine.setBuiltInSpeakerOn(enabled);
        }
    }

    @Override
    public boolean setVideoProfile(VideoProfile videoProfile) {
        if (ensureEngine() == null) {
            return false;
        }
        // Starts from the SDK's generic level, then sets the encode resolution and frame rate from
        // the profile.
        ZegoAvConfig config = new ZegoAvConfig(ZegoAvConfig.Level_Generic);
        config.setVideoEncodeResolution(videoProfile.getWidth(), videoProfile.getHeight());
        config.setVideoFPS(videoProfile.getFrameRate());
        return engine.setAVConfig(config);
    }

    /** The SDK captures the camera itself; frames of the app's own camera engine are not taken. */
    @Override
    public void onDataReceived(byte[] data, int size, int fps, PixelFormat format) {
    }

    @Override
    public void setVideoRotation(int degree) {
    }

    @Override
    public void permissionRequestResult(String[] perms, int[] grants) {
    }

    @Override
    public RTCEngineDesc getEngineDesc() {
        // Built on first call and cached in the base's desc field.
        if (desc == null) {
            desc = new RTCEngineDesc("zego", getVersion(), true);
        }
        return desc;
    }

    @Override
    public String getLogPath() {
        // 3 is the engine type used for the log path; returns null before init.
        return options == null ? null : LogPathManager.INSTANCE.getLogFileDir(3, options.getRoomId(), options.getUserId());
    }

    @Override
    public String getVersion() {
        return ZegoLiveRoom.version();
    }

    @Override
    public void destroy() {
        // The base teardown runs first, then the media players are uninitialised, and the SDK
        // last.
        super.destroy();
        for (ZegoMediaPlayer player : players.values()) {
            player.uninit();
        }
        players.clear();
        playingPlayerMap.clear();
        playerStreamMap.clear();
        remoteStreams.clear();
        remoteViews.clear();
        videoFilter.releaseRender();
        if (engine != null) {
            engine.unInitSDK();
            // Cleared so that ensureEngine can create a new SDK instance later.
            engine = null;
        }
        userInfo = null;
        publishing = false;
        // Dropped without being called, so a join or leave still waiting gets no result.
        joinCallback = null;
        CameraLog.d("zego rtcEngine released");
    }
}

package com.rendavel.classroom.newroom.controller;

import android.media.MediaPlayer;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.rendavel.classroom.base.bridge.WebBridgeRegister;
import com.rendavel.rtc.callback.RtcCallback;
import com.rendavel.rtc.rtc.RTCEngine;
import com.obvalia.log.Param;
import com.obvalia.utils.storage.AppKeyValueStore;

import java.util.function.BiConsumer;

/**
 * The classroom page's sounds: effects by id and the background music on the device's player,
 * the audio mix through {@link AudioMixingController}, and the engine's capture and playback
 * volumes, which are kept under the caller's keys and restored on entry.
 */
public final class BaseAudioController {
    private static final SparseArray<MediaPlayer> effects = new SparseArray<>();
    private static MediaPlayer backgroundMusic;
    private static AudioMixingController mixing;

    private BaseAudioController() {
    }

    /** Applies the saved capture and playback volumes (100 when none is saved) to the engine. */
    public static void resetVolumes(@Nullable RTCEngine rtcEngine, String recordKey, String playKey) {
        if (rtcEngine == null) {
            return;
        }
        rtcEngine.setCaptureVolume(AppKeyValueStore.getInt(recordKey, 100));
        rtcEngine.setPlaybackVolume(AppKeyValueStore.getInt(playKey, 100));
    }

    public static void pauseAllEffects() {
        for (int i = 0; i < effects.size(); i++) {
            MediaPlayer player = effects.valueAt(i);
            if (player.isPlaying()) {
                player.pause();
            }
        }
    }

    /** While music plays the effects are only paused; otherwise they are stopped and freed. */
    public static int stopAllEffects(boolean isPlayingMusic, @Nullable RTCEngine rtcEngine, Runnable pauseAll) {
        if (isPlayingMusic) {
            pauseAll.run();
            return 0;
        }
        for (int i = 0; i < effects.size(); i++) {
            effects.valueAt(i).release();
        }
        effects.clear();
        return 0;
    }

    /** Resumes a paused effect; the callback fails when no effect has that id. */
    public static void playEffect(int effectId, @Nullable RTCEngine rtcEngine, @Nullable RtcCallback callback) {
        MediaPlayer player = effects.get(effectId);
        if (player == null) {
            if (callback != null) {
                callback.onFailure("classroom", "effect not found", -1);
            }
            return;
        }
        player.start();
        if (callback != null) {
            callback.onSuccess(effectId);
        }
    }

    /** While music plays the file goes to the background music instead of an effect. */
    public static void playEffectWithOptions(boolean isPlayingMusic, @Nullable RTCEngine rtcEngine, int effectId, String file,
                                             boolean isLocalOnly, boolean loop, @Nullable RtcCallback callback,
                                             @Nullable WebBridgeRegister bridge, BiConsumer<String, RtcCallback> playBackgroundMusic) {
        if (isPlayingMusic) {
            playBackgroundMusic.accept(file, callback);
            return;
        }
        MediaPlayer old = effects.get(effectId);
        if (old != null) {
            old.release();
        }
        effects.put(effectId, play(file, loop, effectId, callback, bridge));
    }

    public static int startAudioMixing(int effectId, @Nullable RTCEngine rtcEngine, String file, boolean loop, boolean replace,
                                       @Nullable RtcCallback callback, @Nullable WebBridgeRegister bridge,
                                       AudioMixingController controller) {
        mixing = controller;
        return controller.start(effectId, file, loop, replace, callback);
    }

    /** Plays file as the background music, in place of any earlier one. */
    public static void playBackgroundMusic(String file, @Nullable RtcCallback callback) {
        if (backgroundMusic != null) {
            backgroundMusic.release();
        }
        backgroundMusic = play(file, false, 0, callback, null);
    }

    public static void playAudioEffect(boolean isPlayingMusic, @Nullable RTCEngine rtcEngine, String file, @Nullable RtcCallback callback,
                                       @Nullable WebBridgeRegister bridge, BiConsumer<String, RtcCallback> playBackgroundMusic) {
        playEffectWithOptions(isPlayingMusic, rtcEngine, 0, file, true, false, callback, bridge, playBackgroundMusic);
    }

    public static int pauseEffect(@Nullable RTCEngine rtcEngine, int effectId) {
        MediaPlayer player = effects.get(effectId);
        if (player == null) {
            return -1;
        }
        if (player.isPlaying()) {
            player.pause();
        }
        return 0;
    }

    /** Stops and frees the effect; -1 when no effect has that id. */
    public static int stopEffect(@Nullable RTCEngine rtcEngine, int effectId) {
        MediaPlayer player = effects.get(effectId);
        if (player == null) {
            return -1;
        }
        player.release();
        effects.remove(effectId);
        return 0;
    }

    public static int stopEffectById(@Nullable RTCEngine rtcEngine, int effectId) {
        return stopEffect(rtcEngine, effectId);
    }

    /** Sets the engine's playback volume and keeps it under key; -1 without an engine. */
    public static int setPlayVolume(@Nullable RTCEngine rtcEngine, String key, int volume) {
        if (rtcEngine == null) {
            return -1;
        }
        AppKeyValueStore.putInt(key, volume);
        return rtcEngine.setPlaybackVolume(volume);
    }

    /** Sets the engine's capture volume and keeps it under key; -1 without an engine. */
    public static int setRecordVolume(@Nullable RTCEngine rtcEngine, String key, int volume) {
        if (rtcEngine == null) {
            return -1;
        }
        AppKeyValueStore.putInt(key, volume);
        return rtcEngine.setCaptureVolume(volume);
    }

    public static int getAudioMixingPosition(@Nullable RTCEngine rtcEngine) {
        return mixing != null ? mixing.getPosition() : -1;
    }

    public static int getAudioMixingVolume(@Nullable RTCEngine rtcEngine) {
        return mixing != null ? mixing.getVolume() : -1;
    }

    public static int adjustAudioMixingVolume(@Nullable RTCEngine rtcEngine, int volume) {
        return mixing != null ? mixing.setVolume(volume) : -1;
    }

    /** Frees every effect, the music and the mix (the classroom closes). */
    public static void release() {
        stopAllEffects(false, null, null);
        if (backgroundMusic != null) {
            backgroundMusic.release();
            backgroundMusic = null;
        }
        if (mixing != null) {
            mixing.release();
            mixing = null;
        }
    }

    private static MediaPlayer play(String file, boolean loop, int effectId, @Nullable RtcCallback callback,
                                    @Nullable WebBridgeRegister bridge) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(file);
            player.setLooping(loop);
            player.setOnPreparedListener(mp -> {
                mp.start();
                if (callback != null) {
                    callback.onSuccess(effectId);
                }
            });
            player.setOnCompletionListener(mp -> {
                if (bridge != null) {
                    Param data = new Param();
                    data.put("id", effectId);
                    bridge.sendEvent("effectFinished", data);
                }
            });
            player.setOnErrorListener((mp, what, extra) -> {
                if (callback != null) {
                    callback.onFailure("classroom", "effect error " + what, what);
                }
                return true;
            });
            player.prepareAsync();
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure("classroom", String.valueOf(e.getMessage()), -1);
            }
        }
        return player;
    }
}

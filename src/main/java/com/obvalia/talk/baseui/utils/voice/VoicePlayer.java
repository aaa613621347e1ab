package com.obvalia.talk.baseui.utils.voice;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;

import com.obvalia.utils.storage.AppStoragePaths;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's one voice player (voice messages, podcasts, course audio): plays one file or url at a
 * time with the platform MediaPlayer and tells the listeners registered for that path how it goes.
 */
public class VoicePlayer {

    /** Events the pages post (through EventBus) when a voice starts or stops playing. */
    public enum EventType {
        kStartPlay,
        kStopPlay
    }

    public interface OnStatusChangedListener {
        void onStatusChanged(VoicePlayerStatus status);
    }

    /** What is playing, as the notification and the main page keep it: cover, title, path, icon. */
    public static class VoiceMessage {
        public final String coverUrl;
        public final String title;
        public final String path;
        public final int iconRes;

        public VoiceMessage(String coverUrl, String title, String path, int iconRes) {
            this.coverUrl = coverUrl;
            this.title = title;
            this.path = path;
            this.iconRes = iconRes;
        }

        public VoiceMessage() {
            this(null, null, null, 0);
        }

        /** The message {@link #toJson} wrote. */
        public VoiceMessage parse(JSONObject json) {
            return new VoiceMessage(json.optString("cover", null), json.optString("title", null),
                    json.optString("path", null), json.optInt("icon"));
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("cover", coverUrl);
                json.put("title", title);
                json.put("path", path);
                json.put("icon", iconRes);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    private static final VoicePlayer INSTANCE = new VoicePlayer();

    private final Map<String, List<OnStatusChangedListener>> listeners = new HashMap<>();
    private MediaPlayer mediaPlayer;
    private String currentPath = "";
    private VoicePlayerStatus status = VoicePlayerStatus.kIdle;

    public static VoicePlayer getInstance() {
        return INSTANCE;
    }

    public static VoicePlayer instance() {
        return INSTANCE;
    }

    /** The file the playing voice's message (VoiceMessage.toJson) is kept in. */
    public static String getPlayingStateFilePath() {
        return getCachePath() + "/playing_state.json";
    }

    /** The folder voice files are cached in. */
    public static String getCachePath() {
        return AppStoragePaths.internalDataDir() + "voice";
    }

    /** The file that holds the voice message playing now (written by the main page). */
    public static String getPlayingMessageFilePath() {
        return AppStoragePaths.internalDataDir() + "playing_voice_message.json";
    }

    /** Plays path (a file or an url) from the start, stopping whatever played before. */
    public synchronized void play(Context context, String path) {
        stop();
        currentPath = path == null ? "" : path;
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
        player.setOnPreparedListener(mp -> {
            if (mp == mediaPlayer) {
                mp.start();
                setStatus(VoicePlayerStatus.kPlaying);
            }
        });
        player.setOnCompletionListener(mp -> {
            if (mp == mediaPlayer) {
                setStatus(VoicePlayerStatus.kComplete);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (mp == mediaPlayer) {
                release();
                setStatus(VoicePlayerStatus.kIdle);
            }
            return true;
        });
        try {
            player.setDataSource(currentPath);
            setStatus(VoicePlayerStatus.kPreparing);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            release();
            setStatus(VoicePlayerStatus.kIdle);
        }
    }

    public synchronized void pause() {
        if (mediaPlayer != null && status == VoicePlayerStatus.kPlaying) {
            mediaPlayer.pause();
            setStatus(VoicePlayerStatus.kPause);
        }
    }

    /** Goes on from where pause left the voice; nothing when it is not paused. */
    public synchronized void resume() {
        if (mediaPlayer != null && status == VoicePlayerStatus.kPause) {
            mediaPlayer.start();
            setStatus(VoicePlayerStatus.kPlaying);
        }
    }

    public synchronized void stop() {
        if (mediaPlayer == null) {
            return;
        }
        release();
        setStatus(VoicePlayerStatus.kIdle);
    }

    private void release() {
        MediaPlayer player = mediaPlayer;
        mediaPlayer = null;
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
                // not started yet
            }
            player.release();
        }
    }

    /** The player plays in one mode, 1: on in the background, shown in the voice notification. */
    public int getPlayMode() {
        return 1;
    }

    public VoicePlayerStatus getStatus() {
        return status;
    }

    /** The length of the loaded file in milliseconds, 0 when nothing is loaded. */
    public synchronized float getDuration() {
        MediaPlayer player = mediaPlayer;
        if (player == null || status == VoicePlayerStatus.kPreparing) {
            return 0f;
        }
        try {
            return Math.max(0, player.getDuration());
        } catch (IllegalStateException e) {
            return 0f;
        }
    }

    /** The play position in milliseconds, 0 when nothing is loaded. */
    public synchronized float getCurrentPosition() {
        MediaPlayer player = mediaPlayer;
        if (player == null || status == VoicePlayerStatus.kPreparing) {
            return 0f;
        }
        try {
            return player.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0f;
        }
    }

    /** Moves the loaded file to position (milliseconds); nothing happens when nothing is loaded. */
    public synchronized void seekTo(int position) {
        MediaPlayer player = mediaPlayer;
        if (player == null || status == VoicePlayerStatus.kPreparing) {
            return;
        }
        try {
            player.seekTo(position);
        } catch (IllegalStateException ignored) {
            // not prepared
        }
    }

    /** The path of the last file played, "" before any. */
    public String getCurrentPath() {
        return currentPath;
    }

    public String getCurrentUrl() {
        return currentPath;
    }

    /** The path being loaded or played, "" when nothing is. */
    public String getPlayingUrl() {
        return status == VoicePlayerStatus.kPlaying || status == VoicePlayerStatus.kPreparing
                ? currentPath : "";
    }

    public String getPlayingTag() {
        return getPlayingUrl();
    }

    public synchronized void registerStatusListener(String path, OnStatusChangedListener listener) {
        List<OnStatusChangedListener> list = listeners.get(path);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(path, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void unregisterStatusListener(String path, OnStatusChangedListener listener) {
        List<OnStatusChangedListener> list = listeners.get(path);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void removeListener(String path, OnStatusChangedListener listener) {
        unregisterStatusListener(path, listener);
    }

    private void setStatus(VoicePlayerStatus newStatus) {
        List<OnStatusChangedListener> targets;
        synchronized (this) {
            status = newStatus;
            List<OnStatusChangedListener> list = listeners.get(currentPath);
            targets = list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
        for (OnStatusChangedListener listener : targets) {
            listener.onStatusChanged(newStatus);
        }
    }
}

package com.obvalia.utils;

import android.content.Context;
import android.media.MediaPlayer;

/** Plays a short raw sound once; the player is released when it ends or fails. */
public final class PlaySoundUtil {
    private PlaySoundUtil() {
    }

    /** Plays the raw resource [rawRes]; false when it cannot be opened. */
    public static boolean play(Context context, int rawRes) {
        MediaPlayer player = MediaPlayer.create(context, rawRes);
        if (player == null) {
            return false;
        }
        player.setOnCompletionListener(MediaPlayer::release);
        player.setOnErrorListener((mp, what, extra) -> {
            mp.release();
            return true;
        });
        player.start();
        return true;
    }

    public static boolean playSound(Context context, int rawRes) {
        return play(context, rawRes);
    }
}

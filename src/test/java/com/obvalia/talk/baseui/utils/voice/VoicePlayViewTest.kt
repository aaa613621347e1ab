/*
 * Checks VoicePlayView's tap cycle against the shared VoicePlayer. ShadowMediaPlayer is told the
 * path is a 3000 ms clip. Taps then move the player from playing to paused and back, and stop ends
 * the cycle. The listener checks that each tag carries the path and records each action, so the
 * final list shows one action per step, in order.
 */
package com.obvalia.talk.baseui.utils.voice

import com.obvalia.talk.baseui.utils.voice.view.VoicePlayView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** A voice view's taps: play, pause, go on; the end of the voice is a stop. */
@RunWith(RobolectricTestRunner::class)
class VoicePlayViewTest {
    @Test
    fun tapsStartPauseAndContinueTheVoice() {
        val path = "/sdcard/voice.m4a"
        // MediaInfo(3000, 0) gives a 3000 ms length and no preparation delay, so preparing
        // completes as soon as the looper idles.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(3000, 0))
        val view = VoicePlayView(RuntimeEnvironment.getApplication(), null)
        val actions = mutableListOf<VoicePlayerAction>()
        view.setOnVoicePlayerActionListener { tag, action ->
            assertEquals(path, tag.uriTag)
            actions.add(action)
        }
        view.setVoice(path, 3)

        view.performClick()
        // The first tap's start needs the looper idled before the status reads playing; the later
        // taps change the status without it.
        ShadowLooper.idleMainLooper()
        assertEquals(VoicePlayerStatus.kPlaying, VoicePlayer.getInstance().status)
        view.performClick()
        assertEquals(VoicePlayerStatus.kPause, VoicePlayer.getInstance().status)
        view.performClick()
        assertEquals(VoicePlayerStatus.kPlaying, VoicePlayer.getInstance().status)
        view.stop()
        assertEquals(listOf(VoicePlayerAction.kStart, VoicePlayerAction.kPause,
            VoicePlayerAction.kContinue, VoicePlayerAction.kStop), actions)
    }
}

package com.rendavel.classroom.newroom.calback

import com.rendavel.classroom.base.model.MediaPlayerInfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The classroom page's media players: the answer codes of the player bridge and the fall-back to a device player. */
@RunWith(RobolectricTestRunner::class)
class ClassroomMediaPlayerCallbackTest {
    private fun info(json: String) = MediaPlayerInfo(JSONObject(json))

    @Test
    fun answerCodesFollowThePlayersState() {
        val players = ClassroomMediaPlayerCallback(RuntimeEnvironment.getApplication(), { null }, false, false)
        // An engine player without an engine cannot be made.
        assertEquals(-1, players.create(info("""{"playerId":1,"useSdkPlayer":true}""")))
        // A video asking for the engine's player while engine video is off gets a device player.
        val video = info("""{"playerId":2,"useSdkPlayer":true,"isVideo":true}""")
        assertEquals(0, players.create(video))
        assertFalse(video.useSdkPlayer())
        assertEquals(0, players.getState(2))

        assertEquals(1, players.pause(9))
        assertEquals(2, players.play(2, null, 0, false))
        assertEquals(-1, players.getState(9))
        assertEquals(-1, players.setVolume(2, 50)) // volume is for engine players only
        assertEquals(0, players.destroy(2))
        assertEquals(1, players.destroy(2))
    }
}

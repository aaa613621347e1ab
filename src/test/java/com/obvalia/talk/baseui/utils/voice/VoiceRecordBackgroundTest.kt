package com.obvalia.talk.baseui.utils.voice

import android.Manifest
import android.app.Application
import com.obvalia.utils.storage.AppStoragePaths
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The page's background recorder: no microphone permission, a second start and a stop while idle are refused. */
@RunWith(RobolectricTestRunner::class)
class VoiceRecordBackgroundTest {
    @Test
    fun refusalsCarryTheirCodes() {
        val app: Application = RuntimeEnvironment.getApplication()
        // The app's start sets the storage paths the recording goes to.
        AppStoragePaths.initialize(app, true)
        val recorder = VoiceRecordBackground(app)
        assertEquals(VoiceRecordBackground.K_ERROR_CODE_PERMISSION_DENIED, recorder.startRecord()?.code)

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        assertNull(recorder.startRecord())
        assertEquals(VoiceRecordBackground.K_ERROR_CODE_ISRECORDING, recorder.startRecord()?.code)

        recorder.cancel()
        assertEquals(9, recorder.stopRecord()?.code)
    }
}

/*
 * Two tests of the voice recorder screen. The first opens the audio editor, types text and taps
 * its voice entry, then builds the recorder from the intent the editor started for a result. The
 * second starts the recorder directly, with a recorder shadow and a temp sound file named by a
 * system property. It records a take of just over a second, saves it and waits for the screen to
 * finish. It then checks the upload body and the result intent.
 */
package cn.obvalia.moments.create

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.obvalia.moments.R
import cn.obvalia.moments.model.Podcast
import cn.weldalor.im.voice.VoiceMessageContent
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.network.hostswitcher.DispatchCenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import start.PhoneRecorder
import start.StartCommand.AppUnderTest

/**
 * The voice recorder as the moment editor's voice entry opens it: it carries the text typed so far, and no voice yet.
 * A take recorded and saved is uploaded and handed back with its length.
 */
@RunWith(RobolectricTestRunner::class)
class PodcastAudioRecordActivityTest {

    @Test
    fun theRecorderOpensFromTheEditorWithItsText() {
        val api = AppUnderTest.server()
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        ARouter.getInstance().build("/moments/moments/create")
            .withInt("ExtraKeyType", Podcast.Type.kAudio.value())
            .navigation(from, 8)
        val editor = AppUnderTest.launch(AppUnderTest.nextStartedActivity()) as MomentCreateActivity
        ShadowLooper.idleMainLooper()
        editor.findViewById<EditText>(R.id.et_content).setText("About my cat")
        editor.findViewById<View>(R.id.voice_record_entry).performClick()

        // The editor starts the recorder for a result; the test expects request code 1000 and
        // reuses that intent to build the recorder.
        val started = shadowOf(editor).nextStartedActivityForResult
        assertEquals(1000, started.requestCode)
        // Built from the started intent so the recorder gets the extras the editor put in.
        val recorder = Robolectric.buildActivity(PodcastAudioRecordActivity::class.java, started.intent).setup().get()
        assertEquals("About my cat", recorder.findViewById<TextView>(R.id.e).text.toString())
        assertEquals(View.GONE, recorder.findViewById<View>(R.id.h).visibility)
        api.close()
    }

    @Test
    @Config(shadows = [PhoneRecorder::class])
    fun aRecordedTakeIsUploadedAndHandedBackWithItsLength() {
        // The file's text is a marker, so the upload body can be matched to this take.
        val sound = java.io.File.createTempFile("podcast", ".wav").apply { writeText("RIFF-podcast-WAVE") }
        // The property names the sound file for this run and is cleared in finally so it does not
        // leak into other tests.
        System.setProperty("start.sound", sound.path)
        try {
            val api = AppUnderTest.server()
            DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
            api.reply("/klian/upload/liveaudio", """{"ret":0,"url":"https://audio.example/p.amr","uri":"voice/p.amr"}""")
            // Granted up front so starting a take is not stopped by a permission check.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
            val from = Robolectric.buildActivity(Activity::class.java).setup().get()
            // Starts the recorder for a result from a plain host; the intent left on the host's
            // shadow is then used to build the screen.
            PodcastAudioRecordActivity.startForResult(from, 1000, "About my cat", null, 0)
            val intent = shadowOf(from).nextStartedActivityForResult.intent
            val recorder = Robolectric.buildActivity(PodcastAudioRecordActivity::class.java, intent).setup().get()
            // Clicked twice around the sleep; the time between the two clicks is the take's
            // length, later expected to be at least 1 second.
            recorder.findViewById<View>(R.id.g).performClick()
            Thread.sleep(1100) // the take's length: the recorder times it by the real clock
            recorder.findViewById<View>(R.id.g).performClick()
            recorder.findViewById<View>(com.obvalia.talk.baselogic.R.id.p1).performClick()
            // Up to 300 rounds of 10 ms, about 3 s, waiting for the screen to finish after saving;
            // the check comes before idling, so a finish that already happened ends the loop at
            // once.
            for (i in 0 until 300) {
                if (recorder.isFinishing) break
                ShadowLooper.idleMainLooper()
                Thread.sleep(10)
            }
            assertTrue(api.requests().any { it.path == "/klian/upload/liveaudio" && it.body.contains("RIFF-podcast-WAVE") })
            val result = shadowOf(recorder).resultIntent
            assertEquals("voice/p.amr", (result.getSerializableExtra("voice") as VoiceMessageContent).uri)
            // The length is read with a default of 0, so a missing extra fails; 1100 ms of
            // recording should give at least 1.
            assertTrue(result.getIntExtra("voice_duration", 0) >= 1)
            api.close()
        } finally {
            System.clearProperty("start.sound")
        }
    }
}

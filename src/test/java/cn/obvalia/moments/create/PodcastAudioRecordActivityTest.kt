package cn.obvalia.moments.create

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.obvalia.moments.R
import cn.obvalia.moments.model.Podcast
import com.alibaba.android.arouter.launcher.ARouter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import start.StartCommand.AppUnderTest

/** The voice recorder as the moment editor's voice entry opens it: it carries the text typed so far, and no voice yet. */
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

        val started = shadowOf(editor).nextStartedActivityForResult
        assertEquals(1000, started.requestCode)
        val recorder = Robolectric.buildActivity(PodcastAudioRecordActivity::class.java, started.intent).setup().get()
        assertEquals("About my cat", recorder.findViewById<TextView>(R.id.e).text.toString())
        assertEquals(View.GONE, recorder.findViewById<View>(R.id.h).visibility)
        api.close()
    }
}

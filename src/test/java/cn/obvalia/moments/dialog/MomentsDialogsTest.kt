package cn.obvalia.moments.dialog

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cn.obvalia.moments.R
import cn.obvalia.moments.create.PodcastEditActivity
import cn.obvalia.moments.model.Podcast
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MomentsDialogsTest {

    @Test
    fun theAddMenuOpensTheAudioEditorUnderThePodcastRequestCode() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = AddMomentsTipsPodCastDlg(activity, 1000, 1001)
        dialog.show()
        ShadowLooper.idleMainLooper()

        dialog.findViewById<TextView>(R.id.D1)!!.performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PodcastEditActivity::class.java.name, started.intent.component!!.className)
        assertEquals(1000, started.requestCode)
        assertEquals(Podcast.Type.kAudio.value(), started.intent.getIntExtra("ExtraKeyType", 0))
    }

    @Test
    fun theReportMenuNamesTheAuthorAndHandsThePodcastToTheChosenAction() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val podcast = Podcast().parse(JSONObject("{\"lid\":42,\"uid\":7}"))
        val dialog = ReportMomentDialog(activity, podcast)
        val shielded = mutableListOf<Long>()
        dialog.reportListener = object : cn.obvalia.moments.adapter.AbsMomentAdapter.OnReportListener {
            override fun onReportIllegality(podcast: Podcast?) {}
            override fun onShieldPodcast(podcast: Podcast?) { shielded.add(podcast!!.podcastId()) }
            override fun onShieldUser(podcast: Podcast?) {}
        }
        dialog.show()
        ShadowLooper.idleMainLooper()

        dialog.findViewById<View>(R.id.h0)!!.performClick()
        assertEquals(listOf(42L), shielded)
    }
}

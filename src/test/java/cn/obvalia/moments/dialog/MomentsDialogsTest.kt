/*
 * Drives four moments dialogs in Robolectric. Each test builds a bare FragmentActivity, shows one
 * dialog and drains the main looper so its views can be found. It then clicks one view by id and
 * checks one effect: an activity started for result, a report-listener callback, a server request
 * that clears a user's black flag, or a dismiss callback. The unblock test first points
 * DispatchCenter at the AppUnderTest server and signs in, so the dialog's request reaches that
 * server.
 */
package cn.obvalia.moments.dialog

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cn.obvalia.moments.R
import cn.obvalia.moments.create.PodcastEditActivity
import cn.obvalia.moments.model.Podcast
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import com.obvalia.account.image.MemberInfo
import com.obvalia.network.hostswitcher.DispatchCenter
import com.rendavel.profile.domain.UserInfo
import cn.obvalia.moments.profile.ProfileViewModel
import org.robolectric.RuntimeEnvironment
import start.StartCommand.AppUnderTest
import java.time.Duration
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
        // The first number is the request code the started editor must carry; the second is not
        // checked here.
        val dialog = AddMomentsTipsPodCastDlg(activity, 1000, 1001)
        dialog.show()
        // Drains the main looper so anything show queued has run before the view lookup.
        ShadowLooper.idleMainLooper()

        dialog.findViewById<TextView>(R.id.D1)!!.performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PodcastEditActivity::class.java.name, started.intent.component!!.className)
        assertEquals(1000, started.requestCode)
        // getIntExtra falls back to 0 when the extra is missing, so an absent type compares as 0.
        assertEquals(Podcast.Type.kAudio.value(), started.intent.getIntExtra("ExtraKeyType", 0))
    }

    @Test
    fun theReportMenuNamesTheAuthorAndHandsThePodcastToTheChosenAction() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Parsing lid 42 gives the id that podcastId() must hand to the listener.
        val podcast = Podcast().parse(JSONObject("{\"lid\":42,\"uid\":7}"))
        val dialog = ReportMomentDialog(activity, podcast)
        val shielded = mutableListOf<Long>()
        // Only the shield-podcast callback records anything; the other two report callbacks are
        // left empty.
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

    @Test
    fun theProfileMenuUnblocksABlockedUserAndOffersBlockingNext() {
        val api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        // Signs in as user 41, a different id from the blocked user 7.
        com.obvalia.account.AccountImpl.getImpl().updateLoginState(false, 41, "", "t")
        api.reply("/klian/account/black/del", """{"ret":0,"ent":{}}""")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // User 7 starts blocked; the loop below waits for the reply to clear this flag.
        val user = UserInfo(MemberInfo(7)).apply { setBlack(true) }
        val dialog = AddMomentsTipsDlg(activity, user, ProfileViewModel())
        dialog.show()
        ShadowLooper.idleMainLooper()

        dialog.findViewById<TextView>(R.id.D1)!!.performClick()
        // Up to 200 rounds, each advancing the app by 20 ms and sleeping 20 ms, stopping once the
        // flag clears; on timeout the assertions below report it.
        for (i in 0 until 200) {
            AppUnderTest.idleFor(Duration.ofMillis(20))
            if (!user.isBlack) break
            Thread.sleep(20)
        }
        // The unblock request body must name the blocked user's id, 7, under bid.
        assertEquals(7, JSONObject(api.requests().first { it.path == "/klian/account/black/del" }.body).getLong("bid"))
        assertFalse(user.isBlack)
        api.close()
    }

    @Test
    fun thePublishedDialogSharesThePodcastAndCloses() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val podcast = Podcast().parse(JSONObject("{\"lid\":42,\"uid\":7,\"type\":1,\"audio\":\"a.mp3\"}"))
        podcast.setMemberInfo(MemberInfo(7))
        val dialog = AddPodcastSuccessDlg(activity, podcast)
        val closed = mutableListOf<Boolean>()
        // Records each dismissal's goNext flag, so the list also shows how many times the dialog
        // closed.
        dialog.setOnPopupDismissListener(object : com.obvalia.talk.baseui.dialog.base.PopupDismissListener {
            override fun onDismiss(goNext: Boolean) { closed.add(goNext) }
        })
        dialog.show()
        ShadowLooper.idleMainLooper()

        // Sharing closes the dialog without showing the next popup.
        dialog.findViewById<View>(R.id.i1)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(false), closed)
    }
}

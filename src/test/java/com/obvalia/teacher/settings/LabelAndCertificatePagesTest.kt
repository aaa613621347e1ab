package com.obvalia.teacher.settings

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import com.obvalia.account.profile.ServerAccountProfile
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.baselogic.voice.VoiceRecordClickAndWaitView
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.teacher.settings.databinding.ActivityAcModifyRecordingBinding
import com.obvalia.teacher.settings.databinding.ActivityModifyServicerTagsBinding
import com.obvalia.utils.datastore.IDataStoreOwner
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.PhoneRecorder
import start.StartCommand.AppUnderTest
import stubs.api.ApiStandIn
import java.io.File

/** The teacher's label, certificate and voice pages, opened by their routes, with the API stand-in as the server. */
@RunWith(RobolectricTestRunner::class)
class LabelAndCertificatePagesTest {
    /**
     * Reassigned by setUp before every test; replies scripted on it answer requests by path, and
     * every request it receives is kept in api.requests() for the assertions.
     */
    private lateinit var api: ApiStandIn

    @Before
    fun setUp() {
        // Gives the data store the Application that Robolectric creates for this test.
        IDataStoreOwner.setApplication(RuntimeEnvironment.getApplication())
        api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        // Marks the account signed in with uid 7 and a token before any page opens.
        AccountImpl.getImpl().updateLoginState(false, 7, "", "token")
    }

    /**
     * Resolves the route with LogisticsCenter.completion, which fills postcard.destination with
     * the routed activity class, then builds an explicit intent for it. The caller can add extras
     * before AppUnderTest launches the activity.
     */
    private fun open(path: String, extras: (Intent) -> Unit = {}): Activity {
        val postcard = ARouter.getInstance().build(path)
        LogisticsCenter.completion(postcard)
        val intent = Intent(RuntimeEnvironment.getApplication(), postcard.destination)
        extras(intent)
        return AppUnderTest.launch(intent)
    }

    /**
     * Runs up to seconds * 100 rounds, idling the main looper and then checking done, with 10 ms
     * of sleep between rounds, so posted callbacks and replies get to run. It returns at the first
     * true check. If done never holds, it returns silently after all rounds (300 by default) and
     * leaves the failure to the assertion that follows.
     */
    private fun until(seconds: Int = 3, done: () -> Boolean) {
        for (i in 0 until seconds * 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    /**
     * Waits until some request to path has been recorded, then returns the body of the latest one,
     * or null if none arrived within the wait.
     */
    private fun sent(path: String): String? {
        until { api.requests().any { it.path == path } }
        return api.requests().lastOrNull { it.path == path }?.body
    }

    /**
     * For example, label("b") gives {"label":"b","name":"name b"}: the id that an add request must
     * carry and the text that a list entry must show.
     */
    private fun label(id: String) = """{"label":"$id","name":"name $id"}"""

    @Test
    fun teacherLabelPageShowsTheThreeListsAndAddsAnOfferedLabel() {
        // Label a is in all three lists while b is only recommended, so the recommended container
        // gets two entries and b is the one left to add.
        api.reply("/klian/label/get", """{"ret":0,"ent":{"ulabels":[${label("a")}],"alllabels":[${label("a")}],"reclabels":[${label("a")},${label("b")}]}}""")
        api.reply("/klian/label/priority/get", """{"ret":0,"ent":{"label":${label("a")}}}""")
        api.reply("/klian/label/add", "{\"ret\":0}")
        val a = open("/teacher_setting/setting/modify/tags")
        val page = (a as BaseBindingActivity<*, *>).mBindingView as ActivityModifyServicerTagsBinding
        // The lists are filled from the reply after the page opens, so this waits for both
        // recommended entries before reading the other containers.
        until { page.recommendedLabelContainer.childCount == 2 }
        assertEquals(1, page.personalLabelContainer.childCount)
        assertEquals(1, page.customLabelContainer.childCount)
        assertEquals("name b", (page.recommendedLabelContainer.getChildAt(1) as TextView).text.toString())
        // Tapping the second recommended entry, b, is expected to send an add request with b as
        // its label.
        page.recommendedLabelContainer.getChildAt(1).performClick()
        assertEquals("b", JSONObject(sent("/klian/label/add")!!).getString("label"))
        // After the add succeeds, b is expected in the personal list (1 to 2 entries), and the
        // custom list also grows from 1 to 2.
        until { page.personalLabelContainer.childCount == 2 }
        assertEquals(2, page.customLabelContainer.childCount)
    }

    @Test
    fun teacherLabelPageKeepsItsListsWhenTheServerRefusesAnAdd() {
        // Only one recommended label is given and no ulabels, so the personal list starts empty.
        api.reply("/klian/label/get", """{"ret":0,"ent":{"reclabels":[${label("a")}]}}""")
        // ret -1 refuses the add, with msg as its text.
        api.reply("/klian/label/add", "{\"ret\":-1,\"msg\":\"no\"}")
        val a = open("/teacher_setting/setting/modify/tags")
        val page = (a as BaseBindingActivity<*, *>).mBindingView as ActivityModifyServicerTagsBinding
        until { page.recommendedLabelContainer.childCount == 1 }
        page.recommendedLabelContainer.getChildAt(0).performClick()
        sent("/klian/label/add")
        // A condition that never holds makes until idle the looper for its full wait, so the
        // refused reply has been handled before the lists are checked.
        until { false }
        assertEquals(0, page.personalLabelContainer.childCount)
        // With no personal labels after the refusal, the empty-labels text stays visible.
        assertEquals(View.VISIBLE, page.tvEmptyLabels.visibility)
    }

    @Test
    fun studentLabelPageAddsNoSixthLabelAndRemovesAChosenOne() {
        // Builds l1 to l5; these are already chosen and are also recommended along with a sixth
        // label, x.
        val five = (1..5).joinToString(",") { label("l$it") }
        api.reply("/klian/label/get", """{"ret":0,"ent":{"ulabels":[$five],"reclabels":[$five,${label("x")}]}}""")
        api.reply("/klian/label/delete", "{\"ret\":0}")
        val a = open("/junior_setting/setting/custom/tags")
        val page = (a as BaseBindingActivity<*, *>).mBindingView as com.obvalia.teacher.settings.databinding.CustomerSettingActivityModifyCustomerTagsBinding
        // Waits until the binding's view i has six children, as many as the reply's reclabels.
        until { page.i.childCount == 6 }
        // The sixth child is tapped while five labels are already chosen. After the full wait that
        // follows, no add request may have been recorded.
        page.i.getChildAt(5).performClick()
        until { false }
        assertTrue(api.requests().none { it.path == "/klian/label/add" })
        // Tapping h's first child is expected to send a delete for l1, after which h drops from
        // five children to four.
        page.h.getChildAt(0).performClick()
        assertEquals("l1", JSONObject(sent("/klian/label/delete")!!).getString("label"))
        until { page.h.childCount == 4 }
    }

    @Test
    fun firstLabelPageOpensTheRouteTheServerNamesWhenDone() {
        api.reply("/klian/label/get", """{"ret":0,"ent":{}}""")
        // The finish reply names a route in picture. The page is expected to start the activity
        // behind that route, ModifyServicerTagsActivity, and then finish.
        api.reply("/klian/label/pick/finish", """{"ret":0,"ent":{"picture":"/teacher_setting/setting/modify/tags","type":1}}""")
        val a = open("/teacher_setting/setting/custom/tags/show")
        a.findViewById<View>(R.id.tvDone).performClick()
        // nextStartedActivity gives the intent of the activity started by the tap.
        assertEquals(ModifyServicerTagsActivity::class.java.name, AppUnderTest.nextStartedActivity()!!.component!!.className)
        until { a.isFinishing }
    }

    @Test
    fun certificatePageFillsTheHandedInCertificateAndHandsInAnEditedOne() {
        // A single type-1 record is on file, with number T-1, a picture URL and status 1.
        api.reply("/klian/teacherapi/teacherapply/certification/list",
            """{"ret":0,"ent":{"items":[{"type":1,"identify":"T-1","picture_url":"https://p.example/1.png","status":1}]}}""")
        api.reply("/klian/teacherapi/teacherapply/certification/set", "{\"ret\":0}")
        val a = open("/teacher_setting/setting/modify/certification")
        // Child 0 of certificationContainer is the row the type-1 record is expected to fill; the
        // next test uses child 1.
        val tesol = a.findViewById<ViewGroup>(R.id.certificationContainer).getChildAt(0)
        val number = tesol.findViewById<TextView>(R.id.k)
        val button = tesol.findViewById<TextView>(R.id.f)
        // The number arrives with the list reply, so the test waits for it before checking the
        // button text.
        until { number.text.toString() == "T-1" }
        assertEquals(a.getString(R.string.l0), button.text.toString())
        // Editing the number changes the button text from l0 to p, and tapping the button then
        // sends the set request.
        number.text = "T-2"
        assertEquals(a.getString(R.string.p), button.text.toString())
        button.performClick()
        // The set body carries the edited number, while the picture URL and type are kept from the
        // listed record.
        val body = JSONObject(sent("/klian/teacherapi/teacherapply/certification/set")!!)
        assertEquals("T-2", body.getString("identify"))
        assertEquals("https://p.example/1.png", body.getString("picture_url"))
        assertEquals(1, body.getInt("type"))
        // Once the set reply is handled, the button text becomes m0.
        until { button.text.toString() == a.getString(R.string.m0) }
    }

    @Test
    fun certificateWithoutAPictureIsNotHandedIn() {
        // No records are listed, so no row has a picture.
        api.reply("/klian/teacherapi/teacherapply/certification/list", """{"ret":0,"ent":{"items":[]}}""")
        val a = open("/teacher_setting/setting/modify/certification")
        // Child 1 gets a number typed in, but no picture is ever added to it.
        val tefl = a.findViewById<ViewGroup>(R.id.certificationContainer).getChildAt(1)
        tefl.findViewById<TextView>(R.id.k).text = "N-9"
        tefl.findViewById<View>(R.id.f).performClick()
        // The full wait gives any late request time to be recorded before checking that none went
        // to the set path.
        until { false }
        assertTrue(api.requests().none { it.path == "/klian/teacherapi/teacherapply/certification/set" })
    }

    @Test
    fun voiceIntroductionPageUploadsAFinishedTakeWithItsLength() {
        api.reply("/klian/account/set_audio_brief", "{\"ret\":0}")
        val a = open("/teacher_setting/setting/audio/record")
        val page = (a as BaseBindingActivity<*, *>).mBindingView as ActivityAcModifyRecordingBinding
        // Before any take exists, the play view is gone and the tip is formatted with 30.
        assertEquals(View.GONE, page.voicePlayView.visibility)
        assertEquals(a.getString(R.string.audio_brief_record_tip, 30), page.tvTip.text.toString())
        // Writes 16 zero bytes at the path the record view reports, creating its folder first, so
        // a finished take exists on disk before the status change is delivered.
        File(page.recordView.recordFilePath()).apply { parentFile?.mkdirs(); writeBytes(ByteArray(16)) }
        (a as ModifyRecordingActivity).onRecordStatusChange(VoiceRecordClickAndWaitView.Status.kRecordSucc)
        // Delivering kRecordSucc directly, without recording, is expected to show the play view
        // and the bar's third child.
        assertEquals(View.VISIBLE, page.voicePlayView.visibility)
        assertTrue(a.findViewById<ViewGroup>(R.id.navBar).getChildAt(2).isShown)
        // Tapping the bar's third child is expected to upload the take with an audiolength field,
        // then finish the page.
        a.findViewById<ViewGroup>(R.id.navBar).getChildAt(2).performClick()
        assertTrue(sent("/klian/account/set_audio_brief")!!.contains("audiolength"))
        until { a.isFinishing }
    }

    @Test
    @Config(shadows = [PhoneRecorder::class])
    fun autoReplyPageRecordsATakeAndSavesItsUploadWithItsLength() {
        // The upload reply gives both a url and a uri; the saved auto reply is expected to carry
        // the uri, voice/r.amr, in its url field.
        api.reply("/klian/upload/liveaudio", """{"ret":0,"url":"https://audio.example/r.amr","uri":"voice/r.amr"}""")
        api.reply("/klian/account/autoreply/set", "{\"ret\":0}")
        // The start.sound property names this file, and its text is expected to appear in the
        // upload body (checked below).
        val sound = File.createTempFile("reply", ".wav").apply { writeText("RIFF-reply-WAVE") }
        System.setProperty("start.sound", sound.path)
        try {
            // RECORD_AUDIO is granted before the page opens.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
            // With auto_radio true, the same route is expected to upload through upload/liveaudio
            // and save through autoreply/set rather than set_audio_brief.
            val a = open("/teacher_setting/setting/audio/record") { it.putExtra("auto_radio", true) }
            val page = (a as BaseBindingActivity<*, *>).mBindingView as ActivityAcModifyRecordingBinding
            page.recordButton.performClick()
            Thread.sleep(1100) // the take's length: the recorder times it by the real clock
            page.recordButton.performClick()
            a.findViewById<ViewGroup>(R.id.navBar).getChildAt(2).performClick()
            assertTrue(sent("/klian/upload/liveaudio")!!.contains("RIFF-reply-WAVE"))
            val saved = JSONObject(sent("/klian/account/autoreply/set")!!)
            assertEquals("voice/r.amr", saved.getString("url"))
            // duration is in whole seconds and is at least 1 after the 1.1 s take. The play view's
            // only non-empty text is that duration formatted as 0:SS, so 1 gives 0:01.
            assertTrue(saved.getInt("duration") >= 1)
            assertEquals(listOf(String.format("0:%02d", saved.getInt("duration"))), texts(page.voicePlayView).filter { it.isNotEmpty() })
            until { a.isFinishing }
        } finally {
            // Cleared in finally so that a failing test leaves no property behind for later tests.
            System.clearProperty("start.sound")
        }
    }

    @Test
    fun teacherAccountPageShowsEachCheckAndNamesTheFirstGapOnSubmit() {
        // The member info is set before the page opens, so the nickname Ann shows without waiting
        // for any reply.
        AccountImpl.getImpl().updateMemberInfo(JSONObject("""{"member_info":{"name":"Ann","sign":"Hi"}}"""))
        api.reply("/klian/teacherapi/teacherapply/account/state", """{"ret":0,"ent":{"passed":false,"value":"ann@pay.example"}}""")
        api.reply("/klian/teacherapi/teacherapply/teachtime/count", """{"ret":0,"ent":{"progress":3}}""")
        api.reply("/klian/teacherapi/teacherapply/certification/list", """{"ret":0,"ent":{"items":[{"type":2,"status":2},{"type":1,"status":1}]}}""")
        api.reply("/klian/wallet/salary/account/get", """{"ret":0,"ent":{"account":"ann@pay.example","accountname":"PayPal"}}""")
        // The kept profile starts as one never loaded (an earlier test may have parsed another); the page asks for the teacher's own.
        ServerAccountProfile.getInstance().parseProfile(JSONObject("""{"privilege2":0}"""))
        // The page is expected to render birthday and startteachtime2 as the two dates asserted
        // below.
        api.reply("/klian/profile/teacher/me/v2", """{"ret":0,"user_info":{"uid":7,"name":"Ann","birthday":632404800},"privilege2":2,
            "startteachtime2":1579089600,"autoreply":{"url":"https://cdn.example/reply.mp3","duration":12}}""")
        val a = open("/teacher_setting/teacher/account/info")
        val page = (a as BaseBindingActivity<*, *>).mBindingView as com.obvalia.teacher.settings.databinding.TeacherSettingsActivityAccountInfoServicerBinding
        assertEquals("Ann", page.tvNickName.text.toString())
        assertTrue(sent("/klian/profile/teacher/me/v2") != null)
        // The profile reply is handled later, so this waits up to 10 s (1000 rounds) for D to show
        // the date.
        until(10) { page.D.text.toString() == "1990-01-15" }
        assertEquals("1990-01-15", page.D.text.toString())
        assertEquals("2020-01", page.Z.text.toString())
        assertEquals(View.VISIBLE, page.k0.visibility)
        assertEquals(View.GONE, page.B.visibility)
        assertEquals(View.VISIBLE, page.g.visibility)
        assertEquals(View.VISIBLE, page.r.visibility)
        until { page.F.text.toString() == a.getString(R.string.l0) }
        until { page.N.text.toString() == a.getString(R.string.h) }
        until { page.P.text.toString() == a.getString(R.string.n) }
        // The salary text is c0 formatted with the account name and the account prefixed by five
        // asterisks.
        val salary = a.getString(R.string.c0, "PayPal", "*****ann@pay.example")
        until { page.A.text.toString() == salary }
        assertEquals(salary, page.A.text.toString())
        // Tapping b while checks are still unmet is expected to raise a toast whose text includes
        // string A.
        page.b.performClick()
        val toast = org.robolectric.shadows.ShadowToast.getLatestToast().view!!
        assertTrue(texts(toast).contains(a.getString(R.string.A)))
    }

    @Test
    fun teacherAccountRowsOpenWhatTheirTapNames() {
        // No replies are scripted, and each row tap is expected to start one activity, read back
        // in order by nextStartedActivity.
        val a = open("/teacher_setting/teacher/account/info")
        a.findViewById<View>(R.id.N).performClick()
        assertEquals(ModifyNickNameActivity::class.java.name, AppUnderTest.nextStartedActivity()!!.component!!.className)
        a.findViewById<View>(R.id.O).performClick()
        assertEquals(ModifyPasswordActivity::class.java.name, AppUnderTest.nextStartedActivity()!!.component!!.className)
    }

    /**
     * Collects every TextView's text under v, depth first, so that assertions can search a view
     * tree or a toast by its text.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }
}

/*
 * Opens the teacher and student account edit pages through their ARouter routes. A logged-in
 * account and the server from AppUnderTest are set up before each test. Each test queues canned
 * replies, edits fields or clicks views, and then reads the JSON bodies the page sent. Negative
 * cases let until { false } run its full wait and then check that nothing was sent or that the
 * page is still open. The avatar test also plays the picker, camera and crop pages by hand,
 * passing each result back to the page that asked for it.
 */
package com.obvalia.teacher.settings

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.talk.baselogic.databinding.BaseActivityEditTextBinding
import com.obvalia.utils.datastore.IDataStoreOwner
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.StartCommand.AppUnderTest
import stubs.api.ApiStandIn

/** The teacher's account edit pages, opened by their routes, with the API stand-in as the server. */
@RunWith(RobolectricTestRunner::class)
class AccountEditPagesTest {
    private lateinit var api: ApiStandIn

    @Before
    fun setUp() {
        // The data store is given the application before anything in the pages reads from it.
        IDataStoreOwner.setApplication(RuntimeEnvironment.getApplication())
        api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        // Every page here needs a logged-in account, so the login state is set before any page
        // opens.
        AccountImpl.getImpl().updateLoginState(true, 0, null, null)
    }

    /**
     * Unlike the login tests, the extras go in through a lambda, so Int and Boolean extras can be
     * set.
     */
    private fun open(path: String, extras: (Intent) -> Unit = {}): Activity {
        val postcard = ARouter.getInstance().build(path)
        LogisticsCenter.completion(postcard)
        val intent = Intent(RuntimeEnvironment.getApplication(), postcard.destination)
        extras(intent)
        return AppUnderTest.launch(intent)
    }

    /**
     * Polls up to 300 rounds, roughly three seconds of real sleep, and returns null if nothing
     * arrived. Callers that add !! fail with a NullPointerException. A caller that calls
     * toString() on the null gets "null" instead, and its contains check fails.
     */
    private fun sent(path: String): JSONObject? {
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idle()
            api.requests().lastOrNull { it.path == path }?.let { return JSONObject(it.body) }
            Thread.sleep(10)
        }
        return null
    }

    /**
     * Returns silently on timeout, so a test using it has to assert the condition again itself.
     * With a block that is always false it becomes a fixed wait of the full 300 rounds.
     */
    private fun until(done: () -> Boolean) {
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    /**
     * The text-entry pages share one binding type, which gives direct access to their etInput and
     * btnConfirm.
     */
    private fun editPage(a: Activity) = (a as BaseBindingActivity<*, *>).mBindingView as BaseActivityEditTextBinding

    @Test
    fun genderPageShowsTheGivenGenderAndSendsTheNewOne() {
        api.reply("/klian/account/update_gender", "{\"ret\":0}")
        // keyGender 1 must show maleView as selected. Clicking femaleView must send gender 2, so
        // the page uses 1 for male and 2 for female.
        val a = open("/teacher_setting/setting/gender") { it.putExtra("keyGender", 1) }
        assertTrue(a.findViewById<View>(R.id.maleView).isSelected)
        assertEquals(a.getString(R.string.gender_female), a.findViewById<android.widget.TextView>(R.id.femaleView).text.toString())
        a.findViewById<View>(R.id.femaleView).performClick()
        assertEquals(2, sent("/klian/account/update_gender")!!.getInt("gender"))
        until { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
    }

    @Test
    fun nickNamePageRefusesAnEmptyNameAndSendsATypedOne() {
        api.reply("/klian/account/update_name", "{\"ret\":0}")
        val a = open("/teacher_setting/setting/nick/name") { it.putExtra("keyName", "Old") }
        val page = editPage(a)
        assertEquals("Old", page.etInput.text.toString())
        // A single space must be refused. The later count of exactly one request shows the blank
        // never reached the server.
        page.etInput.setText(" ")
        page.btnConfirm.performClick()
        page.etInput.setText("New name")
        page.btnConfirm.performClick()
        assertEquals("New name", sent("/klian/account/update_name")!!.getString("name"))
        assertEquals(1, api.requests().count { it.path == "/klian/account/update_name" })
        until { a.isFinishing }
    }

    @Test
    fun englishNamePageSendsTheName() {
        api.reply("/klian/account/update_enname", "{\"ret\":0}")
        val a = open("/teacher_setting/setting/english/name")
        val page = editPage(a)
        page.etInput.setText("Lucy")
        page.btnConfirm.performClick()
        // Converting the body to a string and searching it does not tie the check to the request's
        // key name.
        assertTrue(sent("/klian/account/update_enname").toString().contains("Lucy"))
        until { a.isFinishing }
    }

    @Test
    fun emailPageMasksTheSavedEmailAndStaysOpenWhenTheServerRefuses() {
        api.reply("/klian/baseapi/base/account/email/get", "{\"ret\":0,\"ent\":{\"email\":\"abcdef@mail.com\"}}")
        api.reply("/klian/baseapi/base/account/email/update", "{\"ret\":0,\"ent\":{\"is_success\":false,\"reason\":\"taken\"}}")
        val a = open("/teacher_setting/setting/email")
        val page = editPage(a)
        until { page.etInput.hint.toString() == "***def@mail.com" }
        assertEquals("***def@mail.com", page.etInput.hint.toString())
        page.etInput.setText("new@mail.com")
        page.btnConfirm.performClick()
        assertEquals("new@mail.com", sent("/klian/baseapi/base/account/email/update")!!.getString("email"))
        // The reply's is_success false is a refusal, and the full wait gives the page time to
        // close wrongly before the check.
        until { false }
        assertFalse(a.isFinishing)
    }

    @Test
    fun receiveModePageSendsTheChosenMode() {
        api.reply("/klian/appconfig/set_user_config", "{\"ret\":0}")
        // open_video true is the starting mode, so voice starts unselected and clicking it sends
        // openvideo false.
        val a = open("/teacher_setting/setting/receive/mode") { it.putExtra("open_video", true) }
        val voice = a.findViewById<View>(R.id.W0)
        assertFalse(voice.isSelected)
        voice.performClick()
        assertFalse(sent("/klian/appconfig/set_user_config")!!.getJSONObject("setinfo").getBoolean("openvideo"))
        until { a.isFinishing }
    }

    @Test
    fun signPageSendsTheTrimmedIntroductionFromTheNavBar() {
        api.reply("/klian/account/update_sign/v2", "{\"ret\":0}")
        val a = open("/teacher_setting/setting/text/intro")
        a.findViewById<android.widget.EditText>(R.id.b).setText("  I teach English  ")
        // Child 2 of navBar is the shown "Save" text, which acts as the submit control on this
        // page.
        assertTrue((a.findViewById<View>(R.id.navBar) as android.view.ViewGroup).getChildAt(2).isShown)
        assertEquals("Save", ((a.findViewById<View>(R.id.navBar) as android.view.ViewGroup).getChildAt(2) as android.widget.TextView).text.toString())
        (a.findViewById<View>(R.id.navBar) as android.view.ViewGroup).getChildAt(2).performClick()
        // The quoted match proves the two leading and two trailing spaces were trimmed before
        // sending.
        assertTrue(sent("/klian/account/update_sign/v2").toString().contains("\"I teach English\""))
        until { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
    }

    @Test
    fun phoneCheckPageSendsATypedCodeOnlyAndStaysOpenWhenItIsWrong() {
        api.reply("/klian/base/account/phone/code/security/check", "{\"ret\":-1,\"msg\":\"wrong\"}")
        AccountImpl.getImpl().updateMemberInfo(JSONObject("{\"area\":\"86\",\"phone\":\"13800000000\"}"))
        val a = open("/teacher_setting/phonenumber/vcode")
        // The picture-code box sits in the part shown only when a picture code is asked for.
        assertEquals(a.findViewById<View>(R.id.j), a.findViewById<View>(R.id.picture_code_input).parent)
        assertFalse(a.findViewById<View>(R.id.picture_code_input).isShown)
        // The button that asks for a code says so.
        assertEquals("Get code", a.findViewById<android.widget.TextView>(R.id.t1).text.toString())
        // This first click comes before any code is typed; the count below shows it sent no check.
        a.findViewById<View>(R.id.c).performClick()
        a.findViewById<EditText>(R.id.d).setText("1234")
        a.findViewById<View>(R.id.c).performClick()
        assertEquals("1234", sent("/klian/base/account/phone/code/security/check")!!.getString("code"))
        // Exactly one check means only the click made after "1234" was typed reached the server.
        // The reply's ret of -1 then has to leave the page open.
        assertEquals(1, api.requests().count { it.path == "/klian/base/account/phone/code/security/check" })
        assertFalse(a.isFinishing)
    }

    @Test
    fun countryPageSendsThePickedCountryThenTheTypedTextAndClosesWhenBothPass() {
        api.reply("/klian/account/country/idtype/get", """{"ret":0,"ent":{"data":{"US":[{"idtype":2,"chinese":"a","english":"Driver license"}]}}}""")
        api.reply("/klian/account/set/country", "{\"ret\":0}")
        api.reply("/klian/account/country/idtype/set", "{\"ret\":0}")
        // The profile starts with country US and idtype 0. The idtype list reply offers US with
        // idtype 2.
        com.obvalia.account.profile.ServerAccountProfile.getInstance().parseProfile(JSONObject("{\"country\":\"US\",\"idtype\":0}"))
        val a = open("/teacher_setting/setting/modify/country")
        // The picture grid shows its add cell (a cell inflated without its parent keeps its picture's size).
        val grid = a.findViewById<android.widget.GridView>(R.id.c)
        until { grid.childCount == 1 }
        assertEquals(1, grid.childCount)
        val nav = a.findViewById<android.view.ViewGroup>(R.id.navBar)
        // The first click is made while b is still empty. After the full wait, no set/country
        // request may have been sent.
        nav.getChildAt(2).performClick()
        until { false }
        assertTrue(api.requests().none { it.path == "/klian/account/set/country" })
        a.findViewById<EditText>(R.id.b).setText(" United States ")
        nav.getChildAt(2).performClick()
        val country = sent("/klian/account/set/country")!!
        assertEquals("US", country.getString("country"))
        // The idtype sent is 2 from the list reply, not the profile's 0.
        assertEquals(2, country.getInt("idtype"))
        // The typed " United States " goes out trimmed, in the idtype/set request rather than
        // set/country.
        assertEquals("United States", sent("/klian/account/country/idtype/set")!!.getString("country"))
        until { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
    }

    @Test
    fun videoIntroPageShowsAnIntroUnderReviewAndRefusesToSubmitAgain() {
        // status 0 in the info reply is the value that makes the page show the auditing text and
        // hide layoutEditVideo.
        api.reply("/klian/teacherapi/teachermg/videoinfo/get", """{"ret":0,"ent":{"info":{"id":5,"videourl":"https://v.example/a.mp4","picurl":"https://v.example/a.png","status":0}}}""")
        val a = open("/teacher_setting/video/intro")
        val submit = a.findViewById<android.widget.TextView>(R.id.tvSubmit)
        until { submit.text == a.getString(R.string.video_intro_auditing) }
        assertEquals(View.GONE, a.findViewById<View>(R.id.layoutEditVideo).visibility)
        submit.performClick()
        // Clicking submit while the intro shows as auditing must, even after the full wait, send
        // no upload request.
        until { false }
        assertTrue(api.requests().none { it.path == "/klian/teacherapi/teachermg/videoinfo/upload" })
    }

    @Test
    fun studentAccountPageShowsTheAccountAndOpensTheGenderEditorAndThePhoneChange() {
        // An empty phone string must show phone_not_bound with the arrow hidden. Gender 2 must
        // show the female label, as on the gender page.
        AccountImpl.getImpl().updateMemberInfo(JSONObject("""{"phone":"","member_info":{"name":"Kid","gender":2}}"""))
        com.obvalia.account.profile.CustomerAccountProfile.getInstance().parseProfile(JSONObject("""{"birthday":1000040000,"enname":"Amy"}"""))
        val a = open("/junior_setting/student/account/info")
        val page = (a as BaseBindingActivity<*, *>).mBindingView as com.obvalia.teacher.settings.databinding.CustomerSettingActivityStudentAccountInfoBinding
        assertEquals(a.getString(R.string.phone_not_bound), page.tvPhone.text.toString())
        assertEquals(View.GONE, page.imgPhoneArrow.visibility)
        assertEquals(a.getString(R.string.gender_female), page.tvGender.text.toString())
        // The expected 2001-09-09 matches reading 1000040000 as seconds since the epoch.
        assertEquals("2001-09-09", page.tvBirthday.text.toString())
        assertEquals("Amy", page.tvEnglishName.text.toString())
        page.vgGender.performClick()
        assertEquals(ModifyGenderActivity::class.java.name, AppUnderTest.nextStartedActivity()!!.component!!.className)
        // Each row holds its value: the phone row, shown with the number's state, opens the phone change.
        assertEquals(page.vgPhone, page.tvPhone.parent)
        assertTrue(page.vgPhone.isShown)
        page.vgPhone.performClick()
        assertEquals(ModifyPhoneNumberActivity::class.java.name, AppUnderTest.nextStartedActivity()!!.component!!.className)
    }

    @Test
    fun studentAccountPageTakesAPhotoAsTheAvatarAndUploadsIt() {
        val app = RuntimeEnvironment.getApplication()
        // Every permission the manifest requests is granted up front, so the picker and camera
        // flow never stops at a permission prompt.
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName,
            android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        api.reply("/klian/account/set_avatar", """{"ret":0,"ent":{"member_info":{"avatar":"https://a/42.png"}}}""")
        val a = open("/junior_setting/student/account/info")
        val page = (a as BaseBindingActivity<*, *>).mBindingView as com.obvalia.teacher.settings.databinding.CustomerSettingActivityStudentAccountInfoBinding
        // No system picker on this phone: the app's own picker opens, its first cell takes a photo.
        page.vgAvatar.performClick()
        val pickerAsked = AppUnderTest.nextStartedActivity()!!
        // The picker is launched as a separate page, and the main looper is drained so its grid is
        // filled before cell 0 is built.
        val picker = AppUnderTest.launch(pickerAsked) as androidx.fragment.app.FragmentActivity
        shadowOf(Looper.getMainLooper()).idle()
        val grid = picker.findViewById<android.widget.GridView>(cn.obvalia.picture.R.id.gv_pictures)
        grid.adapter.getView(0, null, grid)!!.performClick()
        // The camera writes its photo to the output the app gives it.
        val capture = AppUnderTest.nextStartedActivity()!!
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val photo = java.io.ByteArrayOutputStream().also {
            android.graphics.Bitmap.createBitmap(8, 6, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // The test plays the camera: it writes an 8 by 6 PNG to the EXTRA_OUTPUT Uri from the
        // capture intent, then reports RESULT_OK to the picker.
        app.contentResolver.openOutputStream(capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT,
            android.net.Uri::class.java)!!)!!.use { it.write(photo) }
        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null)
        until { picker.isFinishing }
        // The picker's own result code and intent are forwarded to the account page, as Android
        // would deliver them on return.
        shadowOf(a).receiveResult(pickerAsked, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // The photo is cropped, then uploaded as the avatar.
        val cropAsked = AppUnderTest.nextStartedActivity()!!
        val crop = AppUnderTest.launch(cropAsked)
        // The crop page is launched without any interaction, and whatever result it sets is
        // forwarded to the account page.
        shadowOf(a).receiveResult(cropAsked, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        until { api.requests().any { it.path == "/klian/account/set_avatar" } }
        // The upload body must contain the PNG bytes as written, read as UTF-8 text.
        assertTrue(api.requests().first { it.path == "/klian/account/set_avatar" }.body
            .contains(String(photo, Charsets.UTF_8)))
    }

    @Test
    fun passwordPageChecksTheCodeThenSetsTheNewPasswordWithTheTicket() {
        AccountImpl.getImpl().updateMemberInfo(JSONObject("{\"area\":\"86\",\"phone\":\"13800000000\"}"))
        api.reply("/klian/base/account/phone/code/security/check", "{\"ret\":0,\"ent\":{\"ticket\":\"t1\"}}")
        api.reply("/klian/base/account/password/security/set", "{\"ret\":0}")
        val a = open("/teacher_setting/setting/password")
        val page = (a as BaseBindingActivity<*, *>).mBindingView as com.obvalia.teacher.settings.databinding.ActivtiyModifyPasswordBinding
        page.etPassword.setText("abc123")
        // The first confirm comes with only the password typed. The count of one check request
        // below shows it sent no code check.
        page.btnConfirm.performClick()
        page.etVerifyCode.setText("1357")
        page.btnConfirm.performClick()
        assertEquals("1357", sent("/klian/base/account/phone/code/security/check")!!.getString("code"))
        assertEquals(1, api.requests().count { it.path == "/klian/base/account/phone/code/security/check" })
        // The ticket "t1" from the check reply must be sent with the new password, which ties the
        // two requests together.
        assertEquals("t1", sent("/klian/base/account/password/security/set")!!.getString("ticket"))
    }
}

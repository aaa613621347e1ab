/*
 * Opens the settings screens through their routes and checks what each one shows, sends and
 * stores, with the shared server from AppUnderTest answering HTTP. setUp resets the stored
 * language, country and player choice so each test starts from the same values. The After step
 * clears the language and country again, since the language test writes them. open resolves a
 * route to its activity class without navigating and launches it, and until pumps the main looper
 * until a condition holds. Some tests set the login and member info first, because the pages read
 * the user and the phone from them.
 */
package com.obvalia.settings

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.utils.datastore.IDataStoreOwner
import com.obvalia.utils.storage.AppKeyValueStore
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import start.StartCommand.AppUnderTest
import stubs.api.ApiStandIn

/** The settings pages, opened by their routes, with the API stand-in as the server. */
@RunWith(RobolectricTestRunner::class)
class SettingsPagesTest {
    /**
     * Taken from AppUnderTest.server() instead of being built per test.
     */
    private lateinit var api: ApiStandIn

    @Before
    fun setUp() {
        IDataStoreOwner.setApplication(RuntimeEnvironment.getApplication())
        api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        AccountImpl.getImpl().updateLoginState(true, 0, null, null)
        // Empty language and country are stored here, and the language test expects its first row
        // to be checked with these values.
        AppKeyValueStore.putString("ChangeLanguage", "", true)
        AppKeyValueStore.putString("ChangeCountry", "", true)
        // With the key removed, the player test's reads start from their defaults.
        AppKeyValueStore.remove("play_media_use_exoplayer")
    }

    @After
    fun forgetTheLanguage() {
        AppKeyValueStore.putString("ChangeLanguage", "", true)
        AppKeyValueStore.putString("ChangeCountry", "", true)
    }

    private fun open(path: String): Activity {
        val postcard = ARouter.getInstance().build(path)
        // completion fills postcard.destination with the class registered for the route without
        // starting anything. The test can then launch that class with its own Intent.
        LogisticsCenter.completion(postcard)
        return AppUnderTest.launch(Intent(RuntimeEnvironment.getApplication(), postcard.destination))
    }

    /**
     * Runs up to 300 rounds of idling the main looper and sleeping 10 ms. It returns without
     * failing, so callers assert afterwards, and until { false } simply waits out every round.
     */
    private fun until(done: () -> Boolean) {
        for (i in 0 until 300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun cancelAccountPageListsTheReasonsAndSendsAForcedDeletion() {
        AppKeyValueStore.putBoolean("open_parent_check", false)
        api.reply("/klian/baseapi/base/account/logoff/check",
            "{\"ret\":0,\"ent\":{\"pass\":false,\"canforcelogoff\":true,\"reasons\":[\"Lessons left\",\"\",\"Balance left\"]}}")
        api.reply("/klian/baseapi/base/account/logoff", "{\"ret\":0}")
        val a = open("/rendavel_settings/cancelaccount")
        a.findViewById<View>(R.id.j).performClick()
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        // With the blank reason skipped, the other two are numbered 1 and 2, each on its own line:
        // "\n1. Lessons left\n2. Balance left".
        assertEquals(a.getString(R.string.i, "\n1. Lessons left\n2. Balance left"),
            dialog.findViewById<TextView>(R.id.S).text.toString())
        dialog.findViewById<View>(R.id.R).performClick()
        // The deletion request goes out asynchronously after the dialog's click, so the test waits
        // for it.
        until { api.requests().any { it.path == "/klian/baseapi/base/account/logoff" } }
        val sent = api.requests().last { it.path == "/klian/baseapi/base/account/logoff" }
        assertEquals(1, JSONObject(sent.body).getInt("logofftype"))
    }

    @Test
    fun permissionsPageShowsEachPermissionsStateAndRefreshesOnReturn() {
        val postcard = ARouter.getInstance().build("/rendavel_settings/universal")
        LogisticsCenter.completion(postcard)
        // The controller is kept, unlike in open, so the test can pause and resume the page later.
        val controller = Robolectric.buildActivity(postcard.destination.asSubclass(Activity::class.java)).setup()
        val a = controller.get()
        // The camera row is read from whichever of the two panels is visible.
        val panel = if (a.findViewById<View>(R.id.layout_junior).visibility == View.VISIBLE) R.id.layout_junior else R.id.layout_service
        val camera = a.findViewById<View>(panel).findViewById<TextView>(R.id.tv_camera)
        assertEquals(a.getString(R.string.permission_status_go_open), camera.text.toString())
        // The permission is granted on the application's shadow; the page picks it up only after
        // it resumes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // Pausing and resuming makes the page read the permission states again, so the camera row
        // leaves its not-granted text.
        controller.pause().resume()
        assertTrue(camera.text.toString() != a.getString(R.string.permission_status_go_open))
    }

    @Test
    fun permissionsFragmentOpensByRouteAndFillsItsRows() {
        val fragment = ARouter.getInstance().build("/rendavel_settings/universal/fragment").navigation() as Fragment
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment at once, so requireView works on the next line.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val camera = fragment.requireView().findViewById<TextView>(R.id.tv_camera)
        assertEquals(host.getString(R.string.permission_status_go_open), camera.text.toString())
    }

    @Test
    // The page hosts ChangeLanguageFragment, which it takes by the fragment's route.
    fun languagePageMarksTheFollowSystemRowAndStoresAConfirmedLanguage() {
        val a = open("/rendavel_settings/change_language")
        val list = a.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.language_list)
        // The list is ready once six language rows are laid out.
        until { list.childCount == 6 }
        // Row 0 is checked because setUp stored an empty language and country.
        assertTrue(list.getChildAt(0).findViewById<android.widget.CheckBox>(R.id.language_checked).isChecked)
        // A row click asks for confirmation before anything is stored. Row 2 stores language "zh"
        // with country "HK".
        list.getChildAt(2).performClick()
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(com.obvalia.talk.baselogic.R.id.simple_alert_confirm).performClick()
        // Both keys are written after the confirm click, and waiting on both keeps the asserts
        // from racing either write.
        until { AppKeyValueStore.getString("ChangeCountry", "") == "HK" && AppKeyValueStore.getString("ChangeLanguage", "") == "zh" }
        assertEquals("zh", AppKeyValueStore.getString("ChangeLanguage", ""))
        assertEquals("HK", AppKeyValueStore.getString("ChangeCountry", ""))
    }

    @Test
    fun mediaPlayerPageStoresTheChosenPlayer() {
        val a = open("/rendavel_settings/activity/media/player/select")
        val system = a.findViewById<TextView>(R.id.tvMediaPlayer)
        system.performClick()
        // The default here is true, so the wait ends only once false has been stored. The next
        // wait uses the opposite default for the same reason.
        until { !AppKeyValueStore.getBoolean("play_media_use_exoplayer", true) }
        assertEquals(false, AppKeyValueStore.getBoolean("play_media_use_exoplayer", true))
        a.findViewById<View>(R.id.tvExoPlayer).performClick()
        until { AppKeyValueStore.getBoolean("play_media_use_exoplayer", false) }
        assertEquals(true, AppKeyValueStore.getBoolean("play_media_use_exoplayer", false))
    }

    @Test
    // The my page and the profile open the settings by the phone route, whose screen hosts the settings page.
    fun settingsScreenOpensByRouteShowsTheInviterAndStoresTheVibrateSwitch() {
        AccountImpl.getImpl().updateLoginState(false, 7, "", "token")
        // With the key removed, the vibrate switch starts checked, as the assert below expects.
        AppKeyValueStore.remove("vibrate_settings")
        // An empty phone makes the phone row show the not-bound text.
        AccountImpl.getImpl().updateMemberInfo(JSONObject("{\"phone\":\"\"}"))
        api.reply("/klian/account/inviter/get", """{"ret":0,"ent":{"inviter":{"uid":9,"name":"Mr Lee"}}}""")
        val host = open("/rendavel_settings/set/activity") as FragmentActivity
        // The settings fragment reaches settings_container asynchronously, so the test waits for
        // its view.
        until { host.supportFragmentManager.findFragmentById(R.id.settings_container)?.view != null }
        val view = host.supportFragmentManager.findFragmentById(R.id.settings_container)!!.requireView()
        val inviter = view.findViewById<TextView>(R.id.inviterText)
        until { inviter.text.toString() == "Mr Lee" }
        assertEquals(host.getString(R.string.phone_not_bound), view.findViewById<TextView>(R.id.phoneNumberText).text.toString())
        // Each row holds its value or switch beside its word.
        assertEquals(view.findViewById<View>(R.id.phoneNumberItem), view.findViewById<View>(R.id.phoneNumberText).parent)
        assertEquals("Vibrate", ((view.findViewById<View>(R.id.vibrateSwitch).parent as android.view.ViewGroup).getChildAt(0) as TextView).text.toString())
        val vibrate = view.findViewById<android.widget.CompoundButton>(R.id.vibrateSwitch)
        assertTrue(vibrate.isChecked)
        // One click both unchecks the switch and stores false under vibrate_settings.
        vibrate.performClick()
        until { !AppKeyValueStore.getBoolean("vibrate_settings", true) }
        assertEquals(false, vibrate.isChecked)
        assertEquals(false, AppKeyValueStore.getBoolean("vibrate_settings", true))
        view.findViewById<View>(R.id.item_universal).performClick()
        assertEquals(com.obvalia.settings.universal.UniversalActivity::class.java.name, AppUnderTest.nextStartedActivity()!!.component!!.className)
    }

    @Test
    // The row's store-build routes (/junior_setting/...) are the teacher settings' phone pages.
    fun phoneRowOpensThePhoneBindingWithoutAPhoneAndItsCodeCheckWithOne() {
        // The test expects isParentBuild and isDebugMode both to be false and stops here
        // otherwise.
        assertEquals(false, com.obvalia.baselogic.base.BaseApp.isParentBuild() || com.obvalia.baselogic.base.BaseApp.isDebugMode())
        AccountImpl.getImpl().updateLoginState(false, 7, "", "token")
        AccountImpl.getImpl().updateMemberInfo(JSONObject("{\"phone\":\"\"}"))
        val fragment = ARouter.getInstance().build("/rendavel_settings/set/fragment").navigation() as Fragment
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        fragment.requireView().findViewById<View>(R.id.phoneNumberItem).performClick()
        // With no phone stored, the row opens the binding page and passes success_to_main as
        // false.
        val bind = AppUnderTest.nextStartedActivity()!!
        assertEquals(com.obvalia.teacher.settings.ModifyPhoneNumberActivity::class.java.name, bind.component!!.className)
        assertEquals(false, bind.getBooleanExtra("success_to_main", true))
        // With a phone stored, the same row opens the code check instead, without recreating the
        // fragment.
        AccountImpl.getImpl().updateMemberInfo(JSONObject("{\"phone\":\"13800000000\"}"))
        fragment.requireView().findViewById<View>(R.id.phoneNumberItem).performClick()
        assertEquals(com.obvalia.teacher.settings.ModifyPhoneCheckVCodeActivity::class.java.name,
            AppUnderTest.nextStartedActivity()!!.component!!.className)
    }

    @Test
    fun inviterPageSendsNoBlankCodeAndReturnsTheInviterOfATypedOne() {
        AccountImpl.getImpl().updateLoginState(false, 7, "", "token")
        api.reply("/klian/account/inviter/set", """{"ret":0,"ent":{"inviter":{"uid":9,"name":"Mr Lee"}}}""")
        val a = AppUnderTest.launch(Intent(RuntimeEnvironment.getApplication(), com.obvalia.settings.inviter.SetInviterActivity::class.java))
        val page = (a as com.obvalia.baselogic.activity.BaseBindingActivity<*, *>).mBindingView as com.obvalia.talk.baselogic.databinding.BaseActivityEditTextBinding
        // A box holding only spaces counts as blank, so nothing is sent.
        page.etInput.setText("  ")
        page.btnConfirm.performClick()
        // until { false } waits out all 300 rounds, so any send started by the click would have
        // reached api before the check.
        until { false }
        assertTrue(api.requests().none { it.path == "/klian/account/inviter/set" })
        // Surrounding spaces are trimmed, so the request carries "T123".
        page.etInput.setText(" T123 ")
        page.btnConfirm.performClick()
        until { a.isFinishing }
        assertEquals("T123", JSONObject(api.requests().last { it.path == "/klian/account/inviter/set" }.body).getString("code"))
        // The page returns the inviter from the reply in its result intent when it finishes.
        val info = shadowOf(a).resultIntent.getSerializableExtra("member_info") as com.obvalia.account.image.MemberInfo
        assertEquals("Mr Lee", info.name)
    }
}

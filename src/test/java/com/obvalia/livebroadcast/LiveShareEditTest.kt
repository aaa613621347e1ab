package com.obvalia.livebroadcast

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.weldalor.im.chat.data.ChatMessageType
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import com.obvalia.baselogic.share.RendaVelShareContent
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.talk.baseui.widgets.NavigationBarNew
import com.obvalia.utils.datastore.IDataStoreOwner
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import start.StartCommand.AppUnderTest
import stubs.api.ApiStandIn
import java.time.Duration

/** The live detail page's share and edit items: the older share page and edit page they open, joined to the built room. */
@RunWith(RobolectricTestRunner::class)
class LiveShareEditTest {
    /**
     * Built fresh in setUp for each test; tests queue replies on it by path and read back every
     * request the app made.
     */
    private lateinit var api: ApiStandIn

    @Before
    fun setUp() {
        // Gives the data store the Robolectric application before the network and account calls
        // below.
        IDataStoreOwner.setApplication(RuntimeEnvironment.getApplication())
        api = AppUnderTest.server()
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        // The 7 matches the uid in each room's info and in the detail reply's users list.
        AccountImpl.getImpl().updateLoginState(false, 7, "", "token")
        // The comment list path gets an empty page with more set to false in every test, so any
        // request for comments finds a reply.
        api.reply("/klian/ugc/generalcomment/comment/list", "{\"ret\":0,\"ent\":{\"items\":[],\"more\":false},\"ext\":{\"users\":[]}}")
    }

    /**
     * Polls for up to 200 rounds of a 50 ms idle plus a 10 ms real sleep. It returns without
     * failing when done never holds, so the assertion that follows reports the failure.
     */
    private fun until(done: () -> Boolean) {
        for (i in 0 until 200) {
            AppUnderTest.idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(10)
        }
    }

    /**
     * Depth-first search that checks v itself before its children and returns the first TextView
     * whose text equals t exactly, or null when nothing matches.
     */
    private fun find(v: View, t: String): View? = if (v is TextView && v.text.toString() == t) v
        else if (v is ViewGroup) (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), t) } else null

    /**
     * Parses the body of the latest request to path, or gives null when none was sent; tests use
     * null to show a request never went out.
     */
    private fun sent(path: String) = api.requests().lastOrNull { it.path == path }?.let { JSONObject(it.body) }

    /** The owner's detail page of the room, its "more" sheet opened and the item named [item] chosen. */
    private fun chooseFromDetail(info: String, item: Int): Intent {
        // The caller's room JSON is spliced in as ent.info; enroll 0 and one user with uid 7 are
        // the same for every caller.
        api.reply("/klian/ugc/livecast/get/info", "{\"ret\":0,\"ent\":{\"enroll\":0,\"info\":$info},"
                + "\"ext\":{\"users\":[{\"uid\":7,\"name\":\"Ms Lee\",\"avatar\":\"a.png\"}]}}")
        // completion fills the postcard's destination class, so a plain explicit Intent can start
        // the page the router maps to this path.
        val postcard = ARouter.getInstance().build("/livecast/directbroadcasting/detail")
        LogisticsCenter.completion(postcard)
        // room_id is always 74, yet the edit tests serve ids 75 and 76 and expect those back, so
        // later requests take the id from the reply's info.
        val detail = AppUnderTest.launch(Intent(RuntimeEnvironment.getApplication(), postcard.destination).putExtra("room_id", 74L))
        val title = detail.findViewById<TextView>(R.id.tvTitle)
        // Waits for the title to be filled from the reply before touching the nav bar.
        until { title.text.isNotEmpty() }
        org.junit.Assert.assertTrue(detail.findViewById<NavigationBarNew>(R.id.navBar).rightView.isShown)
        detail.findViewById<NavigationBarNew>(R.id.navBar).rightView.performClick()
        // The sheet is the most recent dialog, and its item is found by the label of string
        // resource item; a missing label fails here with a null error.
        find(ShadowDialog.getLatestDialog().window!!.decorView, detail.getString(item))!!.performClick()
        // The item's Intent is only recorded, not run, so callers launch it themselves.
        return AppUnderTest.nextStartedActivity()!!
    }

    @Test
    fun theShareItemOpensTheSharePageWhichHandsTheRoomToTheShareService() {
        // The title carries HTML bold tags, and the tip is expected to read "Invite 3 friends", so
        // the tags are rendered rather than shown as text.
        api.reply("/klian/ugc/livecast/appshare/img", "{\"ret\":0,\"ent\":{\"img\":\"https://${api.host()}/poster.png\","
                + "\"title\":\"Invite <b>3</b> friends\",\"sharerule\":\"https://${api.host()}/rule\"}}")
        // The link's route here is what the chat share content must carry at the end of this test.
        val intent = chooseFromDetail("{\"id\":74,\"uid\":7,\"title\":\"Evening English\",\"status\":0,\"start_time\":4102444800,"
                + "\"link\":{\"title\":\"Evening English\",\"route\":\"/livecast/directbroadcasting/detail?room_id=74\"}}", R.string.livecast_share)
        assertEquals(DirectBroadcastingShareActivity::class.java.name, intent.component!!.className)

        val share = AppUnderTest.launch(intent)
        val tip = share.findViewById<TextView>(R.id.tvTip)
        // The tip turns visible only after the share info reply is handled.
        until { tip.visibility == View.VISIBLE }
        assertEquals("Invite 3 friends", tip.text.toString())
        // The share info request names the room by lid, using 74 from the served info.
        assertEquals(74L, sent("/klian/ugc/livecast/appshare/img")!!.getLong("lid"))

        // The in-app channel hands the room's link to the chat share screen.
        share.findViewById<View>(R.id.imvShareRendaVel).performClick()
        // The click only records the chat share Intent; its serializable "object" extra holds the
        // content checked below.
        val next = AppUnderTest.nextStartedActivity()!!
        assertEquals("com.rendavel.chat.utils.RendaVelShareActivity", next.component!!.className)
        val content = next.getSerializableExtra("object") as RendaVelShareContent
        assertEquals(ChatMessageType.kDirectBroadcastingShare, content.chatMessageType)
        // content is a JSON string, and its route is copied from the room's link.
        assertEquals("/livecast/directbroadcasting/detail?room_id=74", JSONObject(content.content).getString("route"))
    }

    @Test
    fun aFailedShareInfoRequestLeavesTheChannelsIdle() {
        // ret 1 with a message makes the share info request fail.
        api.reply("/klian/ugc/livecast/appshare/img", "{\"ret\":1,\"msg\":\"no share\"}")
        // This link has no route, unlike the one in the share test.
        val intent = chooseFromDetail("{\"id\":74,\"uid\":7,\"title\":\"Evening English\",\"status\":0,\"start_time\":4102444800,"
                + "\"link\":{\"title\":\"Evening English\"}}", R.string.livecast_share)
        val share = AppUnderTest.launch(intent)
        // Waits for the request to go out, then idles another 200 ms so the failed reply is
        // handled before the click.
        until { sent("/klian/ugc/livecast/appshare/img") != null }
        AppUnderTest.idleFor(Duration.ofMillis(200))
        share.findViewById<View>(R.id.imvShareRendaVel).performClick()
        AppUnderTest.idleFor(Duration.ofMillis(200))
        // Nothing was started after the click, read straight from the application's shadow.
        assertEquals(null, org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertTrue(share.findViewById<View>(R.id.tvTip).visibility != View.VISIBLE)
    }

    /**
     * The room JSON has no closing brace, so each test can append a category or close it as it is;
     * the cover, description, istesview 1 and the photo are expected back unchanged in a save.
     */
    private val editedRoom = "{\"id\":75,\"uid\":7,\"title\":\"Evening English\",\"status\":0,\"start_time\":4102444800,\"desc\":\"Talk daily\"," +
            "\"preface\":\"https://127.0.0.1:1/cover.png\",\"istesview\":1,\"photos\":[{\"url\":\"https://127.0.0.1:1/p1.png\"}]"

    /** The edit page opened from the detail page's edit item, with the room's data. */
    private fun openEdit(info: String): Activity {
        val intent = chooseFromDetail(info, R.string.livecast_edit)
        // Fails early when the edit item starts any page other than the edit page.
        assertEquals(DirectBroadcastingEditActivity::class.java.name, intent.component!!.className)
        return AppUnderTest.launch(intent)
    }

    private fun save(edit: Activity) {
        // The nav bar's right text (its third child) saves.
        org.junit.Assert.assertTrue(edit.findViewById<ViewGroup>(R.id.navBar).getChildAt(2).isShown)
        // The save view is reached by index 2, so reordering the nav bar's children breaks this
        // helper; the shown check above fails more plainly than a click on a hidden view would.
        edit.findViewById<ViewGroup>(R.id.navBar).getChildAt(2).performClick()
    }

    @Test
    fun theEditItemOpensTheEditPageWithTheRoomAndSavingSendsTheEdit() {
        // category_id 3 and the name "Speaking" fill the category field; the save later sends 3 as
        // category.
        val edit = openEdit(editedRoom + ",\"category_id\":3,\"category_name\":\"Speaking\"}")
        val title = edit.findViewById<com.obvalia.talk.baseui.widgets.TextInputView>(R.id.tiTitle)
        assertEquals("Evening English", title.text)
        assertEquals("Talk daily", edit.findViewById<TextView>(R.id.etDescription).text.toString())
        assertEquals("Speaking", edit.findViewById<com.obvalia.talk.baseui.widgets.TextInputView>(R.id.tiCategory).text)
        // istesview 1 in the room checks the teacher-only box.
        assertTrue(edit.findViewById<android.widget.CheckBox>(R.id.cbTeacherOnly).isChecked)

        // The update reply is queued before the save so the request finds an answer.
        api.reply("/klian/ugc/livecast/update", "{\"ret\":0}")
        title.setText("Evening English 2")
        save(edit)
        // The page finishing marks the save as complete; the body is read only after that.
        until { edit.isFinishing }
        val sentEdit = sent("/klian/ugc/livecast/update")!!
        assertEquals(75L, sentEdit.getLong("lid"))
        assertEquals("Evening English 2", sentEdit.getString("title"))
        assertEquals("Talk daily", sentEdit.getString("desc"))
        // The room's preface is sent as avatar, and each photo's url goes out as origin inside
        // photos.
        assertEquals("https://127.0.0.1:1/cover.png", sentEdit.getString("avatar"))
        assertEquals(3, sentEdit.getInt("category"))
        assertEquals(1, sentEdit.getInt("istesview"))
        assertEquals("https://127.0.0.1:1/p1.png", sentEdit.getJSONArray("photos").getJSONObject(0).getString("origin"))
        // A successful save finishes with RESULT_OK for the detail page.
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(edit).resultCode)
    }

    @Test
    fun aNewCoverFromThePhonesPickerIsCroppedUploadedAndSaved() {
        // The phone's document picker, which the cover's add cell asks on Android 13 and up (its answer was dropped).
        val app = RuntimeEnvironment.getApplication()
        // Registers a documents picker that answers ACTION_OPEN_DOCUMENT for openable data of any
        // type, so the picker's Intent resolves in Robolectric's package manager.
        val documents = android.content.ComponentName("com.android.documentsui", "com.android.documentsui.picker.PickActivity")
        org.robolectric.Shadows.shadowOf(app.packageManager).addActivityIfNotPresent(documents)
        org.robolectric.Shadows.shadowOf(app.packageManager).addIntentFilterForActivity(documents, android.content.IntentFilter(Intent.ACTION_OPEN_DOCUMENT)
            .apply { addCategory(Intent.CATEGORY_DEFAULT); addCategory(Intent.CATEGORY_OPENABLE); addDataType("*/*") })
        val edit = openEdit(editedRoom + ",\"category_id\":3}")
        val cover = edit.findViewById<ViewGroup>(R.id.vgPhoto)
        // Deleting the present cover first leaves the add cell, whose click starts the picker.
        cover.findViewById<View>(cn.obvalia.picture.R.id.iv_delete).performClick()
        cover.findViewById<View>(cn.obvalia.picture.R.id.iv_photo).performClick()
        val picker = AppUnderTest.nextStartedActivity()!!
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.action)
        val file = java.io.File(app.cacheDir, "new-cover.png")
        // Writes an 80 by 34 PNG into the cache directory; its file Uri is handed back as the
        // picker's result.
        file.outputStream().use { android.graphics.Bitmap.createBitmap(80, 34, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        org.robolectric.Shadows.shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(file)))
        val crop = AppUnderTest.nextStartedActivity()!!
        // The crop request asks for an X aspect ratio of 40.
        assertEquals(40f, crop.getFloatExtra(com.yalantis.ucrop.UCrop.EXTRA_ASPECT_RATIO_X, 0f))
        // Runs the crop page and passes its result code and Intent straight back to the edit page.
        val cropped = org.robolectric.Shadows.shadowOf(AppUnderTest.launch(crop))
        org.robolectric.Shadows.shadowOf(edit).receiveResult(crop, cropped.resultCode, cropped.resultIntent)

        // The upload reply gives a tiny and an origin uri; the save must send the origin uri
        // "up/o.png" as avatar in place of the old cover.
        api.reply("/klian/upload/photo", "{\"ret\":0,\"tiny\":{\"uri\":\"up/t.png\"},\"origin\":{\"uri\":\"up/o.png\"}}")
        api.reply("/klian/ugc/livecast/update", "{\"ret\":0}")
        save(edit)
        until { edit.isFinishing }
        assertEquals("up/o.png", sent("/klian/ugc/livecast/update")!!.getString("avatar"))
    }

    @Test
    fun aRoomWithoutACategoryIsNotSavedUntilOneIsChosen() {
        // Closing the JSON with no category_id leaves the room without a category.
        val edit = openEdit("$editedRoom}")
        save(edit)
        // Idles 200 ms so a request, if one were made, would have gone out before the checks.
        AppUnderTest.idleFor(Duration.ofMillis(200))
        assertEquals(edit.getString(R.string.direct_broadcasting_select_category_tip), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertEquals(null, sent("/klian/ugc/livecast/update"))
        assertTrue(!edit.isFinishing)
    }

    @Test
    fun theCategoryPickerListsTheLiveCategoriesAndTheChosenOneIsSaved() {
        val edit = openEdit("$editedRoom}")
        edit.findViewById<View>(R.id.tiCategory).performClick()
        val pick = AppUnderTest.nextStartedActivity()!!
        // Clicking the category field starts the category list page.
        assertEquals(LiveCategorySelectActivity::class.java.name, pick.component!!.className)

        api.reply("/klian/ugc/livecast/category/list", "{\"ret\":0,\"ent\":{\"items\":[{\"id\":4,\"title\":\"Grammar\"},{\"id\":5,\"title\":\"Travel\"}],\"more\":false}}")
        val picker = AppUnderTest.launch(pick)
        val list = picker.findViewById<android.widget.ListView>(R.id.lvCourseCategory)
        // Waits for the list reply to fill the adapter with both categories.
        until { list.adapter.count == 2 }
        // Position 1 is "Travel" with id 5, the second item of the reply.
        list.performItemClick(null, 1, 0)
        val shadow = org.robolectric.Shadows.shadowOf(picker)
        assertEquals(Activity.RESULT_OK, shadow.resultCode)
        // Hands the picker's result back to the edit page, which shows the name and later sends
        // the id.
        org.robolectric.Shadows.shadowOf(edit).receiveResult(pick, shadow.resultCode, shadow.resultIntent)
        assertEquals("Travel", edit.findViewById<com.obvalia.talk.baseui.widgets.TextInputView>(R.id.tiCategory).text)

        api.reply("/klian/ugc/livecast/update", "{\"ret\":0}")
        save(edit)
        until { edit.isFinishing }
        assertEquals(5, sent("/klian/ugc/livecast/update")!!.getInt("category"))
    }

    @Test
    fun aSeriesShowsItsScheduleWhichOpensWithItsLessons() {
        // live_type 1 marks this room a series of two lessons, whose start times are in seconds.
        val edit = openEdit("{\"id\":76,\"uid\":7,\"title\":\"Series\",\"status\":0,\"live_type\":1,\"duration\":3600,\"istesview\":1,"
                + "\"lessons\":[{\"id\":1,\"title\":\"One\",\"start_time\":4102444800},{\"id\":2,\"title\":\"Two\",\"start_time\":4103049600}]}")
        // Dates are formatted month/day in the default locale, the same as the page is expected to
        // format them.
        val day = java.text.SimpleDateFormat("MM/dd", java.util.Locale.getDefault())
        val schedule = edit.findViewById<com.obvalia.talk.baseui.widgets.TextInputView>(R.id.tiTimeStart)
        // Each start time times 1000 gives milliseconds; the text names the first and last lesson
        // days and the count 2.
        assertEquals(edit.getString(R.string.live_duration_date, day.format(java.util.Date(4102444800000L)),
                day.format(java.util.Date(4103049600000L)), 2), schedule.text)
        // The teacher-only box is gone for a series even though istesview is 1.
        assertEquals(View.GONE, edit.findViewById<View>(R.id.cbTeacherOnly).visibility)

        schedule.performClick()
        val next = AppUnderTest.nextStartedActivity()!!
        assertEquals(SeriesDirectBroadcastingTimeScheduleActivity::class.java.name, next.component!!.className)
        val lessons = AppUnderTest.launch(next).findViewById<android.widget.ListView>(R.id.lvLesson)
        assertEquals(2, lessons.adapter.count)
        // Row 1 starts with "Two", so lessons keep the order of the reply.
        assertTrue((lessons.adapter.getView(1, null, lessons) as TextView).text.startsWith("Two"))
    }
}

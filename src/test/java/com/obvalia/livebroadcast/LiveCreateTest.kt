/*
 * Drives the teacher's live-creation flow end to end under Robolectric. setUp logs in user 7,
 * points DispatchCenter at the test server and answers the list request. openCreate then taps the
 * list's create item and launches the create page that the tap starts. Helpers fill the page the
 * way a user would and feed results from the category, price, length, schedule, picker and crop
 * screens back through receiveResult. confirmAndSend taps Publish and then the confirm dialog, and
 * returns the create request the server recorded, whose JSON fields, validation toasts and uploads
 * the tests check.
 */
package com.obvalia.livebroadcast

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.AccountImpl
import com.obvalia.account.profile.ServerAccountProfile
import com.obvalia.live.common.model.DirectBroadcastingCategory
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.talk.baseui.widgets.NavigationBarNew
import com.obvalia.talk.baseui.widgets.TextInputView
import com.obvalia.utils.datastore.IDataStoreOwner
import com.obvalia.utils.storage.AppKeyValueStore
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import start.StartCommand.AppUnderTest
import stubs.api.ApiStandIn
import java.text.SimpleDateFormat
import java.time.Duration

/** The teacher's live list's create item: the older create page it opens, joined to the built room, picker and uploader. */
@RunWith(RobolectricTestRunner::class)
class LiveCreateTest {
    /**
     * The test server from AppUnderTest. Each test registers replies on it before the request is
     * made, and reads back what the app sent through requests().
     */
    private lateinit var api: ApiStandIn

    @Before
    fun setUp() {
        // Runs before the network and account setup, and before any test body touches
        // AppKeyValueStore.
        IDataStoreOwner.setApplication(RuntimeEnvironment.getApplication())
        api = AppUnderTest.server()
        // The requests made by the list, the create page and the uploads are recorded in
        // api.requests(), which the tests rely on.
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        // Logs in as user 7, the same number openCreate passes as the list's uid, so the list
        // shown is the caller's own.
        AccountImpl.getImpl().updateLoginState(false, 7, "", "token")
        // Only a teacher who may give series gets the single-or-series sheet.
        ServerAccountProfile.getInstance().parseProfile(JSONObject("{}"))
        // An empty final page, so the list loads with no items before the create item is tapped.
        api.reply("/klian/ugc/livecast/get/list", "{\"ret\":0,\"ent\":{\"items\":[],\"more\":false}}")
    }

    /**
     * Polls done up to 200 times, advancing the looper 50 ms and sleeping 10 ms of real time
     * between checks so background work can post back. It returns without failing when the rounds
     * run out, so each caller asserts or dereferences the result afterwards.
     */
    private fun until(done: () -> Boolean) {
        for (i in 0 until 200) {
            AppUnderTest.idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(10)
        }
    }

    /**
     * Depth-first search for the first TextView whose whole text equals t. It returns null when
     * none matches, and callers use !!, so a missing label fails at the call.
     */
    private fun find(v: View, t: String): View? = if (v is TextView && v.text.toString() == t) v
        else if (v is ViewGroup) (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), t) } else null

    /**
     * The body of the last request to path, parsed as JSON, or null when none was sent. It is only
     * called for paths whose bodies are JSON.
     */
    private fun sent(path: String) = api.requests().lastOrNull { it.path == path }?.let { JSONObject(it.body) }

    /** The owner's live list, its create item tapped (and, where the sheet offers it, [series] chosen): the create page it opens. */
    private fun openCreate(series: Int = 0): Activity {
        // Builds the teacher-list route and lets LogisticsCenter fill in its destination class, so
        // the list is reached through the route table.
        val postcard = ARouter.getInstance().build("/livecast/directbroadcasting/teacher")
        LogisticsCenter.completion(postcard)
        val list = AppUnderTest.launch(Intent(RuntimeEnvironment.getApplication(), postcard.destination).putExtra("uid", 7L))
        // Fails here, before the click, if the nav bar's create item is not shown for this owner.
        org.junit.Assert.assertTrue(list.findViewById<NavigationBarNew>(R.id.navBar).rightView.isShown)
        list.findViewById<NavigationBarNew>(R.id.navBar).rightView.performClick()
        // With a nonzero series, a sheet is expected, and its item whose text is that string is
        // tapped. With 0, the tap is expected to start the create page directly.
        if (series != 0) find(ShadowDialog.getLatestDialog().window!!.decorView, list.getString(series))!!.performClick()
        // nextStartedActivity only hands back the intent. The page is launched from it, so its
        // extras are the ones the list put there.
        val intent = AppUnderTest.nextStartedActivity()!!
        assertEquals(DirectBroadcastingCreateActivity::class.java.name, intent.component!!.className)
        return AppUnderTest.launch(intent)
    }

    private fun input(a: Activity, id: Int) = a.findViewById<TextInputView>(id)

    private fun pickCategory(create: Activity) {
        create.findViewById<View>(R.id.tiCategory).performClick()
        val pick = AppUnderTest.nextStartedActivity()!!
        assertEquals(LiveCategorySelectActivity::class.java.name, pick.component!!.className)
        // Hands back category 5, "Travel": the row then shows "Travel", and the create request's
        // category field carries 5.
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, Intent().putExtra("category", DirectBroadcastingCategory(5, "Travel")))
    }

    private fun pickStart(create: Activity) {
        input(create, R.id.tiTimeStart).performClick()
        // Lets the start row's picker dialog appear before it is taken as the latest dialog.
        AppUnderTest.idleFor(Duration.ofMillis(100))
        ShadowDialog.getLatestDialog().findViewById<View>(com.obvalia.picker.R.id.k).performClick()
    }

    private fun confirmAndSend(create: Activity): JSONObject {
        // Publish raises the confirmation dialog. Its confirm button sends the create request,
        // which arrives asynchronously, hence the wait.
        save(create)
        find(ShadowDialog.getLatestDialog().window!!.decorView, create.getString(R.string.direct_create_confirm))!!.performClick()
        until { sent("/klian/ugc/livecast/create") != null }
        // A null here after the wait means the request never went out, and !! fails the test.
        return sent("/klian/ugc/livecast/create")!!
    }

    private fun save(create: Activity) {
        // The nav bar's right text (its third child), "Publish", saves.
        assertEquals("Publish", (create.findViewById<ViewGroup>(R.id.navBar).getChildAt(2) as TextView).text.toString())
        create.findViewById<ViewGroup>(R.id.navBar).getChildAt(2).performClick()
        // Gives the save handler time to show its toast or dialog before the caller looks.
        AppUnderTest.idleFor(Duration.ofMillis(100))
    }

    @Test
    fun theCreateItemOpensTheCreatePageAndSavingSendsTheCreateRequest() {
        // The cover the last creation saved starts the page.
        AppKeyValueStore.putString("direct_broadcast_preface", "{\"tiny\":\"https://127.0.0.1:1/c.png\",\"origin\":\"https://127.0.0.1:1/c.png\"}", true)
        val create = openCreate()
        // The length starts at 60 minutes without any choice, and it is sent as 3600 seconds (60 ×
        // 60).
        assertEquals("60mins", input(create, R.id.tiTimeLength).text)
        // The teacher-only box shows for a single room; the series test expects it to be gone.
        assertEquals(View.VISIBLE, create.findViewById<View>(R.id.cbTeacherOnly).visibility)

        input(create, R.id.tiTitle).setText("Evening English")
        create.findViewById<TextView>(R.id.etDescription).text = "x".repeat(160)
        pickCategory(create)
        assertEquals("Travel", input(create, R.id.tiCategory).text)
        pickStart(create)
        // The start text is parsed at minute precision in the JVM's default zone and divided by
        // 1000, so beginst must equal those whole seconds.
        val start = SimpleDateFormat("yyyy-MM-dd HH:mm").parse(input(create, R.id.tiTimeStart).text)!!.time / 1000

        // A tap on the price row's value opens the price screen, which hands back the price in cents.
        input(create, R.id.tiPrice).getChildAt(1).performClick()
        // The price screen is really launched, so its own parsing of the typed text is exercised.
        val priceScreen = AppUnderTest.launch(AppUnderTest.nextStartedActivity()!!)
        priceScreen.findViewById<TextView>(R.id.etPrice).text = "12.5"
        priceScreen.findViewById<View>(R.id.btnCommit).performClick()
        val priced = shadowOf(priceScreen)
        // receiveResult matches the request by intent, so an intent naming the price screen's
        // class takes the place of the one consumed above. The result code and data are the ones
        // the price screen set when it finished.
        shadowOf(create).receiveResult(Intent(create, InputLivePriceActivity::class.java), priced.resultCode, priced.resultIntent)
        // The typed 12.5 comes back as 1250 cents (12.5 × 100) and is shown as ¥12.5.
        assertEquals("¥12.5", input(create, R.id.tiPrice).text)

        // Registered before sending. The reply's preface, c2.png, is what the page is expected to
        // save for the next creation.
        api.reply("/klian/ugc/livecast/create", "{\"ret\":0,\"ent\":{\"id\":80,\"uid\":7,\"title\":\"Evening English\",\"preface\":\"https://127.0.0.1:1/c2.png\"}}")
        val body = confirmAndSend(create)
        assertEquals("Evening English", body.getString("title"))
        assertEquals("x".repeat(160), body.getString("desc"))
        // The avatar is the origin of the cover saved before the page opened, not the reply's
        // preface.
        assertEquals("https://127.0.0.1:1/c.png", body.getString("avatar"))
        assertEquals(start, body.getLong("beginst"))
        assertEquals(3600, body.getInt("duration"))
        assertEquals(1250, body.getInt("price"))
        // 0 for a room created without the series sheet; the series test expects 1.
        assertEquals(0, body.getInt("ltype"))
        assertEquals(2, body.getInt("istesview"))
        assertEquals(5, body.getInt("category"))
        // A single room sends an empty lessons array; getJSONArray would throw if the field were
        // absent.
        assertEquals(0, body.getJSONArray("lessons").length())

        // The new room goes to the share page, and its cover starts the next creation.
        var next: Intent? = null
        // Assigned inside the lambda because until only reports true or false. The started intent
        // is kept for the check below.
        until { next = AppUnderTest.nextStartedActivity(); next != null }
        assertEquals(DirectBroadcastingShareActivity::class.java.name, next!!.component!!.className)
        // The preface is written after the reply is handled, so the test waits for it before
        // asserting.
        until { AppKeyValueStore.getString("direct_broadcast_preface")?.contains("c2.png") == true }
        assertTrue(AppKeyValueStore.getString("direct_broadcast_preface")!!.contains("c2.png"))
    }

    @Test
    fun aTwoDecimalPriceComesBackInWholeCents() {
        // 4.99f × 100 is a hair under 499 in float arithmetic.
        for (screen in listOf(InputLivePriceActivity::class.java, InputQuestionPriceActivity::class.java)) {
            val priceScreen = AppUnderTest.launch(Intent(RuntimeEnvironment.getApplication(), screen))
            priceScreen.findViewById<TextView>(R.id.etPrice).text = "4.99"
            priceScreen.findViewById<View>(R.id.btnCommit).performClick()
            // Truncating the float product would give 498; only rounding gives 499.
            assertEquals(screen.simpleName, 499, shadowOf(priceScreen).resultIntent.getIntExtra("price", 0))
        }
    }

    @Test
    fun aLoneDecimalPointAsksForThePriceAgain() {
        for (screen in listOf(InputLivePriceActivity::class.java, InputQuestionPriceActivity::class.java)) {
            val priceScreen = AppUnderTest.launch(Intent(RuntimeEnvironment.getApplication(), screen))
            priceScreen.findViewById<TextView>(R.id.etPrice).text = "."
            priceScreen.findViewById<View>(R.id.btnCommit).performClick()
            // The screen stays open instead of finishing with a price, and its toast asks for the
            // price.
            assertFalse(screen.simpleName, priceScreen.isFinishing)
            assertEquals(priceScreen.getString(R.string.direct_broadcasting_input_price_toast), ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun aCoverAndAPhotoFromThePhonesPickerAreUploadedAndSent() {
        // No saved cover, so the only cover is the one picked and cropped here, and its upload
        // supplies the avatar.
        AppKeyValueStore.remove("direct_broadcast_preface", true)
        // The phone's document picker, which the cover cell and the photo grid's add cell ask on Android 13 and up.
        val app = RuntimeEnvironment.getApplication()
        val documents = android.content.ComponentName("com.android.documentsui", "com.android.documentsui.picker.PickActivity")
        // Registers an activity that answers ACTION_OPEN_DOCUMENT for any openable type, so such
        // an intent resolves in the test's package manager.
        shadowOf(app.packageManager).addActivityIfNotPresent(documents)
        shadowOf(app.packageManager).addIntentFilterForActivity(documents, android.content.IntentFilter(Intent.ACTION_OPEN_DOCUMENT)
            .apply { addCategory(Intent.CATEGORY_DEFAULT); addCategory(Intent.CATEGORY_OPENABLE); addDataType("*/*") })
        val create = openCreate()
        input(create, R.id.tiTitle).setText("Evening English")
        create.findViewById<TextView>(R.id.etDescription).text = "x".repeat(160)
        pickCategory(create)
        pickStart(create)
        input(create, R.id.tiPrice).performClick()
        shadowOf(create).receiveResult(AppUnderTest.nextStartedActivity()!!, Activity.RESULT_OK, Intent().putExtra("price", 0))

        fun pickFromPhone(cell: View, name: String) {
            // Each cell's photo view starts the picker, and the intent is checked to be an
            // open-document request.
            cell.findViewById<View>(cn.obvalia.picture.R.id.iv_photo).performClick()
            val picker = AppUnderTest.nextStartedActivity()!!
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.action)
            val file = java.io.File(app.cacheDir, name)
            // An 80 × 34 bitmap reduces to 40:17, the ratio the crop screen is asked for. It is
            // written as a PNG to the cache and handed back as a file Uri.
            file.outputStream().use { android.graphics.Bitmap.createBitmap(80, 34, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
            shadowOf(create).receiveResult(picker, Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(file)))
        }
        // The cover goes to the crop screen (40:17), whose crop joins the cover cell.
        pickFromPhone(create.findViewById(R.id.vgPhoto), "cover.png")
        // Picking the cover starts the crop screen instead of setting the cover straight away.
        val crop = AppUnderTest.nextStartedActivity()!!
        assertEquals(40f, crop.getFloatExtra(com.yalantis.ucrop.UCrop.EXTRA_ASPECT_RATIO_X, 0f))
        // The crop screen runs for real, and its result is fed back to the create page.
        val cropped = shadowOf(AppUnderTest.launch(crop))
        shadowOf(create).receiveResult(crop, cropped.resultCode, cropped.resultIntent)
        val grid = create.findViewById<android.widget.GridView>(R.id.gvPhotos)
        pickFromPhone(grid.adapter.getView(0, null, grid), "photo.png")
        // The picked photo joins the grid asynchronously; two cells are expected once it is in.
        until { grid.adapter.count == 2 }

        // One reply serves both uploads, so the cover and the photo each come back as up/o.png.
        api.reply("/klian/upload/photo", "{\"ret\":0,\"tiny\":{\"uri\":\"up/t.png\"},\"origin\":{\"uri\":\"up/o.png\"}}")
        api.reply("/klian/ugc/livecast/create", "{\"ret\":0,\"ent\":{\"id\":82,\"uid\":7}}")
        val body = confirmAndSend(create)
        // The avatar is the uploaded origin uri, not the local file.
        assertEquals("up/o.png", body.getString("avatar"))
        assertEquals("up/o.png", body.getJSONArray("photos").getJSONObject(0).getString("origin"))
        // The cover and the photo were each sent as an upload's "data" file.
        val uploads = api.requests().filter { it.path == "/klian/upload/photo" }
        // Upload bodies are multipart, so they are filtered and read as raw text here instead of
        // through sent.
        assertEquals(2, uploads.size)
        assertTrue(uploads.all { it.body.contains("name=\"data\"") })
    }

    @Test
    fun aMissingTitleCategoryOrStartTimeSendsNothing() {
        val create = openCreate()
        // Checks run in order: title, then category, then start time. Each save stops at the first
        // missing field and shows its toast.
        save(create)
        assertEquals(create.getString(R.string.direct_broadcasting_input_title_toast), ShadowToast.getTextOfLatestToast())

        input(create, R.id.tiTitle).setText("Evening English")
        save(create)
        assertEquals(create.getString(R.string.direct_broadcasting_select_category_tip), ShadowToast.getTextOfLatestToast())

        pickCategory(create)
        save(create)
        assertEquals(create.getString(R.string.direct_broadcasting_input_start_time_toast), ShadowToast.getTextOfLatestToast())
        // None of the three saves reached the create request.
        assertEquals(null, sent("/klian/ugc/livecast/create"))
    }

    @Test
    fun aSeriesTakesItsLengthBeforeItsScheduleAndSendsItsLessons() {
        // canlessonlive makes the list offer the single-or-series sheet.
        ServerAccountProfile.getInstance().parseProfile(JSONObject("{\"canlessonlive\":true}"))
        AppKeyValueStore.putString("direct_broadcast_preface", "{\"origin\":\"https://127.0.0.1:1/c.png\"}", true)
        // Taps the sheet item with that string's text, which opens the create page in series mode.
        val create = openCreate(R.string.r0)
        assertEquals(View.GONE, create.findViewById<View>(R.id.cbTeacherOnly).visibility)
        // A series has no single start row; its times come from the schedule screen.
        assertEquals(View.GONE, create.findViewById<View>(R.id.vgTimeStart).visibility)

        // Without a length the schedule does not open.
        input(create, R.id.tiTimeSchedule).performClick()
        assertEquals(create.getString(R.string.live_duration_hint), ShadowToast.getTextOfLatestToast())
        // The refused tap started no screen.
        assertEquals(null, AppUnderTest.nextStartedActivity())

        // The length screen's 45-minute row (under its prompt) is chosen.
        input(create, R.id.tiTimeLength).performClick()
        val lengthScreen = AppUnderTest.launch(AppUnderTest.nextStartedActivity()!!)
        val lengths = lengthScreen.findViewById<android.widget.ListView>(R.id.lvTimeLength)
        lengths.adapter.getView(3, null, lengths).performClick()
        val chosen = shadowOf(lengthScreen)
        // The same matching as for the price: the intent names the length screen's class, and the
        // result is the one that screen set.
        shadowOf(create).receiveResult(Intent(create, SelectTimeLengthActivity::class.java), chosen.resultCode, chosen.resultIntent)
        // The label is 45 followed by the unit string.
        assertEquals("45" + create.getString(R.string.mins_unit), input(create, R.id.tiTimeLength).text)

        input(create, R.id.tiTimeSchedule).performClick()
        val schedule = AppUnderTest.nextStartedActivity()!!
        assertEquals(SeriesDirectBroadcastingTimeScheduleActivity::class.java.name, schedule.component!!.className)
        // The schedule screen is given the length in seconds: 45 × 60 = 2700.
        assertEquals(2700, schedule.getIntExtra("duration", 0))
        // The schedule hands its lessons back through its bar's "Done".
        val done = AppUnderTest.launch(schedule).findViewById<ViewGroup>(R.id.navBar).getChildAt(2) as TextView
        assertEquals("Done", done.text.toString())
        val lessons = arrayListOf(com.obvalia.live.common.model.SeriesDirectBroadcastingLesson("One", 4102444800L, 2700))
        // The lessons are handed back directly rather than built on the schedule screen. The one
        // lesson has the chosen 2700-second length.
        shadowOf(create).receiveResult(schedule, Activity.RESULT_OK, Intent().putExtra("result_lessons", lessons))

        input(create, R.id.tiTitle).setText("Grammar")
        create.findViewById<TextView>(R.id.etDescription).text = "x".repeat(160)
        pickCategory(create)
        input(create, R.id.tiPrice).performClick()
        // A price of 0, fed back as the price screen's result.
        shadowOf(create).receiveResult(AppUnderTest.nextStartedActivity()!!, Activity.RESULT_OK, Intent().putExtra("price", 0))
        api.reply("/klian/ugc/livecast/create", "{\"ret\":0,\"ent\":{\"id\":81,\"uid\":7,\"live_type\":1}}")
        val body = confirmAndSend(create)
        assertEquals(1, body.getInt("ltype"))
        // The series sends the chosen length, 2700 s, not the default 3600.
        assertEquals(2700, body.getInt("duration"))
        assertEquals(0, body.getInt("price"))
        val lesson = body.getJSONArray("lessons").getJSONObject(0)
        assertEquals(4102444800L, lesson.getLong("start_time"))
        assertEquals("One", lesson.getString("title"))
    }
}

package cn.obvalia.moments.create

import android.app.Activity
import android.view.View
import android.widget.EditText
import cn.obvalia.moments.R
import cn.obvalia.moments.model.Podcast
import com.obvalia.network.hostswitcher.DispatchCenter
import org.json.JSONObject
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
import start.PhonePictures
import start.PhoneVideos
import stubs.api.ApiStandIn

@RunWith(RobolectricTestRunner::class)
class PodcastEditActivityTest {

    @Test
    fun theVideoEditorShowsTheVideoPartAndAskedForItsPoster() {
        val api = ApiStandIn()
        // The moments tab opens the video editor for a result under request code 1000.
        val screen = openEditor(api, Podcast.Type.kVideo)
        // Polls up to 100 rounds of 20 ms, about 2 s, until the poster positions request has been
        // sent.
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper()
            if (api.requests().any { it.path.endsWith("/bannerpositions/get") }) break
            Thread.sleep(20)
        }

        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.vg_video).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.vg_audio).visibility)
        assertEquals("", screen.findViewById<EditText>(R.id.et_title).text.toString())
        val posters = api.requests().first { it.path.endsWith("/bannerpositions/get") }
        // Only the first entry in the request's positions array is checked; the test expects it to
        // be 6.
        assertEquals(6, JSONObject(posters.body).getJSONArray("positions").getInt(0))

        // The bar's publish text checks the post: with a title and text but no video yet, it asks for one.
        val bar = screen.findViewById<com.obvalia.talk.baseui.widgets.NavigationBarNew>(R.id.navBar)
        val publish = bar.findViewById<android.widget.TextView>(com.obvalia.talk.baselogic.R.id.p1)
        assertEquals("Publish", publish.text.toString())
        screen.findViewById<EditText>(R.id.et_title).setText("My title")
        screen.findViewById<EditText>(R.id.et_content).setText("Body")
        // Title and text are set, so the only thing still missing is the video, which decides the
        // message expected below.
        publish.performClick()
        ShadowLooper.idleMainLooper()
        // (a reply missing for an earlier request may toast later)
        assertTrue(screen.getString(R.string.Z) in toastTexts())
        api.close()
    }

    @Test
    fun theAudioEditorShowsTheCellThatAddsPhotos() {
        val app = RuntimeEnvironment.getApplication()
        val api = ApiStandIn()
        val screen = openEditor(api, Podcast.Type.kAudio)
        ShadowLooper.idleMainLooper()

        // The photo grid lays out its add cell (its picture loads later), so a photo can be added.
        val grid = screen.findViewById<android.widget.GridView>(R.id.gv_photos)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.vg_audio).visibility)
        // A single child means the grid laid out only its add cell.
        assertEquals(1, grid.childCount)

        // A picture picked from the add cell's picker (its answer on Android 13 and up) joins the grid.
        val documents = android.content.ComponentName("com.android.documentsui", "com.android.documentsui.picker.PickActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(documents)
        shadowOf(app.packageManager).addIntentFilterForActivity(documents, android.content.IntentFilter(android.content.Intent.ACTION_OPEN_DOCUMENT)
            .apply { addCategory(android.content.Intent.CATEGORY_DEFAULT); addCategory(android.content.Intent.CATEGORY_OPENABLE); addDataType("*/*") })
        grid.getChildAt(0).findViewById<View>(cn.obvalia.picture.R.id.iv_photo).performClick()
        val pick = shadowOf(screen).nextStartedActivityForResult
        // The test expects the picker under request code 123123 and answers it with a file URI.
        assertEquals(123123, pick.requestCode)
        // Only the file and its URI matter here; the three bytes are not a real picture.
        val png = java.io.File(app.cacheDir, "picked.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, android.content.Intent().setData(android.net.Uri.fromFile(png)))
        // Waits up to about 2 s for the adapter count to reach 2, the picked picture plus the add
        // cell.
        for (i in 0 until 100) {
            ShadowLooper.idleMainLooper()
            if (grid.adapter.count == 2) break
            Thread.sleep(20)
        }
        assertEquals(2, grid.adapter.count)
        api.close()
    }

    @Test
    @Config(shadows = [PhoneVideos::class])
    fun aPickedVideoShowsInItsCellAndIsPublishedWithItsCover() {
        val app = RuntimeEnvironment.getApplication()
        // The temp directory is named by the start.pictures property below and holds the clip the
        // picker answer points to.
        val pictures = java.nio.file.Files.createTempDirectory("pictures").toFile()
        java.io.File(pictures, "clip.mp4").writeBytes(byteArrayOf(0, 0, 0, 24) + "ftypmp42".toByteArray())
        System.setProperty("start.pictures", pictures.path)
        try {
            // The phone's videos, its document picker (the app asks it on Android 13 and up) and the user's yes.
            Robolectric.setupContentProvider(PhonePictures::class.java, "com.android.providers.media.documents")
            val documents = android.content.ComponentName("com.android.documentsui", "com.android.documentsui.picker.PickActivity")
            shadowOf(app.packageManager).addActivityIfNotPresent(documents)
            shadowOf(app.packageManager).addIntentFilterForActivity(documents, android.content.IntentFilter(android.content.Intent.ACTION_OPEN_DOCUMENT)
                .apply { addCategory(android.content.Intent.CATEGORY_DEFAULT); addCategory(android.content.Intent.CATEGORY_OPENABLE); addDataType("*/*") })
            // Grants every permission the manifest asks for, so picking and reading media does not
            // stop at a check.
            shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions!!)
            val api = ApiStandIn()
            // Four replies cover the publish path: the cover upload, the upload check, the
            // one-shot video upload and the post itself.
            api.reply("/klian/upload/photo", """{"ret":0,"tiny":{"uri":"up/cover_t.jpg"},"origin":{"uri":"up/cover.jpg"}}""")
            api.reply("/klian/upload/allcheck", """{"ret":0,"ent":{"exist":false}}""")
            api.reply("/klian/upload/once", """{"ret":0,"ent":{"url":"https://media.example/clip.mp4"}}""")
            api.reply("/klian/ugc/live/add", """{"ret":0,"ent":{"info":{"lid":31,"uid":7,"type":2,"title":"My clip"}},"ext":{"users":[{"uid":7}]}}""")
            val screen = openEditor(api, Podcast.Type.kVideo)
            val preview = screen.findViewById<View>(R.id.vg_video_preview)
            val add = screen.findViewById<View>(R.id.vg_add_video)
            fun pickTheVideo() {
                add.performClick()
                ShadowLooper.idleMainLooper()
                val pick = shadowOf(screen).nextStartedActivityForResult
                assertEquals("video/*", pick.intent.type)
                shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, android.content.Intent()
                    .setData(android.provider.DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "video:1")))
                ShadowLooper.idleMainLooper()
            }

            // The picked video shows in its cell, its frame as the cover, with a worded play and delete.
            pickTheVideo()
            assertEquals(View.VISIBLE, preview.visibility)
            assertEquals(View.GONE, add.visibility)
            assertTrue(screen.findViewById<android.widget.ImageView>(R.id.img_video_cover).drawable != null)
            assertEquals("Play video", screen.findViewById<View>(R.id.img_play_video).contentDescription)
            assertEquals("Delete video", screen.findViewById<View>(R.id.img_delete_video).contentDescription)
            // Delete takes it away; picked again, it is published: the cover, then the video, then the post.
            screen.findViewById<View>(R.id.img_delete_video).performClick()
            assertEquals(View.GONE, preview.visibility)
            assertEquals(View.VISIBLE, add.visibility)
            pickTheVideo()
            screen.findViewById<EditText>(R.id.et_title).setText("My clip")
            screen.findViewById<EditText>(R.id.et_content).setText("Body")
            screen.findViewById<com.obvalia.talk.baseui.widgets.NavigationBarNew>(R.id.navBar)
                .findViewById<View>(com.obvalia.talk.baselogic.R.id.p1).performClick()
            // Runs queued tasks one at a time, so the progress check holds after each task and not
            // just at the end.
            val main = shadowOf(android.os.Looper.getMainLooper())
            // Up to 300 rounds of 20 ms, about 6 s, until the post request appears.
            for (i in 0 until 300) {
                while (!main.isIdle) {
                    main.runOneTask()
                    // the progress stays up until the post's answer closes the editor
                    assertTrue(cn.cydevex.ui.widget.XCProgressHUD.isShowing(screen) || screen.isFinishing)
                }
                if (api.requests().any { it.path == "/klian/ugc/live/add" }) break
                Thread.sleep(20)
            }
            val paths = api.requests().map { it.path }
            // indexOf gives -1 for a missing path, so the range check fails if the photo upload is
            // missing or comes after the video upload; the path list is the failure message.
            assertTrue(paths.toString(), paths.indexOf("/klian/upload/photo") in 0 until paths.indexOf("/klian/upload/once"))
            assertTrue(api.requests().first { it.path == "/klian/upload/once" }.body.contains(".mp4"))
            val post = JSONObject(api.requests().first { it.path == "/klian/ugc/live/add" }.body)
            assertEquals("https://media.example/clip.mp4", post.getString("video"))
            // The post carries the URL from the once reply and the origin URI from the photo
            // reply, not the tiny one.
            assertEquals("up/cover.jpg", post.getString("videocover"))
            api.close()
        } finally {
            System.clearProperty("start.pictures")
        }
    }

    @Test
    @Config(shadows = [PhoneVideos::class])
    fun aVideoPickedInTheAppsOwnPickerShowsInItsCell() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        val api = ApiStandIn()
        val screen = openEditor(api, Podcast.Type.kVideo)
        ShadowLooper.idleMainLooper()
        // With no system picker the app's own picker opens; its answer holds the picked pictures.
        shadowOf(app).clearNextStartedActivities()
        screen.findViewById<View>(R.id.vg_add_video).performClick()
        val pick = start.StartCommand.AppUnderTest.nextStartedActivity()!!
        assertEquals(cn.obvalia.picture.local.SelectLocalPicturesActivity::class.java.name, pick.component!!.className)
        // One byte is enough, because the picker answer carries only the path and the mime type
        // set on the Picture.
        val clip = java.io.File(app.cacheDir, "clip.mp4").apply { writeBytes(byteArrayOf(0)) }
        val picked = com.obvalia.talk.baseservice.picture.Picture(clip.path).apply { mimeType = "video/mp4" }
        // The answer holds the picked Picture list under "pics", and it is returned against the
        // started intent so it reaches this request.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, android.content.Intent().putExtra("pics", arrayListOf(picked)))
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.vg_video_preview).visibility)
        api.close()
    }

    /** The editor of that type as the moments tab opens it (for a result under request code 1000), shown. */
    private fun openEditor(api: ApiStandIn, type: Podcast.Type): PodcastEditActivity {
        DispatchCenter.init(RuntimeEnvironment.getApplication(), arrayOf(api.host()), arrayOf(), false)
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        PodcastEditActivity.start(from, type, 1000)
        val started = shadowOf(from).nextStartedActivityForResult
        assertEquals(1000, started.requestCode)
        return Robolectric.buildActivity(PodcastEditActivity::class.java, started.intent).setup().visible().get()
    }

    /**
     * Collects the first text found in each shown toast's view, in the order shown; a toast with
     * no TextView gives null.
     */
    private fun toastTexts(): List<String?> {
        fun find(v: View?): String? = when (v) {
            is android.widget.TextView -> v.text.toString()
            is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        return org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).shownToasts.map { find(it.view) }
    }
}

/*
 * Opens SelectLocalPicturesActivity through its ARouter route with plain extras, after granting
 * the media-read permissions, and checks the page it hosts. One test confirms with nothing picked
 * and expects a toast saying so, with the screen left open. The other points the start.pictures
 * system property at a temp folder holding one file and registers PhonePictures as the MediaStore
 * provider. It waits for the album list to fill, then toggles that list with the arrow beside the
 * album name.
 */
package cn.obvalia.picture.local

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import cn.obvalia.picture.R
import com.alibaba.android.arouter.launcher.ARouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import start.StartCommand.AppUnderTest

/** The local picture picker opened by its route with plain extras: its picture page, and confirming with nothing picked. */
@RunWith(RobolectricTestRunner::class)
class SelectLocalPicturesActivityTest {

    /**
     * Returns the first TextView text found depth first in the latest toast's view. It returns
     * null when no toast was shown or the toast's view holds no TextView.
     */
    private fun toastText(): String? {
        fun find(v: View?): String? = when (v) {
            is TextView -> v.text.toString()
            is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        return find(ShadowToast.getLatestToast()?.view)
    }

    /** Opens the picker by its route for up to 3 pictures, with the phone's pictures allowed. */
    private fun openPicker(): FragmentActivity {
        // Grants both the per-media read permissions of newer SDK levels and READ_EXTERNAL_STORAGE
        // before the picker starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE)
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        ARouter.getInstance().build("/image_select/activity/select/picture")
            .withInt("selectCount", 3).withBoolean("justTakePhoto", false).navigation(from, 5)
        return AppUnderTest.launch(AppUnderTest.nextStartedActivity()) as FragmentActivity
    }

    @Test
    fun confirmingWithNothingPickedStaysAndSaysSo() {
        val screen = openPicker()
        assertTrue(screen is SelectLocalPicturesActivity)
        ShadowLooper.idleMainLooper()

        // The fragment found here is also the root for the bucket name and confirm views read
        // below.
        val page = screen.supportFragmentManager.findFragmentById(R.id.e)
        assertTrue(page is SelectLocalPictureFragment)
        // The picker's own bar is hidden: the page has its own.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.c).visibility)
        assertEquals(screen.getString(R.string.all_pictures),
            page!!.requireView().findViewById<TextView>(R.id.tv_bucket_name).text.toString())

        page.requireView().findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(screen.getString(R.string.no_picture_selected), toastText())
        assertFalse(screen.isFinishing)
    }

    /** With pictures on the phone, the arrow beside the album name says what it does and opens the album list. */
    @Test
    fun theAlbumArrowOpensTheAlbumList() {
        val folder = java.nio.file.Files.createTempDirectory("Camera").toFile()
        java.io.File(folder, "a.png").writeBytes(byteArrayOf(1, 2, 3))
        // The property is set before the provider and the picker come up, and it is cleared in
        // finally so later tests see no leftover folder.
        System.setProperty("start.pictures", folder.path)
        try {
            Robolectric.setupContentProvider(start.PhonePictures::class.java, android.provider.MediaStore.AUTHORITY)
            val screen = openPicker()
            val root = screen.supportFragmentManager.findFragmentById(R.id.e)!!.requireView()
            val albums = root.findViewById<android.widget.ListView>(R.id.lv_catalog)
            // Waits up to 200 rounds of advancing and sleeping 20 ms each for the album list to
            // hold at least one album before the arrow is tapped.
            for (i in 0 until 200) {
                if ((albums.adapter?.count ?: 0) > 0) break
                AppUnderTest.idleFor(java.time.Duration.ofMillis(20)); Thread.sleep(20)
            }
            val arrow = root.findViewById<View>(R.id.catalog_switch)
            assertEquals("Choose an album", arrow.contentDescription.toString())
            // Two taps toggle the list, first to VISIBLE and then back to INVISIBLE, not GONE.
            arrow.performClick()
            assertEquals(View.VISIBLE, albums.visibility)
            arrow.performClick()
            assertEquals(View.INVISIBLE, albums.visibility)
        } finally {
            System.clearProperty("start.pictures")
        }
    }
}

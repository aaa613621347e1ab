/*
 * Exercises ShowBigPictureActivity with a ShowBigPictureOption passed as an extra and
 * IS_FROM_AROUTER set to false. One test checks the one-based page counter. It then checks that
 * confirming sets RESULT_OK, a "send" flag and the selected pictures in the result, and that the
 * option's cache entry is gone afterwards. The other test fills the selection up to its limit and
 * checks that one more pick is refused.
 */
package cn.obvalia.picture

import android.app.Activity
import android.content.Intent
import android.widget.CheckBox
import android.widget.TextView
import com.obvalia.talk.baseservice.picture.Picture
import com.obvalia.talk.baseservice.picture.PictureDataCacheManager
import com.obvalia.talk.baseservice.picture.ShowBigPictureOption
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The big-picture screen hosts ShowBigPictureFragment. */
@RunWith(RobolectricTestRunner::class)
class ShowBigPictureActivityTest {

    @Test
    fun confirmReturnsTheSelectionUnderAResultKeyAndClearsTheShownLists() {
        val pictures = arrayListOf(Picture("/a.jpg"), Picture("/b.jpg"), Picture("/c.jpg"))
        // Index 1 of the three pictures is /b.jpg, which is also the only preselected one; the
        // counter reads "2/3" because it counts from one.
        val option = ShowBigPictureOption().setCurrentIndex(1).setSelectable(true).setMaxSelectCount(9)
            .setPictures(pictures, arrayListOf(Picture("/b.jpg")))
        val intent = Intent().putExtra(ShowBigPictureActivity.SHOW_BIG_PICTURE_OPTIONS, option)
            .putExtra(ShowBigPictureActivity.IS_FROM_AROUTER, false)
        val controller = Robolectric.buildActivity(ShowBigPictureActivity::class.java, intent).setup()
        val activity = controller.get()

        assertEquals("2/3", activity.findViewById<TextView>(R.id.tv_count).text.toString())
        activity.findViewById<TextView>(R.id.tv_confirm).performClick()

        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertTrue(result.resultIntent.getBooleanExtra("send", false))
        // The result intent carries the pictures by way of PictureDataCacheManager, so they are
        // read back with its getPicturesFromIntent and not as a plain extra.
        assertEquals(listOf("/b.jpg"), PictureDataCacheManager.getPicturesFromIntent(result.resultIntent)!!.map { it.path })
        // The cache entry under the option's cacheKey is expected to be cleared by the time
        // confirm has run.
        assertNull(PictureDataCacheManager.getCache(option.cacheKey()))
    }

    /** At the limit, checking an unpicked picture is refused: its box shows unchecked and the selection stays. */
    @Test
    fun aPictureCheckedBeyondTheLimitStaysUnchecked() {
        val pictures = arrayListOf(Picture("/a.jpg"), Picture("/b.jpg"), Picture("/c.jpg"))
        // With a limit of 2 and /a.jpg and /c.jpg already picked, the shown picture at index 1 is
        // /b.jpg, which is unpicked. Its box starts unchecked, and checking it would make three.
        val option = ShowBigPictureOption().setCurrentIndex(1).setSelectable(true).setMaxSelectCount(2)
            .setPictures(pictures, arrayListOf(Picture("/a.jpg"), Picture("/c.jpg")))
        val intent = Intent().putExtra(ShowBigPictureActivity.SHOW_BIG_PICTURE_OPTIONS, option)
            .putExtra(ShowBigPictureActivity.IS_FROM_AROUTER, false)
        val activity = Robolectric.buildActivity(ShowBigPictureActivity::class.java, intent).setup().get()

        val box = activity.findViewById<CheckBox>(R.id.check_box)
        assertFalse(box.isChecked)
        box.performClick()
        assertFalse(box.isChecked)
        // Confirming after the refused check still returns exactly the two earlier picks, in their
        // order.
        activity.findViewById<TextView>(R.id.tv_confirm).performClick()
        assertEquals(listOf("/a.jpg", "/c.jpg"),
            PictureDataCacheManager.getPicturesFromIntent(shadowOf(activity).resultIntent)!!.map { it.path })
    }
}

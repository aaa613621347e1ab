/*
 * Builds the video page through ARouter, places it in a bare FragmentActivity, and checks how it
 * handles errors and its back control. setUp adds this module's data-binding mapper, registers the
 * route tables and starts ARouter, so navigation() can find and create the fragment. The
 * MediaPlayer shadow is told that every source holds a 1000 ms clip, so preparing the path works
 * under Robolectric.
 */
package com.obvalia.baselogic.media

import android.media.MediaPlayer
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.databinding.MergedDataBinderMapper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.talk.baselogic.DataBinderMapperImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The video page ("/media/video/play/fragment") as ARouter builds it with its "video_path": it
 * shows the loading cover with the controls hidden; a network error only tells the user, any other
 * error asks through an alert.
 */
@RunWith(RobolectricTestRunner::class)
class VideoPlayFragmentTest {

    @Before
    fun setUp() {
        val field = DataBindingUtil::class.java.getDeclaredField("sMapper")
        field.isAccessible = true
        (field.get(null) as MergedDataBinderMapper).addMapper(DataBinderMapperImpl())
        com.rendavel.main.customer.RouteTables.register()
        ARouter.init(RuntimeEnvironment.getApplication())
        // Any data source reports a 1000 ms clip with no preparation delay, so no real file is
        // needed.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider { org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0) }
    }

    @Test
    fun routedPageLoadsThePathAndTellsErrorsApart() {
        val fragment = ARouter.getInstance().build("/media/video/play/fragment")
            .withString("video_path", "/sdcard/lesson.mp4").navigation() as Fragment
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment at once, so its view exists for requireView below.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val page = fragment as VideoPlayFragment
        val root = page.requireView()
        assertEquals(View.GONE, root.findViewById<View>(com.obvalia.talk.baselogic.R.id.control_layout).visibility)

        // MEDIA_ERROR_IO as the extra code is the network case: a toast only, and no dialog opens.
        page.onError(MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO)
        assertNotNull(ShadowToast.getLatestToast())
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing)

        // An extra of 0 is another kind of error, so the page opens an alert.
        page.onError(MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        // Back, a picture that says so, goes back.
        val back = root.findViewById<View>(com.obvalia.talk.baselogic.R.id.back_button)
        assertEquals("Back", back.contentDescription)
        back.performClick()
        // Back finishes the hosting activity, not just the fragment.
        assertTrue(host.isFinishing)
    }
}

/*
 * Tests the view holders of the after-class share dialog one at a time. bind gives a bare view the
 * holder's viewId, puts it in a FrameLayout with 10×10 layout params, and lets the holder's
 * getView apply its settings. The test then reads the same view object back.
 */
package com.rendavel.classroom.leave

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The holders that lay out the after-class share dialog. */
@RunWith(RobolectricTestRunner::class)
class ShareDialogHoldersTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * The container is passed as the parent and null as the first argument. The holder is expected
     * to find its view in the container by id.
     */
    private fun <T : View> bind(holder: RendaVelDialog.Companion.ViewHolder<T>, view: T): T {
        view.id = holder.viewId
        val container = FrameLayout(activity)
        container.addView(view, FrameLayout.LayoutParams(10, 10))
        holder.getView(null, container)
        return view
    }

    @Test
    fun backgroundTakesTheImageSizeAndDrawable() {
        val drawable = ColorDrawable(0xFF336699.toInt())
        val view = bind(ShareBackgroundHolder(300, 200, drawable, 1), ImageView(activity))
        assertEquals(300, view.layoutParams.height)
        // The first constructor argument becomes the height (300) and the second becomes the width
        // (200).
        assertEquals(200, view.layoutParams.width)
        assertSame(drawable, view.drawable)
    }

    @Test
    fun contentStartsHalfwayDownTheImageUnlessThereIsNone() {
        val moved = bind(ShareMarginHolder(300, 2), RelativeLayout(activity))
        // The top margin is half the image height, 300 / 2 = 150. A height of 0 gives a margin of
        // 0.
        assertEquals(150, (moved.layoutParams as FrameLayout.LayoutParams).topMargin)
        val kept = bind(ShareMarginHolder(0, 2), RelativeLayout(activity))
        assertEquals(0, (kept.layoutParams as FrameLayout.LayoutParams).topMargin)
    }

    @Test
    fun starsShowOnlyWhenAsked() {
        assertEquals(View.VISIBLE, bind(ShareStarHolder(true, 3), View(activity)).visibility)
        // The first argument alone decides between VISIBLE and GONE.
        assertEquals(View.GONE, bind(ShareStarHolder(false, 3), View(activity)).visibility)
    }
}

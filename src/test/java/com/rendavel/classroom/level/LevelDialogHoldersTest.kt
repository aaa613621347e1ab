/*
 * Checks each holder of the course-level dialog on its own: the test gives a fresh view the
 * holder's id, puts it alone in a container and lets the holder find and fill it. Each test then
 * reads what the holder wrote or set on that view: text, visibility, drawable or click handling.
 * The avatar test needs the image loader set up first and Glide torn down afterwards.
 */
package com.rendavel.classroom.level

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.obvalia.account.image.MemberInfo
import com.obvalia.talk.baseui.dialog.base.RendaVelDialog
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The holders that fill the course-level dialog, bound the way the dialog binds them. */
@RunWith(RobolectricTestRunner::class)
class LevelDialogHoldersTest {
    /**
     * A real Robolectric activity gives the context for the views and for the holders that take
     * one.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * The holder finds its view by id inside the container, so the id has to be set to
     * holder.viewId before getView runs. The same view is returned so the test can read what the
     * holder wrote into it.
     */
    private fun <T : View> bind(holder: RendaVelDialog.Companion.ViewHolder<T>, view: T): T {
        view.id = holder.viewId
        val container = FrameLayout(activity)
        container.addView(view)
        holder.getView(null, container)
        return view
    }

    /**
     * The join time is in seconds: the current milliseconds divided by 1000, minus the given
     * offset.
     */
    private fun teacher(joinedSecondsAgo: Long) = MemberInfo().parseJson(
        JSONObject().put("uid", 7).put("name", "Mia")
            .put("jointime", System.currentTimeMillis() / 1000 - joinedSecondsAgo)
    )

    @Test
    fun nameAndDurationShowTheTeacherAndNeverZeroDays() {
        // A teacher who joined 0 seconds ago still shows "Joined 1 days", so the count never drops
        // to zero. 10 days plus 60 seconds shows 10, so the extra minute is not rounded up.
        assertEquals("Mia", bind(NameHolder(teacher(0), 1), TextView(activity)).text.toString())
        assertEquals("Joined 1 days",
            bind(DurationHolder(teacher(0), activity, 2), TextView(activity)).text.toString())
        assertEquals("Joined 10 days",
            bind(DurationHolder(teacher(10 * 86400L + 60), activity, 2), TextView(activity)).text.toString())
    }

    @Test
    fun remarkPartsShowOnlyWhenThereIsARemark() {
        val title = bind(RemarkHolder("good", activity, 3), TextView(activity))
        assertEquals(View.VISIBLE, title.visibility)
        assertEquals("Remark", title.text.toString())
        // An empty remark hides the title as GONE rather than showing it blank.
        assertEquals(View.GONE, bind(RemarkHolder("", activity, 3), TextView(activity)).visibility)

        assertEquals(View.VISIBLE, bind(RemarkVisibilityHolder("good", 4), View(activity)).visibility)
        assertEquals(View.GONE, bind(RemarkVisibilityHolder(null, 4), View(activity)).visibility)

        assertEquals("good", bind(RemarkTextHolder("good", 5), TextView(activity)).text.toString())
        val kept = TextView(activity).apply { text = "before" }
        // With a null remark, RemarkTextHolder leaves the text the view already had.
        assertEquals("before", bind(RemarkTextHolder(null, 5), kept).text.toString())
    }

    @Test
    fun avatarWithoutPictureShowsTheDefaultAvatar() {
        // The image loader has to be set up with Glide before AvatarHolder loads anything. Idling
        // the looper lets the load set the drawable, and the Glide teardown below resets it for
        // later tests.
        com.obvalia.image.imageloader.ImageLoadUtil.init(activity.application,
            com.obvalia.image.imageloader.ImageLoaderSelector.GLIDE)
        val avatar = bind(AvatarHolder(MemberInfo(7), 7), android.widget.ImageView(activity))
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        org.junit.Assert.assertNotNull(avatar.drawable)
        com.bumptech.glide.Glide.tearDown()
    }

    @Test
    fun emptyAreaSwallowsTaps() {
        // The area must be clickable and have a listener, so taps are handled here and go no
        // further.
        val area = bind(EmptyClickHolder(6), FrameLayout(activity))
        assertTrue(area.isClickable)
        assertTrue(area.hasOnClickListeners())
    }
}

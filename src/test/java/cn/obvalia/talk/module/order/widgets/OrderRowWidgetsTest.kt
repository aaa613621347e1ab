/*
 * Drives two views used on order rows over a blank activity, advancing the main looper's clock
 * instead of waiting in real time. The timer's ticks are counted through its trigger callback
 * before and after it is stopped. The star row is checked for which star images show and whether
 * it has a next star point.
 */
package cn.obvalia.talk.module.order.widgets

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.ImageView
import cn.obvalia.talk.module.classroom.classroom.widgets.ClassroomStarView
import com.obvalia.talk.baselogic.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The timer and the star row that the after-class order rows show. */
@RunWith(RobolectricTestRunner::class)
class OrderRowWidgetsTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun theTimerTicksEachIntervalUntilStopped() {
        val timer = TimerTextView(activity, null)
        var ticks = 0
        timer.setOnTimerTrigger { ticks++ }
        // The interval is counted in seconds here: 125 idle seconds give ticks at 60 and 120, two
        // in all.
        timer.setTimerInterval(60)
        timer.start()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125))
        assertEquals(2, ticks)
        timer.stop()
        // After stop, another 120 seconds bring no further tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120))
        assertEquals(2, ticks)
    }

    @Test
    fun unlitStarsHideWhenAskedAndTheRowReportsNoNextStarWhenFull() {
        val stars = ClassroomStarView(activity, null)
        // With unlit stars hidden, 2 stars leave star1 showing and star2 gone.
        stars.setShowUnlit(false)
        stars.setStars(2)
        assertEquals(View.VISIBLE, stars.findViewById<ImageView>(R.id.star1).visibility)
        assertEquals(View.GONE, stars.findViewById<ImageView>(R.id.star2).visibility)
        // At 5 stars the row is full, and nextStarPoint is null.
        stars.setStars(5)
        assertEquals(View.VISIBLE, stars.findViewById<ImageView>(R.id.star4).visibility)
        assertNull(stars.nextStarPoint)
    }
}

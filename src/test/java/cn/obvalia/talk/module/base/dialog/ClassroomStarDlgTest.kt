/*
 * Checks a star-count dialog that is reached only through the router: the test looks the service
 * up by its path, shows the dialog over a blank activity, then reads and taps the dialog's views.
 * The route table has to be registered and the router initialised before the lookup. After the
 * tap, the main looper has to be idled before the dialog's state and the callback count are read.
 */
package cn.obvalia.talk.module.base.dialog

import android.app.Activity
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baseservice.service.ClassRoomStarDialogService
import com.rendavel.main.customer.RouteTables
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The class-star dialog, shown through the after-class star service's route. */
@RunWith(RobolectricTestRunner::class)
class ClassroomStarDlgTest {

    @Test
    fun showsTheStarsAndTellsTheCallerOnceWhenConfirmed() {
        RouteTables.register()
        ARouter.init(RuntimeEnvironment.getApplication())
        // The lookup returns the service object registered for this path, and the cast throws if
        // the route resolves to anything else.
        val service = ARouter.getInstance().build("/junior_afterclass/service/show_class_room_star")
            .navigation() as ClassRoomStarDialogService
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var closed = 0
        service.showClassroomStar(activity, 3) { closed++ }

        val window = ShadowDialog.getLatestDialog()
        // A count of 3 is shown as "x 3".
        assertEquals("x 3", window.findViewById<TextView>(R.id.text_star_count).text.toString())
        window.findViewById<TextView>(R.id.btn_confirm).performClick()
        // Idling runs the work the click posted to the main looper, so the dismissal and the
        // callback have happened before the asserts below.
        ShadowLooper.idleMainLooper()
        assertFalse(window.isShowing)
        assertEquals(1, closed)
    }
}

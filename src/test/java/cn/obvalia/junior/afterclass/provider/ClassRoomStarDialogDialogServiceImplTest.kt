/*
 * Looks up ClassRoomStarDialogService through ARouter and shows the star dialog for 3 stars on a
 * plain activity, then checks the count text. It then confirms and expects the dialog to be closed
 * and the callback to have run exactly once. The main looper is idled after the click, so a
 * dismissal or callback posted there is counted.
 */
package cn.obvalia.junior.afterclass.provider

import android.app.Activity
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.talk.baselogic.R
import com.obvalia.talk.baseservice.service.ClassRoomStarDialogService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import start.StartCommand.AppUnderTest

/** After class the stars earned show in a dialog; closing it hands control back to the caller. */
@RunWith(RobolectricTestRunner::class)
class ClassRoomStarDialogDialogServiceImplTest {

    @Test
    fun theStarsShowAndConfirmCallsBack() {
        // Gets the shared server and closes it at once, since nothing here waits on a reply.
        AppUnderTest.server().close()
        val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val service = ARouter.getInstance().build("/junior_afterclass/service/show_class_room_star")
            .navigation() as ClassRoomStarDialogService
        // Counts callback runs, so a double call fails the last assert.
        var closed = 0

        service.showClassroomStar(activity, 3) { closed++ }
        val dialog = ShadowDialog.getLatestDialog()

        // The count text is "x " followed by the number passed in, 3 here.
        assertEquals("x 3", dialog.findViewById<TextView>(R.id.text_star_count).text.toString())
        dialog.findViewById<TextView>(R.id.btn_confirm).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isShowing)
        // Exactly one callback run is expected for one confirm.
        assertEquals(1, closed)
    }
}

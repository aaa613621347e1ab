package cn.obvalia.junior.appointment.studyplan.ui

import android.widget.TextView
import cn.obvalia.junior.appointment.R
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.image.imageloader.ImageLoadUtil
import com.rendavel.main.customer.RouteTables
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Pending until the cluster (BaseBindingActivity, BaseApp) builds: the bound-plan screen, opened by its
 * route, hands its three extras to its fragment.
 */
@RunWith(RobolectricTestRunner::class)
class BindStudyPlanSuccessActivtiyTest {

    @Test
    fun routedScreenShowsTheCourseAndFixedTime() {
        val app = RuntimeEnvironment.getApplication()
        ImageLoadUtil.init(app)
        RouteTables.register()
        ARouter.init(app)
        ARouter.getInstance().build("/junior_appointment/parent/studyplan/success")
            .withString("teacherAvater", "").withString("fixedTime", "Mon 18:00")
            .withString("courseName", "Phonics 1").navigation(app)
        val activity = Robolectric.buildActivity(
            BindStudyPlanSuccessActivtiy::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals("Mon 18:00", activity.findViewById<TextView>(R.id.i).text.toString())
        assertEquals("Phonics 1", activity.findViewById<TextView>(R.id.h).text.toString())
    }
}

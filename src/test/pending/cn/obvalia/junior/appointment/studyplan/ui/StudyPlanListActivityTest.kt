package cn.obvalia.junior.appointment.studyplan.ui

import android.app.Application
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.obvalia.junior.appointment.R
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.network.hostswitcher.DispatchCenter
import com.obvalia.utils.ContextUtil
import com.rendavel.main.customer.RouteTables
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import stubs.api.ApiStandIn

/**
 * Pending until the cluster (BaseApp, RendaVelBaseActivity, MultiTypeAdapter) builds: the study-plan
 * screen, opened by its route, lists the fixed classes of the schedule table with their teacher's name.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StudyPlanListActivityTest {

    @Test
    fun routedScreenListsThePlansWithTheirTeachersName() {
        val api = ApiStandIn()
        val app = RuntimeEnvironment.getApplication()
        ContextUtil.init(app)
        DispatchCenter.init(app, arrayOf(api.host()), arrayOf(), false)
        RouteTables.register()
        ARouter.init(app)
        api.reply("/kidapi/appointment/stu/schedule/lesson/table",
            "{\"ret\":0,\"ent\":[{\"schedule_id\":3,\"schedulestamp\":1700000000,\"teaid\":7,\"title\":\"Phonics\"}]," +
                "\"ext\":{\"users\":[{\"teaid\":7,\"name\":\"Ms Lee\",\"avatar\":\"\"}]}}")

        ARouter.getInstance().build("/junior_appointment/parent/studyplan").navigation(app)
        val activity = Robolectric.buildActivity(
            StudyPlanListActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        for (i in 0 until 200) {
            ShadowLooper.idleMainLooper()
            if ((list.adapter?.itemCount ?: 0) > 0) break
            Thread.sleep(20)
        }
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        assertEquals("Ms Lee", list.getChildAt(0).findViewById<TextView>(R.id.p).text.toString())
        api.close()
    }
}

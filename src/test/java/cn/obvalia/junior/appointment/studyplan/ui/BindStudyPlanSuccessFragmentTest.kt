/*
 * Gets the success fragment by its ARouter path with three string extras and adds it to a host
 * activity that supplies a FragmentTransactor. It checks the shown fixed time and course name, and
 * that a click on b asks the transactor to open the study-plan list route. The host records each
 * route passed to transactActivity and reports it as handled.
 */
package cn.obvalia.junior.appointment.studyplan.ui

import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.databinding.MergedDataBinderMapper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import cn.obvalia.junior.appointment.DataBinderMapperImpl
import cn.obvalia.junior.appointment.R
import com.alibaba.android.arouter.launcher.ARouter
import com.rendavel.main.customer.RouteTables
import com.obvalia.baselogic.fragment.FragmentTransactor
import com.obvalia.baselogic.fragment.FragmentTransactorOwner
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.log.Param
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BindStudyPlanSuccessFragmentTest {

    /**
     * The host implements FragmentTransactorOwner so the fragment's navigation lands in routes;
     * the other two transactor methods do nothing.
     */
    class HostActivity : FragmentActivity(), FragmentTransactorOwner {
        val routes = mutableListOf<String>()
        /**
         * Each call builds a new transactor, but all of them write to the same routes list, so
         * every request is recorded.
         */
        override fun getFragmentTransactor(): FragmentTransactor = object : FragmentTransactor() {
            override fun transactFragment(fragment: Fragment, params: Param) {}
            override fun transactActivity(route: String, params: Param): Boolean {
                routes.add(route)
                return true
            }
            override fun transactBack(transactCode: Int, params: Param?) {}
        }
    }

    @Test
    fun routedFragmentShowsThePlanAndLeadsToTheStudyPlanList() {
        // Adds this module's DataBinderMapperImpl to DataBindingUtil's private merged mapper by
        // reflection, so the fragment's generated binding can be found in the test.
        val field = DataBindingUtil::class.java.getDeclaredField("sMapper")
        field.isAccessible = true
        (field.get(null) as MergedDataBinderMapper).addMapper(DataBinderMapperImpl())
        // The app's start sets up the image engine and the route tables.
        ImageLoadUtil.init(RuntimeEnvironment.getApplication())
        RouteTables.register()
        ARouter.init(RuntimeEnvironment.getApplication())

        // The success screen opens its fragment by route with the three values it was given.
        val fragment = ARouter.getInstance().build("/junior_appointment/parent/studyplan/success/fragment")
            .withString("teacherAvater", "")
            .withString("fixedTime", "Mon 18:00")
            .withString("courseName", "Phonics 1")
            .navigation() as Fragment
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        // commitNow brings the fragment to a created view synchronously, so requireView works on
        // the next line.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        val root = fragment.requireView()
        assertEquals("Mon 18:00", root.findViewById<TextView>(R.id.i).text.toString())
        assertEquals("Phonics 1", root.findViewById<TextView>(R.id.h).text.toString())
        root.findViewById<TextView>(R.id.b).performClick()
        assertEquals(listOf("/junior_appointment/parent/studyplan"), host.routes)
    }
}

/*
 * Hosts the study plan list, which is the route the bind-success button returns to. It places the
 * fragment routed at the outer path into container o1 with a fade transition.
 */
package cn.obvalia.junior.appointment.studyplan.ui

import androidx.fragment.app.Fragment

import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.databinding.ParentActivityStudyPlanBinding

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

@Route(path = "/junior_appointment/parent/studyplan",name = "固定预约页面")
class StudyPlanListActivity : BaseBindingActivity<RendaVelViewModel, ParentActivityStudyPlanBinding>() {

    override fun getLayoutResId(): Int = R.layout.a0

    override fun initViews() {

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)

        // Passes fragmentShowNavBar as true to the routed fragment; the cast throws if the route
        // yields no Fragment.
        val fragment = ARouter.getInstance().build("/junior_appointment/parent/studyplan/outer")
                .withBoolean("fragmentShowNavBar", true)
                .navigation() as Fragment
        fragmentTransaction.replace(R.id.o1,fragment)
        // commit only schedules the transaction, so the fragment is attached after initViews
        // returns.
        fragmentTransaction.commit()
    }
}

/*
 * Shows the bind-success screen by passing three routed string extras on to a fragment looked up
 * by route. initData injects the extras into the fields, and initViews reads them to build the
 * fragment, so injection has to happen first or the fragment gets nulls. The fragment fills
 * container o1 with a fade transition.
 */
package cn.obvalia.junior.appointment.studyplan.ui

import androidx.fragment.app.Fragment

import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.databinding.ActivtiyBindStudyPlanSuccessBinding

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

import kotlin.jvm.JvmField

@Route(path = "/junior_appointment/parent/studyplan/success")
class BindStudyPlanSuccessActivtiy : BaseBindingActivity<RendaVelViewModel, ActivtiyBindStudyPlanSuccessBinding>() {


    @JvmField
    @Autowired(name = "teacherAvater")
    var teacherAvater: String? = null

    @JvmField
    @Autowired(name = "fixedTime")
    var fixedTime: String? = null

    @JvmField
    @Autowired(name = "courseName")
    var courseName: String? = null


    override fun getLayoutResId(): Int = R.layout.e

    override fun initData(): Boolean {
        // Copies the intent extras into the three @Autowired fields before the base class
        // continues.
        ARouter.getInstance().inject(this)
        return super.initData()
    }

    override fun initViews() {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,android.R.anim.fade_out)
        // Builds the fragment by route path rather than by class and forwards the three values
        // under the same keys; the cast throws if the route yields no Fragment.
        val fragment = ARouter.getInstance().build("/junior_appointment/parent/studyplan/success/fragment")
                .withString("teacherAvater",teacherAvater)
                .withString("fixedTime",fixedTime)
                .withString("courseName",courseName)
                .navigation() as Fragment
        fragmentTransaction.replace(R.id.o1,fragment)
        fragmentTransaction.commit()
    }


}

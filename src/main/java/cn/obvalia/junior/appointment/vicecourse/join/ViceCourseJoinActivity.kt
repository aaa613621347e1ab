/*
 * Hosts the vice course join screen as a thin shell: initData stores the secid and kid extras from
 * the launching intent, and initViews creates the fragment registered at the join fragment route,
 * forwards both values under the same keys and swaps it into container o1 with a fade. initViews
 * relies on initData having run first, otherwise it forwards 0 for both.
 */
package cn.obvalia.junior.appointment.vicecourse.join

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.databinding.JuniorAppointmentActivityViceCourseJoinBinding
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.activity.BaseBindingActivity

@Route(path = "/junior_appointment/vicecourse/join")
class ViceCourseJoinActivity :
    BaseBindingActivity<ViceCourseJoinViewModel, JuniorAppointmentActivityViceCourseJoinBinding>() {

    /**
     * Both stay 0 when the intent carries no such extra.
     */
    private var secid = 0L
    private var kid = 0L

    override fun getLayoutResId(): Int {
        return R.layout.L
    }


    override fun initData(): Boolean {
        secid = intent.getLongExtra("secid", 0)
        kid = intent.getLongExtra("kid", 0)
        return super.initData()
    }

    override fun initViews() {

        val fragmentTransaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        // The cast throws if navigation returns null or anything other than a Fragment.
        val vicecourseFragment: Fragment = ARouter.getInstance()
            .build("/junior_appointment/vicecourse/join/fragment")
            .withLong("secid", secid).withLong("kid", kid)
            .navigation() as Fragment
        // replace drops any fragment already in o1, so running this again does not stack copies.
        fragmentTransaction.replace(R.id.o1, vicecourseFragment)
        fragmentTransaction.commit()

    }


}

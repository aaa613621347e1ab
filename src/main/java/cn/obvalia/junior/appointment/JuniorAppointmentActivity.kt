/*
 * Shows one fragment, fetched through ARouter, inside a binding-based activity and relays activity
 * results to it. initViews builds a fade-animated transaction that swaps the container for that
 * fragment, and the stored reference lets onActivityResult reach the same instance later.
 */
package cn.obvalia.junior.appointment

import android.content.Intent
import androidx.fragment.app.Fragment
import cn.obvalia.junior.appointment.databinding.ActivityAppointmentJuniorBinding
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

@Route(path = "/junior_appointment/list/junior", name = "少儿课表")
class JuniorAppointmentActivity :
    BaseBindingActivity<RendaVelViewModel, ActivityAppointmentJuniorBinding>() {


    companion object {
        const val kRequestCodeCancelAppointment = 1000
        const val kRequestCodeSelectLevel = 1002
        const val kRequestCodeVacateAppointment = 1003
    }

    /**
     * Stays null until initViews runs, so results arriving earlier are not relayed.
     */
    private var mFragment: Fragment? = null

    override fun getLayoutResId(): Int = R.layout.a

    override fun initViews() {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        mFragment = ARouter.getInstance().build("/junior_appointment/junior/fragment").navigation() as Fragment
        // The replace happens only when the fragment is non-null, but commit runs either way.
        mFragment?.apply { transaction.replace(R.id.o1, this) }
        transaction.commit()
    }

    // Results are forwarded to the hosted fragment
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes every result on, whatever its request code, after the base class handles it.
        mFragment?.onActivityResult(requestCode, resultCode, data)
    }
}

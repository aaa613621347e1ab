/*
 * Hosts the single-class cancellation guide. The route injects the times string, and initViews
 * places the fragment found at the guide fragment route into fragment_container with fade
 * animations.
 */
package cn.obvalia.junior.appointment.cancel

import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.Fragment

import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.databinding.ActivityCancelSingleClassReasonJuniorBindingImpl

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

import kotlin.jvm.JvmField

@StabilityInferred(parameters = 0)
@Route(path = "/junior_appointment/cancel/guide_single_cancel")
class GuideCancelSingleClassActivtiy :
    BaseBindingActivity<RendaVelViewModel, ActivityCancelSingleClassReasonJuniorBindingImpl>() {

    companion object {
        private const val TIMES = "times"
    }

    @Autowired(name = TIMES)
    @JvmField
    var times: String? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_cancel_single_class_reason_junior
    }

    override fun initData(): Boolean {
        // Injection has to run here, before initViews reads times to pass it on.
        ARouter.getInstance().inject(this)
        return super.initData()
    }

    override fun initViews() {
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        // The fragment is built through its own route and receives times as a string argument
        // under the same key. The navigation() result is cast to Fragment so it can be placed in
        // the container.
        val fragment = ARouter.getInstance()
            .build("/junior_appointment/cancel/guide_single_cancel/fragment")
            .withString(TIMES, times)
            .navigation() as Fragment
        transaction.replace(R.id.fragment_container, fragment)
        transaction.commit()
    }
}

/*
 * Hosts the illegality report screen: the router injects the lesson and user ids, then the
 * activity builds the report fragment by route, passes both ids on, and adds it to its container
 * with a fade. The ids reach the fragment only if injection in initData runs before initViews.
 */
package com.obvalia.report.view

import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.report.R
import com.obvalia.report.databinding.ActivityIllegalityReportBinding
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

@Route(path = "/report/activity/illegality")
class ReportIllegalityActivity :
    BaseBindingActivity<RendaVelViewModel, ActivityIllegalityReportBinding>() {

    override fun getLayoutResId(): Int = R.layout.a

    @JvmField
    @Autowired(name = "lId")
    var lId: Long = 0

    @JvmField
    @Autowired(name = "uId")
    var uId: Long = 0

    override fun initData(): Boolean {
        ARouter.getInstance().inject(this)
        return true
    }

    override fun initViews() {
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        ft.setCustomAnimations(
            android.R.anim.fade_in,
            android.R.anim.fade_out
        )

        val fragment = ARouter.getInstance().build("/report/fragment/illegality")
            .withLong("uId", uId)
            .withLong("lId", lId)
            .navigation() as Fragment

        fragment.apply {
            ft.add(R.id.o, this)
        }
        ft.commit()
    }
}

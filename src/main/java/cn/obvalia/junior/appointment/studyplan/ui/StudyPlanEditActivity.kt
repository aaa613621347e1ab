/*
 * Hosts the study plan edit screen by loading a route-built Fragment into its layout. ARouter
 * fills the annotated fields from the launching route's extras. initViews then forwards all of
 * them, plus a flag asking the fragment to show its nav bar, to the fragment route, and swaps that
 * fragment in with a fade. Leaving via back logs an analytics event first.
 */
package cn.obvalia.junior.appointment.studyplan.ui

import androidx.fragment.app.Fragment
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.databinding.ParentActivityStudyPlanEditBinding
import cn.obvalia.junior.appointment.studyplan.viewmodel.StudyPlanViewModel
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.data.UMAnalyticsHelper
import com.rendavel.profile.domain.ServicerProfile
import kotlin.jvm.JvmField

@Route(name = "固定预约编辑页面" , path = "/junior_appointment/parent/studyplanedit")
class StudyPlanEditActivity : BaseBindingActivity<StudyPlanViewModel, ParentActivityStudyPlanEditBinding>() {
    override fun getLayoutResId(): Int {
        return R.layout.parent_activity_study_plan_edit
    }

    /**
     * Each injected field keeps its initializer value, such as 0 here or -1 for source, when the
     * launching route does not supply that key.
     */
    @Autowired(name = "ctype")
    @JvmField
    var ctype = 0

    @Autowired(name = "kid")
    @JvmField
    var kid: Long = 0

    @Autowired(name = "servicerProfile")
    @JvmField
    var servicerProfile: ServicerProfile? = null

    @Autowired(name = "sid")
    @JvmField
    var sid: Long = 0

    @Autowired(name = "stype")
    @JvmField
    var stype: Int = 0

    //source、installurl、audio 原样传给编辑页 Fragment
    @Autowired(name = "source")
    @JvmField
    var source: Int = -1

    @Autowired(name = "installurl")
    @JvmField
    var installurl: String = ""

    @Autowired(name = "audio")
    @JvmField
    var audio: String = ""

    override fun initViews() {
        // Injection has to happen before the fragment is built below; otherwise the initial
        // defaults, not the route's values, would be forwarded.
        ARouter.getInstance().inject(this) //拿路由参数

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)

        //通过路由创建编辑页 Fragment，并传入页面参数
        val fragment = ARouter.getInstance().build("/junior_appointment/parent/studyplanedit/outer")
            .withBoolean("fragmentShowNavBar", true)
            .withSerializable("servicerProfile", servicerProfile)
            .withInt("source", source)
            .withString("installurl", installurl)
            .withString("audio", audio)
            .withLong("sid", sid)
            .withLong("kid", kid)
            .withInt("stype", stype)
            .withInt("ctype", ctype)
            .navigation() as Fragment

        // replace removes any fragment already in that container, so only this one is shown.
        fragmentTransaction.replace(R.id.G1, fragment)
        fragmentTransaction.commit()

    }

    override fun onBackPressed() {
        // The event is sent before super, which may finish the activity.
        UMAnalyticsHelper.onEvent(this, "Bind_Study_Plan", "用户编辑后点返回")
        super.onBackPressed()
    }
}

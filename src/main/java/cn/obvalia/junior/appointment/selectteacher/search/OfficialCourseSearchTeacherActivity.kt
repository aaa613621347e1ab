/*
 * Hosts a routed teacher-search fragment in this activity. `initData` fills `mCourseId` from the
 * launch extras through ARouter injection. `initViews` then builds the fragment through the
 * router, passes the same course id on, and swaps it into the container with a fade. `initViews`
 * reads `mCourseId`, so the injection must already have run or the fragment gets 0.
 */
package cn.obvalia.junior.appointment.selectteacher.search

import androidx.fragment.app.Fragment

import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.databinding.ActivtiyOfficialCourseSearchTeacherBinding

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

import kotlin.jvm.JvmField

@Route(
    path = "/junior_appointment/select/single/search/teacher",
    name = "搜索选择老师页面"
)
class OfficialCourseSearchTeacherActivity :
    BaseBindingActivity<RendaVelViewModel, ActivtiyOfficialCourseSearchTeacherBinding>() {

    @JvmField
    @Autowired (name = "courseId")
    /**
     * Stays 0 when the launcher passes no `courseId` extra, and that 0 is forwarded to the
     * fragment unchanged.
     */
    var mCourseId = 0L

    override fun getLayoutResId(): Int = R.layout.f

    override fun initData(): Boolean {
        // Copies intent extras into the `@Autowired` fields of this activity.
        ARouter.getInstance().inject(this)

        return true
    }

    override fun initViews() {
        val transaction = supportFragmentManager.beginTransaction()
        // The fade animations apply only to this transaction's enter and exit.
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        // The search fragment is resolved through the router and hosted in this activity
        val fragment = ARouter.getInstance().build("/junior_appointment/select/single/search/teacher/fragment")
            .withLong("courseId", mCourseId)
            .navigation() as Fragment
        // `replace` drops any fragment already in the container, so the search fragment is the
        // only one shown there.
        transaction.replace(R.id.o1, fragment)
        transaction.commit()
    }

    /**
     * Empty because every listener is set up inside the hosted fragment.
     */
    override fun registerListeners() {

    }
}

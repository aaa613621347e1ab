/*
 * Hosts the time-picking fragment and closes when booking succeeds. In initData, ARouter fills the
 * @Autowired fields from the launch extras, and the launch is reported as failed when courseId is
 * still 0. initViews then builds the fragment through its route, passes on every received value
 * under the same key, and swaps it into container o1 with a fade. The activity finishes itself
 * when a kScheduleApplySuccess event arrives.
 */
package cn.obvalia.junior.appointment.timepicker

import androidx.fragment.app.Fragment

import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.databinding.JuniorAppointmentTimePickerActivityBinding

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.image.MemberInfo
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.baselogic.constants.AppointmentEventType
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.utils.Event

import kotlin.jvm.JvmField

@Route(path = "/junior_appointment/activity/time_select",
        name = "預約時間選擇頁面")
class AppointmentTimePickerActivity :
        BaseBindingActivity<RendaVelViewModel, JuniorAppointmentTimePickerActivityBinding>() {

    override fun getLayoutResId(): Int = R.layout.P

    /**
     * Each field keeps its default when its extra is absent. For courseId, that default makes
     * initData return false.
     */
    @Autowired(name = "currentTeacher")
    @JvmField
    var mCurrentTeacher: MemberInfo? = null

    @Autowired(name = "courseId")
    @JvmField
    var courseId = 0L

    @Autowired(name = "k12grade")
    @JvmField
    var k12Grade = 0

    @Autowired(name = "requestNumber")  //报名编号
    @JvmField
    var mSelectTeacherSerialNumber = 0L

    @Autowired(name = "sid")    //服务id
    @JvmField
    var sid = 0L

    @Autowired(name = "stype")    //服务类型
    @JvmField
    var stype = 0

    @Autowired(name = "ctype")    //课程类型
    @JvmField
    var ctype = 0

    @Autowired(name = "afterAction")
    @JvmField
    var afterAction = 0

    @Autowired(name = "from")
    @JvmField
    var mFrom = 0L //来源

    override fun checkIsBaseOnWidth(): Boolean {
        // Sizing is based on width only when the screen is not landscape.
        return !isScreenLandscape();
    }

    override fun getBaseSizeInDP(): Float {
        return super.getBaseSizeInDP()
    }

    override fun initData(): Boolean {
        // Injection must come before the check, because courseId stays 0 until ARouter copies the
        // extras in.
        ARouter.getInstance().inject(this)
        return courseId != 0L
    }

    override fun initViews() {
        supportFragmentManager.run {
            val trans = beginTransaction()
            trans.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            // The keys match the fragment's @Autowired names, so the fragment receives exactly
            // what this activity was given. For a fragment route, navigation() returns an
            // instance, which is why the cast to Fragment is needed.
            trans.replace(R.id.o1, ARouter.getInstance().build("/junior_appointment/fragment/time_select")
                    .withSerializable("currentTeacher", mCurrentTeacher)
                    .withLong("courseId", courseId)
                    .withLong("requestNumber", mSelectTeacherSerialNumber)
                    .withLong("sid", sid)
                    .withInt("stype", stype)
                    .withInt("k12grade", k12Grade)
                    .withInt("ctype", ctype)
                    .withInt("afterAction", afterAction)
                    .withLong("from", mFrom)
                    .navigation() as Fragment)
            trans.commit()
        }
    }

    override fun onEventMainThread(event: Event) {
        super.onEventMainThread(event)
        // Only kScheduleApplySuccess is acted on; every other event gets only the base handling.
        when(event.getType()) {
            AppointmentEventType.kScheduleApplySuccess -> {
                finish()
            }
            else -> {

            }
        }
    }
}

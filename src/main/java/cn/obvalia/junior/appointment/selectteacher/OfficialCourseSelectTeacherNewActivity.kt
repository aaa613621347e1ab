/*
 * Hosts the teacher-selection screen for booking an official course. ARouter opens it by route and
 * injects the route extras into the annotated fields. initViews then forwards nearly all of them,
 * under the same key strings, to an outer fragment that it fetches by its own route and places in
 * the layout container. The activity holds no selection logic of its own, and it closes when an
 * event bus message reports a successful schedule application.
 */
package cn.obvalia.junior.appointment.selectteacher

import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.databinding.ActivityOfficialCourseSelectTeacherNewBinding
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.image.MemberInfo
import com.obvalia.baselogic.activity.BaseBindingActivity
import com.obvalia.baselogic.constants.AppointmentEventType
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.utils.Event
import kotlin.jvm.JvmField

@Route(
    path = "/junior_appointment/select/single/teacher",
    name = "官方课预约，选择老师"
)
class OfficialCourseSelectTeacherNewActivity :BaseBindingActivity<RendaVelViewModel, ActivityOfficialCourseSelectTeacherNewBinding>(){

    /**
     * These are the extra keys that callers use when building the route. initViews repeats several
     * of them as string literals, so changing a value here means updating those literals as well.
     */
    companion object {
        const val K_OBJECT_COURSE_ID = "courseId"
        const val K_OBJECT_SERIAL_NUMBER = "requestNumber"
        const val K_OBJECT_SERVICER_PROFILE = "currentTeacher"
        const val K_OBJECT_FROM = "from"
        const val K_OBJECT_CTYPE = "ctype"
        const val K_OBJECT_AFTER_ACTION = "afterAction"

        const val K_OBJECT_STYPE = "stype"
        const val K_OBJECT_SID = "sid"

        const val K_OBJECT_START_TIME = "start_time"

        const val K_OBJECT_SELECT_TEACHER_TYPE = "selectTeacherType"

        const val K_SELECT_TEACHER_TAB_INDEX = "selectTeacherTabIndex"
    }

    private val layoutResId = R.layout.d

    override fun getLayoutResId(): Int {
        return layoutResId
    }

    @JvmField
    @Autowired(name = K_OBJECT_COURSE_ID)
    var courseId: Long = 0

    @JvmField
    @Autowired(name = K_OBJECT_SERIAL_NUMBER)
    var mSelectTeacherSerialNumber: Long = 0

    @JvmField
    @Autowired(name = K_OBJECT_SERVICER_PROFILE)
    var mCurrentTeacher: MemberInfo? = null

    @JvmField
    @Autowired(name = K_OBJECT_FROM)
    var mFrom: Long = 0

    @JvmField
    @Autowired(name = K_OBJECT_AFTER_ACTION)
    var afterAction = 0

    @JvmField
    @Autowired(name = K_OBJECT_CTYPE)
    var ctype: Int = 0

    @JvmField
    @Autowired(name = K_OBJECT_STYPE)
    var stype: Int = 0

    @JvmField
    @Autowired(name = K_OBJECT_SID)
    var sid: Long = 0

    @JvmField
    @Autowired(name = K_OBJECT_START_TIME)
    var mStartTime: Long = 0

    @JvmField
    @Autowired(name = "k12grade")
    var k12Grade: Int = 0

    @JvmField
    @Autowired(desc = "仅用于抗遗忘课程", name = "originlesson")
    var originLessonId: Long = 0

    @JvmField
    @Autowired(desc = "仅用于抗遗忘课程", name = "originkid")
    var originLKId: Long = 0

    private var officialCourseSelectTeacherNewFragmentOuter: OfficialCourseSelectTeacherNewOuterFragment? = null

    override fun initData(): Boolean {
        ARouter.getInstance().inject(this)
        return courseId != 0L
    }

    /**
     * Reads the fields that the inject call in initData filled in. If injection has not happened,
     * each value is forwarded as 0 or null.
     */
    override fun initViews() {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        // For a fragment route, navigation() returns a new fragment instance that carries these
        // values as its arguments. The cast throws if the route resolves to some other type.
        officialCourseSelectTeacherNewFragmentOuter =
            ARouter.getInstance().build("/junior_appointment/select/single/teacher/fragment/outer")
                .withSerializable("currentTeacher", mCurrentTeacher)
                .withLong("courseId", courseId)
                .withLong("requestNumber", mSelectTeacherSerialNumber)
                .withLong("sid", sid)
                .withInt("stype", stype)
                .withInt("k12grade",k12Grade)
                .withInt("ctype", ctype)
                .withInt("afterAction", afterAction)
                .withLong("start_time", mStartTime)
                .withLong("originlesson", originLessonId)
                .withLong("originkid", originLKId)
                .navigation() as OfficialCourseSelectTeacherNewOuterFragment
        // replace removes whatever fragment already sits in the container, so a repeated call
        // leaves only the newest outer fragment showing.
        transaction.replace(R.id.o1, officialCourseSelectTeacherNewFragmentOuter!!)
        transaction.commit()
    }

    /**
     * Calls super first so the base event handling still runs, then closes this screen once a
     * schedule application succeeds.
     */
    override fun onEventMainThread(event: Event) {
        super.onEventMainThread(event)
        if (AppointmentEventType.kScheduleApplySuccess == event.type) {
            finish()
        }
    }
}

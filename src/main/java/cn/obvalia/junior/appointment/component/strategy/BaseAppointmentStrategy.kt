/*
 * Defines the appointment strategy contract: subclasses supply the four start entry points and
 * profile-based routing, while this base class holds one shared current teacher and two routing
 * helpers that read it. A caller sets the teacher with setCurrentTeacher before calling
 * openOtherScheduleTable or openSelectSingleTeacher, since both pack that value into the Param
 * handed to the router. If it was never set, the schedule table receives an empty MemberInfo and
 * the teacher selection screen receives null.
 */
package cn.obvalia.junior.appointment.component.strategy

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import cn.obvalia.junior.appointment.component.data.SingleClassAppointmentUtils
import com.obvalia.baselogic.appointment.OtherScheduleTableOption
import com.obvalia.baselogic.fragment.FragmentTransactorOwner
import com.obvalia.account.image.MemberInfo
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.course.CourseType
import com.obvalia.talk.baseservice.route.RouterConstants
import com.rendavel.profile.domain.ServicerProfile
import org.json.JSONException
import org.json.JSONObject

abstract class BaseAppointmentStrategy {


    abstract fun startAppointment(
        context: FragmentActivity,
        requestNumber: Long,
        sid: Long,
        stype: Int,
        ctype: Int
    )

    abstract fun startAppointmentWithTeacher(
        context: FragmentActivity,
        profile: ServicerProfile,
        requestNumber: Long,
        sid: Long,
        stype: Int,
        ctype: Int
    )

    /**
     * Implementations may throw JSONException, so callers of this entry point must handle it.
     */
    @Throws(JSONException::class)
    abstract fun startDefaultAppointment(context: FragmentActivity)

    abstract fun startAppointmentWithParams(context: FragmentActivity, params: Param)

    fun openOtherScheduleTable(
        context: Activity,
        sid: Long,
        requestNumber: Long,
        stype: Int,
        ctype: Int,
        defaultSelectTeacher: Long,
        afterAction: Int
    ) {
        // Falls back to a blank MemberInfo when no teacher was set, so the option is always built
        // with a teacher object.
        val option = OtherScheduleTableOption(currentTeacher ?: MemberInfo())
        option.courseType = CourseType.fromValue(ctype)
        option.teacherid = sid
        // The caller's defaultSelectTeacher value goes into scheduleId, while sid becomes the
        // option's teacher id.
        option.scheduleId = defaultSelectTeacher
        option.sellType = stype
        option.requestNumber = requestNumber
        val params = Param()
        params.put(
            "option",
            option
        )
        params.put("afterAction", afterAction)
        RouterConstants.openUrl(
            context,
            "/base_appointment/schedule/activity/otherscheduletable",
            params
        )
    }

    abstract fun routeByServicerProfile(context: FragmentActivity, profile: ServicerProfile)

    /**
     * Shared by both routing helpers; it stays null until setCurrentTeacher assigns it, and each
     * later call replaces it.
     */
    private var currentTeacher: MemberInfo? = null

    /**
     * 处理一次上课回调数据
     */
    fun handleSingleClassJson(jsonObject: JSONObject?) {
        SingleClassAppointmentUtils.init(jsonObject)
    }

    /**
     * 选老师后进行约课
     */
    fun openSelectSingleTeacher(
        context: FragmentActivity,
        courseId: Long,
        sid: Long,
        stype: Int,
        ctype: Int,
        requestNumber: Long,
        selectTeacherFirst: Boolean,
        withTeacher: Boolean
    ) {
        // Folds the two flags into one code, for example selectTeacherFirst true with withTeacher
        // false gives 2, and false with true gives 3.
        val afterAction: Int
        if (selectTeacherFirst) {
            afterAction = if (withTeacher) {
                1
            } else {
                2
            }
        } else {
            afterAction = if (withTeacher) {
                3
            } else {
                4
            }
        }
        val params = Param()
        // Passed as it stands, possibly null, unlike openOtherScheduleTable, which substitutes an
        // empty MemberInfo.
        params.put("currentTeacher", currentTeacher)
        params.put("courseId", courseId)
        params.put("requestNumber", requestNumber)
        params.put("sid", sid)
        params.put("stype", stype)
        params.put("ctype", ctype)
        params.put("afterAction", afterAction)
        params.put("selectTeacherFirst", selectTeacherFirst)
        // Uses the host activity's fragment transactor when it implements FragmentTransactorOwner
        // and has one.
        if (context is FragmentTransactorOwner && context.fragmentTransactor != null) {
            context.fragmentTransactor?.transactActivity(
                "/junior_appointment/select/single/teacher",
                params
            )
        } else {
            // Otherwise opens the same path with the same params through the router, with no
            // context.
            RouterConstants.openUrl(
                null, "/junior_appointment/select/single/teacher", params
            )
        }

    }

    fun setCurrentTeacher(teacher: MemberInfo?) {
        currentTeacher = teacher
    }
}

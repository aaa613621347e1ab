/*
 * Receives route parameters through parseData, keeps them in fields, and later uses them in
 * startService to decide which screen to open. parseData has to run before startService, because
 * startService reads only the fields that parseData fills. When no member info was passed, it
 * opens the course appointment route with method "singleClassAppointment". Otherwise it builds an
 * OtherScheduleTableOption from the stored values and navigates to the other-schedule-table
 * activity.
 */
package cn.obvalia.junior.appointment.component

import android.app.Activity

import androidx.fragment.app.FragmentActivity

import cn.weldalor.im.chat.utils.LocalIdCreator

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.image.MemberInfo
import com.obvalia.baselogic.appointment.OtherScheduleTableOption
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.course.CourseType
import com.obvalia.talk.baseservice.route.RouteResult
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.service.RendaVelProvider

/**
 * 按地址（路径）开启老师约课页面
 */
@Route(path = "/junior_appointment/appoint/teacher")
class AppointmentTeacherServiceImpl : RendaVelProvider() {

    /**
     * 老师信息，为空时进入课程约课页
     */
    private var teacherInfo: MemberInfo? = null

    /**
     * 参数： 课程类型
     */
    private var courseType: Int = 0

    /**
     * 参数： kid
     */
    private var courseId: Long = 0

    /**
     * 参数： 提示
     */
    private var tip: String = ""

    /**
     * 参数： 已购课程id
     */
    private var coursePurchaseId: Long = 0L

    /**
     * 参数： 售卖类型
     */
    private var sellType = 0x0

    override fun parseData(param: Param) {
        // The safe cast leaves teacherInfo null for a missing value or a value of another type,
        // and that sends startService to the course appointment route.
        teacherInfo = param.get("user_info") as? MemberInfo
        courseId = param.getLong("kid")
        coursePurchaseId = param.getLong("purchased_id")
        courseType = param.getInt("ctype")
        sellType = param.getInt("stype")
        tip = param.getString("tip", "")
    }

    override fun startService(activity: Activity?): RouteResult {
        // Copied to a local so the null check smart-casts; the field itself is a mutable var.
        val info = teacherInfo
        if (info == null) {
            if (activity is FragmentActivity) {
                val param = Param()
                param.put("method", "singleClassAppointment")
                RouterConstants.openUrl(
                    activity,
                    "/junior_appointment/service/appointment/course",
                    param
                )
                return RouteResult(true)
            }
            // A null activity or one that is not a FragmentActivity reports failure without
            // navigating anywhere.
            return RouteResult(false)
        }
        val option = OtherScheduleTableOption(info)
        option.courseId = courseId
        option.purchasedId = coursePurchaseId

        option.courseType = CourseType.fromValue(courseType)
        // Each call gets a fresh id from LocalIdCreator, so two launches never share a skuId.
        option.skuId = LocalIdCreator.getInstance().generateId()
        option.alertMessage = tip
        option.sellType = sellType
        // The option travels as the serializable extra "option", which AppointmentInterceptor
        // reads back for this path before navigation goes on.
        ARouter.getInstance().build("/base_appointment/schedule/activity/otherscheduletable")
            .withSerializable("option", option).navigation()
        return RouteResult(true)
    }

}

/*
 * An ARouter interceptor that checks navigation to the two other-schedule-table paths. When the
 * "option" extra is an OtherScheduleTableOption whose pkgid is positive and passes isSinology, it
 * hands the decision to AppointmentOfficialCheck.checkOfficialAppointment and returns without
 * continuing. Each outcome in that callback ends in either onContinue or onInterrupt. Every other
 * navigation continues immediately.
 */
package cn.obvalia.junior.appointment.component.interceptor

import android.content.Context

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Interceptor
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.facade.template.IInterceptor
import com.obvalia.base.appointment.utils.AppointmentOfficialCheck
import com.obvalia.baselogic.activity.RendaVelBaseActivity
import com.obvalia.baselogic.appointment.OtherScheduleTableOption
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.course.KidDefinition
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.LogEx

/**
 * The priority value sets this interceptor's place in ARouter's interceptor chain.
 */
@Interceptor(name = "/junior_appointment/appointment/interceptor", priority = 6)
class AppointmentInterceptor : IInterceptor {

    /**
     * 判断是否为国学专用
     * @param kid 课程id
     * @return 是否为国学专用
     */
    private fun isSinology(kid: Long): Boolean {
        return KidDefinition.getCourseType(kid) == 4
    }

    override fun init(context: Context?) {
        LogEx.log("拦截器初始化完成")
    }

    override fun process(postcard: Postcard?, callback: InterceptorCallback?) {
        //专门区分跳转课程选项
        if (postcard?.path == "/base_appointment/schedule/activity/otherscheduletable" ||
            postcard?.path == "/base_appointment/schedule/fragment/otherscheduletable"
        ) {
            // postcard is non-null here, because its path matched a non-null literal.
            val option =
                postcard.extras.getSerializable("option")
            // The type check also rejects a missing extra, because a null value fails the is test.
            if (option is OtherScheduleTableOption) {
                //判断是否为国学课程
                if (option.pkgid > 0 && isSinology(option.pkgid)) {
                    val param = Param()
                    param.put("method", "all")
                    param.put("kid", option.pkgid)
                    param.put("teaid", option.teacher.id)
                    //判断能否国学官方约课
                    if (isSinology(option.pkgid)) {
                        // The fourth argument and the null first argument are passed as they
                        // stand; the route decision waits for the lambda's isPass and s.
                        AppointmentOfficialCheck.checkOfficialAppointment(
                            null,
                            option.pkgid,
                            option.teacher.id,
                            true
                        ) { isPass, s ->
                            val opt =
                                option as OtherScheduleTableOption
                            // A pass still interrupts when the teacher id is zero or negative, for
                            // example teacher.id 0, and shows the long toast instead.
                            if (isPass) {
                                //国学课程尚未安排老师时拦截
                                if (isSinology(opt.pkgid) && opt.teacher.id <= 0) {
                                    //路由被拦截
                                    LogEx.log("路由被拦截，重定向")
                                    callback?.onInterrupt(null)
                                    RendavelToastUtils.showLENGTH_LONG("当前未安排老师，请联系班主任或顾问，为您及时安排课程")
                                } else {
                                    callback?.onContinue(postcard)
                                }
                            } else {
                                //路由被拦截
                                LogEx.log("路由被拦截，重定向")
                                // On a failed check the route stops and the front activity opens
                                // the URL returned by the check; a null URL becomes an empty
                                // string.
                                callback?.onInterrupt(null)
                                RouterConstants.openUrl(
                                    RendaVelBaseActivity.getFrontActivity(),
                                    s ?: ""
                                )
                            }
                        }
                        // Without this return, process would fall through to onContinue and let
                        // the route go on before the asynchronous check had answered.
                        return
                    }
                }
            }
        }
        // Reached for other paths, for a missing or non-option extra, for pkgid <= 0, and for kids
        // that isSinology rejects.
        LogEx.log("非拦截路由，继续执行")
        callback?.onContinue(postcard)
    }
}

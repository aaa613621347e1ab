/*
 * Gates navigation to the study-plan edit route and the two other-schedule-table routes (activity
 * and fragment), and passes every other path straight through. Each gated branch reads a kid id
 * and teacher from the postcard extras. A kid id of zero or less goes through unchecked. Otherwise
 * AppointmentOfficialCheck reports asynchronously whether scheduling is permitted. A refusal
 * interrupts the route and opens the 404 page with the error text. A permitted kid of type 4 with
 * no teacher id is interrupted with a toast. The schedule-table branch first tries direct
 * distribution for other kid types.
 */
package cn.obvalia.junior.appointment.component

import android.content.Context
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Interceptor
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.facade.template.IInterceptor
import com.obvalia.base.appointment.utils.AppointmentOfficialCheck
import com.obvalia.baselogic.activity.RendaVelBaseActivity
import com.obvalia.baselogic.appointment.OtherScheduleTableOption
import com.obvalia.baselogic.base.BaseApp
import com.obvalia.account.image.MemberInfo
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.course.KidDefinition
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import com.obvalia.utils.LogEx

@Interceptor(name = "/junior_appointment/appointment/interceptor", priority = 6)
class AppointmentInterceptor : IInterceptor {

    /**
     * Both gated branches use this test to require a positive teacher id.
     */
    private fun isSpecialKid(kidId: Long): Boolean {
        return KidDefinition.getKidType(kidId) == 4
    }

    override fun process(postcard: Postcard?, callback: InterceptorCallback?) {
        // A null postcard gives a null path and falls to the else branch.
        when (postcard?.path) {
            "/junior_appointment/parent/studyplanedit" -> {
                // The kid id reads as 0 when "kid" is absent, so such routes continue unchecked.
                val kidId = postcard.extras.getLong("kid")
                // The cast yields null for a missing or non-MemberInfo extra, and the teacher id
                // then falls back to 0.
                val teacherInfo: MemberInfo? =
                    postcard.extras.getSerializable("servicerProfile") as? MemberInfo
                if (kidId <= 0) {
                    LogEx.d("非拦截路由，继续执行")
                    callback?.onContinue(postcard)
                    return
                }
                // The route is decided inside the result lambda, not when process returns.
                AppointmentOfficialCheck.isSchedulePermitWithinKidPurchaseRange(
                    null,
                    kidId,
                    teacherInfo?.id ?: 0L
                ) { kidLevelPermitted, errorMsg ->
                    if (kidLevelPermitted) {
                        // Example: a type-4 kid opened without "servicerProfile" has a teacher id
                        // of 0, so the route is stopped even though the check passed.
                        if (isSpecialKid(kidId) && (teacherInfo?.id ?: 0L) <= 0) {
                            LogEx.d("路由被拦截，重定向")
                            callback?.onInterrupt(null)
                            RendavelToastUtils.showLong("当前未安排老师，请联系班主任或顾问，为您及时安排课程")
                            return@isSchedulePermitWithinKidPurchaseRange
                        }
                        callback?.onContinue(postcard)
                    } else {
                        LogEx.d("路由被拦截，重定向")
                        callback?.onInterrupt(null)
                        // A null error message becomes an empty string for the 404 page.
                        RouterConstants.goto404(
                            RendaVelBaseActivity.getCurrentActivity(),
                            errorMsg ?: ""
                        )

                    }
                }
            }
            "/base_appointment/schedule/activity/otherscheduletable",
            "/base_appointment/schedule/fragment/otherscheduletable" -> {
                val optionObj = postcard.extras.getSerializable("option")
                // Only an OtherScheduleTableOption with a positive kidId is checked.
                if (optionObj !is OtherScheduleTableOption || optionObj.kidId <= 0) {
                    LogEx.d("非拦截路由，继续执行")
                    callback?.onContinue(postcard)
                    return
                }
                val params = Param()
                params.put("method", "all")
                params.put("kid", optionObj.kidId)
                // The keys "kid" and "teaid" match what ParentAppointmentDistribution.parseData
                // reads.
                params.put("teaid", optionObj.teacher.id)
                if (!isSpecialKid(optionObj.kidId)) {
                    val result = RouterConstants.isDirectDistributed(
                        BaseApp.context,
                        "/junior_appointment/appointment/distribute",
                        params
                    )

                    // A successful distribution ends navigation here, and the official check below
                    // is skipped.
                    if (result.isSuccessful) {
                        callback?.onInterrupt(null)
                        return
                    }
                }

                // This is the same check as the study-plan branch, with the trailing flag set to
                // true.
                AppointmentOfficialCheck.isSchedulePermitWithinKidPurchaseRange(
                    null, optionObj.kidId, optionObj.teacher.id, true
                ) { kidLevelPermitted, errorMsg ->
                    if (kidLevelPermitted) {
                        if (isSpecialKid(optionObj.kidId) && optionObj.teacher.id <= 0) {
                            LogEx.d("路由被拦截，重定向")
                            callback?.onInterrupt(null)
                            RendavelToastUtils.showLong("当前未安排老师，请联系班主任或顾问，为您及时安排课程")
                            return@isSchedulePermitWithinKidPurchaseRange
                        }
                        callback?.onContinue(postcard)
                    } else {
                        LogEx.d("路由被拦截，重定向")
                        callback?.onInterrupt(null)
                        RouterConstants.goto404(
                            RendaVelBaseActivity.getCurrentActivity(),
                            errorMsg ?: ""
                        )

                    }
                }
            }
            else -> {
                LogEx.d("非拦截路由，继续执行")
                callback?.onContinue(postcard)
            }
        }
    }

    override fun init(context: Context?) {
        LogEx.d("拦截器初始化完成")
    }

}

/*
 * Loads the student's next planned lesson and WeChat binding status for the schedule table.
 * getNextCoursePlan first runs a renewal check for the course id and, unless renewal is urgent,
 * then calls doGetNextPlan to request the plan; results and failures go back through the caller's
 * callbacks. getWeChatBindStatus is a separate request that reports only on success.
 */
package cn.obvalia.junior.appointment.operation

import androidx.lifecycle.LifecycleOwner
import com.obvalia.account.AccountImpl
import com.obvalia.base.appointment.model.RenewInfo
import com.obvalia.base.appointment.operation.MakeAppointmentOperation
import com.obvalia.baselogic.base.AccountHelper
import com.obvalia.talk.baseservice.course.KidDefinition
import com.obvalia.talk.baseservice.query.HttpTaskBuilder

object ScheduleTableOperation {

    private fun doGetNextPlan(
        kid: Long,
        lifecycleOwner: LifecycleOwner?,
        success: (leveltext: String?, title: String?) -> Unit,
        failed: (message: String) -> Unit
    ) {
        /**
         * 获取当前的课程信息
         */
        HttpTaskBuilder("/rtc/userlevel/plan/next/get").addParam("uid", AccountHelper.getAccount().uid).addParam("kid", kid).setLifecycleOwner(lifecycleOwner).setLoadingOptions(false, false).setListener {
            it.run {
                if (this.result.isSuccess) {
                    // Both values come from "ent" then "info"; if either object is absent, success
                    // receives null for leveltext and title rather than failed being called.
                    val info = result.data.optJSONObject("ent")?.optJSONObject("info")
                    success.invoke(info?.optString("leveltext"), result.data.optJSONObject("ent")?.optJSONObject("info")?.optString("title"))
                } else {
                    failed.invoke(this.result.errMsg())
                }
            }
        }.execute()
    }

    /**
     * 获取下节课信息
     * @param lifecycleOwner LifecycleOwner?
     * @param success Function2<String?, String?, Unit>
     */
    fun getNextCoursePlan(
        lifecycleOwner: LifecycleOwner?, success: (leveltext: String?, title: String?) -> Unit, failed: (message: String) -> Unit
    ) {
        val kid = KidDefinition.getCourseId(1)
        MakeAppointmentOperation.checkRenew(
            null,
            kid,
            AccountImpl.getImpl().uid,
            object : MakeAppointmentOperation.CheckRenew {
                override fun onNeedRenew(info: RenewInfo) {
                    // With the renewal popup flagged and fewer than 2 lessons left, for example
                    // leftnum 1, the plan is not fetched and failed gets an empty message; leftnum
                    // 2, or no popup, fetches it.
                    if (info.renewpopup && info.leftnum < 2) {
                        failed.invoke("")
                    } else {
                        doGetNextPlan(kid, lifecycleOwner, success, failed)
                    }
                }

                override fun onNotRenew(msg: String?) {
                    doGetNextPlan(kid, lifecycleOwner, success, failed)
                }
            },
        )
    }

    fun getWeChatBindStatus(
        lifecycleOwner: LifecycleOwner?, success: (
            status: Boolean?, title: String?, desc: String?, coin: Int, router: String?
        ) -> Unit
    ) {
        HttpTaskBuilder("/kidstudentother/wechat/bind/check/curriculum").addParam("stuid", AccountHelper.getAccount().uid).setLifecycleOwner(lifecycleOwner).setListener {
            it.run {
                // A failed result calls no callback here, unlike doGetNextPlan, which reports
                // errMsg through failed.
                if (this.result.isSuccess) {
                    val wechat = this.result.data.optJSONObject("ent")
                    success.invoke(
                        wechat?.optBoolean("show"),
                        wechat?.optString("title"),
                        wechat?.optString("desc"),
                        wechat?.optInt("coin") ?: 0,
                        wechat?.optString("router")
                    )
                }
            }
        }.execute()
    }
}

/*
 * Fetches study-diary share prompts and share tips, and reports a share action, each as one
 * HttpTaskBuilder request started with execute. The two check overloads hit the same endpoint but
 * differ in the fromhomepage flag and in whether a lifecycle owner is set. They also deliver
 * results differently: one spreads the fields of ent over a nine-argument callback, the other
 * gives the whole data object to StudyDiaryWeeklyShareInfo.parse through the generic callback. The
 * tips request passes ent to ClassShareTips.parse in the same generic way. No state is kept
 * between calls.
 */
package cn.obvalia.junior.afterclass.operation

import androidx.lifecycle.LifecycleOwner
import cn.obvalia.talk.module.homepage.model.StudyDiaryWeeklyShareInfo
import cn.obvalia.junior.afterclass.studydiary.ClassShareTips
import com.obvalia.talk.baseservice.query.HttpTaskBuilder

object TaskCenterStarOperation {
    interface OnStudyDiaryWeeklyShare {
        fun onStudyDiaryWeeklyShare(
            buttonText: String,
            needShare: Boolean,
            coinCount: Int, extra: String?, color: String?,
            firstpagealerttext: String?,
            shouldrewardcoin: Int,
            lessonreporttext: String?,
            lessonreportroute: String?
        )

        fun onStudyDiaryWeeklyShareFailed(message: String?)
    }

    // 查询学习周报弹框信息
    fun checkStudyDiaryWeeklyShare(listener: OnStudyDiaryWeeklyShare) {
        // No lifecycle owner is set here, unlike in the other overload.
        HttpTaskBuilder("/cottage/hasshareweekly")
            .addParam("fromhomepage", true)
            .setListener {
                if (it.result.success) {
                    it.result.data.optJSONObject("ent")?.let { ent ->
                        listener.onStudyDiaryWeeklyShare(
                            ent.optString("buttontext").orEmpty(),
                            ent.optBoolean("shouleshare"),
                            ent.optInt("coin"), ent.optString("extra"),
                            ent.optString("color"),
                            ent.optString("firstpagealerttext"),
                            ent.optInt("shouldrewardcoin"),
                            ent.optString("lessonreporttext"),
                            ent.optString("lessonreportroute")
                        )
                    } ?: run {
                        listener.onStudyDiaryWeeklyShare("", false, 0, null, null, null, 0, null, null)
                    }
                } else {
                    listener.onStudyDiaryWeeklyShareFailed(it.result.errorMessage())
                }
            }
            .execute()
    }

    // 查询学习报告分享弹框信息
    fun checkStudyDiaryWeeklyShare(
        lifecycleOwner: LifecycleOwner?,
        listener: ConsumptionLevelOperation.OnGetApplyAuditionStatus<StudyDiaryWeeklyShareInfo?>
    ) {
        // This uses the same endpoint with fromhomepage false. The full data object, not just ent,
        // goes to the parser, and whatever it returns, including null, is passed on as success.
        HttpTaskBuilder("/cottage/hasshareweekly")
            .addParam("fromhomepage", false)
            .setLifecycleOwner(lifecycleOwner)
            .setListener {
                if (it.result.success) {
                    listener.onGetApplyAuditionStatusSuccess(
                        StudyDiaryWeeklyShareInfo.parse(
                            it.result.data
                        )
                    )
                } else {
                    listener.onGetApplyAuditionStatusFail(it.result.errorMessage())
                }
            }
            .execute()
    }

    // 获取学习日记分享提示文字
    fun getClassShareText(
        lifecycleOwner: LifecycleOwner?,
        listener: ConsumptionLevelOperation.OnGetApplyAuditionStatus<ClassShareTips>
    ) {
        HttpTaskBuilder("/cottage/growthdiary/share/tips/get")
            .setLifecycleOwner(lifecycleOwner)
            .setListener {
                if (it.result.success) {
                    // A successful reply must carry an ent object. Without one, the !! throws
                    // inside the listener and neither callback runs.
                    it.result.data.optJSONObject("ent")!!.run {
                        listener.onGetApplyAuditionStatusSuccess(ClassShareTips.parse(this))
                    }
                } else {
                    listener.onGetApplyAuditionStatusFail(it.result.errorMessage())
                }
            }
            .execute()
    }

    // 上报分享操作
    fun reportShareStatus() {
        // The request has no parameters, no listener and no lifecycle owner, so its reply is
        // ignored.
        HttpTaskBuilder("/teacherapi/teacheractivity/stulearnchallenge/periodsign/info/receive")
            .execute()
    }
}

/*
 * Once per calendar day, fetches the signed-in account's latest order and, if it started less than
 * three days ago, may queue a study diary share dialog. Control runs through nested callbacks. The
 * order list update leads to the class share tips request. That leads to the weekly share check,
 * which builds a StudyDiaryShareInfo and pushes the dialog only when the server reports needShare.
 * A failure at any stage ends the flow with nothing shown. The nested JuniorOrderList asks for one
 * order for the uid and attaches teacher, student and knowledge data from the response extension
 * to each parsed order.
 */
package cn.obvalia.junior.afterclass.provider

import android.annotation.SuppressLint
import android.content.Context
import android.util.LongSparseArray

import cn.obvalia.junior.afterclass.dialog.StudyDiaryShareDlg
import cn.obvalia.junior.afterclass.operation.ConsumptionLevelOperation
import cn.obvalia.junior.afterclass.operation.TaskCenterStarOperation
import cn.obvalia.junior.afterclass.order.model.JuniorOrder
import cn.obvalia.junior.afterclass.order.model.Knowledge
import cn.obvalia.junior.afterclass.studydiary.ClassShareTips
import cn.obvalia.junior.afterclass.studydiary.StudyDiaryShareInfo

import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.account.image.MemberInfo
import com.obvalia.baselogic.base.AccountHelper
import com.obvalia.baselogic.popup.popuplist.PopupManager
import com.obvalia.talk.baseservice.query.QueryList
import com.obvalia.talk.baseservice.service.CheckStudyDiaryShareService
import com.obvalia.utils.TimeUtil
import com.obvalia.utils.storage.AppKeyValueStore

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONObject

/**
 * 学习日记 分享弹窗
 */
@Route(path = "/junior_afterclass/service/CheckStudyDiaryShare")
class CheckStudyDiaryShareServiceImpl : CheckStudyDiaryShareService {
    override fun init(context: Context?) {

    }

    override fun checkStudyDiaryShare() {
        val lastCheckShareTime =
            AppKeyValueStore.getLong("study_diary_latest_check_time", 0L)
        // checked at most once a day
        if (TimeUtil.isSameDay(System.currentTimeMillis(), lastCheckShareTime)) {
            return
        }
        // Stored before any request is made, so the day's check counts as done even when the fetch
        // or a later callback fails.
        AppKeyValueStore.putLong("study_diary_latest_check_time", System.currentTimeMillis())

        val list = JuniorOrderList(AccountHelper.getAccount().uid)
        // Registered before refresh below so the first loaded result reaches this listener. An
        // empty result ends the flow.
        list.registerOnListUpdateListener {
            if (list.itemCount() > 0) {
                val recentOrder = list.itemAt(0)

                // The order must have started fewer than 3 days away by daysBetween: a result of 2
                // proceeds, a result of 3 stops here.
                if (TimeUtil.daysBetween(
                        System.currentTimeMillis(),
                        recentOrder.startTime
                    ) < 3
                ) {
                    TaskCenterStarOperation.getClassShareText(
                        null,
                        object :
                            ConsumptionLevelOperation.OnGetApplyAuditionStatus<ClassShareTips> {
                            override fun onGetApplyAuditionStatusSuccess(data: ClassShareTips) {
                                // Reads the list again at callback time instead of using the
                                // captured recentOrder.
                                getStudyDiaryShareData(data, list.itemAt(0))
                            }

                            // A failed tips request ends the flow silently.
                            override fun onGetApplyAuditionStatusFail(msg: String?) {
                            }
                        })
                }
            }

        }
        list.refresh()
    }

    /**
     * Asks the server for the weekly share settings and combines them with the class share tips
     * and the order into one StudyDiaryShareInfo. Null tips or order are passed through unchanged.
     */
    fun getStudyDiaryShareData(
        classShare: ClassShareTips?,
        recentOrder: JuniorOrder?
    ) {
        TaskCenterStarOperation.checkStudyDiaryWeeklyShare(
            object :
                TaskCenterStarOperation.OnStudyDiaryWeeklyShare {
                override fun onStudyDiaryWeeklyShare(
                    buttonText: String, needShare: Boolean,
                    coinCount: Int, extra: String?, color: String?,
                    firstpagealerttext: String?, shouldrewardcoin: Int,
                    lessonreporttext: String?, lessonreportroute: String?
                ) {
                    showStudyDiaryShareDlg(
                        StudyDiaryShareInfo(
                            buttonText,
                            needShare,
                            coinCount,
                            extra,
                            color,
                            firstpagealerttext,
                            shouldrewardcoin,
                            lessonreporttext,
                            lessonreportroute,
                            classShare,
                            recentOrder
                        )
                    )
                }

                // A failed weekly check ends the flow without a dialog.
                override fun onStudyDiaryWeeklyShareFailed(errorMsg: String?) {

                }
            })

    }

    /**
     * Does nothing for null data or when needShare is false. Otherwise the dialog is queued with
     * PopupManager rather than shown at once, and the manager supplies the activity when it runs
     * the block.
     */
    fun showStudyDiaryShareDlg(data: StudyDiaryShareInfo?) {
        if (data == null || !data.needShare) {
            return
        }
        PopupManager.instance().push(
            false,
            302
        ) { activity, onDialogDismiss ->
            if (activity != null) {
                // The dialog's dismiss is forwarded to onDialogDismiss so the popup manager learns
                // the popup has closed.
                StudyDiaryShareDlg(activity, data, dismissListener = {
                    onDialogDismiss.onDismiss()
                }).show()
            }
        }
    }

    /**
     * Query for the student's orders. parseItem reads the users and courseKnowledge maps that
     * parseExtension fills, so an order whose ids are missing from them gets null teacher, student
     * or knowledges.
     */
    @Suppress("DEPRECATION")
    class JuniorOrderList : QueryList<JuniorOrder> {
        /**
         * Stays 0 unless set by the constructor. fillQueryBody sends it only when positive.
         */
        private var uid: Long = 0
        /**
         * Member info keyed by member id, filled from the "userinfos" array.
         */
        @SuppressLint("UseSparseArrays")
        private val users = HashMap<Long, MemberInfo>()
        /**
         * Knowledge lists keyed by course id from "cid". Only non-empty lists are stored.
         */
        private val courseKnowledge = LongSparseArray<java.util.ArrayList<Knowledge>>()

        constructor(uid: Long) : super() {
            this.uid = uid
        }

        override fun fillQueryBody(body: JSONObject?) {
            super.fillQueryBody(body)
            // Requests a single order, which is why callers only read itemAt(0).
            body?.put("limit", 1)
            if (uid > 0 && body != null) {
                body.put("uid", uid)
            }
        }

        override fun getQueryUrlSuffix(): String {
            return "/order/student/list"
        }

        override fun parseItem(jsonObject: JSONObject?): JuniorOrder? {
            // A null JSON object yields no item instead of an empty order.
            val order = JuniorOrder().parse(jsonObject ?: return null)
            order.teacher = users[order.teacherId]
            order.student = users[order.studentId]
            order.knowledges = courseKnowledge[order.courseWareId]
            return order
        }

        override fun parseExtension(extension: JSONObject?) {
            val knowledge = extension?.optJSONArray("knowledge")
            val userInfos = extension?.optJSONArray("userinfos")
            if (userInfos != null && userInfos.length() > 0) {
                for (index in 0 until userInfos.length()) {
                    val info = MemberInfo().parseJson(userInfos.optJSONObject(index))
                    // A repeated member id overwrites the earlier entry.
                    users[info.id()] = info
                }
            }

            if (knowledge != null && knowledge.length() > 0) {
                for (index in 0 until knowledge.length()) {
                    // Entries that are not JSON objects are skipped.
                    val jsonObject = knowledge.optJSONObject(index) ?: continue
                    val courseId = jsonObject.optLong("cid")
                    // The key is read exactly as spelled here. If it is absent, the course gets an
                    // empty list and is not stored.
                    val knowledgeList = jsonObject.optJSONArray("konwledges")
                    val knowledges = ArrayList<Knowledge>()
                    if (knowledgeList != null && knowledgeList.length() > 0) {
                        for (i in 0 until knowledgeList.length()) {
                            val knowledgeItem =
                                Knowledge.parse(knowledgeList.optJSONObject(i))
                            // Entries that Knowledge.parse rejects are left out of the list.
                            if (knowledgeItem != null) {
                                knowledges.add(knowledgeItem)
                            }
                        }
                    }

                    if (!knowledges.isEmpty()) {
                        // A repeated course id replaces the list stored earlier.
                        courseKnowledge.put(courseId, knowledges)
                    }
                }
            }
        }
    }

}

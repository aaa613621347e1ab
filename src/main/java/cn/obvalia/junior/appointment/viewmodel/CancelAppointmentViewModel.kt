/*
 * Runs the appointment-cancel requests for a screen, and each flow posts its outcome to its own
 * LiveData. cancelSingleClassAppointmentTip fetches the tip texts, the selectable cancel reasons
 * and a tryst value; it reads the same tryst and reasontype keys that cancelSingleClassAppointment
 * later sends back. cancelSingleClassAppointment then posts a GuideCancelFixedClass built from the
 * returned weekly schedule and teacher avatar. cancelViceCourseAppointment uses a separate
 * endpoint and posts only a boolean result. The schedule is formatted into text through string
 * resources from ContextUtil, so an application context must be available.
 */
package cn.obvalia.junior.appointment.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.obvalia.utils.ContextUtil
import cn.obvalia.junior.appointment.R
import cn.obvalia.junior.appointment.model.CancelReason
import cn.obvalia.junior.appointment.model.GuideCancelFixedClass
import cn.obvalia.junior.appointment.model.TryCancelSingleClass
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.talk.baseui.toast.RendavelToastUtils
import org.json.JSONException
import org.json.JSONObject

class CancelAppointmentViewModel : RendaVelViewModel() {

    /**
     * Holds the "result" flag from "ent"; it is null when "ent" is missing from the response.
     */
    val cancelViceCourse = MutableLiveData<Boolean>()

    /**
     * Receives null on failure so observers can stop waiting. Failures in the other two flows only
     * show a toast.
     */
    val cancelSingleClassReasons = MutableLiveData<TryCancelSingleClass>()

    /**
     * Null means the response held no "schedule" object.
     */
    val cancelSingleClass = MutableLiveData<GuideCancelFixedClass?>()

    /**
     * Hours are not padded, but minutes are padded to two digits. For example, with weekDay 2,
     * hours 9 and minius 5, the text is the day-2 string followed by " 9:05", passed into
     * R.string.i0.
     */
    private fun getFixedAppointmentTime(weekDay: Int, hours: Int?, minius: Int?): String {
        val weekDayStr = getWeekDay(weekDay)
        return ContextUtil.getContext().resources.getString(R.string.i0, "$weekDayStr $hours:${minius?.toString()?.padStart(2, '0')}")
    }

    private fun getWeekDay(day: Int): String {
        // Days 0 to 5 have their own strings; 6 and any out-of-range value fall back to
        // R.string.S0.
        return ContextUtil.getContext().resources.getString(when (day) {
            0 -> R.string.D1
            1 -> R.string.B0
            2 -> R.string.M1
            3 -> R.string.S1
            4 -> R.string.J1
            5 -> R.string.e0
            else -> R.string.S0
        })
    }

    fun cancelSingleClassAppointment(owner: LifecycleOwner?, stamp: Long, lessonid: Long, tryStartTime: Int, reasonType: Int) {
        val json = JSONObject()
        // A JSONException is only printed, so the request is still sent with whatever keys were
        // put before it.
        try {
            json.put(STAMP, stamp)
            json.put(TRYST, tryStartTime)
            json.put(REASONTYPE, reasonType)
            json.put(LESSON_ID, lessonid)
            json.put("opuser", "学生取消")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        HttpTaskBuilder("/ugc/curriculum/classroom/cancel/time")
                .setParams(json)
                .setLifecycleOwner(owner)
                .setListener {
                    val result = it.result
                    if (result.success) {
                        val data = result.data
                        val teaavater = data.optString("teaavater")
                        val schedule = data.optJSONObject("schedule")
                        // optInt gives 0 for a missing key, so w, h and m are null only when
                        // schedule itself is null.
                        val w: Int? = schedule?.optInt("w")
                        val h: Int? = schedule?.optInt("h")
                        val m: Int? = schedule?.optInt("m")

                        if (schedule == null || w == null || h == null || m == null) {
                            cancelSingleClass.postValue(null)
                            return@setListener
                        }

                        // The third constructor argument is always passed as an empty string here.
                        cancelSingleClass.postValue(GuideCancelFixedClass(
                                getFixedAppointmentTime(w, h, m),
                                teaavater
                                , ""
                        ))
                    } else {
                        RendavelToastUtils.showLENGTH_SHORT(result.errorMessage())
                    }
                }.execute()

    }


    fun cancelSingleClassAppointmentTip(owner: LifecycleOwner?, stamp: Long) {
        val json = JSONObject()
        json.put(STAMP, stamp)
        HttpTaskBuilder("/ugc/curriculum/classroom/v2/cancel/time/try")
                .setParams(json)
                .setLifecycleOwner(owner)
                .setListener {
                    val result = it.result
                    if (result.success) {
                        // Fields are read from "ent" when the response has it, and otherwise from
                        // the data object directly.
                        var data = result.data.optJSONObject("ent")
                        if (data == null) {
                            data = result.data
                        }
                        val tip = data?.optString("tip") ?: ""
                        val alert = data?.optString("autoholdalert") ?: ""
                        // A missing tryst becomes 0, and that value is then passed to the cancel
                        // call.
                        val tryStartTime = data?.optInt("tryst") ?: 0

                        val reasons = ArrayList<CancelReason>()
                        // Each reason pairs its numeric reasontype, which is sent back on cancel,
                        // with its display text; the list is empty when "showreasons" is absent.
                        data?.optJSONArray("showreasons")?.let {
                            for (index in 0 until it.length()) {
                                it.optJSONObject(index).let {
                                    val reasonType = it.optInt("reasontype")
                                    val showReason = it.optString("showreason")
                                    reasons.add(CancelReason(reasonType, showReason))
                                }
                            }
                        }

                        val toolTip = data?.optString("kid_title")?:""
                        val lessonTips = data?.optString("lesson_tip")?:""
                        val lessonAlter = data?.optString("lesson_alert")?:""
                        // A missing "lesson_stamp" becomes 0L, and missing text fields become
                        // empty strings.
                        val lessonStamp = data?.optLong("lesson_stamp")?:0L
                        val lessonProtectionTip = data?.optString("lesson_protection_tip")?:""
                        cancelSingleClassReasons.postValue(TryCancelSingleClass(tip, alert, tryStartTime, reasons, toolTip, lessonTips, lessonAlter, lessonStamp, lessonProtectionTip))

                    } else {
                        RendavelToastUtils.showLENGTH_LONG(result.errorMessage())
                        cancelSingleClassReasons.postValue(null)
                    }
                }.execute()
    }

    fun cancelViceCourseAppointment(owner: LifecycleOwner?, stamp: Long, reason: String) {
        // Parameters are added one by one instead of through a JSONObject body.
        HttpTaskBuilder("/kidapi/ugc/curriculm/record/lesson/cancel/time")

                .addParam("stamp", stamp)
                .addParam("reason", reason)
                .setLifecycleOwner(owner)
                .setListener {
                    val result = it.result
                    if (result.success) {
                        cancelViceCourse.postValue(result.data.optJSONObject("ent")?.optBoolean("result"))
                    } else {
                        RendavelToastUtils.showLENGTH_SHORT(result.errorMessage())
                    }
                }
                .execute()
    }


    /**
     * JSON keys for the single-class cancel requests.
     */
    companion object {
        private const val STAMP = "stamp"
        private const val TRYST = "tryst"
        private const val REASONTYPE = "reasontype"
        private const val REASON = "reason"
        private const val LESSON_ID = "lessonid"
    }
}

/*
 * Loads a student's lesson schedule and a teacher's bindable time slots from the appointment API,
 * publishes them through LiveData, and sends requests to bind or unbind a time stamp. Each method
 * builds an HttpTaskBuilder request, and its listener parses the JSON with Gson only when the
 * result reports success, so on failure no LiveData changes. scheduleTable joins plans to teachers
 * by teaid. getTeacherTimeList sorts slots into seven weekday buckets. holdStudyPlanStamp runs an
 * official-appointment check before it sends the bind request and posts the outcome to
 * bindStudyPlan, while deleteScheduleStamp hands its result straight to the caller's listener.
 */
package cn.obvalia.junior.appointment.studyplan.viewmodel

import android.content.Context

import androidx.lifecycle.MutableLiveData

import cn.obvalia.junior.appointment.studyplan.model.StudyPlan
import cn.obvalia.talk.module.studyplan.model.Teacher
import cn.obvalia.junior.appointment.studyplan.model.TeacherTime

import com.google.gson.Gson
import com.obvalia.base.appointment.utils.AppointmentOfficialCheck
import com.obvalia.baselogic.activity.RendaVelBaseActivity
import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.route.RouterConstants
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.utils.LogEx
import com.obvalia.utils.TimeUtil

import java.util.Calendar
import java.util.Date

class StudyPlanViewModel : RendaVelViewModel() {
    /**
     * Schedule entries with the teacher's name and avatar filled in, replaced as a whole on each
     * successful scheduleTable call.
     */
    val studyPlans = MutableLiveData<ArrayList<StudyPlan>>()
    private val teachers = MutableLiveData<ArrayList<Teacher>>()
    /**
     * Seven buckets indexed by weekday, with index 0 for Sunday, set by getTeacherTimeList.
     */
    val teacherTime = MutableLiveData<ArrayList<TeacherTime>>()
    /**
     * First is the bind request's success flag, which is false when there is no result; second is
     * its error message, which may be null.
     */
    val bindStudyPlan = MutableLiveData<Pair<Boolean, String?>>()

    fun scheduleTable() {
        HttpTaskBuilder("/kidapi/appointment/stu/schedule/lesson/table")
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener {
                if (it.result?.success == true) {
                    val jsonArray = it.result.json.optJSONArray("ent")
                    val studyPlans = ArrayList<StudyPlan>()
                    // A missing "ent" array yields an empty list that is still published, which
                    // clears earlier plans.
                    if (null != jsonArray) {
                        for (i in 0 until jsonArray.length()) {
                            val studyPlan = Gson().fromJson(
                                jsonArray[i].toString(),
                                StudyPlan::class.java
                            )
                            studyPlans.add(studyPlan)
                        }
                    }

                    val teacherArray =
                        it.result.json.optJSONObject("ext")?.optJSONArray("users")
                    val teachers = ArrayList<Teacher>()
                    if (null != teacherArray) {
                        for (i in 0 until teacherArray.length()) {
                            val teacher = Gson().fromJson(
                                teacherArray[i].toString(),
                                Teacher::class.java
                            )
                            teachers.add(teacher)
                        }
                    }

                    this.teachers.value = teachers
                    // fill in the teacher's name and avatar for each plan
                    for (studyPlan in studyPlans) {
                        for (teacher in teachers) {
                            // Every teacher is checked, so if two share a teaid the later one's
                            // name and avatar win; plans with no matching teacher keep whatever
                            // name and avatar Gson parsed.
                            if (studyPlan.teaid == teacher.teaid) {
                                studyPlan.name = teacher.name
                                studyPlan.avatar = teacher.avatar
                            }
                        }
                    }

                    this.studyPlans.value = studyPlans
                }
            }.execute()
    }

    fun getTeacherTimeList(id: Long) {
        HttpTaskBuilder("/kidapi/appointment/stu/canbind/tea/get")
            .addParam("teaid", id)
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener {
                if (it.result?.success == true) {
                    val ent = it.result?.json?.optJSONObject("ent")
                    LogEx.debug("ent:" + (ent ?: ""))
                    // Gson returns null for a null string, so a missing ent leaves tt null, and
                    // the result is seven empty buckets.
                    val tt: TeacherTime? = Gson().fromJson(ent?.toString(), TeacherTime::class.java)
                    LogEx.info("bean.items.size:" + (tt?.items?.size ?: 0))

                    // All seven buckets carry this same start stamp, or 0 when ent is absent.
                    val startTimeStamp = ent?.optLong("startexecstamp") ?: 0L
                    // one bucket per day of the week
                    val teacherTimes = ArrayList<TeacherTime>()
                    for (i in 0 until 7) {
                        teacherTimes.add(TeacherTime(startTimeStamp, ArrayList()))
                    }

                    // only slots more than 6 hours ahead can be bound
                    for (item in tt?.items.orEmpty()) {
                        // startstamp is in seconds and is scaled to milliseconds; the gap between
                        // it and TimeUtil.referenceTime of it must exceed BEFORE_6H, which is
                        // 21,600,000 ms.
                        if (item.startstamp * 1000 - TimeUtil.referenceTime(item.startstamp * 1000) > BEFORE_6H) {
                            val calendar = Calendar.getInstance()
                            calendar.time = Date(item.startstamp * 1000)
                            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so a Wednesday
                            // slot (4) lands in bucket 3.
                            teacherTimes[calendar.get(Calendar.DAY_OF_WEEK) - 1].items.add(item)
                        }
                    }

                    teacherTime.value = teacherTimes
                }
            }.execute()
    }

    /**
     * No LiveData is touched here; the outcome reaches only the given listener.
     */
    fun deleteScheduleStamp(scheduleId: Long, stamp: Long, listener: HttpTask.Listener) {
        HttpTaskBuilder("/kidapi/appointment/stu/schedule/stamp/del")
            .addParam("schedule_id", scheduleId)
            .addParam("stamp", stamp)
            .addParam("actor", "学生解绑")
            .setLifecycleOwner(getLifeCycleOwner())
            .setListener(listener)
            .execute()
    }

    fun holdStudyPlanStamp(
        context: Context?,
        kid: Long,
        teacherId: Long,
        source: Int,
        stamp: Long,
        k12Grade: Int
    ) {
        // The bind request is sent only after the check passes; otherwise the returned url, or an
        // empty string when it is null, is opened from the front activity.
        AppointmentOfficialCheck.checkOfficialAppointment(context, kid) { passed, url ->
            if (passed) {
                // The lifecycle owner comes from the passed context rather than from the
                // ViewModel's getLifeCycleOwner.
                HttpTaskBuilder("/kidapi/appointment/stu/schedule/stamp/set")
                    .addParam("kid", kid)
                    .addParam("actor", "学生绑定")
                    .addParam("teaid", teacherId)
                    .addParam("stamp", stamp)
                    .addParam("source", source)
                    .addParam("k12grade", k12Grade)
                    .setLifecycleOwner(HttpTaskBuilder.getLifecycleOwner(context))
                    .setListener {
                        // postValue lets the listener deliver the result from any thread.
                        bindStudyPlan.postValue(Pair(it?.result?.success ?: false, it?.result?.errorMessage()))
                    }
                    .execute()
            } else {
                RouterConstants.openUrl(RendaVelBaseActivity.getFrontActivity(), url ?: "")
            }
        }
    }

    companion object {
        /**
         * Six hours in milliseconds: 6 × 60 × 60 × 1000 = 21,600,000.
         */
        private const val BEFORE_6H = 6 * 60 * 60 * 1000
    }
}

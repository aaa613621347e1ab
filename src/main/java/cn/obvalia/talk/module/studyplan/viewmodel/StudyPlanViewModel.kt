/*
 * Loads study plans, teacher schedules and one teacher's bookable times from the server and
 * publishes each as LiveData. Plan and schedule responses have the same shape: an "ent" array of
 * items plus "ext.users" teacher records. Each item is matched to a teacher by teaid and given
 * that teacher's name and avatar. Bookable times are split into seven day-of-week buckets.
 * Unsuccessful responses leave the previous values in place, while loadForbiddenTips hands back a
 * fresh LiveData on every call instead of a shared field.
 */
package cn.obvalia.talk.module.studyplan.viewmodel

import android.arch.lifecycle.MutableLiveData
import cn.obvalia.talk.common.ApiClient
import cn.obvalia.talk.module.studyplan.model.ForbiddenTips
import cn.obvalia.talk.module.studyplan.model.StudyPlan
import cn.obvalia.talk.module.studyplan.model.Teacher
import cn.obvalia.talk.module.studyplan.model.TeacherSchedule
import cn.obvalia.talk.module.studyplan.model.TeacherTime
import cn.obvalia.talk.module.studyplan.model.TeacherTimeItem
import com.google.gson.Gson
import com.obvalia.json.JsonBuilder
import com.obvalia.network.NetworkTask
import com.obvalia.talk.baseui.utils.BaseServerHelper
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel
import com.obvalia.utils.Logger
import java.util.Calendar
import java.util.Date

class StudyPlanViewModel : RendaVelViewModel() {

    private val studyPlans = MutableLiveData<ArrayList<StudyPlan>>()
    fun getStudyPlans(): MutableLiveData<ArrayList<StudyPlan>> {
        return studyPlans
    }

    private val teachers = MutableLiveData<ArrayList<Teacher>>()
    fun getTeachers(): MutableLiveData<ArrayList<Teacher>> {
        return teachers
    }


    private val teacherTimes = MutableLiveData<ArrayList<TeacherTime>>()
    fun getTeacherTimes(): MutableLiveData<ArrayList<TeacherTime>> {
        return teacherTimes
    }

    private val teacherSchedules = MutableLiveData<ArrayList<TeacherSchedule>>()
    fun getTeacherSchedules(): MutableLiveData<ArrayList<TeacherSchedule>> {
        return teacherSchedules
    }

    private val scheduleTeachers = MutableLiveData<ArrayList<Teacher>>()
    fun getScheduleTeachers(): MutableLiveData<ArrayList<Teacher>> {
        return scheduleTeachers
    }

    fun loadStudyPlans() {
        // Exceptions from building or sending the request are swallowed silently, so the LiveData
        // keeps its previous value.
        try {
            val listen = object : NetworkTask.OnTaskFinishListener {
                override fun onTaskFinish(task: NetworkTask?) {
                    if (task?.result != null && task.result.success) {
                        val array = task.result.data.optJSONArray("ent")
                        val list = ArrayList<StudyPlan>()
                        // The !! makes a response without an "ent" array throw instead of yielding
                        // an empty list.
                        for (i in 0 until array!!.length()) {
                            // Each element is turned back into a JSON string and parsed by a new
                            // Gson instance into a StudyPlan.
                            val planJson = Gson().fromJson(
                                array.get(i).toString(),
                                StudyPlan::class.java
                            )
                            list.add(planJson)
                        }

                        val ext = task.result.data.optJSONObject("ext")
                        val teacherArray = ext?.optJSONArray("users")
                        val teacherList = ArrayList<Teacher>()
                        // Likewise, a missing "ext" object or "users" array throws here.
                        for (i in 0 until teacherArray!!.length()) {
                            val teacher = Gson().fromJson(
                                teacherArray.get(i).toString(),
                                Teacher::class.java
                            )
                            teacherList.add(teacher)
                        }
                        // teachers is published before studyPlans, so its observers fire first.
                        teachers.value = teacherList

                        // fill in the teacher's name and avatar on each plan
                        for (plan in list) {
                            // Every plan is checked against every teacher. If several teachers
                            // share a teaid, the last one wins. A plan with no match keeps
                            // whatever name and avatar Gson parsed.
                            for (teacher in teacherList) {
                                if (plan.teaid == teacher.teaid) {
                                    plan.name = teacher.name
                                    plan.avatar = teacher.avatar
                                }
                            }
                        }
                        studyPlans.value = list
                    }

                }
            }
            // The lesson table request sends no parameters.
            val params = JsonBuilder().build()

            ApiClient.request("/kidapi/appointment/stu/schedule/lesson/table", params, listen)
        } catch (exception: Exception) {
        }
    }

    fun loadTeacherSchedules() {
        try {
            val listen = object : NetworkTask.OnTaskFinishListener {
                override fun onTaskFinish(task: NetworkTask?) {
                    if (task?.result != null && task.result.success) {
                        val array = task.result.data.optJSONArray("ent")
                        val list = ArrayList<TeacherSchedule>()
                        // The same !! rule applies: a missing "ent" array throws rather than
                        // giving an empty schedule list.
                        for (i in 0 until array!!.length()) {
                            val scheduleJson = Gson().fromJson(
                                array.get(i).toString(),
                                TeacherSchedule::class.java
                            )
                            list.add(scheduleJson)
                        }

                        val ext = task.result.data.optJSONObject("ext")
                        val teacherArray = ext?.optJSONArray("users")
                        val teacherList = ArrayList<Teacher>()
                        for (i in 0 until teacherArray!!.length()) {
                            val teacher = Gson().fromJson(
                                teacherArray.get(i).toString(),
                                Teacher::class.java
                            )
                            teacherList.add(teacher)
                        }
                        // The teachers for schedules go to their own LiveData, separate from the
                        // teachers loaded with study plans.
                        scheduleTeachers.value = teacherList

                        // Same teaid matching as in loadStudyPlans, but applied to TeacherSchedule
                        // items.
                        for (plan in list) {
                            for (teacher in teacherList) {
                                if (plan.teaid == teacher.teaid) {
                                    plan.name = teacher.name
                                    plan.avatar = teacher.avatar
                                }
                            }
                        }

                        teacherSchedules.value = list
                    }

                }
            }
            val params = JsonBuilder().build()

            ApiClient.request("/kidapi/appointment/stu/schedule/list/get", params, listen)
        } catch (exception: Exception) {
        }
    }

    fun loadTeacherTime(teacherId: Long) {
        try {
            val listen = object : NetworkTask.OnTaskFinishListener {
                override fun onTaskFinish(task: NetworkTask?) {
                    if (task?.result != null && task.result.success) {
                        val timJson = task.result.data.optJSONObject("ent")
                        Logger.e("ent:" + timJson)
                        val bean = Gson().fromJson(
                            timJson.toString(),
                            TeacherTime::class.java
                        )
                        Logger.info("bean.items.size:" + bean.items.size)

                        // Every one of the seven buckets receives the same startexecstamp taken
                        // from the response.
                        val startexecstamp = timJson.optLong("startexecstamp")
                        // one bucket per day of the week, Sunday first
                        val list = ArrayList<TeacherTime>()
                        // Index 0 is Sunday and index 6 is Saturday, because Calendar.DAY_OF_WEEK
                        // runs from SUNDAY = 1 to SATURDAY = 7. All seven buckets exist even when
                        // some stay empty.
                        for (i in 0 until 7) {
                            list.add(TeacherTime(startexecstamp, ArrayList<TeacherTimeItem>()))
                        }
                        for (itm in bean.items) {
                            val calendar = Calendar.getInstance()
                            // startstamp is in seconds, so it is multiplied by 1000 for Date's
                            // milliseconds. The weekday is taken in the device's default time
                            // zone. Example: an item falling on a Wednesday gets DAY_OF_WEEK 4 and
                            // lands in list[3].
                            calendar.time = Date(itm.startstamp * 1000)
                            val dow = calendar.get(Calendar.DAY_OF_WEEK)
                            // Within each bucket, items keep the order in which the server listed
                            // them.
                            list[dow - 1].items.add(itm)
                        }
                        teacherTimes.value = list
                    }

                }
            }
            val params = JsonBuilder()
            // The teacher id is the only request parameter.
            params.put("teaid", teacherId)
            ApiClient.request("/kidapi/appointment/stu/canbind/tea/get", params.build(), listen)
        } catch (exception: Exception) {
        }
    }

    /**
     * Each call creates a new LiveData and starts its own request through BaseServerHelper rather
     * than ApiClient, with null parameters. Callers must observe the returned object, because
     * nothing else holds it.
     */
    fun loadForbiddenTips(): MutableLiveData<ForbiddenTips> {
        val value = MutableLiveData<ForbiddenTips>()
        BaseServerHelper.getInstance().request("/kidapi/ugc/curriclum/compulsory/education/tips/get",
            null, ForbiddenTipsCallback(value)
        )
        return value
    }
}

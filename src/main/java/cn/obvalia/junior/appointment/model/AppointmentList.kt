package cn.obvalia.junior.appointment.model

import cn.obvalia.junior.appointment.aiclass.model.AiClassroom
import com.obvalia.base.appointment.module.Appointment
import com.obvalia.base.appointment.module.SingleClass
import com.obvalia.course.base.Course
import com.obvalia.network.data.list.XCQueryList
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.rendavel.profile.domain.ServicerProfile

/**
 * The user's booked classes, from the server path given (/reserve/my), in one page: the reply's
 * "ent.classroominfos" (single classes) named after their course in "ext.curriculums" and with
 * their teacher from "ext.users", and the AI classrooms the screen merges in (setAiClassrooms),
 * all in start order.
 */
class AppointmentList(private val path: String) : XCQueryList<Appointment>() {

    private var aiClassrooms: List<AiClassroom> = emptyList()

    override fun query(isRefresh: Boolean, token: Int) {
        HttpTaskBuilder(path).setListener { task ->
            if (!task.result.success) {
                onQueryResult(token, isRefresh, false, null, false, task.result.errMsg())
                return@setListener
            }
            val json = task.result.data
            val ext = json?.optJSONObject("ext")
            val courses = HashMap<Long, Course>()
            ext?.optJSONArray("curriculums")?.let { array ->
                for (i in 0 until array.length()) {
                    array.optJSONObject(i)?.let { Course().parse(it) }?.let { courses[it.courseId] = it }
                }
            }
            val users = ArrayList<ServicerProfile>()
            ext?.optJSONArray("users")?.let { array ->
                for (i in 0 until array.length()) {
                    array.optJSONObject(i)?.let { users.add(ServicerProfile().parseJson(it)) }
                }
            }
            val page = ArrayList<Appointment>()
            json?.optJSONObject("ent")?.optJSONArray("classroominfos")?.let { array ->
                for (i in 0 until array.length()) {
                    val singleClass = SingleClass().parse(array.optJSONObject(i))
                    singleClass.setCourseName(courses[singleClass.mCourseId]?.title)
                    users.firstOrNull { it.id() == singleClass.mTeacherId }?.let { singleClass.setTeacher(it) }
                    page.add(Appointment(Appointment.AppointType.kSingleClass, singleClass.mStamp, singleClass))
                }
            }
            page.addAll(aiItems())
            page.sortBy { it.startTime }
            onQueryResult(token, isRefresh, true, page, false, null)
        }.execute()
    }

    private fun aiItems(): List<Appointment> =
        aiClassrooms.map { Appointment(Appointment.AppointType.kAiClass, 0, it) }

    /** Puts the given AI classrooms in place of those the list held, ahead of the booked classes. */
    fun setAiClassrooms(classrooms: List<AiClassroom>?) {
        aiClassrooms = classrooms ?: emptyList()
        items.removeAll { it.appointType == Appointment.AppointType.kAiClass }
        items.addAll(0, aiItems())
        notifyListUpdate()
    }

    /** Takes a row off the list (a cancelled class) and tells the list's views. */
    fun removeItem(item: Appointment) {
        if (items.remove(item)) {
            notifyListUpdate()
        }
    }
}

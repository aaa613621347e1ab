/*
 * Requests the user's reservations from /reserve/my and publishes them through appointmentLiveData
 * as single-class Appointment items. The ext curriculums are indexed by course id first, so each
 * classroom entry can be given its course title before it is wrapped.
 */
package cn.obvalia.junior.appointment.model

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.obvalia.base.appointment.module.Appointment
import com.obvalia.base.appointment.module.SingleClass
import com.obvalia.course.base.Course
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import com.obvalia.talk.baseservice.viewmodel.RendaVelViewModel

/**
 * 大屏预约相关viewmodel
 */
class PadAppointmentViewModel : RendaVelViewModel() {

    /**
     * This class posts to it with postValue, which works off the main thread, and only after a
     * successful response.
     */
    val appointmentLiveData: MutableLiveData<ArrayList<Appointment>> = MutableLiveData()

    /**
     * 大屏的预约课程
     */
    fun loadAppointmentData(owner: LifecycleOwner?) {
        // Both collections are new on each call, so titles and items from earlier loads are never
        // carried over.
        val coles: HashMap<Long, Course> = HashMap()
        val appointmentList = arrayListOf<Appointment>()
        HttpTaskBuilder("/reserve/my").setLifecycleOwner(owner).setListener {
            if (it.result.success) {
                val ent = it.result.json.optJSONObject("ent")
                val extJson = it.result.json.optJSONObject("ext")
                val curriculumns = extJson?.optJSONArray("curriculums")
                if (curriculumns != null) {
                    for (i in 0 until curriculumns.length()) {
                        val course = Course().parse(curriculumns.optJSONObject(i))
                        // If course ids repeat, the later curriculum entry overwrites the earlier
                        // one.
                        coles[course.getCourseId()] = course
                    }
                }

                val classroominfos = ent?.optJSONArray("classroominfos")

                // If classroominfos is missing or empty, the empty list is still posted, so
                // observers get an update rather than nothing.
                if (classroominfos != null && classroominfos.length() > 0) {
                    for (i in 0 until classroominfos.length()) {
                        val singleClass = SingleClass()
                            .parse(classroominfos.optJSONObject(i))
                        val course = coles[singleClass.mCourseId]
                        // A classroom whose course id has no matching curriculum gets a null
                        // course name.
                        singleClass.setCourseName(course?.getTitle())
                        val appointment = Appointment(
                            Appointment.AppointType.kSingleClass,
                            singleClass.mStamp,
                            singleClass
                        )
                        appointmentList.add(appointment)
                    }
                }
                appointmentLiveData.postValue(appointmentList)

            }
        }.execute()
    }
}

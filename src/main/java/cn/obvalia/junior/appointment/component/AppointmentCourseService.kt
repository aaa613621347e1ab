/*
 * Exposes appointment actions through an ARouter provider that picks an action by the string in
 * method. parseData copies the caller's Param into fields, and startService then reads them.
 * parseData must therefore run first for each request, and fields left over from an earlier
 * request stay until they are overwritten. Every action that needs a screen requires a
 * FragmentActivity and otherwise returns RouteResult(false). The appointment work goes to one of
 * two strategies, chosen from the course type of kid.
 */
package cn.obvalia.junior.appointment.component

import android.app.Activity
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import cn.obvalia.junior.appointment.component.data.SingleClassAppointmentUtils
import cn.obvalia.junior.appointment.component.interfaces.IAppointmentStrategy
import cn.obvalia.junior.appointment.component.strategy.DefaultAppointmentStrategy
import cn.obvalia.junior.appointment.component.strategy.SinologyAppointmentStrategy
import cn.obvalia.junior.appointment.model.K12SubCourse
import cn.obvalia.junior.appointment.model.SelectCourseContent
import com.alibaba.android.arouter.facade.annotation.Route
import com.rendavel.profile.domain.ServicerProfile
import com.obvalia.account.image.MemberInfo
import com.obvalia.compose.extension.forEach
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.course.KidDefinition
import com.obvalia.talk.baseservice.route.RouteResult
import com.obvalia.talk.baseservice.service.RendaVelProvider
import org.json.JSONArray
import org.json.JSONObject

@Route(path = "/junior_appointment/service/appointment/course")
class AppointmentCourseService : RendaVelProvider() {

    /**
     * startService matches these names against method. Any other name falls through to
     * RouteResult(false).
     */
    companion object {
        const val METHOD_SINGLE_CLASS_APPOINT = "singleClassAppointment"
        const val METHOD_INIT = "init"
        const val METHOD_COURSE_NAME = "getCourseName"
        const val METHOD_FIXED_COURSE_APPOINT = "fixedCourseAppointment"
        const val METHOD_FIXED_TEACHER_APPOINT = "fixedTeacherAppointment"
        const val METHOD_STUDY_PLAN_APPOINT = "studyPlanAppointment"
    }

    /**
     * Read on each use, after parseData, so each call takes the strategy of its own kid (the
     * provider is one instance for every caller). Each strategy is created once.
     */
    private val strategy: IAppointmentStrategy
        // course type 4 uses the sinology strategy
        get() = if (KidDefinition.getCourseType(kid) == 4) {
            sinologyStrategy
        } else {
            defaultStrategy
        }
    /**
     * Each strategy is built on first use and then reused for every later call.
     */
    private val sinologyStrategy by lazy { SinologyAppointmentStrategy() }
    private val defaultStrategy by lazy { DefaultAppointmentStrategy() }

    /**
     * Kept whole so that the study plan action can forward every key, including keys this class
     * does not parse.
     */
    private var param: Param? = null

    /**
     * Each of these is overwritten on every parseData call. A key that is absent resets its field
     * to 0 or "".
     */
    private var kid: Long = 0L
    private var sid: Long = 0L
    private var stype: Int = 0
    private var ctype: Int = 0
    private var k12Grade: Int = 0
    private var courseName: String = ""
    private var totalLesson: Long = 0
    private var leftLesson: Long = 0
    /**
     * Cleared and refilled on every parseData call, so sub courses from an earlier request do not
     * accumulate.
     */
    private var subIds: ArrayList<K12SubCourse> = arrayListOf()
    private var currentTeacherId: Long = 0L

    private var profile: ServicerProfile? = null

    private var curriculumInfo: JSONObject? = null

    override fun parseData(param: Param) {
        this.param = param
        kid = param.getLong("kid", 0L)
        sid = param.getLong("sid", 0L)
        stype = param.getInt("stype", 0)
        ctype = param.getInt("ctype", 0)
        k12Grade = param.getInt("k12grade", 0)
        courseName = param.getString("coursename", "")
        totalLesson = param.getLong("totallesson", 0L)
        leftLesson = param.getLong("leftlesson", 0L)
        // "subids" is a JSON array string. Each object element becomes a K12SubCourse that takes
        // the current k12Grade together with the element's "kid" and "curriculumtitle". For
        // example, [{"kid":5,"curriculumtitle":"A"}] with k12grade 3 yields K12SubCourse(3, 5,
        // "A"). Elements that are not objects are skipped, and malformed JSON throws JSONException
        // out of parseData.
        val data = param.getString("subids", "")
        subIds.clear()
        if (!TextUtils.isEmpty(data)) {
            val jsonArray = JSONArray(data)
            jsonArray.forEach { jsonObj ->
                (jsonObj as? JSONObject)?.let { jsonObject ->
                    K12SubCourse(
                        k12Grade, jsonObject.optLong("kid"),
                        jsonObject.optString("curriculumtitle")
                    )
                        .apply { subIds.add(this) }
                }
            }
        }
        // Used as the teacher id for a fixed course appointment when no profile object is passed.
        // It is 0 when the key is absent.
        currentTeacherId = param.getLong("teaid", 0L)
        // Each call's own profile, or none: the provider is one instance for every caller, so an
        // earlier call's teacher must not stay. curriculumInfo is only replaced when present, so
        // the value from an earlier call survives when the key is absent.
        profile = param.getObject("profile") as? ServicerProfile
        if (!TextUtils.isEmpty(param.getString("curriculumInfo"))) {
            curriculumInfo = JSONObject(param.getString("curriculumInfo"))
        }
    }

    override fun startService(activity: Activity?): RouteResult {
        when (method) {
            METHOD_SINGLE_CLASS_APPOINT -> {
                // A null activity also fails this check.
                if (activity !is FragmentActivity) {
                    return RouteResult(false)
                }
                strategy.singleAppointment(context = activity)
                return RouteResult(true)
            }

            // Succeeds only if some parseData call, this one or an earlier one, has supplied
            // curriculumInfo.
            METHOD_INIT -> {
                curriculumInfo?.let {
                    SingleClassAppointmentUtils.init(it)
                    return RouteResult(true)
                } ?: return RouteResult(false)
            }

            // Always succeeds. When SingleClassAppointmentUtils has no name for kid, the name is
            // an empty string.
            METHOD_COURSE_NAME -> {
                val jsonObject = JSONObject()
                val courseName = SingleClassAppointmentUtils.getCourseName(kid)
                jsonObject.put("courseName", courseName ?: "")
                return RouteResult(true, jsonObject)
            }

            METHOD_FIXED_COURSE_APPOINT -> {
                if (activity !is FragmentActivity) {
                    return RouteResult(false)
                }
                // The teacher is the passed profile, or a MemberInfo built from teaid when no
                // profile is given. It is set on the strategy before the course appointment
                // starts.
                strategy.setCurrentTeacher(profile ?: MemberInfo(currentTeacherId))
                strategy.appointTheCourse(
                    activity, SelectCourseContent(
                        kid, sid, this.courseName, totalLesson, leftLesson,
                        null, stype, ctype, k12Grade, false, "", this.subIds
                    )
                )
                return RouteResult(true)
            }

            METHOD_FIXED_TEACHER_APPOINT -> {
                // This action has no fallback teacher, so a missing profile fails the call.
                if (activity !is FragmentActivity || profile == null) {
                    return RouteResult(false)
                }
                strategy.appointTheTeacher(activity, profile!!)
                return RouteResult(true)
            }

            METHOD_STUDY_PLAN_APPOINT -> {
                if (activity !is FragmentActivity) {
                    return RouteResult(false)
                }
                // When parseData never ran, an empty Param is passed instead.
                strategy.fixAppointment(activity, this.param ?: Param())
                return RouteResult(true)
            }
        }
        return RouteResult(false)
    }
}

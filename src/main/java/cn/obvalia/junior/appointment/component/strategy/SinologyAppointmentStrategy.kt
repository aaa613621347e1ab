/*
 * Implements the appointment strategy by sending every booking entry point to one of two web
 * pages. Single, teacher and course bookings all open the same single-class page, and fixed
 * bookings open the fixed-appointment list page. Each URL is built from the web host from
 * RendaVelShareUrlSuffix, a fixed path and query, and KidDefinition.getCourseId(4), then opened
 * through RouterConstants. The class keeps no state, so calls can come in any order.
 */
package cn.obvalia.junior.appointment.component.strategy

import androidx.fragment.app.FragmentActivity

import cn.obvalia.junior.appointment.component.interfaces.IAppointmentStrategy
import cn.obvalia.junior.appointment.model.SelectCourseContent

import com.rendavel.profile.domain.ServicerProfile
import com.obvalia.account.image.MemberInfo
import com.obvalia.baselogic.constants.RendaVelShareUrlSuffix
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.course.KidDefinition
import com.obvalia.talk.baseservice.route.RouterConstants

/**
 * Sinology 预约策略
 */
class SinologyAppointmentStrategy : IAppointmentStrategy {

    override fun singleAppointment(context: FragmentActivity) {
        toSingleClassAppointment(context)
    }

    /**
     * The profile is not used, so picking a teacher leads to the same page as singleAppointment.
     */
    override fun appointTheTeacher(context: FragmentActivity, profile: ServicerProfile) {
        toSingleClassAppointment(context)
    }

    override fun setCurrentTeacher(teacher: MemberInfo?) {
        // NO-OP
    }

    /**
     * The selected course content is ignored; only the fixed page is opened.
     */
    override fun appointTheCourse(context: FragmentActivity, currentContent: SelectCourseContent) {
        toSingleClassAppointment(context)
    }

    /**
     * params is not read, so every fixed booking lands on the same list page.
     */
    override fun fixAppointment(context: FragmentActivity, params: Param) {
        toStudyPlanAppointment(context)
    }

    private fun toSingleClassAppointment(activity: FragmentActivity) {
        // The course id is appended last as the raw value of kid. The query is joined by plain
        // concatenation, with no encoding.
        val url = RendaVelShareUrlSuffix.getWebHost(false) +
                "/main/preparation/wechat/chooseteacher/?type=1&fromchinese=chinese&kid=" +
                KidDefinition.getCourseId(4)
        RouterConstants.openWebPage(activity, url)
    }

    /**
     * Uses the same host and kid as the single-class page and differs only in path and query.
     */
    private fun toStudyPlanAppointment(activity: FragmentActivity) {
        val url = RendaVelShareUrlSuffix.getWebHost(false) +
                "/main/fixedappointment/reservationlistchinese/?type=1&from=chinese&kid=" +
                KidDefinition.getCourseId(4)
        RouterConstants.openWebPage(activity, url)
    }
}

/*
 * Bundles a homepage section's recent appointment, voice course, purchased courses, homework and
 * trial card, each null when absent, plus official-student status.
 */
package cn.obvalia.talk.module.homepage.junior.model

import cn.obvalia.talk.module.course.purchased.model.PurchasedCourseData
import cn.obvalia.talk.module.homework.HomeworkList

data class AppointmentAndCourseData(
        val recentAppointment: RecentAppointment?,
        val voiceCourseData: ViceCourseData?,
        val courseList: PurchasedCourseData?,
        val homeworkList: HomeworkList?,
        val trialCardData: TrialCardData?,
        val isOfficialStudent: Boolean //是否是正式学员
)

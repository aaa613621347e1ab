/*
 * Declares, through ARouter, the entry points that start a rating flow. Each takes the order JSON,
 * a purchased flag, and the course id, type and name, where type and name may be null. The
 * official variant also takes a room id and a star count. The meaning of purchased differs by
 * method, so read each method's own note before passing it.
 */
package com.obvalia.talk.baseservice.service

import com.alibaba.android.arouter.facade.template.IProvider
import com.obvalia.talk.baseservice.course.CourseType

import org.json.JSONObject

interface RatingHandleService : IProvider {

    /**
     * 点评学生公开课
     * @param purchased =true是续卡公开课的点评，=false（续卡）公开课正式课点评
     */
    fun startOfficialRatingStudent(
        orderData: JSONObject,
        purchased: Boolean,
        courseId: Long,
        courseType: CourseType?,
        courseName: String?,
        roomId: Long,
        starCount: Int
    )

    /**
     * 点评学生普通课程（自选课、小班课、中教）
     * @param purchased =true是续卡续报, =false购买各类型课程点评
     */
    fun startOrdinaryRatingStudent(
        orderData: JSONObject,
        purchased: Boolean,
        courseId: Long,
        courseType: CourseType?,
        courseName: String?
    )

    /**
     * 老师点评学生普通课程（自选课、小班课、中教）
     * @param purchased =true 续卡新课程评价, =false购买各类型课程的点评
     */
    fun startOrdinaryRatingTeacher(
        orderData: JSONObject,
        purchased: Boolean,
        courseId: Long,
        courseType: CourseType?,
        courseName: String?
    )
}

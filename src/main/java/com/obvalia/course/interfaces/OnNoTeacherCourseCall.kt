/*
 * Callbacks for purchases that have no teacher or no level test; each method gets the
 * CoursePurchase in question.
 */
package com.obvalia.course.interfaces

import com.obvalia.course.base.CoursePurchase

interface OnNoTeacherCourseCall {

    /**
     * 无老师课程
     */
    fun onNoTeacherCourseCall(coursePurchase: CoursePurchase)

    /**
     * 无等级测试课
     */
    fun onNoLevelCourseCall(coursePurchase: CoursePurchase)
}

/*
 * Callback through which a caller asks for one class to be booked for the given purchase.
 */
package com.obvalia.course.interfaces

import com.obvalia.course.base.CoursePurchase

interface ScheduleSingleClass {

    /**
     * 预约课程
     */
    fun scheduleSingleClass(coursePurchase: CoursePurchase)

}

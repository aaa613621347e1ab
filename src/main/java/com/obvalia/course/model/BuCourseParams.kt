/*
 * Immutable set of the values for one course purchase; level may be null, and every other field is
 * required.
 */
package com.obvalia.course.model

import com.obvalia.course.base.ExtendPrice
import com.obvalia.course.base.Level
import com.obvalia.talk.baseservice.course.CourseType

data class BuCourseParams(
    val courseId: Long,
    val courseType: CourseType,
    val level: Level?,
    val price: Float,
    val extendPrice: ExtendPrice,
    val extendPriceIndex: Int,
    val referId: Long,
    val freeTrial: Boolean
)

/*
 * Holds a course name together with a list of kid ids.
 */
package cn.obvalia.junior.afterclass.order.model

data class CourseFilter(
        val courseName: String,
        val kids: ArrayList<Long>
)

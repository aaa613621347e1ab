package cn.obvalia.junior.appointment.model

/**
 *课程科目
 */
data class K12SubCourse (val grade: Int,
                         val kid: Long,
                         val courseTitle: String)

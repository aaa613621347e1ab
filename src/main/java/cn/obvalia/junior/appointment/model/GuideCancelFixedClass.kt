package cn.obvalia.junior.appointment.model

import java.io.Serializable

/**
 * 引导取消固定课
 */
data class GuideCancelFixedClass(
    val fixedTime: String?,
    val teacherAvater: String?,
    val courseName: String?
) : Serializable

package cn.obvalia.junior.appointment.model

import com.google.gson.annotations.SerializedName

/**
 * 预约申请
 */
data class BookingRequest(
    val id: Long,
    /**
     * 申请的老师 ID
     */
    @SerializedName("teaid")
    val teacherID: Long,
    /**
     * 创建时间
     */
    @SerializedName("create_time") val createTime: Long,
    val stamp: Long,
    @SerializedName("booking_type") val bookingType: Int,
    val status: Int,
    @SerializedName("reject_reason") val reason: Int,
    // 老师姓名
    var teacherName: String?,
    // 老师头像
    var teacherAvatar: String?
)

package cn.obvalia.junior.appointment.model

import java.io.Serializable

/**
 * 取消课程的原因数据结构
 */
data class CancelReason(val reasonType: Int, val reason: String) : Serializable

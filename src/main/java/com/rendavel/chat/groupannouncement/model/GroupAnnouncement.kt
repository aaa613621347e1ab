/*
 * Serializable announcement record; unRead() holds only when read_status is 0, so the default 1
 * means read.
 */
package com.rendavel.chat.groupannouncement.model

import java.io.Serializable

/**
 * 群公告数据类
 */
data class GroupAnnouncement(
    val id: Long = 0,
    val dialogid: Long = 0,
    val uid: Long = 0,
    val content: String = "",
    val ct: Long = 0, // 创建时间
    val ut: Long = 0,
    val read_status: Int = 1 // 0=未读, 1=已读
) : Serializable {
    fun unRead() = read_status == 0
}

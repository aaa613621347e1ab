package com.rendavel.chat.groupannouncement.model

import java.io.Serializable

/**
 * 群成员数据类（从 extension 中的 users 字段获取）
 */
data class GroupAnnouncementUser(
    val id: Long = 0,
    val name: String = "",
    val avatar: String = ""
) : Serializable

package com.rendavel.libtencentai.model

/**
 * @param startTimeMs 开始时间
 * @param endTimeMs 结束时间
 * @param text 文字内容
 */
data class CustomMessage(
    val startTimeMs: Long,
    val endTimeMs: Long,
    val text: String,
    val type: Int = 0,
    val state: Int = 0,
    val end: Boolean = false
)

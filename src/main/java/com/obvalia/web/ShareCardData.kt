package com.obvalia.web

import java.io.Serializable

/**
 * 分享卡片信息
 */
data class ShareCardData(
    val title: String?,
    val content: String?,
    val url: String?,
    val imageUrl: String?,
    val message: String?
) : Serializable

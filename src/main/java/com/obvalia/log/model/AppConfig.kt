package com.obvalia.log.model

/**
 * 应用配置【必须】
 */
data class AppConfig(
    val userId: Long,
    val appSrc: Int,
    val appType: Int,
    val productId: Int,
    val appLabel: String,
    val cachePath: String
)

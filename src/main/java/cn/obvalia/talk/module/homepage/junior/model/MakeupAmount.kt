package cn.obvalia.talk.module.homepage.junior.model

/**
 * A makeup-amount display item, parsed elsewhere; every field is nullable, so callers must handle
 * each one being absent.
 */
data class MakeupAmount(
        val position: Int?,
        val type: Int?,
        val showcountdown: Boolean?,
        val countdownsecond: Int?,
        val text: String?,
        val headimg: String?,
        val route: String?,
        val buttontitle: String?
)

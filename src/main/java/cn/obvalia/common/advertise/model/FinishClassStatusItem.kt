/*
 * One class-finish status entry with integer type and status plus two strings.
 */
package cn.obvalia.common.advertise.model

data class FinishClassStatusItem(
    val type: Int,
    val status: Int,
    val conver: String,
    val lottie: String
)

/*
 * Describes a button's look and target; report defaults to null when omitted.
 */
package cn.obvalia.common.advertise.model

data class ClassGiftWeeklyButton(
    val type: Int,
    val text: String,
    val textColor: String,
    val buttonColor: String,
    val route: String,
    val report: String? = null
)

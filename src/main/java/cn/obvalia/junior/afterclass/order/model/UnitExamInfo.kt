/*
 * Data for the unit exam entry shown at the head of JuniorOrderListNew.
 */
package cn.obvalia.junior.afterclass.order.model

data class UnitExamInfo(
    val display: Boolean,
    val total: Int,
    val unFinish: Int,
    val route: String
)

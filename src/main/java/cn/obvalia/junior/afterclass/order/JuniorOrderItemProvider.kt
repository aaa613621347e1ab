/*
 * Contract for one after-class list row: it exposes its view, renders an order through setData,
 * and may ignore showShareBtn.
 */
package cn.obvalia.junior.afterclass.order

import android.view.View
import cn.obvalia.junior.afterclass.order.model.JuniorOrder

/**
 * 课后练习列表子项
 */
interface JuniorOrderItemProvider {
    fun showShareBtn(showShareBtn: Boolean) {}
    fun setData(order: JuniorOrder, checkShareAwardShown: Boolean, showShareStarCoinCount: Boolean, buttonText: String?, starCountShareStudyDiary: Int, abTestConfig: String)

    val itemView:View
}

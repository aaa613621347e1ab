/*
 * Contract for an order row: it exposes its root view and is refilled through setData with an
 * order plus share and A/B-test display settings.
 */
package cn.obvalia.customer.afterclass.order

import android.view.View
import cn.obvalia.junior.afterclass.order.model.JuniorOrder

interface CustomerOrderItemProvider {
    fun getItemView(): View

    fun setData(
        order: JuniorOrder,
        checkShareAwardShown: Boolean,
        showShareStarCoinCount: Boolean,
        buttonText: String?,
        starCountShareStudyDiary: Int,
        abTestConfig: String
    )
}

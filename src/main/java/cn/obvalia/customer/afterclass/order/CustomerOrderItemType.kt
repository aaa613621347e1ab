/*
 * Sorts each JuniorOrder into one of three row kinds and builds the matching
 * CustomerOrderItemProvider. A list adapter can use getType for its view types and getItemProvider
 * to create the rows.
 */
package cn.obvalia.customer.afterclass.order

import android.content.Context
import android.view.ViewGroup
import cn.obvalia.customer.afterclass.order.item.CustomerOrderAbsenceHolder
import cn.obvalia.customer.afterclass.order.item.CustomerOrderItemHolder
import cn.obvalia.customer.afterclass.order.item.CustomerViceCourseOrderHolder
import cn.obvalia.junior.afterclass.order.model.JuniorOrder
import com.rendavel.rating.model.OrderType

object CustomerOrderItemType {
    private const val ORDER_TYPE_VICE_COURSE = 0//副课，试听课、课前训练
    private const val ORDER_TYPE_OTHER = 1//其他
    private const val ORDER_TYPE_ABSENCE = 2//缺勤

    /**
     * Any unknown type value falls through to the general holder.
     */
    fun getItemProvider(type: Int, context: Context, parent: ViewGroup): CustomerOrderItemProvider {
        return when (type) {
            ORDER_TYPE_VICE_COURSE -> CustomerViceCourseOrderHolder(context, parent)
            ORDER_TYPE_ABSENCE -> CustomerOrderAbsenceHolder(context, parent)
            else -> CustomerOrderItemHolder(context, parent)
        }
    }

    fun getType(order: JuniorOrder): Int {
        // Order type is checked first, so a record or test lesson counts as a vice course even
        // when its courseWareId is 0.
        if (OrderType.kRecordLesson.value == order.orderType.value
            || OrderType.kTestLesson.value == order.orderType.value
        ) {
            return ORDER_TYPE_VICE_COURSE
        }
        // On any other order, a courseWareId of 0 marks it as an absence.
        if (order.courseWareId == 0L){
            return ORDER_TYPE_ABSENCE
        }
        return ORDER_TYPE_OTHER
    }

    fun getTypeCount(): Int {
        // Must equal the number of type constants above, which run from 0 to 2.
        return 3
    }
}

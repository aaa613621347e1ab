/*
 * Sorts each order into one of four row kinds and builds the provider for that kind. A caller uses
 * getType to get an order's kind, getTypeCount for how many kinds exist, and getItemProvider to
 * create the row for a kind. getType and getItemProvider share the private constants, so the two
 * must stay in step.
 */
package cn.obvalia.junior.afterclass.order

import android.content.Context
import android.view.ViewGroup
import cn.obvalia.junior.afterclass.order.items.JuniorOrderAbsenceHolder
import cn.obvalia.junior.afterclass.order.items.JuniorOrderItemHolder
import cn.obvalia.junior.afterclass.order.items.JuniorOrderItemUnitExam
import cn.obvalia.junior.afterclass.order.items.JuniorViceCourseOrderHolder
import cn.obvalia.junior.afterclass.order.items.TrainingAfterClassItemHolder
import cn.obvalia.junior.afterclass.order.model.JuniorOrder
import com.rendavel.rating.model.OrderType
import com.obvalia.baselogic.base.UIStyleController

object JuniorOrderItemType {

    private const val ORDER_TYPE_VICE_COURSE = 0 //选课课程
    private const val ORDER_TYPE_OTHER = 1 //正式课程
    private const val ORDER_TYPE_ABSENCE = 2 //缺课
    private const val ORDER_TYPE_UNIT_EXAM = 3 //单元检校


    /**
     * Any type value not listed here falls into else. There, the UI style at creation time picks
     * the training row or the regular row. The unit-exam row is the only one built without
     * showInPadMain.
     */
    fun getItemProvider(type: Int, context: Context, parent: ViewGroup, showInPadMain: Boolean): JuniorOrderItemProvider {
        return when (type) {
            ORDER_TYPE_VICE_COURSE -> JuniorViceCourseOrderHolder(context, parent, showInPadMain)
            ORDER_TYPE_ABSENCE -> JuniorOrderAbsenceHolder(context, parent, showInPadMain)
            ORDER_TYPE_UNIT_EXAM -> JuniorOrderItemUnitExam(context, parent)
            else -> {
                return if (UIStyleController.isTrainingStyle()) {
                    TrainingAfterClassItemHolder(context, parent, showInPadMain)
                } else {
                    JuniorOrderItemHolder(context, parent, showInPadMain)
                }
            }
        }
    }

    /**
     * Record and test lessons are checked first, then unit exams. Only the remaining orders are
     * split by courseWareId.
     */
    fun getType(order: JuniorOrder): Int {
        if (OrderType.kRecordLesson.value == order.orderType.value ||
            OrderType.kTestLesson.value == order.orderType.value) {
            return ORDER_TYPE_VICE_COURSE
        } else if(OrderType.kUnitExam.value == order.orderType.value) {
            return ORDER_TYPE_UNIT_EXAM
        }

        // A courseWareId of 0 gives an absence row; any other id, e.g. 42, gives the regular
        // course row.
        return if (order.courseWareId == 0L) {
            ORDER_TYPE_ABSENCE
        } else {
            ORDER_TYPE_OTHER
        }
    }

    /**
     * Must equal the number of distinct constants above, 0 through 3.
     */
    fun getTypeCount(): Int {
        return 4
    }

}

/*
 * Click handler that reads the courseware state when it is invoked, not when it is built, and then
 * calls showCourseWare.
 */
package cn.obvalia.junior.afterclass.order.items.screen

import android.content.Context
import androidx.compose.runtime.State
import cn.obvalia.junior.afterclass.order.model.JuniorOrder

internal class CourseWareClickAction(
    private val courseWareState: State<Long?>,
    private val context: Context,
    private val juniorOrder: JuniorOrder?
) : () -> Unit {

    override fun invoke() {
        courseWareState.value?.let {
            // A null value, or any value of zero or less, leaves the click with no effect.
            if (it > 0) {
                showCourseWare(context, juniorOrder)
            }
        }
    }
}

/*
 * Handles a courseware click by opening the courseware for the held order, but only when the
 * current courseware id is positive.
 */
package cn.obvalia.junior.afterclass.order.items.screen

import android.content.Context

import androidx.compose.runtime.State

import cn.obvalia.junior.afterclass.order.model.JuniorOrder

/**
 * 功能描述: 课件点击动作
 */
internal class VerticalCourseWareClickAction(
    private val courseWareState: State<Long?>,
    private val context: Context,
    private val mJuniorOrder: JuniorOrder?
) : () -> Unit {
    override fun invoke() {
        // The state is read when the click happens. A null or 0 value does nothing, while a value
        // of 12 opens the courseware.
        courseWareState.value?.let { courseId ->
            if (courseId > 0) {
                showCourseWare(context, mJuniorOrder)
            }
        }
    }
}

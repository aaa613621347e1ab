/*
 * Handles a word course click by routing to the word course detail page, passing the order's
 * lesson id and read-course flag as parameters.
 */
package cn.obvalia.junior.afterclass.order.items.screen

import cn.obvalia.junior.afterclass.order.model.JuniorOrder

import com.obvalia.log.Param

/**
 * 功能描述: 单词课点击动作
 */
internal class VerticalWordCourseRouteAction(
    private val mJuniorOrder: JuniorOrder?,
    private val routeTransactor: (route: String, param: Param?) -> Unit
) : () -> Unit {
    override fun invoke() {
        // If the order is null, no route is sent at all.
        mJuniorOrder?.let {
            val param = Param()
            param.put("lessonId", it.lessonId)
            param.put("isReadCourse", it.isReadCourse)
            routeTransactor.invoke("/junior_afterclass/activity/wordcourse/detail", param)
        }
    }
}

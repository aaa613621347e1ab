/*
 * Click handler that routes to the word-course detail page and passes the order's lessonId and
 * isReadCourse as route parameters.
 */
package cn.obvalia.junior.afterclass.order.items.screen

import cn.obvalia.junior.afterclass.order.model.JuniorOrder
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants

internal class OpenWordCourseAction(private val juniorOrder: JuniorOrder?) : () -> Unit {

    override fun invoke() {
        // A null order makes the click a no-op, and no route is opened.
        juniorOrder?.let {
            RouterConstants.openUrl(
                null,
                "/junior_afterclass/activity/wordcourse/detail",
                Param().apply {
                    put("lessonId", it.lessonId)
                    put("isReadCourse", it.isReadCourse)
                },
            )
        }
    }
}

/*
 * Builds a new course top arc view on each call, with layout params that fill the parent in both
 * width and height.
 */
package cn.obvalia.junior.afterclass.order.items.screen

import android.content.Context
import android.view.ViewGroup

import cn.obvalia.junior.afterclass.order.view.CourseTopArcView

/**
 * 功能描述: 创建课程顶部弧形效果视图工厂
 */
internal class CourseTopArcViewFactory(
    private val context: Context,
) : (Context) -> CourseTopArcView {
    override fun invoke(it: Context): CourseTopArcView {
        // The view is created with the context held by the factory.
        return CourseTopArcView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }
}

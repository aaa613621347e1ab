/*
 * Places an element 15dp from the parent's start, in the band between the course image's bottom
 * and the parent's bottom.
 */
package cn.obvalia.junior.afterclass.order.items.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * 功能描述: 竖屏模式下位于课程图片下方、靠左的约束
 */
internal class VerticalCourseImageBottomConstraints(
    private val courseImage: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            start.linkTo(parent.start, margin = 15.dp)
            bottom.linkTo(parent.bottom)
            // The opposing links centre it in that band with the default bias. For example, an
            // image bottom at 200 and a parent bottom at 300 put its centre at 250.
            top.linkTo(courseImage.bottom)
        }
    }
}

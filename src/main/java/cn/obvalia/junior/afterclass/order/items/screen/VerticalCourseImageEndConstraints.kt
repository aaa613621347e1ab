/*
 * Places an element 15dp in from the parent's end and centres it vertically in the band from the
 * course image's bottom to the parent's bottom. No start link is set, so it sits against the end.
 */
package cn.obvalia.junior.afterclass.order.items.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * 功能描述: 竖屏模式下位于课程图片下方、靠右的约束
 */
internal class VerticalCourseImageEndConstraints(
    private val courseImage: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            end.linkTo(parent.end, margin = 15.dp)
            bottom.linkTo(parent.bottom)
            top.linkTo(courseImage.bottom)
        }
    }
}

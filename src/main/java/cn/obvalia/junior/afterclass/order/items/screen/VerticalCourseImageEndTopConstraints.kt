/*
 * Pins an element inside the top-end corner of the course image, 10dp in from the image's end and
 * 20dp down from its top.
 */
package cn.obvalia.junior.afterclass.order.items.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * 功能描述: 竖屏模式下位于课程图片右上角的约束
 */
internal class VerticalCourseImageEndTopConstraints(
    private val courseImage: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            end.linkTo(courseImage.end, margin = 10.dp)
            // With no start or bottom link, it is held only at that corner, so it overlaps the
            // image.
            top.linkTo(courseImage.top, margin = 20.dp)
        }
    }
}

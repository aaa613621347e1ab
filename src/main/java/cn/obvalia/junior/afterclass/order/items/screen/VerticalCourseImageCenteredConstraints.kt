/*
 * Places an element in the band below the course image and centres it horizontally between 15dp
 * insets from both parent edges.
 */
package cn.obvalia.junior.afterclass.order.items.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * 功能描述: 竖屏模式下位于课程图片下方、水平居中的约束
 */
internal class VerticalCourseImageCenteredConstraints(
    private val courseImage: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            end.linkTo(parent.end, margin = 15.dp)
            // Equal margins on both horizontal links centre it. In a 360dp-wide parent, the space
            // it is centred in runs from 15 to 345dp.
            start.linkTo(parent.start, margin = 15.dp)
            bottom.linkTo(parent.bottom)
            top.linkTo(courseImage.bottom)
        }
    }
}

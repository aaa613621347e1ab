/*
 * Places an element 15dp in from the parent's end and lines it up vertically with the teacher
 * avatar reference it is given.
 */
package cn.obvalia.junior.afterclass.order.items.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * 功能描述: 横屏模式下靠右、与教师头像上下对齐的约束
 */
internal class HorizontalTeacherAvatarConstraints(
    private val teacherAvatar: ConstrainedLayoutReference,
) : (ConstrainScope) -> Unit {
    override fun invoke(constrainAs: ConstrainScope) {
        with(constrainAs) {
            end.linkTo(parent.end, margin = 15.dp)
            // Because both top and bottom link to the avatar, the element is centred on the
            // avatar's vertical span.
            bottom.linkTo(teacherAvatar.bottom)
            top.linkTo(teacherAvatar.top)
        }
    }
}

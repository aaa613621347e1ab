/*
 * Constraint block that places the element 8dp after the teacher avatar's end and 17dp under the
 * title reference.
 */
package cn.obvalia.junior.afterclass.order.items.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * 位于老师头像右边、标题下方
 */
internal class TitleAfterAvatarConstraint(
    private val teacherAvatar: ConstrainedLayoutReference,
    private val title: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        // The two anchors differ: the avatar sets the start and the title sets the top.
        constrainAs.start.linkTo(teacherAvatar.end, 8.dp)
        constrainAs.top.linkTo(title.bottom, 17.dp)
    }
}

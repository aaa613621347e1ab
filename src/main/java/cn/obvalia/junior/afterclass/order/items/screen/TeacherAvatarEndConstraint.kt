/*
 * Constraint block that pins the element's end 15dp inside the parent's end.
 */
package cn.obvalia.junior.afterclass.order.items.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * 靠父布局右边，与老师头像垂直对齐
 */
internal class TeacherAvatarEndConstraint(private val teacherAvatar: ConstrainedLayoutReference) :
    (ConstrainScope) -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.end.linkTo(constrainAs.parent.end, 15.dp)
        // Both vertical edges link to the avatar, so the element stays centred on it whatever its
        // height.
        constrainAs.bottom.linkTo(teacherAvatar.bottom)
        constrainAs.top.linkTo(teacherAvatar.top)
    }
}

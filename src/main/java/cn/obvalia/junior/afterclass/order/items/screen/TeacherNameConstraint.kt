/*
 * Constraint block that places the element 8dp after the teacher avatar and 6dp below the teacher
 * name reference.
 */
package cn.obvalia.junior.afterclass.order.items.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * 位于老师头像右边、老师名称下方
 */
internal class TeacherNameConstraint(
    private val teacherAvatar: ConstrainedLayoutReference,
    private val teacherName: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        // Only start and top are constrained, which leaves end and bottom free.
        constrainAs.start.linkTo(teacherAvatar.end, 8.dp)
        constrainAs.top.linkTo(teacherName.bottom, 6.dp)
    }
}

/*
 * Constraint block that places the element at the parent's start, directly under the teacher
 * avatar.
 */
package cn.obvalia.junior.afterclass.order.items.screen

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * 靠父布局左边，位于老师头像下方
 */
internal class TeacherAvatarStartConstraint(private val teacherAvatar: ConstrainedLayoutReference) :
    (ConstrainScope) -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        // No margin is used here, unlike the 15dp start margins used elsewhere in this package.
        constrainAs.start.linkTo(constrainAs.parent.start)
        constrainAs.top.linkTo(teacherAvatar.bottom)
    }
}

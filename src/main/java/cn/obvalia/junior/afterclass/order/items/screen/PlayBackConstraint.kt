/*
 * Constraint block for constrainAs that ends the element 10dp before the playback reference's
 * start.
 */
package cn.obvalia.junior.afterclass.order.items.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * 位于回放图标左边，与老师头像垂直对齐
 */
internal class PlayBackConstraint(
    private val playBack: ConstrainedLayoutReference,
    private val teacherAvatar: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.end.linkTo(playBack.start, 10.dp)
        // Tying both top and bottom to the avatar's edges centres the element vertically on it.
        constrainAs.bottom.linkTo(teacherAvatar.bottom)
        constrainAs.top.linkTo(teacherAvatar.top)
    }
}

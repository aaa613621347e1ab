/*
 * Constraint block that insets the element 15dp from the parent's start and places it 16dp under
 * the time divider.
 */
package cn.obvalia.junior.afterclass.order.items.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * 位于时间分割线下方
 */
internal class TimeDividerConstraint(private val timeDivider: ConstrainedLayoutReference) :
    (ConstrainScope) -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.start.linkTo(constrainAs.parent.start, 15.dp)
        // No end link is set, so this block does not bound the element's horizontal extent.
        constrainAs.top.linkTo(timeDivider.bottom, 16.dp)
    }
}

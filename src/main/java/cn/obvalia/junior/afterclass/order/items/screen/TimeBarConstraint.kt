/*
 * Constraint block that places the element 15dp below the parent's top and 9dp after the time
 * bar's end.
 */
package cn.obvalia.junior.afterclass.order.items.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * 位于时间条右边
 */
internal class TimeBarConstraint(private val timeBar: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.top.linkTo(constrainAs.parent.top, 15.dp)
        // The vertical position comes from the parent, not from the time bar.
        constrainAs.start.linkTo(timeBar.end, 9.dp)
    }
}

/*
 * Constraint block that insets the element 15dp from the parent's start and centres it vertically
 * on the time reference.
 */
package cn.obvalia.junior.afterclass.order.items.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * 靠父布局左边，与时间垂直对齐
 */
internal class TimeConstraint(private val time: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.start.linkTo(constrainAs.parent.start, 15.dp)
        // Top and bottom share the time reference, which gives centred alignment at the default
        // bias.
        constrainAs.top.linkTo(time.top)
        constrainAs.bottom.linkTo(time.bottom)
    }
}

/*
 * Constraint block that bounds the element between the parent's edges, 15dp in on each side, with
 * its top 17dp below the time reference.
 */
package cn.obvalia.junior.afterclass.order.items.screen

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * 位于时间下方，左右各留 15dp
 */
internal class TimeSpanConstraint(private val time: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {

    override fun invoke(constrainAs: ConstrainScope) {
        constrainAs.start.linkTo(constrainAs.parent.start, 15.dp)
        // Linking both horizontal edges centres a wrap-content element within that span.
        constrainAs.end.linkTo(constrainAs.parent.end, 15.dp)
        constrainAs.top.linkTo(time.bottom, 17.dp)
    }
}

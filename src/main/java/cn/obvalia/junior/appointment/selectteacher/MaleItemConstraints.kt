/*
 * Constraint block that places a child 20dp in from the parent's start and 20dp below the male
 * reference, so it stacks under that item.
 */
package cn.obvalia.junior.appointment.selectteacher

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class MaleItemConstraints(private val male: ConstrainedLayoutReference) :
    Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(scope.parent.start, margin = 20.0.dp)
        scope.top.linkTo(male.bottom, margin = 20.0.dp)
    }
}

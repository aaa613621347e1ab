/*
 * Constraint block for a ConstraintLayout child that centers it horizontally in the parent and
 * places it 20dp below the confirm reference.
 */
package cn.obvalia.junior.appointment.selectteacher

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class ConfirmButtonConstraints(private val confirm: ConstrainedLayoutReference) :
    Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(scope.parent.start)
        scope.end.linkTo(scope.parent.end)
        scope.top.linkTo(confirm.bottom, margin = 20.dp)
        // The bottom link holds the child 5dp above the parent's bottom edge.
        scope.bottom.linkTo(scope.parent.bottom, margin = 5.dp)
    }
}

/*
 * Constraint block that places a child 20dp in from the parent's start and 15dp under the nation
 * title. Only the start link sets its horizontal position.
 */
package cn.obvalia.junior.appointment.selectteacher

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class NationItemStartConstraints(private val nationTitle: ConstrainedLayoutReference) :
    Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(scope.parent.start, margin = 20.dp)
        scope.top.linkTo(nationTitle.bottom, margin = 15.dp)
    }
}

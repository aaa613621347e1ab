/*
 * Constraint block that aligns a child 20dp in from the parent's end and 15dp under the nation
 * title. It mirrors the start-side nation block.
 */
package cn.obvalia.junior.appointment.selectteacher

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class NationItemEndConstraints(private val nationTitle: ConstrainedLayoutReference) :
    Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        scope.end.linkTo(scope.parent.end, margin = 20.dp)
        scope.top.linkTo(nationTitle.bottom, margin = 15.dp)
    }
}

/*
 * Constraint block that places a child 20dp in from the parent's start and 15dp under the gender
 * title reference. It sets no end or bottom link.
 */
package cn.obvalia.junior.appointment.selectteacher

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class GenderItemConstraints(private val genderTitle: ConstrainedLayoutReference) :
    Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(scope.parent.start, margin = 20.dp)
        scope.top.linkTo(genderTitle.bottom, margin = 15.dp)
    }
}

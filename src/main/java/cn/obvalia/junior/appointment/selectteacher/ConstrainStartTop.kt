/*
 * Pins a composable near the parent's top-start corner, 20 dp from the start edge and 24 dp from
 * the top.
 */
package cn.obvalia.junior.appointment.selectteacher

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope

class ConstrainStartTop : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(scope.parent.start, margin = 20.dp)
        scope.top.linkTo(scope.parent.top, margin = 24.dp)
    }
}

/*
 * Places an element 20dp from the parent's start edge, with its bottom 16dp above the top of the
 * given hintTip reference.
 */
package cn.obvalia.junior.appointment.style_setting

import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

internal class HintTipConstraint(
    private val hintTip: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            start.linkTo(parent.start, margin = 20.dp)
            bottom.linkTo(hintTip.top, margin = 16.dp)
        }
    }
}
